package com.calnelor.apollo.karaf;

import com.calnelor.apollo.karaf.info.BundleInfo;

import org.apache.commons.lang3.StringUtils;

/**
 * 经 JMX 管理本机 Karaf(README: Karaf 从 Maven Central 解包启动)：
 * 查 bundle、装/卸 feature、装/启/停/卸一个 bundle
 * 参数: [jmx url] [用户] [密码]，默认本机 karaf-root、karaf/karaf
 */
public class KarafExample {

    public static void main(String[] args) throws Exception {
        String url = args.length > 0 ? args[0] : "service:jmx:rmi://127.0.0.1:44444/jndi/rmi://127.0.0.1:1099/karaf-root";
        KarafHelper helper = KarafHelper.getInstance(url, args.length > 1 ? args[1] : "karaf", args.length > 2 ? args[2] : "karaf");

        System.out.println("bundles: " + helper.getBundlesAll().size());
        BundleInfo features = helper.getBundleBySymbolicName("org.apache.karaf.features.core");
        System.out.println("features.core: id=" + features.getIdentifier() + " " + features.getVersion() + " " + features.getState());

        // aries-proxy 的 bundle 都在 Karaf 自带的 system 仓库里，无需联网
        System.out.println("install feature aries-proxy: " + helper.installFeatures("aries-proxy") + ", bundles: " + helper.getBundlesAll().size());
        System.out.println("uninstall feature aries-proxy: " + helper.uninstallFeature("aries-proxy") + ", bundles: " + helper.getBundlesAll().size());

        // 本进程 classpath 上的 commons-lang3 即一个 OSGi bundle
        String jar = StringUtils.class.getProtectionDomain().getCodeSource().getLocation().toString();
        Long id = helper.installBundle(jar);
        helper.startBundle(id);
        System.out.println("installed " + jar + " id=" + id + " state=" + helper.getBundle(id).get("State"));
        helper.stopBundle(id);
        System.out.println("stopped: " + helper.getBundle(id).get("State"));
        helper.uninstallBundle(id);
        System.out.println("uninstalled: " + (null == helper.getBundleBySymbolicName("org.apache.commons.lang3")));
        System.exit(0);
    }
}

/*
 * Holds one shared URLClassLoader over the core client jar named in client configuration.
 * loadJarFile creates it lazily, building it once under the class lock with a double check on the
 * volatile field. unLoadJar clears the field and closes the old loader, so the next loadJarFile
 * call opens the jar afresh, for example after an upgrade has replaced it.
 */
package com.calnelor.apollo.client.base.upgrade;

import com.calnelor.apollo.config.ClientConfig;
import com.calnelor.apollo.utils.ErrorUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClassLoaderUtil {
    private static final Logger logger = LoggerFactory.getLogger(ClassLoaderUtil.class);

    /**
     * @desc 类加载器.
     */
    private static volatile URLClassLoader loader = null;

    /**
     * Reflective handle to URLClassLoader.addURL, made accessible when the class loads. It is null
     * if that lookup fails.
     */
    private static Method addURL = initAddMethod();

    private ClassLoaderUtil() {
    }

    /**
     * @desc 加载核心客户端Jar
     */
    public static final URLClassLoader loadJarFile() {
        if (null == loader) {
            synchronized (ClassLoaderUtil.class) {
                if (null == loader) {
                    ClientConfig clientConfig = ClientConfig.getConfig();
                    String jarName = clientConfig.getProperty("client.upgrade.filename");
                    String jarLoadPath = clientConfig.getProperty("client.upgrade.downloadPath");
                    // With downloadPath "lib" and filename "core.jar", this gives "lib/core.jar".
                    String filename = jarLoadPath + "/" + jarName;

                    logger.info("{} 开始加载客户端【{}】", Thread.currentThread().getName(), filename);
                    URL url = null;
                    try {
                        url = new File(filename).toURI().toURL();
                        loader = new URLClassLoader(new URL[]{url}, findParentClassLoader());
                    } catch (MalformedURLException e) {
                        // On this path loader stays null and null is returned, so the next call
                        // tries to build the loader again.
                        logger.error("核心客户端Jar加载异常", e);
                    }
                }
            }
        }
        logger.info("类加载器：" + loader);
        return loader;
    }

    /**
     * @desc 卸载Jar
     */
    public static final synchronized void unLoadJar() {

        // Because this method is static synchronized, it holds the same class monitor as the block
        // in loadJarFile, so a load and an unload never interleave.
        URLClassLoader tloader = loader;

        // The field is cleared before the close so that a later loadJarFile builds a new loader
        // instead of returning the closed one.
        loader = null;

        if (tloader != null) {
            try {
                tloader.close();
            } catch (IOException e) {
                logger.error("卸载Jar加载器出现异常", e);
            }
        }
        tloader = null;
    }

    /**
     * @desc 初始化方法.
     */
    private static final Method initAddMethod() {
        try {

            Method add = URLClassLoader.class.getDeclaredMethod("addURL", URL.class);
            add.setAccessible(true);
            return add;
        } catch (Exception e) {
            logger.error(ErrorUtil.getStackMsg(e));
            return null;
        }

    }

    /**
     * @return java.lang.ClassLoader
     * @desc 获取父类加载器，缺省时使用系统类加载器
     */
    private static ClassLoader findParentClassLoader() {

        // A null result means the bootstrap loader loaded this class; the system loader is then
        // used as the parent.
        ClassLoader parent = ClassLoaderUtil.class.getClassLoader();

        if (parent == null) {

            parent = ClassLoader.getSystemClassLoader();
        }

        return parent;
    }


}

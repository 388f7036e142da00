/*
 * Wraps a remote JMX connection to a Karaf/OSGi runtime and turns feature and bundle management
 * into plain method calls. A private constructor opens the connection, and getInstance caches one
 * helper per url, username and password string in a shared static map until close removes it. Each
 * management operation first looks up the matching MBean on the shared MBeanServerConnection,
 * builds a typed proxy, then forwards the call. When the MBean is not registered, the operation
 * returns false or null instead of calling. Bundle listings arrive as TabularData and are
 * converted row by row into BundleInfo objects.
 */
package com.calnelor.apollo.karaf;

import com.calnelor.apollo.karaf.info.BundleInfo;
import com.calnelor.apollo.karaf.utils.InfoUtils;
import com.calnelor.apollo.utils.ErrorUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.JMX;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.TabularData;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.apache.commons.collections.CollectionUtils;
import org.apache.karaf.features.management.FeaturesServiceMBean;
import org.osgi.jmx.framework.BundleStateMBean;
import org.osgi.jmx.framework.FrameworkMBean;
import org.osgi.jmx.framework.PackageStateMBean;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Instances are only created through getInstance, so callers with the same key share one helper,
 * and closing it affects every one of them.
 */
public class KarafHelper {

	private static Logger logger = LoggerFactory.getLogger(KarafHelper.class);
	/** url,username,password * */
	private static Map<String, KarafHelper> instanceMap = new ConcurrentHashMap<>();
	/**
	 * Set once in the constructor from the connector; every MBean lookup and proxy below goes
	 * through it.
	 */
	private volatile MBeanServerConnection mBeanServerConnection;
	private volatile JMXConnector connector;
	/**
	 * Static, so it holds the stack text of the latest failed connect of any helper, not one per
	 * instance.
	 */
	private static volatile String errMsg;
	/**
	 * init MBeanServerConnection
	 * 
	 * @param url
	 *            service:jmx:rmi://localhost:44444/jndi/rmi://localhost:1099/karaf-root
	 * @param username
	 *            karaf
	 * @param password
	 *            karaf
	 */
	private KarafHelper(String url, String username, String password) throws IOException {
		// The url must be a valid JMX service URL or this throws MalformedURLException, an
		// IOException, before any network work.
		JMXServiceURL jmxServiceURL = new JMXServiceURL(url);
		HashMap<String, String[]> environment = new HashMap<String, String[]>();
		String[] credentials = new String[] { username, password };
		// Credentials go into the environment as a two-element String array under the standard JMX
		// credentials key, with the username first.
		environment.put(JMXConnector.CREDENTIALS, credentials);
		// Connects immediately, so an unreachable endpoint fails the constructor rather than a
		// later call.
		connector = JMXConnectorFactory.connect(jmxServiceURL, environment);
		mBeanServerConnection = connector.getMBeanServerConnection();
	}

	/**
	 * 获取KarafHelper实例，按url、用户名和密码缓存。
	 *
	 * @return KarafHelper实例。
	 */
	public static KarafHelper getInstance(String url,String username,String password) throws IOException {
		// Example: url "u", username "a" and password "b" give the key "u_a_b".
		String key = String.format("%s_%s_%s", url,username,password);
		// A new connection is made only on a cache miss; on a hit the existing helper is returned
		// without checking that its connection is still open.
		if (!instanceMap.containsKey(key)) {
			KarafHelper karafHelper;
			try {
				karafHelper = new KarafHelper(url, username, password);
			} catch (IOException e) {
				// On failure nothing is cached, the message is logged and kept in errMsg, and the
				// rethrown IOException carries the formatted stack text as its message.
				errMsg = ErrorUtil.getStackMsg(e);
				logger.error(errMsg);
				throw new IOException(errMsg);
			}
			instanceMap.put(key, karafHelper);
		}
		return instanceMap.get(key);
	}

	/**
	 * 关闭JMX连接并移出缓存，连接断开后下次getInstance重新连接
	 */
	public void close() throws IOException {
		// Removing the map entry first means the next getInstance with the same key builds a fresh
		// connection; values().remove matches with equals, which here is identity because
		// KarafHelper does not override it.
		instanceMap.values().remove(this);
		// Closes the underlying JMX connection; proxies obtained through this helper stop working
		// after this.
		connector.close();
	}

	private FeaturesServiceMBean getFeaturesService() throws IOException, MalformedObjectNameException {
		// The features MBean is addressed by a fixed name, unlike the OSGi MBeans below, which are
		// found by searching the registered names.
		ObjectName mbeanName = new ObjectName("org.apache.karaf:type=feature,name=root");
		FeaturesServiceMBean featuresServiceMBeanProxy = null;
		// A null result tells each feature operation to return false without a remote call; the
		// true flag also makes the proxy a NotificationEmitter.
		if (mBeanServerConnection.isRegistered(mbeanName)) {
			featuresServiceMBeanProxy = JMX.newMBeanProxy(mBeanServerConnection, mbeanName, FeaturesServiceMBean.class,
					true);
		}
		return featuresServiceMBeanProxy;
	}

	private FrameworkMBean getFrameworkService() throws IOException, MalformedObjectNameException {
		// Found by substring search rather than built directly, so any extra key properties after
		// this prefix still match; null means no registered name contains it.
		String objectName = getObjectName("osgi.core:type=framework");
		if (null == objectName) {
			return null;
		}
		ObjectName mbeanName = new ObjectName(objectName);
		FrameworkMBean osgiFrameworkProxy = null;
		if (mBeanServerConnection.isRegistered(mbeanName)) {
			osgiFrameworkProxy = JMX.newMBeanProxy(mBeanServerConnection, mbeanName, FrameworkMBean.class, true);
		}
		return osgiFrameworkProxy;
	}

	/**
	 * Add a repository. It can be an xml file or a http url
	 */
	public boolean addRepository(String url) throws Exception {
		// A fresh lookup and proxy are made on every call, costing extra remote round trips, but
		// no proxy is kept between calls.
		FeaturesServiceMBean featuresServiceMBeanProxy = getFeaturesService();
		if (null == featuresServiceMBeanProxy) {
			return false;
		}
		// Returns true once the remote call completes; failures on the Karaf side surface as
		// exceptions, not as false.
		featuresServiceMBeanProxy.addRepository(url);
		return true;
	}

	/**
	 * Add a repository
	 * 
	 * @param url
	 *            It can be an xml file or a http url
	 * @param install
	 *            Whether to install the repository
	 * @throws Exception
	 */
	public boolean addRepository(String url, boolean install) throws Exception {
		FeaturesServiceMBean featuresServiceMBeanProxy = getFeaturesService();
		if (null == featuresServiceMBeanProxy) {
			return false;
		}
		// The install flag is passed to the features MBean unchanged.
		featuresServiceMBeanProxy.addRepository(url, install);
		return true;
	}

	/**
	 * Remove a repository
	 * 
	 * @param url
	 * @return whether the remove was successful
	 * @throws Exception
	 */
	public boolean removeRepository(String url) throws Exception {
		FeaturesServiceMBean featuresServiceMBeanProxy = getFeaturesService();
		if (null == featuresServiceMBeanProxy) {
			return false;
		}
		featuresServiceMBeanProxy.removeRepository(url);
		return true;
	}

	/** Install a feature with the specified name */
	public boolean installFeatures(String name) throws Exception {
		FeaturesServiceMBean featuresServiceMBeanProxy = getFeaturesService();
		if (null == featuresServiceMBeanProxy) {
			return false;
		}
		// The installFeatures overloads differ only in which of name, version, noClean and
		// noRefresh they forward.
		featuresServiceMBeanProxy.installFeature(name);
		return true;
	}

	/** Install a feature with the specified name and version */
	public boolean installFeatures(String name, String version) throws Exception {
		FeaturesServiceMBean featuresServiceMBeanProxy = getFeaturesService();
		if (null == featuresServiceMBeanProxy) {
			return false;
		}
		featuresServiceMBeanProxy.installFeature(name, version);
		return true;
	}

	/** Install a feature with the specified name and options */
	public boolean installFeatures(String name, boolean noClean, boolean noRefresh) throws Exception {
		FeaturesServiceMBean featuresServiceMBeanProxy = getFeaturesService();
		if (null == featuresServiceMBeanProxy) {
			return false;
		}
		featuresServiceMBeanProxy.installFeature(name, noClean, noRefresh);
		return true;
	}

	/** Install a feature with the specified name and version and options */
	public boolean installFeatures(String name, String version, boolean noClean, boolean noRefresh) throws Exception {
		FeaturesServiceMBean featuresServiceMBeanProxy = getFeaturesService();
		if (null == featuresServiceMBeanProxy) {
			return false;
		}
		featuresServiceMBeanProxy.installFeature(name, version, noClean, noRefresh);
		return true;
	}

	/** Uninstall the feature with the specified name */
	public boolean uninstallFeature(String name) throws Exception {
		FeaturesServiceMBean featuresServiceMBeanProxy = getFeaturesService();
		if (null == featuresServiceMBeanProxy) {
			return false;
		}
		featuresServiceMBeanProxy.uninstallFeature(name);
		return true;
	}

	/** Uninstall the feature with the specified name and version */
	public boolean uninstallFeature(String name, String version) throws Exception {
		FeaturesServiceMBean featuresServiceMBeanProxy = getFeaturesService();
		if (null == featuresServiceMBeanProxy) {
			return false;
		}
		featuresServiceMBeanProxy.uninstallFeature(name, version);
		return true;
	}

	/**
	 * Install a bundle
	 * 
	 * @param bundleUrl
	 *            Bundle Url
	 * @return Long
	 */
	public Long installBundle(String bundleUrl) throws IOException, MalformedObjectNameException {
		// Null here means the framework MBean was not found; otherwise the framework's id for the
		// newly installed bundle is returned.
		FrameworkMBean osgiFrameworkProxy = getFrameworkService();
		if (null == osgiFrameworkProxy) {
			return null;
		}
		// url format "reference:file:/****"
		return osgiFrameworkProxy.installBundle(bundleUrl);
	}

	/**
	 * Install a list of bundles
	 * 
	 * @param bundleUrls
	 *            String[]
	 */
	public CompositeData installBundles(String[] bundleUrls) throws IOException, MalformedObjectNameException {
		FrameworkMBean osgiFrameworkProxy = getFrameworkService();
		if (null == osgiFrameworkProxy) {
			return null;
		}
		// The CompositeData is the framework MBean's batch result, returned to the caller as is.
		return osgiFrameworkProxy.installBundles(bundleUrls);
	}

	/**
	 * Uninstall a bundle
	 * 
	 * @param bundleId
	 *            bundle id
	 */
	public boolean uninstallBundle(long bundleId) throws IOException, MalformedObjectNameException {
		FrameworkMBean osgiFrameworkProxy = getFrameworkService();
		if (null == osgiFrameworkProxy) {
			return false;
		}
		osgiFrameworkProxy.uninstallBundle(bundleId);
		return true;
	}

	/**
	 * Uninstall a list of bundles
	 * 
	 * @param bundleIds
	 *            bundle id
	 */
	public boolean uninstallBundle(long[] bundleIds) throws IOException, MalformedObjectNameException {
		FrameworkMBean osgiFrameworkProxy = getFrameworkService();
		if (null == osgiFrameworkProxy) {
			return false;
		}
		// The whole id array goes to the framework in one remote call.
		osgiFrameworkProxy.uninstallBundles(bundleIds);
		return true;
	}

	/**
	 * Start a bundle
	 * 
	 * @param bundleNo
	 *            bundle id
	 */
	public boolean startBundle(long bundleNo) throws IOException, MalformedObjectNameException {
		FrameworkMBean osgiFrameworkProxy = getFrameworkService();
		if (null == osgiFrameworkProxy) {
			return false;
		}
		osgiFrameworkProxy.startBundle(bundleNo);
		return true;
	}

	public boolean startBundle(long bundleNo, int level) throws IOException, MalformedObjectNameException {
		FrameworkMBean osgiFrameworkProxy = getFrameworkService();
		if (null == osgiFrameworkProxy) {
			return false;
		}
		// The start level is set before the start call, so the start request applies to the bundle
		// at its new level; both calls go through the same proxy.
		osgiFrameworkProxy.setBundleStartLevel(bundleNo, level);
		osgiFrameworkProxy.startBundle(bundleNo);
		return true;
	}

	/**
	 * Stop a bundle
	 * 
	 * @param bundleNo
	 *            bundle id
	 */
	public boolean stopBundle(long bundleNo) throws IOException, MalformedObjectNameException {
		FrameworkMBean osgiFrameworkProxy = getFrameworkService();
		if (null == osgiFrameworkProxy) {
			return false;
		}
		osgiFrameworkProxy.stopBundle(bundleNo);
		return true;
	}

	/**
	 * Stop a list of bundles
	 * 
	 * @param bundleNos
	 *            long[] bundle ids
	 */
	public boolean stopBundles(long[] bundleNos) throws IOException, MalformedObjectNameException {
		FrameworkMBean osgiFrameworkProxy = getFrameworkService();
		if (null == osgiFrameworkProxy) {
			return false;
		}
		osgiFrameworkProxy.stopBundles(bundleNos);
		return true;
	}

	private String getObjectName(String rex) throws IOException {
		// Guards the lookup; the connection is only assigned in the constructor.
		if (null == mBeanServerConnection) {
			return null;
		}
		// Lists every registered MBean name, with both null arguments meaning no filter, so each
		// lookup costs one full name query.
		Set<ObjectName> set = mBeanServerConnection.queryNames(null, null);
		String objName = null;
		Iterator<ObjectName> iterable = set.iterator();
		while (iterable.hasNext()) {
			Object name = iterable.next();
			// A plain substring match on the full name text; the first match the set's iterator
			// yields wins, and null is returned when none contains the text.
			if (name.toString().contains(rex)) {
				objName = name.toString();
				break;
			}
		}
		return objName;
	}

	private BundleStateMBean getBundleService() throws MalformedObjectNameException, IOException {
		// Same substring lookup as the framework MBean; a null here makes getBundles and getBundle
		// return null.
		String objectName = getObjectName("osgi.core:type=bundleState");
		if (null == objectName) {
			return null;
		}
		ObjectName mbeanName = new ObjectName(objectName);

		BundleStateMBean bundleStateProxy = null;
		if (mBeanServerConnection.isRegistered(mbeanName)) {
			bundleStateProxy = JMX.newMBeanProxy(mBeanServerConnection, mbeanName, BundleStateMBean.class, true);
		}
		return bundleStateProxy;
	}

	/**
	 * Returns the raw table of bundles, one CompositeData row per bundle, or null when the
	 * bundle-state MBean is missing.
	 */
	private TabularData getBundles() throws MalformedObjectNameException, IOException {
		BundleStateMBean bundleStateProxy = getBundleService();
		if (null != bundleStateProxy) {
			return bundleStateProxy.listBundles();
		}
		return null;
	}

	/**
	 * Returns a CompositeData
	 */
	public CompositeData getBundle(Long id) throws IOException, MalformedObjectNameException {
		BundleStateMBean bundleStateProxy = getBundleService();
		if (null != bundleStateProxy) {
			return bundleStateProxy.getBundle(id);
		}
		return null;
	}

	private PackageStateMBean getPackageService() throws MalformedObjectNameException, IOException {
		// Found the same way as the other OSGi MBeans, by substring search over registered names.
		String objectName = getObjectName("osgi.core:type=packageState");
		if (null == objectName) {
			return null;
		}
		ObjectName mbeanName = new ObjectName(objectName);

		PackageStateMBean packageStateProxy = null;
		if (mBeanServerConnection.isRegistered(mbeanName)) {
			packageStateProxy = JMX.newMBeanProxy(mBeanServerConnection, mbeanName, PackageStateMBean.class, true);
		}
		return packageStateProxy;
	}

	/**
	 * lookup bundle by Symbolic Name
	 * 
	 * @return BundleInfo
	 */
	public BundleInfo getBundleBySymbolicName(String symbolicName) throws IOException, MalformedObjectNameException {
		// Fetches and converts the whole bundle list on each call, then scans it linearly.
		TabularData tabularData = getBundles();
		if (null == tabularData) {
			return null;
		}
		List<BundleInfo> list = handlerTabularData(tabularData);
		// No bundles gives null, the same result as a missing MBean.
		if (CollectionUtils.isEmpty(list)) {
			return null;
		}
		for (BundleInfo data : list) {
			// symbolicName must not be null; the first bundle whose symbolic name equals it is
			// returned, even if several bundles share that name.
			if (symbolicName.equals(data.getSymbolicName())) {
				return data;
			}
		}
		return null;
	}

	/**
	 * Null means the bundle-state MBean is missing, while an empty list means no rows were
	 * converted.
	 */
	public List<BundleInfo> getBundlesAll() throws IOException, MalformedObjectNameException {
		TabularData tabularData = getBundles();
		if (null == tabularData) {
			return null;
		}
		return handlerTabularData(tabularData);
	}

	private List<BundleInfo> handlerTabularData(TabularData props) {
		// Sized to the row count, so the list does not grow while filling.
		List<BundleInfo> list = new ArrayList<BundleInfo>(props.size());

		// Each value in the table is one bundle row; list order follows the table's values()
		// collection.
		for (Object prop : props.values()) {
			CompositeData data = (CompositeData) prop;
			// Null rows are skipped, so the list can be shorter than the table.
			if (null != data) {
				BundleInfo bundleInfo = new BundleInfo();
				// InfoUtils.doBeanTransfer gets the new BundleInfo and the row, and the object is
				// then added in row order.
				InfoUtils.doBeanTransfer(bundleInfo, data);
				list.add(bundleInfo);
			}
		}
		return list;
	}

	/**
	 * Update a list of bundles
	 * 
	 * @param bundleIds
	 *            long[] bundle ids
	 */
	public boolean updateBundles(long[] bundleIds) throws IOException, MalformedObjectNameException {
		FrameworkMBean osgiFrameworkProxy = getFrameworkService();
		if (null == osgiFrameworkProxy) {
			return false;
		}
		osgiFrameworkProxy.updateBundles(bundleIds);
		return true;
	}

	/**
	 * Update a bundle
	 * 
	 * @param bundleId
	 *            bundle id
	 */
	public boolean updateBundle(long bundleId) throws IOException, MalformedObjectNameException {
		FrameworkMBean osgiFrameworkProxy = getFrameworkService();
		if (null == osgiFrameworkProxy) {
			return false;
		}
		osgiFrameworkProxy.updateBundle(bundleId);
		return true;
	}

	/**
	 * refresh bundle (resolve packages)
	 * 
	 * @param bundleId
	 */
	public boolean refreshBundle(long bundleId) throws IOException, MalformedObjectNameException {
		FrameworkMBean osgiFrameworkProxy = getFrameworkService();
		if (null == osgiFrameworkProxy) {
			return false;
		}
		// Unlike refreshBundleAndWait below, this uses the framework operation that does not wait
		// for the refresh to finish.
		osgiFrameworkProxy.refreshBundle(bundleId);
		return true;
	}

	/**
	 * refresh bundle (resolve packages)
	 * 
	 * @param bundleId
	 */
	public boolean refreshBundleAndWait(long bundleId) throws IOException, MalformedObjectNameException {
		FrameworkMBean osgiFrameworkProxy = getFrameworkService();
		if (null == osgiFrameworkProxy) {
			return false;
		}
		// Same lookup as refreshBundle, but calls the framework operation that waits for the
		// refresh to complete before returning.
		osgiFrameworkProxy.refreshBundleAndWait(bundleId);
		return true;
	}

	/**
	 * refresh bundle (resolve packages)
	 * 
	 * @param bundleIds
	 */
	public boolean refreshBundles(long[] bundleIds) throws IOException, MalformedObjectNameException {
		FrameworkMBean osgiFrameworkProxy = getFrameworkService();
		if (null == osgiFrameworkProxy) {
			return false;
		}
		// All ids are refreshed in one request rather than one call per bundle.
		osgiFrameworkProxy.refreshBundles(bundleIds);
		return true;
	}

	/**
	 * Manual entry point: it connects through getInstance and lists the bundles, discarding the
	 * table, and the helper stays cached and connected when it ends.
	 */
	public static void main(String[] args) throws IOException, MalformedObjectNameException {

		getInstance("service:jmx:rmi://203.0.113.10:44444/jndi/rmi://203.0.113.10:1099/karaf-root", "karaf",
				"karaf").getBundles();

	}
}

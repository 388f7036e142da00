/*
 * Loads jar files into their own URLClassLoader and runs code from them under a caller-supplied
 * key. download copies a URL to a local file. start creates a loader over the jar URLs,
 * instantiates a class, calls a method on it and records both the instance and the loader under
 * the key. destroy calls a method on that recorded instance and then closes and forgets its
 * loader. The two static maps are the shared state, so a key must have been started successfully
 * before destroy or getObjectByKey can find anything for it.
 */
package com.calnelor.apollo.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JarLoaderUtil implements ILoader {

    private static Logger logger = LoggerFactory.getLogger(JarLoaderUtil.class);

    /**
     * Key to the class loader that start created. release closes the loader and removes the entry
     * after a successful destroy.
     */
    private static Map<String, URLClassLoader> loaders = new ConcurrentHashMap<String, URLClassLoader>();

    /**
     * Key to the instance that start created. destroy looks the key up here and returns
     * FAIL_NOBJ_DESTROY when it is absent.
     */
    private static Map<String, Object> objs = new ConcurrentHashMap<String, Object>();

    private static JarLoaderUtil loader = null;

    private JarLoaderUtil() {
    }

    /**
     * Creates the single instance lazily. The lock and the second null check keep two threads from
     * each creating one.
     */
    public static JarLoaderUtil getInstance() {
        if (loader == null) {
            synchronized (JarLoaderUtil.class) {
                if (loader == null) {
                    loader = new JarLoaderUtil();
                }
            }
        }
        return loader;
    }

    @Override
    public int download(URL url, String path, String saveFName) {
        URLConnection con = null;
        File file = null;
        boolean flag = true;
        try {
            con = url.openConnection();
            // FileUtil.getFile creates any missing directories and an empty target file. An
            // IOException from it is also reported as FAIL_CONNECTION.
            file = FileUtil.getFile(path, saveFName);
        } catch (IOException e) {
            flag = false;
            logger.error("下载[ " + url + "] 失败", e);
            return ILoader.FAIL_CONNECTION;
        }
        // The input stream is opened inside this try, so an IOException from getInputStream
        // returns FAIL_SAVE_FILE, not FAIL_CONNECTION.
        try (InputStream reader = con.getInputStream();
             FileOutputStream writer = new FileOutputStream(file)) {
            int b = -1;
            byte[] buffer = new byte[1024];
            // Copies in chunks of up to 1024 bytes. Writing only b bytes keeps a short final read
            // from adding bytes left in the buffer.
            while ((b = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, b);
                Arrays.fill(buffer, 0, b, (byte) 0);
            }
        } catch (IOException e) {
            logger.error("保存 [" + file + "] 文件失败", e);
            return ILoader.FAIL_SAVE_FILE;
        }
        return ILoader.SUCCESS;
    }

    @Override
    public int start(String key, URL[] jarUrls, String className, String methodName, Class[] argsType, Object[] args) {
        // Each call builds a new loader, so a second start with the same key replaces both map
        // entries for that key.
        URLClassLoader loader = new URLClassLoader(jarUrls);
        Class cl = null;
        try {
            cl = loader.loadClass(className);
            Method method = cl.getMethod(methodName, argsType);
            // newInstance needs an accessible no-argument constructor. The instance and loader are
            // stored before invoke so that the removals in the catch blocks can undo them when the
            // started method fails.
            Object obj = cl.newInstance();
            objs.put(key, obj);
            loaders.put(key, loader);
            method.invoke(obj, args);
        } catch (ClassNotFoundException e) {
            objs.remove(key);
            loaders.remove(key);
            logger.error("找不到启动类", e);
            return ILoader.FAIL_START;
        } catch (IllegalAccessException e) {
            objs.remove(key);
            loaders.remove(key);
            logger.error("无法访问启动方法", e);
            return ILoader.FAIL_START;
        } catch (InstantiationException e) {
            objs.remove(key);
            loaders.remove(key);
            logger.error("无法实例化启动类", e);
            return ILoader.FAIL_START;
        } catch (NoSuchMethodException e) {
            objs.remove(key);
            loaders.remove(key);
            logger.error("找不到启动方法", e);
            return ILoader.FAIL_START;
        } catch (InvocationTargetException e) {
            objs.remove(key);
            loaders.remove(key);
            logger.error("调用启动方法异常", e);
            return ILoader.FAIL_START;
        }
        return ILoader.SUCCESS;
    }

    @Override
    public int start(String key, URL[] jarUrls) {
        // Convenience form that starts this fixed class through its public no-argument method
        // named main.
        String className = "com.calnelor.apollo.client.core.jdbc.SendActiveMQ";
        String methodName = "main";
        Class[] argsType = new Class[]{};
        Object[] args = new Object[]{};
        return start(key, jarUrls, className, methodName, argsType, args);
    }

    @Override
    public int destroy(String key, String methodName, Class[] argsType, Object[] args) {
        Object obj = objs.get(key);
        if (obj == null) {
            return ILoader.FAIL_NOBJ_DESTROY;
        }
        Method method = null;
        try {
            method = obj.getClass().getMethod(methodName, argsType);
            // The method runs before release closes the loader, because a closed URLClassLoader
            // cannot load classes the method may still need. If invoke fails, both entries stay,
            // so destroy can be called again for the same key.
            method.invoke(obj, args);
            objs.remove(key);
            release(key);
        } catch (NoSuchMethodException e) {
            logger.error("找不到销毁方法", e);
            return ILoader.FAIL_DNOT_METHOD;
        } catch (IllegalAccessException e) {
            logger.error("无法访问销毁方法", e);
            return ILoader.FAIL_DESTROY;
        } catch (InvocationTargetException e) {
            logger.error("调用销毁方法异常", e);
            return ILoader.FAIL_DESTROY;
        }
        return ILoader.SUCCESS;
    }

    @Override
    public int destroy(String key) {
        Class[] argsType = new Class[]{};
        Object[] args = new Object[]{};
        // Calls a public no-argument method named destroy on the stored instance.
        String methodName = "destroy";
        return destroy(key, methodName, argsType, args);
    }

    private void release(String key) {
        // Closes the loader through IOUtil.closeQuietly, then drops its entry so the key is free
        // for a new start.
        IOUtil.closeQuietly(loaders.get(key));
        loaders.remove(key);
    }

    /**
     * Returns null for a blank key or for a key that has no started instance.
     */
    public Object getObjectByKey(String key) {
        Object result = null;
        if (StringUtils.isNotBlank(key)) {
            result = objs.get(key);
        }
        return result;
    }
}

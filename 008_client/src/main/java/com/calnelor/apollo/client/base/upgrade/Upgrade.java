/*
 * Starts, stops, replaces and restarts the core client jar through a shared loader under the key
 * CLIENT_SERVICE, reporting each outcome to an UpgradeListener. Configuration holds the jar to
 * run, and successJar remembers the last jar that started. upgrade only saves, verifies and
 * records a new jar; restart then swaps the running jar and falls back to successJar if the new
 * one fails.
 */
package com.calnelor.apollo.client.base.upgrade;

import com.calnelor.apollo.config.ClientConfig;
import com.calnelor.apollo.msg.FileWrap;
import com.calnelor.apollo.utils.ErrorUtil;
import com.calnelor.apollo.utils.FileUtil;
import com.calnelor.apollo.utils.ILoader;
import com.calnelor.apollo.utils.JarLoaderUtil;
import com.calnelor.apollo.utils.MD5Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Upgrade {
    private UpgradeListener listener = null;
    private static Logger logger = LoggerFactory.getLogger(Upgrade.class.getName());
    private static ILoader loader = JarLoaderUtil.getInstance();
    public static final String KEY = "CLIENT_SERVICE";
    private static ClientConfig clientConfig = ClientConfig.getConfig();
    private static final String CLIENT_UPGRADE_FILENAME = "client.upgrade.filename";
    private static final String CLIENT_UPGRADE_DOWNLOADPATH = "client.upgrade.downloadPath";
    private static final String CLIENT_MAIN_CLASS = "client.main.class";
    private static final String CLIENT_USERID = "client.userId";
    private static final String REQUEST_QUEUE_NAME = "client.request.queue";
    /**
     * This value is used as a configuration key, not as the queue name itself.
     */
    private static final String RESPONSE_QUEUE_NAME = "responseT_settlement_item";

    /**
     * @desc 最近一次成功启动的客户端Jar
     */
    private String successJar = null;

    public Upgrade(UpgradeListener listener) {
        this.listener = listener;
    }

    public boolean start() {
        String fileName = clientConfig.getProperty(CLIENT_UPGRADE_FILENAME);
        boolean isOk = startJar(fileName);
        if (!isOk) {
            listener.error("（4）【核心客户端】[ " + fileName + " ]启动失败！");
            return false;
        }
        this.successJar = fileName;
        listener.startSuccess();
        return true;
    }

    public boolean upgrade(FileWrap fileWrap) {
        logger.info("（4）【核心客户端】updating...");
        String savePath = clientConfig.getProperty(CLIENT_UPGRADE_DOWNLOADPATH);
        if (createFile(fileWrap.getFileBytes(), savePath, fileWrap.getFileName())) {
            String fullPath = savePath + File.separator + fileWrap.getFileName();
            File file = new File(fullPath);
            // The digest is recomputed from the written file. On a mismatch the file stays on
            // disk, but the configured name is left unchanged.
            if (!fileWrap.getFileMd5().equals(MD5Util.getMD5ByFile(file))) {
                listener.error("（4）【核心客户端】更新失败，MD5检验失败！");
                return false;
            }

            logger.info("（4）【核心客户端】正在保存[ {} ]最新配置信息 ...", fileWrap.getFileName());
            // Only the configured name changes here; the running jar keeps running until restart
            // is called.
            clientConfig.setProperties(CLIENT_UPGRADE_FILENAME, fileWrap.getFileName());

            listener.upgradeSuccess();
            return true;
        } else {
            listener.error("（4）【核心客户端】更新失败，下载最新程序出错！");
            return false;
        }
    }

    public boolean restart() {
        // The target name is read before stopping. Example: config says b.jar and successJar is
        // a.jar; if b.jar fails to start, a.jar is started again and written back to config.
        String strjar = clientConfig.getProperty(CLIENT_UPGRADE_FILENAME);
        if (this.stop()) {
            logger.info("（4）【核心客户端】停止[ " + this.successJar + " ]成功！");
            if (this.startJar(strjar)) {
                listener.restartSuccess();
                return true;
            } else {
                listener.error("（4）【核心客户端】启动[ " + strjar + " ]客户端失败！");

                logger.info("（4）【核心客户端】正在回退上一版本客户端...");
                // A failed startJar leaves successJar untouched, so it still names the jar that
                // ran before.
                if (this.startJar(this.successJar)) {
                    logger.info("（4）【核心客户端】正在保存[ {} ]最新配置信息 ...", this.successJar);
                    clientConfig.setProperties(CLIENT_UPGRADE_FILENAME, this.successJar);
                    listener.restartSuccess();
                    return true;
                } else {
                    listener.error("（4）【核心客户端】重启[ " + this.successJar + " ]客户端失败！");
                }
            }
        } else {
            listener.error("（4）【核心客户端】停止[ " + this.successJar + " ]失败");
        }
        return false;
    }

    public boolean stop() {
        // Any loader result other than ILoader.SUCCESS counts as failure, and no stop event is
        // sent.
        if (loader.destroy(KEY) != ILoader.SUCCESS) {
            return false;
        }
        listener.stopSuccess();
        return true;
    }

    private boolean startJar(String filename) {
        String fullDirPath = clientConfig.getProperty(CLIENT_UPGRADE_DOWNLOADPATH) + File.separator + filename;
        File file = new File(fullDirPath);
        if (!file.exists()) {
            listener.error("（4）【核心客户端】[ " + filename + " ]启动失败，找不到客户端程序！");
            return false;
        }
        // Invokes the method named main on the configured class with three String parameters,
        // passing the user id, request queue and response queue values from config in that order.
        int isOk = loader.start(KEY, new URL[]{FileUtil.getFileURL(fullDirPath)},
                clientConfig.getProperty(CLIENT_MAIN_CLASS), "main",
                new Class[]{String.class, String.class, String.class},
                new Object[]{clientConfig.getProperty(CLIENT_USERID),
                        clientConfig.getProperty(REQUEST_QUEUE_NAME),
                        clientConfig.getProperty(RESPONSE_QUEUE_NAME)});
        if (isOk != ILoader.SUCCESS) {
            return false;
        }
        // Only a successful start moves successJar, which is what makes restart's rollback point
        // at the previous jar.
        this.successJar = filename;
        return true;
    }

    private static boolean createFile(byte[] bfile, String filePath, String fileName) {
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        File file = null;
        try {
            File dir = new File(filePath);
            // mkdirs creates any missing parents. If the path exists as a regular file, nothing is
            // created and opening the output stream fails, so the method returns false.
            if (!dir.exists() || dir.isDirectory()) {
                dir.mkdirs();
            }
            file = new File(filePath + File.separator + fileName);
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(bfile);
            return true;
        } catch (Exception e) {
            logger.error(ErrorUtil.getStackMsg(e));
        } finally {
            // Closing the buffered stream first flushes its buffered bytes into fos, so this order
            // must be kept.
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e1) {
                    logger.error(ErrorUtil.getStackMsg(e1));
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    logger.error(ErrorUtil.getStackMsg(e1));
                }
            }
        }
        return false;
    }

    public interface UpgradeListener {

        void startSuccess();

        void stopSuccess();

        void upgradeSuccess();

        void restartSuccess();

        void error(String message);
    }
}

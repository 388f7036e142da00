/*
 * Holds received messages in a bounded in-memory queue between the network side and
 * ReceiveMessageThread, and keeps them across restarts in a local text file. offReceiveMessage
 * adds without blocking and takeReceiveMessage blocks until a message arrives. init loads the file
 * into the queue, and stop writes the queue back out with one JSON message per line.
 */
package com.calnelor.apollo.client.netty;

import com.calnelor.apollo.config.ClientConfig;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.ErrorUtil;
import com.calnelor.apollo.utils.JacksonUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 缓存
 */
public class SealedMessageCache {
	private final static Logger log = LoggerFactory.getLogger(SealedMessageCache.class);

	//文件缓存
	final static String localCacheFromRemote = "to_receive.txt";
	//内存缓存
	private final static BlockingQueue<SealedMessage> RECEIVEMESSAGE = new ArrayBlockingQueue<>(ClientConfig.getConfig().getIntProperty("send.max.buffersize", 10000));


	public static boolean offReceiveMessage(SealedMessage sealedMessage) {
		//缓冲区剩余容量低于 3/4 时告警
		if (RECEIVEMESSAGE.remainingCapacity() < 3 * ClientConfig.getConfig().getIntProperty("receive.max.buffersize", 10000) / 4) {
			log.warn("接收缓存已积压");
		}
		// A null message is reported as accepted but is not queued.
		if(null==sealedMessage){
			return true;
		}
		// offer returns false when the queue is full, and the message is not kept.
		return RECEIVEMESSAGE.offer(sealedMessage);
	}

	static SealedMessage takeReceiveMessage() throws InterruptedException {
		return RECEIVEMESSAGE.take();
	}


	static void init(){
		//文件缓存恢复到 内存队列
		Set<String> fromRemoteSet = read(localCacheFromRemote);
		for (String json : fromRemoteSet) {
			SealedMessage sealedMessage = JacksonUtil.getInstance().fromJson(json, SealedMessage.class);
			offReceiveMessage(sealedMessage);
		}
	}

	/**
	 * 内存队列，写入文件
	 */
	static void stop() {
		if (! RECEIVEMESSAGE.isEmpty()) {
			List<String> stringList = new ArrayList<>();
			// Iterating does not remove anything, so the queue still holds every message after the
			// snapshot.
			for (SealedMessage msg : RECEIVEMESSAGE) {
				stringList.add(JacksonUtil.getInstance().toJson(msg));
			}
			if (!stringList.isEmpty()) {
				write(localCacheFromRemote, stringList);
			}
		} else {
			// An empty queue deletes the file so the next init restores no old messages.
			new File(localCacheFromRemote).delete();
		}
	}

	/**
	 * 按行读取文件内容（去重）
	 *
	 * @param fileName
	 * @return
	 */
	static Set<String> read(String fileName) {
		Set<String> stringSet = new HashSet<>();

		File file = new File(fileName);

		BufferedInputStream fis = null;
		BufferedReader reader = null;

		try {
			// A missing file only logs an error, and the method returns an empty set.
			fis = new BufferedInputStream(new FileInputStream(file));
			reader = new BufferedReader(new InputStreamReader(fis, "utf-8"), 5 * 1024 * 1024);

			String line = "";
			while ((line = reader.readLine()) != null) {
				stringSet.add(line);
			}

		} catch (FileNotFoundException e) {
			log.error(fileName + "文件不存在" + ErrorUtil.getStackMsg(e));
		} catch (UnsupportedEncodingException e) {
			log.error(fileName + " 不支持的字符集:" + ErrorUtil.getStackMsg(e));
		} catch (IOException e) {
			log.error(fileName + " 读取错误:" + ErrorUtil.getStackMsg(e));
		} finally {
			if (null != reader) {
				try {
					reader.close();
				} catch (IOException e) {
					log.error(ErrorUtil.getStackMsg(e));
				}
			}

			if (null != fis) {
				try {
					fis.close();
				} catch (IOException e) {
					log.error(ErrorUtil.getStackMsg(e));
				}
			}
		}

		return stringSet;
	}

	/**
	 * 将内容写入文件，自动覆盖
	 */
	static void write(String fileName, List<String> stringList) {
		File file = new File(fileName);
		try {
			// append set to false replaces whatever the file held before.
			FileUtils.writeLines(file, stringList, false);
		} catch (IOException e) {
			log.error(fileName + " 写入失败:" + ErrorUtil.getStackMsg(e));
		}
	}

}

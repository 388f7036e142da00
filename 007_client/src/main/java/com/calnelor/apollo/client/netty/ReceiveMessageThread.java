/*
 * Runs a loop that takes received messages from a shared cache queue, drops those the client
 * configuration filters out, expands compressed payloads and hands each message to the registered
 * listener. Before the listener runs, a flagged message may be written to Redis, and any message
 * is offered to a waiting request/response queue found under a key built from its header. Messages
 * are only taken while a listener is registered. A failure in one pass is logged and the loop goes
 * on until the thread is marked dead.
 */
package com.calnelor.apollo.client.netty;

import com.calnelor.apollo.cache.Type;
import com.calnelor.apollo.cache.redis.util.RedisUtil;
import com.calnelor.apollo.client.utils.FileBytesUtil;
import com.calnelor.apollo.config.ClientConfig;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.pool.thread.ApolloThread;
import com.calnelor.apollo.utils.ErrorUtil;
import com.calnelor.apollo.utils.JacksonUtil;
import com.calnelor.apollo.utils.MsgUtils;

import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 接收消息线程
 */
public class ReceiveMessageThread extends ApolloThread {
	private static final Logger log = LoggerFactory.getLogger(ReceiveMessageThread.class);
	// 转JSON，区分元数据
	public static final String CLIENT_CLAZZ_NAME = "clazzName";
	// bigData 标识
	public static final String BOOL_TRUE = "true";
	public static final String CLIENT_BIG_DATA_COMPRESS = "bigDataCompress";

	/**
	 * 监听
	 */
	private IMessageListener messageListener;

	public Object call() throws Exception {
		Thread.currentThread().setName(getThreadName());
		// Without a listener no message is taken from the cache, so received messages wait there
		// until registerListener is called.
		while (!this.isDead()) {
			try {
				if (null != messageListener) {
					//并发情况下，回调函数的消息的顺序 无法保证, 缓存在有序队列中
					SealedMessage sealedMessage = SealedMessageCache.takeReceiveMessage();

					//判断是否过滤客户端消息
					if (isDeny(sealedMessage.getHeader().getOthers())) {
						// A denied message never reaches decompress, Redis, the request/response
						// queue or the listener.
						continue;
					}
					// decompress returns null when a flagged payload cannot be expanded; the next
					// header access then throws, the catch below logs it and the message is
					// dropped.
					sealedMessage = this.decompress(sealedMessage);

					//为同步请求、响应，添加入站消息注入 jedis
					String key = sealedMessage.getHeader().getUserId() + sealedMessage.getHeader().getRequestName() + sealedMessage.getHeader().getPayLoadId();
					if (sealedMessage.getHeader().getOthers().containsKey("flag_eight_hundred_mile_express") && ClientConfig.getConfig().getBooleanProperty("sync.switch", false)) {
						// Stores the message as JSON under the key with an expiry argument of 3,
						// only when the header flag is present and sync.switch is enabled.
						RedisUtil.getInstance(Type.IN).expire(key, JacksonUtil.getInstance().toJson(sealedMessage), 3);
					}
					if (MCFactory.REQUEST_RESPONSE.containsKey(key)) {
						ArrayBlockingQueue blockingQueue = MCFactory.REQUEST_RESPONSE.get(key);
						// Only an empty queue is filled, so a waiting caller gets the first
						// matching message; later ones with the same key skip the queue but still
						// reach the listener.
						if (blockingQueue.isEmpty()) {
							blockingQueue.add(sealedMessage);
						}
					}
					messageListener.onMessage(sealedMessage);
				} else {
					log.warn("监听未注册！");
					Thread.sleep(1000);
				}
			} catch (Exception e) {
				log.error(ErrorUtil.getStackMsg(e));
			} catch (Error error) {
				log.error(ErrorUtil.getStackMsg(error));
			}
		}
		return null;
	}

	public void registerListener(IMessageListener messageListener) {
		this.messageListener = messageListener;
	}

	public void removeListener() {
		this.messageListener = null;
	}

	/**
	 * Returns the message unchanged unless bigDataCompress is "true" and a payload object exists.
	 * Otherwise the payload text is read as hex, decompressed with unjzlib and rebuilt as a new
	 * message; blank text, empty bytes or any exception leave the result null.
	 */
	private SealedMessage decompress(SealedMessage sealedMessage) {
		SealedMessage resultMessage = null;
		try {
			if (BOOL_TRUE.equals(sealedMessage.getHeader().getOthers().get(CLIENT_BIG_DATA_COMPRESS))
					&& null != sealedMessage.getPayload() && null != sealedMessage.getPayload().getObj()) {
				String hexString = sealedMessage.getPayload().getObj().toString();
				if (StringUtils.isNotBlank(hexString)) {
					byte[] compressBytes = FileBytesUtil.hexStringToByte(hexString);
					if (null != compressBytes && compressBytes.length > 0) {
						byte[] oriBytes = FileBytesUtil.unjzlib(compressBytes);
						if (null != oriBytes && oriBytes.length > 0) {
							// Uses the platform default charset.
							String oriString = new String(oriBytes);
							sealedMessage.getHeader().getOthers().remove(CLIENT_BIG_DATA_COMPRESS);
							if (StringUtils.isNotBlank(sealedMessage.getHeader().getOthers().get(CLIENT_CLAZZ_NAME))) {
								try {
									// The class name goes through MsgUtils.checkAllowedClass
									// before loading, and the JSON is read into that class.
									Class clazz = Class.forName(MsgUtils.checkAllowedClass(sealedMessage.getHeader().getOthers().get(CLIENT_CLAZZ_NAME)));
									sealedMessage.getHeader().getOthers().remove(CLIENT_CLAZZ_NAME);
									resultMessage = new SealedMessage(sealedMessage.getHeader(), new SealedMessage.Payload(JacksonUtil.getInstance().fromJson(oriString, clazz)));
								} catch (ClassNotFoundException | SecurityException e) {
									// When the class cannot be loaded, the decompressed text
									// becomes the payload.
									resultMessage = new SealedMessage(sealedMessage.getHeader(), new SealedMessage.Payload(oriString));
								}
							} else {
								resultMessage = new SealedMessage(sealedMessage.getHeader(), new SealedMessage.Payload(oriString));
							}
						}
					}
				}
			} else {
				resultMessage = sealedMessage;
			}
		} catch (Exception e) {
			log.error(ErrorUtil.getStackMsg(e));
		}
		return resultMessage;
	}


	/**
	 * 读配置文件，过滤消息
	 *
	 * @param others
	 * @return 被过滤的返回真
	 */
	protected boolean isDeny(Map<String, String> others) {
		// Each filter applies only when both the config list and the header key exist: with
		// client.groupFlag "A,B", header groupFlag "C" is denied, while a header without groupFlag
		// passes. List items are not trimmed after splitting.
		boolean flag = false;

		ClientConfig conf = ClientConfig.getConfig();
		String groupFlags = StringUtils.trimToEmpty(conf.getProperty("client.groupFlag", ""));
		String cNos = StringUtils.trimToEmpty(conf.getProperty("client.customerNos", ""));

		if (StringUtils.isNotEmpty(groupFlags) && others.containsKey("groupFlag")) {
			String sGroupFlag = others.get("groupFlag");
			String[] strs = groupFlags.split(",");
			if (!StringUtils.equalsAny(sGroupFlag, strs)) {
				flag = true;
			}
		}

		if (StringUtils.isNotEmpty(cNos) && others.containsKey("customerNo")) {
			String cNo = others.get("customerNo");
			String[] strs = cNos.split(",");
			if (!StringUtils.equalsAny(cNo, strs)) {
				flag = true;
			}
		}

		if (flag) {
			log.info("【调试】过滤client.groupFlag 不属于 {} 或 client.userIds 不属于 {} 的消息", groupFlags, cNos);
		}
		return flag;
	}

}

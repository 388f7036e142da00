/*
 * Static factory for SealedMessage objects. Each builder pairs a Header (sender user id, request
 * name, string map of extra fields) with a Payload built from a string. Most builders take the
 * sender from the NettyTCPClient singleton, and the deprecated overloads take it as an argument.
 * When the singleton's user id is blank, the log-upload and receipt builders return null, while
 * the heartbeat builders log an error and call System.exit(0).
 */
package com.calnelor.apollo.client.utils;

import com.google.common.collect.Maps;
import com.calnelor.apollo.client.netty.NettyTCPClient;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.msg.SealedMessage.Header;
import com.calnelor.apollo.msg.SealedMessage.Payload;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sealed-Message 构造方法
 */
public class SealedMessageBuilder {
	
	private static final Logger log = LoggerFactory.getLogger(SealedMessageBuilder.class);
	/**
	 * One empty extra-field map, passed to every heartbeat header.
	 */
	private static final HashMap<String, String> emtyOthers = new HashMap<String, String>(4);

	private static Header buildHeader(String userId, String requestName) {
		// Unlike the heartbeat builders, this gives each header its own new empty map.
		Header header = new Header(userId, requestName, Maps.<String, String> newHashMap());
		return header;
	}

	private static SealedMessage buildMessage(Header header, Payload payload) {
		return new SealedMessage(header, payload);
	}

	public static SealedMessage buildSealedMessage(String requestName,
			Map<String, String> parameterMap, String message) {
		// The sender is read from the singleton without a blank check, and parameterMap becomes
		// the header's extra fields as given.
		Header header = new Header(NettyTCPClient.getInstance().getUserId(),
				requestName,parameterMap);
		Payload payload = new Payload(message);
		return buildMessage(header, payload);
	}

	@Deprecated
	public static SealedMessage buildLogUploadMessage(String userId, String message) {
		// The check is made on the singleton's user id, while the header below is built from the
		// userId argument.
		if(StringUtils.isBlank(NettyTCPClient.getInstance().getUserId())) {
			return null;
		}
		Header header = buildHeader(userId, "clientLogUpload");
		Payload payload = new Payload(message);
		return buildMessage(header, payload);
	}

	public static SealedMessage buildLogUploadMessage(String message) {
		// A user id that is null, empty or whitespace yields null, so callers get no message to
		// send.
		if(StringUtils.isBlank(NettyTCPClient.getInstance().getUserId())) {
			return null;
		}
		Header header = buildHeader(NettyTCPClient.getInstance().getUserId(), "clientLogUpload");
		Payload payload = new Payload(message);
		return buildMessage(header, payload);
	}

	@Deprecated
	public static SealedMessage buildHeartBeatMessage(String payloadInfo, String userId, String nid) {
		if (StringUtils.isBlank(userId)) {
			log.error("userId不能为空");
			System.exit(0);
		}
		// The request name is "keepAlived" followed by nid, so nid "3" gives "keepAlived3".
		Header header = new Header(userId, "keepAlived" + nid, emtyOthers);
		Payload payload = new Payload(payloadInfo);
		return new SealedMessage(header, payload);
	}
	
	public static SealedMessage buildHeartBeatMessage(String payloadInfo,String nid) {
		// A blank user id here stops the whole JVM with status 0 rather than returning null.
		if (StringUtils.isBlank(NettyTCPClient.getInstance().getUserId())) {
			log.error("userId不能为空");
			System.exit(0);
		}
		Header header = new Header(NettyTCPClient.getInstance().getUserId(), "keepAlived" + nid, emtyOthers);
		Payload payload = new Payload(payloadInfo);
		return new SealedMessage(header, payload);
	}

	@Deprecated
	public static SealedMessage buildReceiptMessage(String userId, SealedMessage sealedMessage,boolean result, String message) {
		if(StringUtils.isBlank(userId)) {
			return null;
		}
		Header sheader = sealedMessage.getHeader();
		Map<String, String> others = new HashMap<String,String>(6);
		// The receipt copies the answered message's id, request name and sender into its extra
		// fields.
		others.put("sourceMsgId", sheader.getMsgId());
		// result is stored as the string "true" or "false".
		others.put("zt", result+"");
		others.put("payLoadId", sheader.getMsgId());
		others.put("sourceRequestName", sheader.getRequestName());
		others.put("sourceUserId", sheader.getUserId());
		//need send to sourceUser
		String strUsers = "[\""+ sheader.getUserId() +"\"]";
		// The destination list is a one-element JSON-style array string, so source user u1 gives
		// ["u1"], routing the receipt back to the original sender.
		others.put("others_destinations", strUsers);
		Header header = new Header(userId, "request_receipt", others);
		Payload payload = new Payload(message);
		return buildMessage(header, payload);
	}
	

	public static SealedMessage buildReceiptMessage(SealedMessage sealedMessage,boolean result, String message) {
		if(StringUtils.isBlank(NettyTCPClient.getInstance().getUserId())) {
			return null;
		}
		Header sheader = sealedMessage.getHeader();
		Map<String, String> others = new HashMap<String,String>(10);
		others.put("sourceMsgId", sheader.getMsgId());
		others.put("zt", result+"");
		others.put("payLoadId", sheader.getMsgId());
		others.put("sourceRequestName", sheader.getRequestName());
		others.put("sourceUserId", sheader.getUserId());
		//need send to sourceUser
		String strUsers = "[\""+ sheader.getUserId() +"\"]";
		others.put("others_destinations", strUsers);
		// The current client is the receipt's sender, and "request_receipt" is its request name.
		Header header = new Header(NettyTCPClient.getInstance().getUserId(), "request_receipt", others);
		Payload payload = new Payload(message);
		return buildMessage(header, payload);
	}
}

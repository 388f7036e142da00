/*
 * Publishes a SealedMessage as a JSON body to an Aliyun MQ HTTP topic, asynchronously, with a tag
 * and a message id. Results arrive only through the shared callback, which logs success or
 * failure.
 */
package com.calnelor.apollo.pubsub.rocketmq;

import com.aliyun.mq.http.MQProducer;
import com.aliyun.mq.http.model.AsyncCallback;
import com.aliyun.mq.http.model.TopicMessage;
import com.calnelor.apollo.logger.ApolloLoggerFactory;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.pubsub.abs.AbstractProducer;
import com.calnelor.apollo.pubsub.intf.IProducer;
import com.calnelor.apollo.utils.ErrorUtil;
import com.calnelor.apollo.utils.JacksonUtil;

import java.io.UnsupportedEncodingException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 阿里云消息生产者
 */
public class RocketMQProducer extends AbstractProducer<MQProducer> implements IProducer{

	private static final Logger log = LoggerFactory.getLogger(RocketMQProducer.class);
	public RocketMQProducer(MQProducer producer){
		super(producer);
	}
	
	@Override
	public boolean isConnected() {
		return true;
	}

	@Override
	public void send(String message) {
		if(StringUtils.isNotBlank(message)) {
		}
	}

	@Override
	public void send(SealedMessage message) {

	}

	@Override
	public void send(SealedMessage message,String tag) {
		if (null != message) {
			TopicMessage topicMessage = new TopicMessage();
			try {
				topicMessage.setMessageBody(JacksonUtil.getInstance().toJson(message));
				topicMessage.setMessageTag(tag);
				// The broker message id is taken from the SealedMessage header, so it matches the
				// id used in the logs.
				topicMessage.setMessageId(message.getHeader().getMsgId());
				// This call returns before the publish finishes. The outcome reaches only the
				// callback and is never returned to the caller.
				getProducer().asyncPublishMessage(topicMessage, callback);
			}catch(UnsupportedEncodingException e) {
				ApolloLoggerFactory.getFactory().loggerError(log,"消息ID:{} 异常:",message.getHeader().getMsgId(), ErrorUtil.getStackMsg(e));
			}
		}

	}

	/**
	 * One callback instance is shared by every send from this producer. On success it logs this
	 * producer's topic together with the tag and id of the published message.
	 */
	AsyncCallback callback = new AsyncCallback<TopicMessage>() {
		@Override
		public void onSuccess(TopicMessage result) {
			log.info("Send mq message Topic:{} Tag:{} msgId is:{} ",getTopic(),result.getMessageTag(),result.getMessageId());
		}
		@Override
		public void onFail(Exception e) {
			ApolloLoggerFactory.getFactory().loggerError(log,ErrorUtil.getStackMsg(e));
		}
	};



}

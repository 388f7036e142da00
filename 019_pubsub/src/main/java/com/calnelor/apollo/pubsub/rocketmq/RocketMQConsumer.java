/*
 * Pulls messages through the Aliyun MQ HTTP consumer and parses each body as JSON into a
 * SealedMessage. Each message's receipt handle is stored in the header's others map under the key
 * receiptHandler. The acknowledge methods later send those handles back with ackMessage.
 * Acknowledgement failures are logged, never thrown, so callers cannot tell whether an ack
 * succeeded.
 */
package com.calnelor.apollo.pubsub.rocketmq;

import com.aliyun.mq.http.MQConsumer;
import com.aliyun.mq.http.common.AckMessageException;
import com.aliyun.mq.http.model.ErrorMessageResult;
import com.aliyun.mq.http.model.Message;
import com.calnelor.apollo.logger.ApolloLoggerFactory;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.pubsub.abs.AbstractConsumer;
import com.calnelor.apollo.pubsub.intf.IMessage;
import com.calnelor.apollo.utils.ErrorUtil;
import com.calnelor.apollo.utils.JacksonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 阿里云消费者
 */
public class RocketMQConsumer extends AbstractConsumer<MQConsumer,RocketMQMessage> {

	private static final Logger log = LoggerFactory.getLogger(RocketMQConsumer.class);
	public RocketMQConsumer(MQConsumer consumer) {
		super(consumer);
	}

	@Override
	public void unsubscribe() {
		
	}

	@Override
	public RocketMQMessage reveive() throws Exception {
		return null;
	}
	
	@Override
	public SealedMessage receive(int batchSize,TimeUnit timeUnit) {
		SealedMessage sealedMessage = null;
		// Asks for at most one message and waits up to one second, whatever arguments were passed
		// in. Only the first element of the result is read.
		List<Message> messageList = this.getConsumer().consumeMessage(1,1);
		if(CollectionUtils.isNotEmpty(messageList)) {
			sealedMessage = JacksonUtil.getInstance().fromJson(messageList.get(0).getMessageBodyString(),SealedMessage.class);
			if(null != sealedMessage) {
				// The receipt handle is kept so that acknowledge(SealedMessage) can find it later.
				// If the body fails to parse to a message, no handle is stored.
				sealedMessage.getHeader().getOthers().put("receiptHandler", messageList.get(0).getReceiptHandle());
			}
		}
		return sealedMessage;
	}

	@Override
	public List<SealedMessage> receive(int batchSize,int seconds) {
		// Returns null, not an empty list, when nothing is consumed. If messages arrive but all
		// are blank or fail to parse, it returns an empty list. Callers must handle both cases.
		List<SealedMessage> sealedMessageList = null;
		List<Message> messageList = this.getConsumer().consumeMessage(batchSize,seconds);
		if(CollectionUtils.isNotEmpty(messageList)) {
			sealedMessageList = new ArrayList<>();
			for(Message message : messageList) {
				// Null messages and blank bodies are skipped. They are neither returned nor
				// acknowledged here.
				if(null == message || StringUtils.isBlank(message.getMessageBodyString())) {
					continue;
				}
				SealedMessage sealedMessage = JacksonUtil.getInstance().fromJson(message.getMessageBodyString(),SealedMessage.class);
				if(null != sealedMessage) {
					sealedMessage.getHeader().getOthers().put("receiptHandler", message.getReceiptHandle());
					sealedMessageList.add(sealedMessage);
				}
			}
		}
		return sealedMessageList;
	}

	@Override
	public boolean isConnected() {
		return true;
	}

	@Override
	public void acknowledge(IMessage message) {
		

	}

	@Override
	public void acknowledge(SealedMessage sealedMessage) {
		try {
			// Acknowledges the single handle saved by receive. Every Throwable is caught, so a
			// failed ack leaves the message unacknowledged without the caller knowing.
			this.getConsumer().ackMessage(Collections.singletonList(sealedMessage.getHeader().getOthers().get("receiptHandler")));
		} catch (Throwable e) {
			// AckMessageException carries a request id and a map of failed handles to error code
			// and message. Each entry is logged on its own line.
			if (e instanceof AckMessageException) {
				AckMessageException errors = (AckMessageException) e;
				ApolloLoggerFactory.getFactory().loggerError(log,"{} Ack message fail, requestId is: {}, fail handles",
						new Object[]{sealedMessage.getHeader().getMsgId(),errors.getRequestId()});
				if (errors.getErrorMessages() != null) {
					for (String errorHandle : errors.getErrorMessages().keySet()) {
						log.error("Handle:" + errorHandle + ", ErrorCode:" + errors.getErrorMessages().get(errorHandle).getErrorCode()
								+ ", ErrorMsg:" + errors.getErrorMessages().get(errorHandle).getErrorMessage());
					}
				}
			} else {
				ApolloLoggerFactory.getFactory().loggerError(log,"{} 回执处理异常:{}", new Object[]{sealedMessage.getHeader().getMsgId(),ErrorUtil.getStackMsg(e)});
			}
		}

	}

	/**
	 * The raw list is expected to hold receipt handle strings, for example those gathered from the
	 * messages of one batch receive. A null or empty list skips the remote call entirely.
	 */
	@Override
	public void acknowledge(List receiptHandlerList) {
		try  {
            if (CollectionUtils.isNotEmpty(receiptHandlerList)) {
                this.getConsumer().ackMessage(receiptHandlerList);
            }
        } catch (Throwable e) {
            if (e instanceof AckMessageException) {
                AckMessageException errors = (AckMessageException) e;
                ApolloLoggerFactory.getFactory().loggerError(log,"{} Ack message fail, requestId is: {}, fail handles",
                		new Object[]{receiptHandlerList, errors.getRequestId()});
                if (errors.getErrorMessages() != null) {
                    for (String errorHandle : errors.getErrorMessages().keySet()) {
                        log.error("Handle:" + errorHandle + ", ErrorCode:" + errors.getErrorMessages().get(errorHandle).getErrorCode()
                            + ", ErrorMsg:" + errors.getErrorMessages().get(errorHandle).getErrorMessage());
                    }
                }
            } else {
            	ApolloLoggerFactory.getFactory().loggerError(log,"回执处理异常:{}", ErrorUtil.getStackMsg(e));
            }
        }
	}
}

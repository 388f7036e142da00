package com.calnelor.apollo.janus.standalone.handler;

import com.calnelor.apollo.janus.standalone.cache.ProjectConfigCache;
import com.calnelor.apollo.janus.standalone.exception.BusinessException;
import com.calnelor.apollo.janus.standalone.service.IMessageService;
import com.calnelor.apollo.janus.standalone.task.StandaloneTaskUtils;
import com.calnelor.apollo.janus.standalone.utils.ErrorUtils;
import com.calnelor.janus.framework.event.SealedMessageEvent;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Holds at most 20 sealed events. It passes them one at a time to handleCloundMessage once the
 * project config is ready.
 */
@Component
public class MessageListenerHandler implements IStandaloneTask {
	private final static Logger log = LoggerFactory.getLogger(MessageListenerHandler.class);
	
	@Autowired
	IMessageService messageService;
	
	private static final Integer INIT_SIZE = 20;
	private final BlockingQueue<SealedMessageEvent> sealedMessages = new LinkedBlockingQueue<>(INIT_SIZE);


	public boolean add(SealedMessageEvent sealedMessageEvent) {
		try {
			// Rejects with false once more than 3 * 20 / 4 = 15 are queued, so this method lets in
			// at most 16. offer also returns false when the queue is full.
			if(sealedMessages.size() > (3 * INIT_SIZE / 4)) {
				String errorMess = "消息积压数:"+sealedMessages.size()+",超过阈值:"+(3 * INIT_SIZE / 4 ) + "\n" ;
				log.error(errorMess);
				throw new BusinessException(500, errorMess);
			}
			return sealedMessages.offer(sealedMessageEvent);
		} catch (Exception e) {
			log.error(ErrorUtils.getStackMsg(e));
			return false;
		}
		
	}

	private void timeToDoSave() {
		while (true == StandaloneTaskUtils.isSpringReady) {
			boolean handleMessageFlag = false;
			try {
				String projectId = ProjectConfigCache.projectId;

				// Events stay queued until a project id is set and ProjectConfigCache has finished
				// a refresh and is not refreshing.
				if (sealedMessages.size() > 0 && ProjectConfigCache.isRefresh == false
						&& ProjectConfigCache.isRefreshFinish == true && StringUtils.isNotBlank(projectId)) {
					SealedMessageEvent sealedMessage = this.sealedMessages.poll();
					if (sealedMessage != null) {
						messageService.handleCloundMessage(sealedMessage);
						handleMessageFlag = true;
					}
				}
			}catch (Exception e) {
				String errMsg = ErrorUtils.getStackMsg(e);
				log.info(errMsg);
			}finally {
				// Sleeps only when nothing was handled, so a backlog drains without pauses.
				if (handleMessageFlag == false) {
					try {
						TimeUnit.SECONDS.sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	@Override
	public void stopTask() {
		// Nothing is drained on stop; queued events remain in the queue.
		log.info("stopTask");
	}

	@Override
	public void startTask() {
		log.info("startTask");
		new Thread(()-> timeToDoSave(), "JanusMessageListenerHandler").start();
	}

	@Override
	public int startOrder() {
		return 9;
	}

	@Override
	public int stopOrder() {
		return 9;
	}

}

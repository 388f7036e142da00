/*
 * Runs business statistics in the background. startTask starts a named thread that calls
 * IBusinessStaticsService.statics and then sleeps one minute, repeating while the shared
 * StandaloneTaskUtils.isSpringReady flag is true. stopTask runs one extra pass. Both paths log and
 * swallow any Exception or Error, so one failing pass does not end the loop.
 */
package com.calnelor.apollo.janus.standalone.handler;

import com.calnelor.apollo.janus.standalone.service.IBusinessStaticsService;
import com.calnelor.apollo.janus.standalone.task.StandaloneTaskUtils;
import com.calnelor.apollo.janus.standalone.utils.ErrorUtils;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class BusinessStaticHandler implements IStandaloneTask {

	private final static Logger log = LoggerFactory.getLogger(BusinessStaticHandler.class);

	private final IBusinessStaticsService businessStaticsService;
	
	public BusinessStaticHandler(IBusinessStaticsService businessStaticsService) {
        this.businessStaticsService = businessStaticsService;
    }

	public void timeToDoSave() {
		while (true == StandaloneTaskUtils.isSpringReady) {
			try {
				doSave();
				// Sleeping after the save makes the first pass run at once. If statics throws, the
				// sleep is skipped and the next pass starts right away.
				TimeUnit.MINUTES.sleep(1L);
	        } catch (Exception e) {
	            log.error(ErrorUtils.getStackMsg(e));
	        } catch (Error e) {
	            log.error(ErrorUtils.getStackMsg(e));
	        }
		}
	}
	
	private void doSave() {
		businessStaticsService.statics();
	}
	
	@Override
	public void stopTask() {
		try {
			log.info("stopTask");
			doSave();
        } catch (Exception e) {
            log.error(ErrorUtils.getStackMsg(e));
        } catch (Error e) {
            log.error(ErrorUtils.getStackMsg(e));
        }
	}

	@Override
	public void startTask() {
		log.info("startTask");
		new Thread(()-> timeToDoSave(), "businessStaticHandler").start();
	}

	@Override
	public int startOrder() {
		return 10;
	}

	@Override
	public int stopOrder() {
		return 10;
	}
	
}

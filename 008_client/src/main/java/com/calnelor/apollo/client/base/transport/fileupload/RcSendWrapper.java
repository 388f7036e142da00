package com.calnelor.apollo.client.base.transport.fileupload;

import com.calnelor.apollo.client.base.api.helpers.ResponseHandler;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.ErrorUtil;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RC消息排队，由单个后台线程依次发送
 */
public class RcSendWrapper {
    private static final Logger logger = LoggerFactory.getLogger(FileUploadHelper.class);
    private static AtomicBoolean init=new AtomicBoolean(false);
    private static ExecutorService executorService = Executors.newFixedThreadPool(1);
    private static AtomicBoolean running=new AtomicBoolean(false);
    private static BlockingQueue<SealedMessage> queue=new LinkedBlockingQueue<SealedMessage>();

    private static void init(){
        if(init.get()){
            return;
        }
        synchronized (init) {
            if(init.get()){
                return;
            }
            if(!running.get()){
                start();
            }
            init.set(true);
        }
    }

    private static void start(){
        synchronized (running) {
            if(running.get()){
                return;
            }
            running.set(true);
            executorService.execute(new Runnable() {
                SealedMessage item = null;
                @Override
                public void run() {
                    try {
                        while(running.get()){
                            try {
                                if(queue.size()>1){
                                    Thread.sleep(2000);
                                }
                                item = queue.take();
                                if (null == item) {
                                    continue;
                                }
                                ResponseHandler.handler(item);
                            }catch (Exception e){
                                logger.error(ErrorUtil.getStackMsg(e));
                            }catch (Error ee){
                                logger.error(ErrorUtil.getStackMsg(ee));
                            }
                        }
                    } finally {
                        logger.error("RcSendWrapper quit!!!!");
                    }
                }
            });
        }
    }

    public static void doRc(SealedMessage message){
        boolean offered;
        synchronized (queue) {
            offered = offer(message);
        }
        if(!offered){
            clearQueue();
            offer(message);
        }
    }

    private static void clearQueue(){
        if(init.get()){
            init.set(false);
            start();
        }
    }

    private static boolean offer(SealedMessage item){
        if(!init.get()){
            init();
        }
        return queue.offer(item);
    }



}

package com.calnelor.apollo.client.base.listener;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.calnelor.apollo.client.base.ClientBaseRun;
import com.calnelor.apollo.client.base.api.helpers.ResponseHandler;
import com.calnelor.apollo.client.base.event.BusEvent;
import com.calnelor.apollo.client.base.event.CoreClientStartEvent;
import com.calnelor.apollo.client.base.event.CoreClientStopEvent;
import com.calnelor.apollo.client.base.event.CoreClientUpdateFinishedEvent;
import com.calnelor.apollo.client.base.event.CoreClientUpdateStartEvent;
import com.calnelor.apollo.client.base.upgrade.CoreClientDeamonThread;
import com.calnelor.apollo.client.base.upgrade.Upgrade;
import com.calnelor.apollo.config.ClientConfig;
import com.calnelor.apollo.msg.FileWrap;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.pool.thread.ApolloThread;
import com.calnelor.apollo.pool.thread.ApolloThreadPool;
import com.calnelor.apollo.utils.ErrorUtil;
import com.calnelor.apollo.utils.JacksonUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 监听：CoreClient Upgrade
 */
public class CoreClientListener extends EventListener {

    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    private static final String tName = "Core-Client 自启动线程";
    private ApolloThread thread = null;


    @Subscribe
    @AllowConcurrentEvents
    public void start(CoreClientStartEvent event){
        // Each start event replaces the stored thread. The uninstall and stop paths act only on
        // the latest one.
        thread = new CoreClientDeamonThread(tName);
        ApolloThreadPool.getInstance().submit(thread);

    }

    @Subscribe
    @AllowConcurrentEvents
    public void update(CoreClientUpdateStartEvent event){
        // Event objects that are not a SealedMessage are ignored without logging.
        Object msg = event.getObj();
        if(msg instanceof SealedMessage) {
            SealedMessage message = (SealedMessage) msg;
            SealedMessage.Header header = message.getHeader();
            SealedMessage.Payload body = message.getPayload();
            // The command is read from the header's others map under the key "commond", spelled
            // that way. The value must be a String for the cast to succeed.
            String commond = (String) header.getOthers().get("commond");

            logger.debug("{} 客户端接收到有效的更新消息 COMMOND：{}", debugTitle, commond);

            switch (commond){
                case "update": { //更新
                    // The context is marked as updating before the file is saved. init runs only
                    // after a successful upgrade, so the failure paths skip both init and the
                    // callback.
                    CoreClientDeamonThread.clientContext.updating();

                    DoCommond doCommond = new DoCommond();
                    FileWrap fileWrap = null;

                    // A null result means the JSON conversion failed or the file carried no bytes.
                    fileWrap = doCommond.save(body.getObj());

                    if(fileWrap != null) {
                        //停止当前运行 更新升版本
                        if(doCommond.update(fileWrap)){
                            //重启Thread，检测运行状态
                            CoreClientDeamonThread.clientContext.init();
                            //更新成功回传服务端
                            commondCallBack("Update ↑ Core Client success！", "客户端更新成功，正在推送成功反馈！");

                        }
                    }
                }break;

                case "uninstall":
                    // This stops only the daemon thread. The listener keeps listening.
                    thread.stop();
                    break;

                case "request_restart": //重启
                    //不更新，重启
                    CoreClientDeamonThread.clientContext.updating();
                    logger.info("【正在重启】客户端... ...");
                    //重启Thread，检测运行状态
                    CoreClientDeamonThread.clientContext.init();
                    //重启成功回传服务端
                    commondCallBack("Reload ↑ Core Client success！", "客户端重启成功，正在推送成功反馈！");

                    break;

                default: logger.warn("call event {} 接收到无效的命令：{}", event.getEvent(), commond);
            }
        }
    }


    /**
     * 推送命令反馈消息
     */
    protected void commondCallBack(String retMsg, String logMsg){

        EventBus eb = ClientBaseRun.getEventBus();
        ClientConfig clientConfig = ClientConfig.getConfig();

        SealedMessage.Header header;
        SealedMessage.Payload body;
        SealedMessage message;
        String payLoadId = "clientCoreUpdateFinished";

        header = new SealedMessage.Header(clientConfig.getProperty("client.userId"), payLoadId,
                Maps.newHashMap(ImmutableMap.of("success", "true", "msg", retMsg, "payLoadId", payLoadId)));

        // The payload is always an empty map. The result travels only in the header.
        body = new SealedMessage.Payload(Maps.newHashMap());
        message = new SealedMessage(header, body);

        //返回消息，调用CoreClient更新成功事件
        BusEvent updateFinishedEvent = new CoreClientUpdateFinishedEvent(message);
        logger.info(logMsg);
        // This is posted from inside a handler on the same thread. Guava's default dispatcher
        // queues it and calls updateFinished after the current handler returns.
        eb.post(updateFinishedEvent);
    }

    @Subscribe
    public void updateFinished(CoreClientUpdateFinishedEvent event){
        Object msg = event.getObj();
        if(msg instanceof SealedMessage){
            SealedMessage message = (SealedMessage) msg;
            ResponseHandler.handler(message);
        }else {
            logger.warn("call event {} 消息内容无效", event.getEvent());
        }
    }

    @Subscribe
    @AllowConcurrentEvents
    public void stop(CoreClientStopEvent event){
        logger.debug("【STOP】"+event.getEvent());

        if (thread == null) {
            logger.warn("call event {} 无效，[{}]未被启动！", event.getEvent(), tName);
            return;
        }
        thread.stop();
        super.stop();
    }

    class DoCommond {

        /**
         * 保存更新文件
         * @param fileObj 文件对象
         * @return FileWrap
         */
        FileWrap save(Object fileObj) {

            FileWrap fileWrap = null;
            try {
                // The body is round-tripped through JSON to turn whatever it holds, such as a map,
                // into a FileWrap. Exceptions are logged at debug level and leave the result null.
                fileWrap = JacksonUtil.getInstance().fromJson(JacksonUtil.getInstance().toJson(fileObj), FileWrap.class);
            } catch (Exception e) {
                logger.debug("{} 保存更新Core-Client exception：{}", debugTitle, ErrorUtil.getStackMsg(e));
            }

            // A wrap that parses but has no fileBytes is treated as a failure as well.
            if(null != fileWrap && null != fileWrap.getFileBytes()){
                return fileWrap;
            }

            logger.debug("{} 保存更新Core-Client 失败！", debugTitle);
            return null;
        }

        /**
         * 更新
         * @param fileWrap 文件对象
         * @return boolean
         */
        boolean update(FileWrap fileWrap){
            //更新
            Upgrade upgrade = new Upgrade(new Upgrade.UpgradeListener() {
                // These callbacks only log. They have no effect on the value update returns.
                public void startSuccess() { logger.info("starting Core Client ... ..."); }
                public void stopSuccess() { logger.info("Stop Core Client success！"); }
                public void upgradeSuccess() { logger.info("Update ↑ Core Client success！"); }
                public void restartSuccess() { logger.info("restart Core Client success！"); }
                public void error(String msg) { logger.error("Core Client Running error：{}", msg); }
            });

            try {
                //停止客户端并更新
                if (upgrade.upgrade(fileWrap)) {
                    logger.info("Core Client停止成功，进入启动等待 ... ...");
                    return true;

                }else{

                    logger.warn("下载Core Client更新包失败");
                    return false;
                }

            } catch (Exception e) {
                logger.error("Update ↑ OR Stop Core Client exception：{}", ErrorUtil.getStackMsg(e));
                return false;
            }
        }
    }
}

/*
 * Base client service that owns the background main thread, the client configuration and the Netty
 * TCP connection. All three are set up by init, which subclasses must call before doSend. doSend
 * turns the payload into a string and may compress a large payload into a hex string, marking the
 * header with a compression flag. It then pauses and hands the message to the Netty client. The
 * receive listener is a single volatile slot that any thread can read after it is replaced.
 */
package com.calnelor.apollo.client.base.api.helpers;

import com.calnelor.apollo.client.base.api.BaseConstants;
import com.calnelor.apollo.client.base.api.IClientService;
import com.calnelor.apollo.client.base.api.IReceiveListener;
import com.calnelor.apollo.client.base.deamon.MainThread;
import com.calnelor.apollo.client.base.transport.NettyTCPClient;
import com.calnelor.apollo.client.base.transport.fileupload.utils.FileBytesHelper;
import com.calnelor.apollo.config.ClientConfig;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.pool.thread.ApolloThreadPool;
import com.calnelor.apollo.utils.ErrorUtil;
import com.calnelor.apollo.utils.JacksonUtil;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CLIENT抽象服务类
 * 用作实现反馈消息存放
 */
public abstract class AbstractClientService implements IClientService {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    private NettyTCPClient nettyTCPClient;

    private volatile IReceiveListener receiveListener;

    private MainThread mainThread;

    private ClientConfig clientConfig;

    /**
     * 运行主线程,用来启动接收线程
     */
    protected void init() {
        // 1. 初始化主线程 MainThread
        mainThread = new MainThread("main");
        // The main thread runs in the shared pool and starts before the configuration is read;
        // doStop later stops it.
        ApolloThreadPool.getInstance().submit(mainThread);

        // 2. 读取配置文件信息
        clientConfig = ClientConfig.getConfig();

        // 3. 创建一个NettyClient类,在初始化的时候同时会尝试与服务端进行链接
        nettyTCPClient = NettyTCPClient.getInstance(clientConfig.getProperty("netty.server.ip"), clientConfig.getIntProperty("netty.server.port"));
    }

    /**
     * 客户端请求的消息入栈
     *
     * @return Netty 发送结果
     */
    protected int doSend(SealedMessage msg) {

        // 发送间隔 时间
        int sendSleep = clientConfig.getIntProperty("netty.send.sleep", 20);

        // 0. 大数据的压缩
        if (null != msg.getPayload() && null != msg.getPayload().getObj()) {

            String payload_str;
            // String payloads are used as they are; any other object is serialized to JSON and its
            // class name is stored in the header under clazzName.
            if (msg.getPayload().getObj() instanceof String) {
                payload_str = msg.getPayload().getObj().toString();
            } else {
                payload_str = JacksonUtil.getInstance().toJson(msg.getPayload().getObj());
                // 对象类型名称  点压缩的时候特需要
                msg.getHeader().getOthers().put("clazzName", msg.getPayload().getObj().getClass().getName());
            }

            // 切换是否大数据压缩开关
            boolean isBig = clientConfig.getBooleanProperty("netty.send.bigDataCompress", true);

            if (isBig) {
                // Compression applies only above 102400 characters. A 150000-character JSON
                // payload is deflated with jzlib, then hex encoded at two characters per byte, and
                // the message is rebuilt around the same header with the hex string as payload; a
                // 100000-character payload is sent unchanged.
                if (payload_str.length() > 102400) {
                    try {
                        // 响应的消息体进行 压缩
                        byte[] bytes = FileBytesHelper.jzlib(payload_str.getBytes());

                        String hexString = FileBytesHelper.bytesToHexString(bytes);

                        // 压缩标识
                        msg.getHeader().getOthers().put(BaseConstants.CLIENT_BIG_DATA_COMPRESS, "true");

                        if (StringUtils.isNotBlank(hexString)) {
                            msg = new SealedMessage(msg.getHeader(), new SealedMessage.Payload(hexString));
                        }
                    } catch (Exception e) {
                        // A failure in compression or encoding is only logged; the message then
                        // goes out with its uncompressed payload and without the compression flag.
                        logger.info(ErrorUtil.getStackMsg(e));
                    }
                }
             }
        }

        try {
            // Every send first waits netty.send.sleep milliseconds (20 by default), which spaces
            // out consecutive sends made from the same thread.
            Thread.sleep(sendSleep);
        } catch (InterruptedException e) {
            logger.warn("Netty消息发送休眠{}ms，出现异常！", sendSleep);
        }

        // 3. nettyClient 发送给服务器端
        return nettyTCPClient.sendMsg(msg);
    }

    /**
     * 停止服务时关闭主线程
     */
    public void doStop() {
        // 关闭主线程
        if (null != mainThread) {
            // Only the main thread is stopped here, and the Netty client is left as is; the null
            // check covers a service whose init never ran.
            mainThread.stop();
        }
    }

    /**
     * 获取消息反馈的监听器
     *
     * @return 反馈监听器对象
     */
    @Override
    public IReceiveListener getReceiveListener() {
        return receiveListener;
    }

    /**
     * 向消息服务添加消息接收监听器
     *
     * @param receiveListener 消息接收监听器
     */
    @Override
    public void addReceiveListener(IReceiveListener receiveListener) {
        if (null != this.receiveListener) {
            logger.warn("has existed a listener");
        }
        // A second listener replaces the first and only a warning is logged, so just one listener
        // receives messages at a time.
        this.receiveListener = receiveListener;
    }
}

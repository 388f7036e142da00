/*
 * Netty TCP client that connects to the configured host and port, loads the receive listener class
 * named in the config, and sends SealedMessages with retries and optional compression. Both
 * constructors call init, which runs initBootstrap, doConnect, fillListener and then the parent
 * init in that order, so a connection attempt happens during construction. The channel and its
 * connect future are volatile fields that each reconnect replaces. sendMsg reconnects through
 * doConnect whenever the channel is inactive, and SecureClientHandler reads the listener back
 * through getReceiveListener.
 */
package com.calnelor.apollo.client.base.web.starter.netty;

import com.calnelor.apollo.client.base.web.starter.common.exception.ApolloException;
import com.calnelor.apollo.client.base.web.starter.common.util.FileBytesHelper;
import com.calnelor.apollo.client.base.web.starter.netty.heart.NettyHeartClient;
import com.calnelor.apollo.client.base.web.starter.netty.listener.IReceiveListener;
import com.calnelor.apollo.client.base.web.starter.springboot.config.NettyClientProperties;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.JacksonUtil;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.net.InetSocketAddress;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NettyClient extends NettyHeartClient implements INettyClient {
    private final Logger logger = LoggerFactory.getLogger(getClass());
    private NettyClientProperties nettyConfig = null;

    private IReceiveListener listener = null;
    /**
     * Only logs the connect result. doConnect attaches it after the connect completes, and
     * closeChannel detaches it before closing.
     */
    private ChannelFutureListener channelFutureListener = channelFuture -> {
        //监听服务器连接结果
        if (channelFuture.isSuccess()) {
            logger.info("Netty Server连接服务器成功");
        } else {
            logger.warn("Netty Server断开连接");
        }
    };
    private volatile Bootstrap bootstrap = null;
    private volatile ChannelFuture future = null;
    private volatile Channel channel = null;

    /**
     * A blank userId throws ApolloException; host and port are stored unchecked and used by the
     * connect inside init.
     */
    public NettyClient(String userId, String host, Integer port) {
        if (StringUtils.isBlank(userId)) {
            throw new ApolloException("userId is null");
        }
        NettyClientProperties conf = new NettyClientProperties();
        conf.setClientUserId(userId);
        conf.setHost(host);
        conf.setPort(port);
        nettyConfig = conf;
        init(this);
    }

    public NettyClient(NettyClientProperties conf) {
        nettyConfig = conf;
        init(this);
    }

    @Override
    public void init(INettyClient client) {
        // Order matters: doConnect needs the bootstrap, and the parent init runs only after a
        // connection attempt and listener loading.
        initBootstrap();
        doConnect();
        fillListener();
        super.init(client);
    }

    /**
     * 用指定的Listener替换Client Handler, 不提供默认的注册方式
     */
    private void fillListener() {
        // The listener class named in the config is created through its no-arg constructor. A
        // loaded class that is not an IReceiveListener ends the JVM through System.exit(0). A
        // missing class or a failed construction is only logged and leaves the listener null, so
        // incoming messages are then logged and dropped.
        String strClass = nettyConfig.getListenerClass();
        try {
            Class<?> cl = Class.forName(strClass);
            try {
                Object obj = cl.newInstance();
                if (obj instanceof IReceiveListener) {

                    setReceiveListener((IReceiveListener) obj);
                } else {
                    logger.error("Netty Client NEW ReceiveListener error 没有继承 {}",
                            "com.calnelor.apollo.client.base.web.starter.netty.listener.IReceiveListener");
                    System.exit(0);
                }
            } catch (InstantiationException | IllegalAccessException e) {
                logger.error("Netty Client ReceiveListener SET for error", e);
            }
        } catch (ClassNotFoundException e) {
            logger.error("Netty Client ReceiveListener [class] LOAD for error", e);
        }

    }

    @Override
    protected void initBootstrap() {
        // Each call makes a new event loop group. The initializer is given this client and is
        // applied to each connection the bootstrap opens.
        EventLoopGroup group = new NioEventLoopGroup();
        Bootstrap nClient = new Bootstrap();
        nClient.group(group).channel(NioSocketChannel.class)
                //initializer 每次重新创建连接时需要使用
                .handler(new SecureClientInitializer(this))
                .option(ChannelOption.SO_KEEPALIVE, true)
                .option(ChannelOption.TCP_NODELAY, true);

        bootstrap = nClient;
    }

    /**
     * 连接
     */
    public void doConnect() {
        // Connects only when no channel is active. The old channel is closed first, then connect
        // blocks on sync until it finishes. On failure the exception is logged and future and
        // channel keep their old values, so isConnect stays false and sendMsg keeps retrying.
        if (!isConnect()) {
            closeChannel();
            logger.info("doConnect");
            try {
                //连接服务端
                future = bootstrap.connect(new InetSocketAddress(this.nettyConfig.getHost(),
                        this.nettyConfig.getPort())).sync();
                //注册连接结果监听
                future.addListener(channelFutureListener);
                channel = future.channel();
            } catch (Exception e) {
                logger.error("获取Netty连接exception：", e);
            }
        }
    }

    /**
     * channel 连接存活
     *
     * @return
     */
    public boolean isConnect() {
        return (null != this.channel && this.channel.isActive());
    }

    /**
     * 释放channel资源
     */
    public void closeChannel() {
        // Detaches the connect listener, then closes the channel and waits for the close to
        // finish. The fields are not cleared, so later isConnect calls see an inactive channel.
        if (null != this.future) {
            this.future.removeListener(channelFutureListener);
        }

        if (null != channel) {
            long closeStime = System.currentTimeMillis();
            try {
                if (this.channel.close().sync().isDone()) {
                    logger.info("close channel cost {} ms", System.currentTimeMillis() - closeStime);
                }
            } catch (InterruptedException e) {
                logger.error("Netty Client close channel error", e);
            }
        }
    }

    public IReceiveListener getReceiveListener() {
        return listener;
    }

    /**
     * Replaces any current listener, and null clears it; both cases are only logged.
     */
    public void setReceiveListener(IReceiveListener listener) {
        logger.info("设置 Netty监听");
        if (this.listener != null) {
            logger.warn("Netty 消息监听器已存在，正在替换");
        }
        if (listener == null) {
            logger.info("（清除）Netty 消息监听器");
        }
        this.listener = listener;
    }

    public void clearReceiveListener() {
        setReceiveListener(null);
    }

    /**
     * Blocks the caller through optional compression, a fixed pre-send sleep, and then up to six
     * connection checks with reconnects before it gives up with SEND_ERROR.
     */
    public int sendMsg(SealedMessage msg) {
        int result = SEND_ERROR;
        int times = 0;
        // A String payload is measured as it is. Any other object is serialized to JSON and its
        // class name is stored in the header as clazzName, which the receiver uses to rebuild it.
        // The original object stays in the message unless compression replaces it.
        if (null != msg.getPayload() && null != msg.getPayload().getObj()) {
            String payload_str = "";
            if (msg.getPayload().getObj() instanceof String) {
                payload_str = msg.getPayload().getObj().toString();
            } else {
                payload_str = JacksonUtil.getInstance().toJson(msg.getPayload().getObj());
                msg.getHeader().getOthers().put("clazzName", msg.getPayload().getObj().getClass().getName());
            }
            // Payloads over 100 * 1024 = 102400 characters are zlib-compressed only when
            // bigDataCompress is enabled. The bytes are hex-encoded, which doubles their length,
            // and bigDataCompress=true tells the receiver to reverse the step. If compression
            // throws, the error is logged and the uncompressed message is sent.
            if (payload_str.length() > 100 * 1024 && nettyConfig.getBigDataCompress()) {
                try {
                    byte[] bytes = FileBytesHelper.jzlib(payload_str.getBytes());
                    String hexString = FileBytesHelper.bytesToHexString(bytes);
                    msg.getHeader().getOthers().put("bigDataCompress", "true");
                    if (StringUtils.isNotBlank(hexString)) {
                        msg = new SealedMessage(msg.getHeader(), new SealedMessage.Payload(hexString));
                    }
                } catch (Exception e) {
                    logger.info("消息格式压缩异常", e);
                }
            }
        }

        // Every send waits sendSleep milliseconds first, even when the channel is live.
        int sendSleep = nettyConfig.getSendSleep();
        try {
            Thread.sleep(sendSleep);
        } catch (InterruptedException e) {
            logger.warn("Netty消息发送休眠{}ms，出现异常！", sendSleep);
        }
        // Each pass that finds no live channel sleeps 3000 ms and then calls doConnect. On the
        // sixth pass (times > 5), a final check either writes the message or logs failure, and the
        // loop stops. With the server down the whole time, that is six sleeps: at least 18 s plus
        // sendSleep and connect attempts before SEND_ERROR is returned.
        do {
            times++;
            if (isConnect()) {
                // writeAndFlush is asynchronous, so SEND_OK means the write was queued on a live
                // channel, not that the server received it.
                this.channel.writeAndFlush(msg);
                result = SEND_OK;
                break;
            } else {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    logger.error("Netty Client发送消息失败等待 error", e);
                }
                if (!isConnect()) {
                    doConnect();
                }
            }
            if (times > 5) {
                if (isConnect()) {
                    this.channel.writeAndFlush(msg);
                    result = SEND_OK;
                } else {
                    logger.error("Netty Channel is Dead 消息发送失败,消息ID：{}", msg.getHeader().getMsgId());
                }
                break;
            }
        } while (true);
        String msgId = msg.getHeader().getMsgId();
        String requestName = msg.getHeader().getRequestName();
        if (SEND_OK == result) {
            logger.info("msg send ok：{}, {} 属性：{}", msgId, requestName, msg.getHeader().getOthers());
        } else {
            logger.warn("msg send error：{}, {} 属性：{}", msgId, requestName, msg.getHeader().getOthers());
        }
        return result;
    }

    public NettyClientProperties getNettyConfig() {
        return this.nettyConfig;
    }

    @Override
    public void stop() {
        super.stop();
        logger.info("<<Netty Client Stop>>");
        closeChannel();
        logger.info("<<Netty Client clear Listeners>>");
        clearReceiveListener();
    }

}

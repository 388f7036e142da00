/*
 * Keeps one TLS-encrypted TCP connection to a server over Netty and sends SealedMessage objects on
 * it, reconnecting whenever the link is found inactive. A static initializer builds the client SSL
 * context from a certificate, a private key and a CA certificate on the classpath. The first
 * getInstance call stores host and port, builds the bootstrap and connects synchronously. All
 * connection state (host, port, bootstrap, connect future, channel, listener) is static, so
 * doConnect, closeChannel and isConnect act on the single connection that sendMsg and
 * reFocusConnect use, and getInstance must run before getValidNettyClient.
 */
package com.calnelor.apollo.client.base.transport;

import com.calnelor.apollo.client.base.api.helpers.ExceptionHandler;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.Constants;
import com.calnelor.apollo.utils.ErrorUtil;
import com.calnelor.apollo.utils.JacksonUtil;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.handler.ssl.SslProvider;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NettyTCPClient {

    private static final Logger logger = LoggerFactory.getLogger(NettyTCPClient.class);

    private static Map<String, NettyTCPClient> clientMap = new ConcurrentHashMap<>();

    private static String host;
    private static int port;

    private static SslContext sslCtx;

    static {
        try {
            // Resources are read through the thread context class loader, so the three files must
            // sit at the root of the classpath seen by the thread that first loads this class.
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            InputStream certChainInIO = cl.getResourceAsStream("client.crt");
            InputStream keyInIO = cl.getResourceAsStream("pkcs8_rsa_client.key");
            InputStream rootInIO = cl.getResourceAsStream("ca.crt");

            // Builds a client context that presents the certificate chain and key for mutual
            // authentication and trusts only peers signed by the given CA; the OpenSSL provider
            // needs Netty's native OpenSSL binding at runtime, and the allowed cipher list comes
            // from Constants.CIPHERS.
            sslCtx = SslContextBuilder
                    .forClient()
                    .keyManager(certChainInIO, keyInIO)
                    .trustManager(rootInIO)
                    .sslProvider(SslProvider.OPENSSL)
                    .ciphers(Constants.CIPHERS)
                    .build();
            // The maximum cache size and timeout keep TLS sessions cached, so a reconnect from
            // doConnect can resume a session instead of running a full handshake.
            sslCtx.sessionContext().setSessionCacheSize(Integer.MAX_VALUE);
            sslCtx.sessionContext().setSessionTimeout(Integer.MAX_VALUE);

        } catch (SSLException e) {
            // Only SSLException is caught here; it is logged and class loading continues.
            logger.error("SSL 初始化 exception", e);
        }
    }

    /**
     * Lazily created single instance; the host and port passed to getInstance take effect only on
     * the first call.
     */
    static NettyTCPClient instance = null;

    /**
     * The first null check avoids taking the class lock once the instance exists, and the second
     * check inside the lock stops two threads that both saw null from each constructing one.
     * Because construction connects synchronously, the first call blocks until that connect
     * attempt ends, and later calls return the existing instance whatever host and port they pass.
     */
    public static NettyTCPClient getInstance(String host, int port) {
        if (null == instance) {
            synchronized (NettyTCPClient.class) {
                if (null == instance) {
                    instance = new NettyTCPClient(host, port);
                }
            }
        }
        return instance;
    }

    /**
     * For callers without host and port at hand; it throws a RuntimeException instead of returning
     * null if getInstance has not run yet.
     */
    public static NettyTCPClient getValidNettyClient() {
        if (null == instance) {
            throw new RuntimeException("获取NettyClient对象失败，不能为Null");
        }
        return instance;
    }

    /**
     * Order matters here: doConnect reads the static host and port and uses the bootstrap, so both
     * must be set first. A failed first connect is only logged, so the instance still exists and
     * sendMsg retries later.
     */
    private NettyTCPClient(String host, int port) {
        this.host = host;
        this.port = port;
        bootstrap = initBootstrap();
        doConnect();
    }


    /**
     * Built once when the instance is created and reused by every reconnect.
     */
    private static volatile Bootstrap bootstrap = null;

    /**
     * Only logs the connect outcome; it is attached to each connect future and detached again by
     * closeChannel.
     */
    private static ChannelFutureListener channelFutureListener = null;

    /**
     * Does nothing while the channel is active. Otherwise it closes any old channel, then connects
     * and blocks in sync until the attempt finishes. On failure sync throws, the exception is
     * logged and channel is not replaced, so isConnect stays false and the next call tries again.
     */
    private static void doConnect() {
        if (!isConnect()) {
            closeChannel();
            logger.info("doConnect");
            try {
                future = bootstrap.connect(new InetSocketAddress(host, port)).sync();
                // After sync the future is already complete, and Netty runs a listener added to a
                // completed future at once, so this logs the success message immediately.
                future.addListener(channelFutureListener);
                channel = future.channel();
            } catch (Exception e) {
                logger.error("获取Netty连接exception：{}", e);
            }
        }
    }

    private static Bootstrap initBootstrap() {
        EventLoopGroup group = new NioEventLoopGroup();
        Bootstrap client = new Bootstrap();
        client.group(group)
                .channel(NioSocketChannel.class)
                .handler(new SecureClientInitializer(sslCtx));
        // SO_KEEPALIVE enables TCP keep-alive probes so a silently dead peer eventually shows up
        // as inactive; TCP_NODELAY turns off Nagle's algorithm so small messages go out without
        // waiting.
        client.option(ChannelOption.SO_KEEPALIVE, true)
                .option(ChannelOption.TCP_NODELAY, true);
        channelFutureListener = new ChannelFutureListener() {
            public void operationComplete(ChannelFuture f) throws Exception {
                if (f.isSuccess()) {
                    logger.info("Netty Server连接服务器成功");
                } else {
                    logger.warn("Netty Server断开连接");
                }
            }
        };
        return client;
    }


    private static volatile ChannelFuture future = null;

    private static volatile Channel channel = null;

    /**
     * True only when a channel exists and is open and connected; a closed or never-created channel
     * gives false, which is what triggers reconnects in doConnect and sendMsg.
     */
    private static boolean isConnect() {
        if (null != channel && channel.isActive()) {
            return true;
        }
        return false;
    }

    /**
     * Closes the current channel and waits for the close to finish, logging how many milliseconds
     * it took. The channel field keeps the closed channel, but it is no longer active, so
     * isConnect reports false afterwards. An interrupt while waiting is logged and not rethrown.
     */
    private static void closeChannel() {
        if (null != future) {
            future.removeListener(channelFutureListener);
        }
        if (null != channel) {
            long start = System.currentTimeMillis();
            try {
                if (channel.close().sync().isDone()) {
                    logger.info("close channel cost {} ms", (System.currentTimeMillis() - start));
                }
            } catch (InterruptedException e) {
                logger.error(ErrorUtil.getStackMsg(e));
            }
        }
    }

    /**
     * Returns 1 once the message has been handed to an active channel and 0 when no connection
     * could be made. The write is not awaited, so 1 means queued for writing, not delivered. The
     * method is synchronized, so concurrent sendMsg calls on the instance run one at a time.
     */
    public synchronized int sendMsg(SealedMessage msg) {
        int result = 0;
        int times = 0;
        // The body runs with times from 1 to 6, six rounds. Each round that finds no connection
        // sleeps 3000 ms and then calls doConnect, so sending to a dead server takes at least 18
        // seconds plus connect time before giving up.
        do {
            times++;
            // If the channel is already active, the message is written on the first round with no
            // sleep.
            if (isConnect()) {
                channel.writeAndFlush(msg);
                result = 1;
                return result;
            }
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                logger.error(ErrorUtil.getStackMsg(e));
            }
            // Checked again after the sleep because the channel may have come up in the meantime.
            if (!isConnect()) {
                doConnect();
            }
        } while (times <= 5);

        // This final check picks up a connection made in the sixth round, which the loop has no
        // round left to use.
        if (isConnect()) {
            channel.writeAndFlush(msg);
            result = 1;
        } else {
            // On failure the message id is logged and passed to ExceptionHandler.doHandler, and
            // the caller gets 0.
            logger.error(String.format("Netty Channel is Dead 消息发送失败,消息ID：%s", msg.getHeader().getMsgId()));
            ExceptionHandler.doHandler(String.format("Netty Channel is Dead 消息发送失败,消息ID：%s", msg.getHeader().getMsgId()));
        }
        return result;
    }

    /**
     * Forces a new connection even when the current one is active: closeChannel makes isConnect
     * false, so doConnect always reconnects.
     */
    public void reFocusConnect() {
        closeChannel();
        doConnect();
    }


    /**
     * Manual test that builds a client directly, bypassing getInstance, and starts a thread that
     * sends a message about every five seconds, forever.
     */
    public static void main(String[] args) {
        NettyTCPClient client = new NettyTCPClient("203.0.113.1", 443);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int i = 0;
                // Parsed once; only its payload is reused for every message sent below.
                SealedMessage sealedMessage = JacksonUtil.getInstance().fromJson("{\"header\":{\"userId\":\"1803c97e-f4c2-419e-8dc1-20457b18f997\",\"requestName\":\"keepAlived1\",\"others\":{\"athena_sellerTenantCode\":\"DemoTenant\",\"athena_transmissionMode\":\"through\",\"clientAddress\":\"203.0.113.2:48658\",\"interfaceType\":\"EDCBus\",\"athena_purcharserTenantCode\":\"\",\"ApolloSellerName\":\"示例商贸有限公司\",\"pdfUrl\":\"http://203.0.113.3:8080/litchi/pdf/downloadFile.jsp?request=iNwCBxYT9HHeA%2FNTy7%2BfGsdAAAhmLfYtWwPvG%2BWpUNRp89Znuw20t1OaudgMatadtVE%2BLXJW6Vbl%0AHajRH%2Ft9Gw5rRErbuAcyrnt5uPyB5aISK2Egp%2B6Wab4psu%2Fn90CpN0hWDkL92%2Fp26capBMoFOavi%0AlDJf6WUG0rffJWIakPUx%2B6q6ZRdWRg%3D%3D\",\"athena_businessNo\":\"10814010\",\"905sellerInvoicePush\":\"[\\\"901##sellerInvoicePush\\\",\\\"62d63462-ceb2-4d10-a25b-bc84bd815bac##sellerInvoicePush\\\",\\\"560605a0-3539-4c5c-8fb4-3192e3127564##sellerInvoicePush\\\",\\\"8856fa10-3f95-478c-9580-486924e1686e##sellerInvoicePush\\\",\\\"b8e52d97-05ab-4bbd-bf49-3234fee5538d##sellerInvoicePush\\\",\\\"696117aa-6bac-414e-9209-da91fa14d904##sellerInvoicePush\\\"]\",\"athena_interfaceType\":\"invoiceSellerPush\",\"athena_purchaserCode\":\"\",\"athena_sellerCode\":\"AWJQP55293\",\"groupFlag\":\"DemoTenant\",\"athena_businessId\":\"e1f04dc8-1736-4291-b97f-49d9d2cc85c3\"},\"msgId\":\"0496685a-2f56-4fc6-af8e-339d8cdbce6f_905\",\"createTime\":\"2017-08-14 18:09:36\",\"type\":\"data\",\"payLoadId\":null},\"payload\":{\"obj\":\"{\\\"sellerInvoiceMain\\\":{\\\"invoicerName\\\":\\\"示例商贸\\\",\\\"purchaserBankAccount\\\":\\\"\\\",\\\"sellerName\\\":\\\"示例商贸有限公司\\\",\\\"sellerNo\\\":\\\"6003\\\",\\\"sellerAddress\\\":\\\"示例市示例区示例路1号\\\",\\\"remark\\\":\\\"\\\",\\\"tenantCode\\\":\\\"DemoTenant\\\",\\\"purchaserAddress\\\":\\\"\\\",\\\"purchaserNo\\\":\\\"\\\",\\\"purchaserBankInfo\\\":\\\" \\\",\\\"sellerBankInfo\\\":\\\"招商银行股份有限公司广州海珠支行 123456789\\\",\\\"sellerAddrTel\\\":\\\"示例市示例区示例路1号 000-00000000\\\",\\\"redNotificationNo\\\":\\\" \\\",\\\"invoiceType\\\":\\\"ce\\\",\\\"sellerTel\\\":\\\"000-00000000\\\",\\\"invoiceNo\\\":\\\"10814010\\\",\\\"cashierName\\\":\\\"测试1\\\",\\\"originInvoiceCode\\\":\\\"\\\",\\\"amountWithoutTax\\\":330.0,\\\"settlementNo\\\":\\\"20170814180928444SQK\\\",\\\"purchaserTel\\\":\\\"\\\",\\\"invoiceCode\\\":\\\"3100012345\\\",\\\"purchaserName\\\":\\\"示例商贸\\\",\\\"purchaserBankName\\\":\\\"\\\",\\\"taxRate\\\":10.6,\\\"sellerTaxNo\\\":\\\"910000000000000000\\\",\\\"purchaserTaxNo\\\":\\\"123456789987654\\\",\\\"originInvoiceNo\\\":\\\"\\\",\\\"sellerBankAccount\\\":\\\"123456789\\\",\\\"purchaserAddrTel\\\":\\\"\\\",\\\"paperDrewDate\\\":\\\"20170814\\\",\\\"checkerName\\\":\\\"测试2\\\",\\\"taxAmount\\\":31.64,\\\"amountWithTax\\\":330.0,\\\"sellerBankName\\\":\\\"招商银行股份有限公司广州海珠支行\\\",\\\"status\\\":\\\"1\\\",\\\"eUrl\\\":\\\"http://203.0.113.3:8080/litchi/pdf/downloadFile.jsp?request=iNwCBxYT9HHeA%2FNTy7%2BfGsdAAAhmLfYtWwPvG%2BWpUNRp89Znuw20t1OaudgMatadtVE%2BLXJW6Vbl%0AHajRH%2Ft9Gw5rRErbuAcyrnt5uPyB5aISK2Egp%2B6Wab4psu%2Fn90CpN0hWDkL92%2Fp26capBMoFOavi%0AlDJf6WUG0rffJWIakPUx%2B6q6ZRdWRg%3D%3D\\\"},\\\"sellerInvoiceDetails\\\":[{\\\"unitPrice\\\":100,\\\"amountWithoutTax\\\":100.0,\\\"itemSpec\\\":\\\"\\\",\\\"quantity\\\":1.0,\\\"goodsTaxNo\\\":\\\"6010000000000000000\\\",\\\"cargoCode\\\":\\\"\\\",\\\"settlementItemId\\\":\\\"20170814180928444SQK0007\\\",\\\"quantityUnit\\\":\\\"\\\",\\\"deductions\\\":0.0,\\\"taxRate\\\":0.0,\\\"cargoName\\\":\\\"预付卡100元2017版\\\",\\\"taxAmount\\\":0.0,\\\"amountWithTax\\\":100.0},{\\\"unitPrice\\\":17.09,\\\"amountWithoutTax\\\":17.09,\\\"itemSpec\\\":\\\"\\\",\\\"quantity\\\":1.0,\\\"goodsTaxNo\\\":\\\"1070223020000000000\\\",\\\"cargoCode\\\":\\\"\\\",\\\"settlementItemId\\\":\\\"20170814180928444SQK0006\\\",\\\"quantityUnit\\\":\\\"\\\",\\\"deductions\\\":0.0,\\\"taxRate\\\":17.0,\\\"cargoName\\\":\\\"兰俪胎盘蛋白护肤乳液\\\",\\\"taxAmount\\\":2.91,\\\"amountWithTax\\\":20.0},{\\\"unitPrice\\\":51.28,\\\"amountWithoutTax\\\":51.28,\\\"itemSpec\\\":\\\"\\\",\\\"quantity\\\":1.0,\\\"goodsTaxNo\\\":\\\"1070301190000000000\\\",\\\"cargoCode\\\":\\\"\\\",\\\"settlementItemId\\\":\\\"20170814180928444SQK0005\\\",\\\"quantityUnit\\\":\\\"\\\",\\\"deductions\\\":0.0,\\\"taxRate\\\":17.0,\\\"cargoName\\\":\\\"滴露消毒药水1200毫升\\\",\\\"taxAmount\\\":8.72,\\\"amountWithTax\\\":60.0},{\\\"unitPrice\\\":18.87,\\\"amountWithoutTax\\\":18.87,\\\"itemSpec\\\":\\\"\\\",\\\"quantity\\\":1.0,\\\"goodsTaxNo\\\":\\\"3079900000000000000\\\",\\\"cargoCode\\\":\\\"\\\",\\\"settlementItemId\\\":\\\"20170814180928444SQK0004\\\",\\\"quantityUnit\\\":\\\"\\\",\\\"deductions\\\":0.0,\\\"taxRate\\\":6.0,\\\"cargoName\\\":\\\"会员费-第二版会员卡\\\",\\\"taxAmount\\\":1.13,\\\"amountWithTax\\\":20.0},{\\\"unitPrice\\\":8.55,\\\"amountWithoutTax\\\":8.55,\\\"itemSpec\\\":\\\"\\\",\\\"quantity\\\":1.0,\\\"goodsTaxNo\\\":\\\"1030201030000000000\\\",\\\"cargoCode\\\":\\\"\\\",\\\"settlementItemId\\\":\\\"20170814180928444SQK0003\\\",\\\"quantityUnit\\\":\\\"\\\",\\\"deductions\\\":0.0,\\\"taxRate\\\":17.0,\\\"cargoName\\\":\\\"雀巢奇巧黑巧克力四指二牛35克X2\\\",\\\"taxAmount\\\":1.45,\\\"amountWithTax\\\":10.0},{\\\"unitPrice\\\":34.19,\\\"amountWithoutTax\\\":34.19,\\\"itemSpec\\\":\\\"\\\",\\\"quantity\\\":1.0,\\\"goodsTaxNo\\\":\\\"1070223040000000000\\\",\\\"cargoCode\\\":\\\"\\\",\\\"settlementItemId\\\":\\\"20170814180928444SQK0002\\\",\\\"quantityUnit\\\":\\\"\\\",\\\"deductions\\\":0.0,\\\"taxRate\\\":17.0,\\\"cargoName\\\":\\\"露华浓丰盈诱吻唇膏80024522 4克\\\",\\\"taxAmount\\\":5.81,\\\"amountWithTax\\\":40.0},{\\\"unitPrice\\\":25.64,\\\"amountWithoutTax\\\":25.64,\\\"itemSpec\\\":\\\"\\\",\\\"quantity\\\":1.0,\\\"goodsTaxNo\\\":\\\"1060512990000000000\\\",\\\"cargoCode\\\":\\\"\\\",\\\"settlementItemId\\\":\\\"20170814180928444SQK0001\\\",\\\"quantityUnit\\\":\\\"\\\",\\\"deductions\\\":0.0,\\\"taxRate\\\":17.0,\\\"cargoName\\\":\\\"美妆盛宴手机链(手链型)\\\",\\\"taxAmount\\\":4.36,\\\"amountWithTax\\\":30.0},{\\\"unitPrice\\\":42.74,\\\"amountWithoutTax\\\":42.74,\\\"itemSpec\\\":\\\"\\\",\\\"quantity\\\":1.0,\\\"goodsTaxNo\\\":\\\"1030208990000000000\\\",\\\"cargoCode\\\":\\\"\\\",\\\"settlementItemId\\\":\\\"20170814180928444SQK0000\\\",\\\"quantityUnit\\\":\\\"\\\",\\\"deductions\\\":0.0,\\\"taxRate\\\":17.0,\\\"cargoName\\\":\\\"白兰氏传统鸡精精致礼盒装68毫升*4\\\",\\\"taxAmount\\\":7.26,\\\"amountWithTax\\\":50.0}]}\"}}", SealedMessage.class);
                while (true) {
                    try {
                        // Each round builds a new header from this user id, the request name
                        // settlementUpload and a null third argument.
                        SealedMessage.Header header = new SealedMessage.Header("1803c97e-f4c2-419e-8dc1-20457b18f997",
                                "settlementUpload",
                                null);

                        SealedMessage msg = new SealedMessage(header, sealedMessage.getPayload());

                        client.sendMsg(msg);

                        Thread.sleep(5000);
                        System.out.println(++i + "  " + msg.getHeader().getMsgId());
                    } catch (Exception e) {
                        // Any exception is printed and the loop goes on to the next round.
                        e.printStackTrace();
                    }
                }
            }
        }).start();

    }

}

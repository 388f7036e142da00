/*
 * Keeps one process-wide TLS connection to the server and sends messages over it. The static block
 * builds the client SSL context from classpath certificate files. getInstance creates the single
 * client, and its constructor builds the Netty bootstrap, starts an asynchronous connect and
 * submits a heartbeat thread and a ResponseThread to the shared pool. bootstrap, channel and the
 * listener are static, so all callers share one connection. sendMessage serialises the payload and
 * compresses it when large, then waits and reconnects for up to six rounds before giving up;
 * reFocusConnect forces a close and a reconnect.
 */
package com.calnelor.apollo.client.netty;

import com.calnelor.apollo.client.netty.sync.ResponseThread;
import com.calnelor.apollo.client.utils.FileBytesUtil;
import com.calnelor.apollo.config.ClientConfig;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.pool.thread.ApolloThread;
import com.calnelor.apollo.pool.thread.ApolloThreadPool;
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

import javax.net.ssl.SSLException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Netty TCP 客户端(单实例)
 */
public class NettyTCPClient {
	private static final Logger log = LoggerFactory.getLogger(NettyTCPClient.class);

	/**
	 * 客户端身份标记
	 */
	private String userId;

	/**
	 * 服务主机
	 */
	private String host;

	private String nid;
	/**
	 * 服务端口
	 */
	private int port;

	//TLS 证书
	private static SslContext sslCtx;
	// 监听
	private static ChannelFutureListener channelFutureListener = null;
	// 相关资源
	private volatile static Bootstrap bootstrap = null;
	private volatile static ChannelFuture future = null;
	/**
	 * The one live connection, replaced by doConnect and checked by isConnect before every write.
	 */
	private volatile static Channel channel = null;
	//netty 客户端实例
	static NettyTCPClient instance = null;

	static {
		// If the context cannot be built, the error is only logged and sslCtx stays null;
		// initBootstrap then passes that null to SecureClientInitializer.
		try {
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			InputStream certChainInIO = cl.getResourceAsStream("client.crt");
			InputStream keyInIO = cl.getResourceAsStream("pkcs8_rsa_client.key");
			InputStream rootInIO = cl.getResourceAsStream("ca.crt");
			// Mutual TLS: the client presents its own certificate and key and trusts only the
			// bundled CA, using the OpenSSL provider and the cipher list from Constants.
			sslCtx = SslContextBuilder.forClient()
					.keyManager(certChainInIO, keyInIO)
					.trustManager(rootInIO)
					.sslProvider(SslProvider.OPENSSL)
					.ciphers(Constants.CIPHERS)
					.build();
			// Integer.MAX_VALUE for both the cache size and the timeout leaves TLS sessions cached
			// with no practical limit.
			sslCtx.sessionContext().setSessionCacheSize(Integer.MAX_VALUE);
			sslCtx.sessionContext().setSessionTimeout(Integer.MAX_VALUE);
		} catch (SSLException e) {
			log.error("SSL 初始化 exception {}", e.getMessage());
		}
	}


	/**
	 * 获取 netty 实例
	 *
	 * @return
	 */
	public static NettyTCPClient getInstance(String userId, String host, int port) {
		// Double-checked creation: only the first call's userId, host and port are used, and later
		// calls get the existing client whatever they pass.
		if (null == instance) {
			synchronized (NettyTCPClient.class) {
				if (null == instance) {
					instance = new NettyTCPClient(userId, host, port);
				}
			}
		}
		return instance;
	}

	public static NettyTCPClient getInstance() {
		if (null == instance) {
			synchronized (NettyTCPClient.class) {
				if (null == instance) {
					// Reads client.id, server.host and server.port from ClientConfig; a missing
					// port defaults to 0, which the constructor rejects.
					instance = new NettyTCPClient(ClientConfig.getConfig().getProperty("client.id"),
							ClientConfig.getConfig().getProperty("server.host"),
							ClientConfig.getConfig().getIntProperty("server.port", 0));
				}
			}
		}
		return instance;
	}


	private NettyTCPClient(String userId, String host, int port) {
		// A blank id or host, or port 0, ends the whole process with exit status 0 rather than
		// throwing.
		if (StringUtils.isBlank(userId) || StringUtils.isBlank(host) || port == 0) {
			log.error("client.id 、 server.host 、 server.port 都不能为空");
			System.exit(0);
		}

		this.host = host;
		this.port = port;
		this.userId = userId;
		// The bootstrap and its listener must exist before doConnect, which uses both.
		NettyTCPClient.bootstrap = initBootstrap();
		// The connect is asynchronous, so the channel may not be active yet when the background
		// threads start.
		doConnect();
		ApolloThread apolloThread = new NettyHeartBeatThread(userId, nid);
		apolloThread.setThreadName("heartBeatThread");
		ApolloThreadPool.getInstance().submit(apolloThread);
		//同步接口
		apolloThread = new ResponseThread();
		ApolloThreadPool.getInstance().submit(apolloThread);
	}

	/**
	 * 连接服务端
	 */
	private void doConnect() {
		// Does nothing while the current channel is active, so repeated calls open no extra
		// connections; otherwise the old channel is closed first.
		if (!isConnect()) {
			closeChannel();
			log.info("doConnect");
			try {
				// The channel is taken from the connect future at once and becomes active only
				// when the connect completes; the listener just logs the outcome.
				channel = NettyTCPClient.bootstrap.connect(new InetSocketAddress(host, port))
						.addListener(NettyTCPClient.channelFutureListener)
						.channel();
			} catch (Exception e) {
				log.error("获取Netty连接exception：{}", e);
			}
		}
	}


	/**
	 * 初始化 Bootstrap
	 */
	private static Bootstrap initBootstrap() {
		// A new event loop group is created for each bootstrap, and the constructor is the only
		// caller here.
		EventLoopGroup group = new NioEventLoopGroup();
		Bootstrap client = new Bootstrap();
		client.group(group)
				.channel(NioSocketChannel.class)
				.handler(new SecureClientInitializer(NettyTCPClient.sslCtx))
				.option(ChannelOption.SO_KEEPALIVE, true)
				.option(ChannelOption.TCP_NODELAY, true);

		// The shared listener attached to each connect attempt only logs success or failure;
		// retrying is left to sendMessage.
		NettyTCPClient.channelFutureListener = new ChannelFutureListener() {
			@Override
			public void operationComplete(ChannelFuture f) throws Exception {
				if (f.isSuccess()) {
					log.info("Netty Server连接服务器成功");
				} else {
					log.warn("Netty Server断开连接");
				}
			}
		};
		return client;
	}


	/**
	 * api连接是否存活
	 *
	 * @return
	 */
	private boolean isConnect() {
		if (null != NettyTCPClient.channel && NettyTCPClient.channel.isActive()) {
			return true;
		}
		return false;
	}

	/**
	 * 先关闭连接
	 */
	void closeChannel() {
		// Detaches the shared listener from the stored future so it no longer fires for a
		// discarded connection.
		if (null != NettyTCPClient.future) {
			NettyTCPClient.future.removeListener(NettyTCPClient.channelFutureListener);
		}
		if (null != NettyTCPClient.channel) {
			long startTime = System.currentTimeMillis();
			try {
				// sync blocks the caller until the close finishes, so doConnect does not overlap
				// with the old channel's close.
				if (NettyTCPClient.channel.close().sync().isDone()) {
					log.info("close channel cost {} ms", System.currentTimeMillis() - startTime);
				}
			} catch (InterruptedException e) {
				log.error(ErrorUtil.getStackMsg(e));
			}
		}
	}

	/**
	 * 确保连接存在的情况下，发送消息
	 *
	 * @param msg
	 * @return 0 发送失败 1 发送成功
	 */
	int sendMessage(SealedMessage msg) {
		int result = 0;
		int times = 0;

		// A null payload or null obj skips serialisation and compression and goes straight to
		// sending.
		if (null != msg.getPayload() && null != msg.getPayload().getObj()) {
			String payload_str;
			if (msg.getPayload().getObj() instanceof String) {
				payload_str = msg.getPayload().getObj().toString();
			} else {
				// For a non-String object, the JSON text is used only for the size check and
				// compression below, while the class name goes into the header so
				// ReceiveMessageThread.decompress can rebuild the type.
				payload_str = JacksonUtil.getInstance().toJson(msg.getPayload().getObj());
				msg.getHeader().getOthers().put(ReceiveMessageThread.CLIENT_CLAZZ_NAME, msg.getPayload().getObj().getClass().getName());
			}
			boolean isBig = ClientConfig.getConfig().getBooleanProperty("netty.send.bigDataCompress", true);
			// Compression is on by default and applies above 102400 characters: the bytes are
			// jzlib-compressed, hex-encoded and sent as a String payload with the bigDataCompress
			// flag. A 150000-character body is compressed; one of exactly 102400 characters is
			// sent as is.
			if (isBig && payload_str.length() > 102400) {
				try {
					byte[] bytes = FileBytesUtil.jzlib(payload_str.getBytes());
					String hexString = FileBytesUtil.bytesToHexString(bytes);
					msg.getHeader().getOthers().put(ReceiveMessageThread.CLIENT_BIG_DATA_COMPRESS, ReceiveMessageThread.BOOL_TRUE);
					if (StringUtils.isNotBlank(hexString)) {
						msg = new SealedMessage(msg.getHeader(), new SealedMessage.Payload(hexString));
					}
				} catch (Exception e) {
					// Compression and hex encoding both run before the flag is set, so a failure
					// in either leaves the message unchanged and only logs the error.
					log.info(ErrorUtil.getStackMsg(e));
				}

			}
		}

		// Each round writes at once if connected; otherwise it sleeps 3 s and tries to reconnect.
		// times reaches 6 on the sixth failed round, so the loop ends after about 18 s of waiting.
		while (true) {
			times++;

			if (isConnect()) {
				// writeAndFlush is not awaited, so a result of 1 means the write was queued, not
				// that the server received it.
				NettyTCPClient.channel.writeAndFlush(msg);
				log.info("send message:{} ", msg.getHeader().getMsgId());
				result = 1;
				return result;
			} else {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					log.error(ErrorUtil.getStackMsg(e));
				}

				if (!isConnect()) {
					doConnect();
				}
			}

			if (times > 5) {
				break;
			}
		}

		// One last check after the loop picks up a connection completed by the final doConnect.
		if (isConnect()) {
			NettyTCPClient.channel.writeAndFlush(msg);
			result = 1;
		} else {
			log.error(String.format("Netty Channel is Dead 消息发送失败,消息ID：%s", msg.getHeader().getMsgId()));
		}

		return result;
	}




	/**
	 * Closes even a live channel, so the doConnect that follows always opens a fresh connection.
	 */
	public void reFocusConnect() {

		closeChannel();

		doConnect();
	}

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getUserId() {
        return userId;
    }

	/**
	 * Manual demo: it connects through MCFactory using the config keys client.userId,
	 * netty.server.ip and netty.server.port, and registers a listener that returns false for every
	 * message. It then starts a thread that sends a synchronous request every 3 s without end and
	 * prints each response payload.
	 */
	public static void main(String[] args){
		MCFactory factory = MCFactory.getInstance(ClientConfig.getConfig().getProperty("client.userId"), ClientConfig.getConfig().getProperty("netty.server.ip"), ClientConfig.getConfig().getIntProperty("netty.server.port", 0));
		factory.registerListener(new IMessageListener() {
			@Override
			public boolean onMessage(SealedMessage sealedMessage) {
				return false;
			}
		});

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				int i = 0;
				// A fixed sample message is parsed only so that its request name and header extras
				// can be reused in the calls below.
				SealedMessage sealedMessage1 = JacksonUtil.getInstance().fromJson("{\n" +
						"  \"header\": {\n" +
						"    \"userId\": \"CLIENT_ID_PLACEHOLDER\",\n" +
						"    \"requestName\": \"remoteOrderQueryRequest\",\n" +
						"    \"others\": {\n" +
						"      \"platformNo\": \"ACME-01\",\n" +
						"      \"businessNo\": \"0000000000810649\",\n" +
						"      \"payLoadId\": \"0000000000810649\",\n" +
						"      \"uniCode\": \"0000000000810649\",\n" +
						"      \"flag_eight_hundred_mile_express\": \"true\",\n" +
						"      \"appKey\": \"APP_KEY_PLACEHOLDER\",\n" +
						"      \"groupFlag\": \"ACME\",\n" +
						"      \"customerNo\": \"CUSTOMER_NO_PLACEHOLDER\"\n" +
						"    },\n" +
						"    \"msgId\": \"2fc43eaf-8ec8-476f-90ae-02d56ed1e74d_CLIENT_ID_PLACEHOLDER\",\n" +
						"    \"createTime\": \"2020-03-24 09:41:28\",\n" +
						"    \"type\": \"data\",\n" +
						"    \"payLoadId\": \"0000000000810649\"\n" +
						"  },\n" +
						"  \"payload\": {\n" +
						"    \"obj\": \"{\\\"orderNo\\\":\\\"0000000000810649\\\",\\\"appKey\\\":\\\"APP_KEY_PLACEHOLDER\\\",\\\"sessionId\\\":\\\"ACME_0000000000810649\\\",\\\"region\\\":\\\"\\\"}\"\n" +
						"  }\n" +
						"}", SealedMessage.class);
				while (true) {
					SealedMessage sealedMessage;
					try {
						sealedMessage = factory.syncRequestAndResponse(sealedMessage1.getHeader().getRequestName(), "settlementUpload", sealedMessage1.getHeader().getOthers(), "\"obj\":\"{\\\"orderNo\\\":\\\"2020032015312508165788146891\\\",\\\"appKey\\\":\\\"APP_KEY_PLACEHOLDER_2\\\",\\\"sessionId\\\":\\\"middle-order-service_2020032015312508165788146891\\\",\\\"region\\\":\\\"\\\"}\"");
						Thread.sleep(3000);
						System.out.println(++i + "  " + sealedMessage.getPayload().getObj());
					} catch (Exception e) {
						log.error(ErrorUtil.getStackMsg(e));
					}
				}
			}
		});
		thread.start();
		System.out.println("123");
	}
}

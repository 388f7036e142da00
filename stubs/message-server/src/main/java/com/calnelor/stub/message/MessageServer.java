package com.calnelor.stub.message;

import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.msg.SealedMessage.Header;
import com.calnelor.apollo.utils.ErrorUtil;
import com.calnelor.apollo.utils.JacksonUtil;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.serialization.ClassResolvers;
import io.netty.handler.codec.serialization.ObjectDecoder;
import io.netty.handler.codec.serialization.ObjectEncoder;
import io.netty.handler.ssl.ClientAuth;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.AttributeKey;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stands in for the Janus/Apollo message server (not public) that the TCP clients connect to:
 * 007 MCFactory/NettyTCPClient, 008 base.transport.NettyTCPClient, 010 starter.netty.NettyClient.
 * <ul>
 * <li>TLS with a client certificate, Netty object codec (Java serialization) of SealedMessage, 100 MB frames;</li>
 * <li>one channel per user id: the header userId of the first message on a channel (keepAlived or other);</li>
 * <li>keepAlived* only keeps the channel (channels silent for message.server.idleSeconds are closed);</li>
 * <li>request_receipt from a client ends here (logged);</li>
 * <li>any other message is relayed to the user ids in others_destinations (JSON list), else to its header userId,
 * and the sender gets a request_receipt (zt 1 when some channel took it, else 0);</li>
 * <li>each stdin line (the JSON of a SealedMessage, or a path to a file holding it) is pushed by the same rule,
 * given a msgId when it has none.</li>
 * </ul>
 * In-process (tests): {@code new MessageServer(settings()).start()}, then {@link #getPort()}, {@link #push},
 * {@link #getReceived()}, {@link #isConnected}, {@link #getLastKeepAlived}, {@link #stop()}.
 */
public class MessageServer {
    private static final Logger log = LoggerFactory.getLogger(MessageServer.class);
    private static final AttributeKey<String> USER_ID = AttributeKey.valueOf("userId");

    private final Properties settings;
    private final Map<String, Channel> channels = new ConcurrentHashMap<>();
    private final Map<String, Long> lastKeepAlived = new ConcurrentHashMap<>();
    private final BlockingQueue<SealedMessage> received = new LinkedBlockingQueue<>();
    private final EventLoopGroup group = new NioEventLoopGroup();
    private Channel serverChannel;

    public MessageServer(Properties settings) {
        this.settings = settings;
    }

    /**
     * message-server.properties from the classpath, each key overridden by a system property of the same name
     */
    public static Properties settings() throws IOException {
        Properties p = new Properties();
        try (InputStream in = MessageServer.class.getClassLoader().getResourceAsStream("message-server.properties")) {
            p.load(in);
        }
        for (String key : p.stringPropertyNames()) {
            p.setProperty(key, System.getProperty(key, p.getProperty(key)));
        }
        return p;
    }

    public MessageServer start() throws Exception {
        SslContext ssl = SslContextBuilder.forServer(open("message.server.cert"), open("message.server.key"))
                .trustManager(open("message.server.ca"))
                .clientAuth(ClientAuth.REQUIRE)
                .build();
        int idleSeconds = Integer.parseInt(settings.getProperty("message.server.idleSeconds", "0"));
        serverChannel = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(ssl.newHandler(ch.alloc()),
                                new IdleStateHandler(idleSeconds, 0, 0),
                                new ObjectDecoder(1024 * 1024 * 100, ClassResolvers.weakCachingResolver(MessageServer.class.getClassLoader())),
                                new ObjectEncoder(),
                                new Handler());
                    }
                })
                .bind(new InetSocketAddress("localhost", Integer.parseInt(settings.getProperty("message.server.port"))))
                .sync().channel();
        log.info("message server listening on localhost:{}", getPort());
        return this;
    }

    public void stop() {
        if (serverChannel != null) {
            serverChannel.close();
        }
        group.shutdownGracefully();
    }

    public int getPort() {
        return ((InetSocketAddress) serverChannel.localAddress()).getPort();
    }

    /**
     * every message taken from the clients except keepAlived*, receipts included, in arrival order
     */
    public BlockingQueue<SealedMessage> getReceived() {
        return received;
    }

    public boolean isConnected(String userId) {
        Channel ch = channels.get(userId);
        return ch != null && ch.isActive();
    }

    /**
     * time (ms) of the last keepAlived* from this user, null if none
     */
    public Long getLastKeepAlived(String userId) {
        return lastKeepAlived.get(userId);
    }

    /**
     * sends the message to the user ids in others_destinations, else to its header userId
     *
     * @return how many connected channels took it
     */
    public int push(SealedMessage msg) {
        String destinations = msg.getHeader().getOthers() == null ? null : msg.getHeader().getOthers().get("others_destinations");
        List<String> userIds = StringUtils.isNotBlank(destinations)
                ? JacksonUtil.getInstance().fromJsonToList(destinations, String.class)
                : Collections.singletonList(msg.getHeader().getUserId());
        int sent = 0;
        for (String userId : userIds) {
            if (isConnected(userId)) {
                channels.get(userId).writeAndFlush(msg);
                sent++;
            } else {
                log.warn("{} not connected, {} {} not delivered to it", userId, msg.getHeader().getRequestName(), msg.getHeader().getMsgId());
            }
        }
        return sent;
    }

    private SealedMessage receipt(Header source, boolean delivered) {
        Map<String, String> others = new HashMap<>();
        others.put("sourceMsgId", source.getMsgId());
        others.put("zt", delivered ? "1" : "0");
        others.put("payLoadId", source.getMsgId());
        others.put("sourceRequestName", source.getRequestName());
        others.put("sourceUserId", source.getUserId());
        others.put("others_destinations", "[\"" + source.getUserId() + "\"]");
        Header header = new Header(settings.getProperty("message.server.userId"), "request_receipt", others);
        return new SealedMessage(header, new SealedMessage.Payload(""));
    }

    private InputStream open(String key) throws IOException {
        String path = settings.getProperty(key);
        return new File(path).isFile() ? new FileInputStream(path) : MessageServer.class.getClassLoader().getResourceAsStream(path);
    }

    private class Handler extends SimpleChannelInboundHandler<SealedMessage> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, SealedMessage msg) {
            Header header = msg.getHeader();
            String userId = ctx.channel().attr(USER_ID).setIfAbsent(header.getUserId());
            if (userId == null) {
                userId = header.getUserId();
                channels.put(userId, ctx.channel());
                log.info("{} connected from {}", userId, ctx.channel().remoteAddress());
            }
            if (StringUtils.startsWith(header.getRequestName(), "keepAlived")) {
                lastKeepAlived.put(userId, System.currentTimeMillis());
                return;
            }
            received.offer(msg);
            if ("request_receipt".equals(header.getRequestName())) {
                log.info("receipt from {}: {} {} zt={}", header.getUserId(), header.getOthers().get("sourceRequestName"),
                        header.getOthers().get("sourceMsgId"), header.getOthers().get("zt"));
                return;
            }
            int sent = push(msg);
            log.info("{} {} from {} relayed to {} channel(s)", header.getRequestName(), header.getMsgId(), header.getUserId(), sent);
            ctx.writeAndFlush(receipt(header, sent > 0));
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            String userId = ctx.channel().attr(USER_ID).get();
            if (userId != null && channels.remove(userId, ctx.channel())) {
                log.info("{} disconnected", userId);
            }
        }

        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) {
            if (evt instanceof IdleStateEvent) {
                log.info("{} idle, closing its channel", ctx.channel().attr(USER_ID).get());
                ctx.close();
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            log.error(ErrorUtil.getStackMsg(cause));
            // 对象解码失败（如服务端没有的类）只丢弃该消息
            if (!(cause instanceof DecoderException)) {
                ctx.close();
            }
        }
    }

    public static void main(String[] args) throws Exception {
        ((ch.qos.logback.classic.Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME)).setLevel(ch.qos.logback.classic.Level.INFO);
        MessageServer server = new MessageServer(settings()).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (StringUtils.isBlank(line)) {
                continue;
            }
            try {
                String json = line.trim().startsWith("{") ? line : new String(Files.readAllBytes(Paths.get(line.trim())), StandardCharsets.UTF_8);
                SealedMessage msg = JacksonUtil.getInstance().fromJson(json, SealedMessage.class);
                if (StringUtils.isBlank(msg.getHeader().getMsgId())) {
                    msg.getHeader().setMsgId(UUID.randomUUID().toString());
                }
                log.info("pushed to {} channel(s)", server.push(msg));
            } catch (Exception e) {
                log.error("cannot push {}: {}", line, e.toString());
            }
        }
        server.serverChannel.closeFuture().sync();
    }
}

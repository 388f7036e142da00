/*
 * Builds the pipeline for each new client socket channel, in order: a TLS handler, a size-capped
 * Java object decoder whose class names pass through MsgUtils.checkAllowedClass before resolution,
 * an object encoder, then SecureClientHandler.
 */
package com.calnelor.apollo.client.base.transport;

import com.calnelor.apollo.config.ClientConfig;
import com.calnelor.apollo.utils.MsgUtils;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.serialization.ClassResolver;
import io.netty.handler.codec.serialization.ClassResolvers;
import io.netty.handler.codec.serialization.ObjectDecoder;
import io.netty.handler.codec.serialization.ObjectEncoder;
import io.netty.handler.ssl.SslContext;

public class SecureClientInitializer extends ChannelInitializer<SocketChannel> {

    private final SslContext sslCtx;


    public SecureClientInitializer(SslContext sslCtx) {
        this.sslCtx = sslCtx;
    }

    /**
     * Static, so it is read once when the class loads and is shared by every initializer.
     */
    private static ClientConfig clientConfig = ClientConfig.getConfig();

    @Override
    public void initChannel(SocketChannel ch) throws Exception {
        ChannelPipeline pipeline = ch.pipeline();
        // TLS goes first so every later handler sees plaintext; the port falls back to 9999 when
        // the property is absent.
        pipeline.addLast(sslCtx.newHandler(ch.alloc(),
                clientConfig.getProperty("netty.server.ip"),
                clientConfig.getIntProperty("netty.server.port", 9999)));

        // 只解析允许的包内的类
        ClassResolver resolver = ClassResolvers.weakCachingResolver(this.getClass().getClassLoader());
        // The frame limit is 1024 * 1024 * 100 = 104,857,600 bytes; larger frames are rejected
        // rather than decoded.
        ch.pipeline().addLast(
                new ObjectDecoder(1024 * 1024 * 100, className -> resolver.resolve(MsgUtils.checkAllowedClass(className))));
        ch.pipeline().addLast(new ObjectEncoder());
        // Added last, so it receives fully decoded objects.
        pipeline.addLast(new SecureClientHandler());

    }
}

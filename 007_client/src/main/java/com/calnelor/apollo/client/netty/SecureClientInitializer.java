/*
 * Builds each client connection's Netty pipeline: a TLS handler, then a size-limited Java object
 * decoder whose class lookups first go through MsgUtils.checkAllowedClass, an object encoder, and
 * SecureClientHandler. Inbound bytes are decrypted, decoded into objects and passed to
 * SecureClientHandler; outbound objects are encoded, then encrypted.
 */
package com.calnelor.apollo.client.netty;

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

    /**
     * One context serves every channel; each channel gets its own TLS handler from it through
     * newHandler.
     */
    private final SslContext sslCtx;

    public SecureClientInitializer(SslContext sslCtx) {
        this.sslCtx = sslCtx;
    }
    /*
     * (non-Javadoc)
     *
     * @see
     * io.netty.channel.ChannelInitializer#initChannel(io.netty.channel.Channel)
     */
    @Override
    public void initChannel(SocketChannel ch) {
        ChannelPipeline pipeline = ch.pipeline();

        // Host and port come from the NettyTCPClient singleton, so it must hold the target address
        // before any channel initializes; added first, this handler gives every later handler
        // plaintext.
        pipeline.addLast(new ChannelHandler[]{sslCtx.newHandler(ch.alloc(), NettyTCPClient.getInstance().getHost(), NettyTCPClient.getInstance().getPort())});

        // 100 MB maximum object size, 只解析允许的包内的类
        ClassResolver resolver = ClassResolvers.weakCachingResolver(this.getClass().getClassLoader());
        // The limit is 1024 * 1024 * 100 = 104,857,600 bytes; the resolver loads the name
        // MsgUtils.checkAllowedClass returns, not the raw name from the stream.
        ch.pipeline().addLast(new ChannelHandler[]{new ObjectDecoder(1024 * 1024 * 100, className -> resolver.resolve(MsgUtils.checkAllowedClass(className)))});
        // Outbound traffic runs tail to head, so objects pass this encoder before reaching the TLS
        // handler.
        ch.pipeline().addLast(new ChannelHandler[]{new ObjectEncoder()});
        // 在管道中添加我们自己的接收数据实现方法
        pipeline.addLast(new ChannelHandler[]{new SecureClientHandler()});
    }

}

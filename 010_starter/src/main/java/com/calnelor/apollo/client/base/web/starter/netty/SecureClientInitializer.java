/*
 * Sets up each new client socket channel's pipeline: optional TLS first, then a Java object
 * decoder, an object encoder, and the client's handler last. TLS files, host and port come from
 * the client's NettyClientProperties.
 */
package com.calnelor.apollo.client.base.web.starter.netty;

import com.calnelor.apollo.client.base.web.starter.springboot.config.NettyClientProperties;
import com.calnelor.apollo.utils.MsgUtils;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.serialization.ClassResolver;
import io.netty.handler.codec.serialization.ClassResolvers;
import io.netty.handler.codec.serialization.ObjectDecoder;
import io.netty.handler.codec.serialization.ObjectEncoder;
import io.netty.handler.ssl.SslContext;

import org.apache.commons.lang3.BooleanUtils;

public class SecureClientInitializer
        extends ChannelInitializer<SocketChannel>
{

    private final NettyClient client;

    public SecureClientInitializer(final NettyClient client)
    {
        this.client = client;
    }

    @Override
    protected void initChannel(final SocketChannel ch)
            throws Exception
    {
        final ChannelPipeline pipeline = ch.pipeline();

        NettyClientProperties conf = client.getNettyConfig();
        // 启用ssl操作
        if (BooleanUtils.isTrue(conf.getSsl()))
        {
            final SslContext sslCtx = client.buildSslContext(conf.getSslKeyCert(), conf.getSslKey(),
                    conf.getSslTrustCert());
            // Added before the codecs, so later handlers work on plaintext; host and port name the
            // peer to the SSL engine.
            pipeline.addLast(sslCtx.newHandler(ch.alloc(), conf.getHost(), conf.getPort()));
        }

        // 只解析允许的包内的类
        final ClassResolver resolver = ClassResolvers.weakCachingResolver(Thread.currentThread().getContextClassLoader());
        ch.pipeline()
                .addLast(new ObjectDecoder(104857600, className -> resolver
                        .resolve(MsgUtils.checkAllowedClass(className))));
        ch.pipeline().addLast(new ObjectEncoder());
        // Placed last, so it receives decoded objects, and its writes pass back through the
        // encoder and then TLS.
        pipeline.addLast(new SecureClientHandler(client));
    }

}

/*
 * Handles the client's inbound side. Each SealedMessage decoded by the pipeline is passed to
 * RequestHandler.doHandler. On any pipeline exception the handler logs the stack trace and closes
 * the channel, which makes NettyTCPClient see no active connection, so its next send reconnects.
 */
package com.calnelor.apollo.client.base.transport;

import com.calnelor.apollo.client.base.api.helpers.RequestHandler;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.ErrorUtil;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.util.ReferenceCountUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecureClientHandler extends SimpleChannelInboundHandler<SealedMessage> {
    private final Logger logger = LoggerFactory.getLogger(getClass());

    public SecureClientHandler() {
        super();
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
    }

    @Override
    public void channelRead0(ChannelHandlerContext ctx, SealedMessage msg) throws Exception {
        if (msg instanceof SealedMessage) {
            RequestHandler.doHandler(msg);
        } else {
            logger.warn("error object");
        }
        // release acts only on reference-counted objects and does nothing for any other object.
        ReferenceCountUtil.release(msg);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        logger.error("netty捕获异常->" + ErrorUtil.getStackMsg(cause));
        // Closing drops the connection instead of continuing to read after a decode or TLS
        // failure.
        ctx.close();
    }

}

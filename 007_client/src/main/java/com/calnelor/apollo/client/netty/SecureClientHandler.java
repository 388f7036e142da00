package com.calnelor.apollo.client.netty;

import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.ErrorUtil;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 入站消息放入接收缓存，由 ReceiveMessageThread 消费
 */
public class SecureClientHandler extends SimpleChannelInboundHandler<SealedMessage> {
    private static final Logger log = LoggerFactory.getLogger(SecureClientHandler.class);

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, SealedMessage msg) {
        if (!SealedMessageCache.offReceiveMessage(msg)) {
            log.error("接收缓存已满，消息丢失：{}", msg.getHeader().getMsgId());
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        log.error("netty捕获异常->" + ErrorUtil.getStackMsg(cause));
        ctx.close();
    }
}

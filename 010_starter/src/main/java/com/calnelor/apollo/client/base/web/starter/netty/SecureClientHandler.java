/*
 * Handles each SealedMessage that reaches the client's Netty pipeline. It first has the client
 * acknowledge the message, then branches on the header's request name: "clientCoreUpdate" messages
 * get a receipt and go to updateClient, incoming receipts are only logged, and all other messages
 * get a receipt and go through onReceive. onReceive drops messages whose customerNo is not in the
 * configured list, expands a compressed payload when flagged, and hands the result to the client's
 * receive listener. The handler keeps only the client reference; each message's state lives in its
 * header's others map, which is changed in place.
 */
package com.calnelor.apollo.client.base.web.starter.netty;

import com.calnelor.apollo.client.base.web.starter.common.util.FileBytesHelper;
import com.calnelor.apollo.client.base.web.starter.netty.listener.IBaseReceiveListener;
import com.calnelor.apollo.client.base.web.starter.netty.listener.IReceiveListener;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.ErrorUtil;
import com.calnelor.apollo.utils.JacksonUtil;
import com.calnelor.apollo.utils.MsgUtils;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.util.ReferenceCountUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecureClientHandler extends SimpleChannelInboundHandler<SealedMessage> implements IBaseReceiveListener {
    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Supplies the filter settings, the sender id for receipts, the receive listener and the send
     * path.
     */
    private final NettyClient client;

    public SecureClientHandler(NettyClient client) {
        this.client = client;
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, SealedMessage msg) throws Exception {
        // A null message is logged and dropped without any receipt.
        if (msg == null) {
            logger.error("Netty 客户端收到消息为空！");
            ReferenceCountUtil.release(msg);
            return;
        }
        logger.debug("Netty Client 接收消息：{}", JacksonUtil.getInstance().toJson(msg));

        //消息回执
        client.requestReceipt(msg, "1");

        SealedMessage.Header header = msg.getHeader();
        logger.debug("Netty 消息回执 {} >>userId：{} requestName：{} msgId： {}", "success",
                header.getUserId(), header.getRequestName(), header.getMsgId());

        String requestName = header.getRequestName();
        // A String switch throws NullPointerException on a null request name before any branch
        // runs.
        switch (requestName) {
            case "clientCoreUpdate":
                requestReceipt(msg, "1");
                updateClient(msg);
                break;
            // Incoming receipts are logged but not acknowledged, so a receipt never produces
            // another receipt.
            case "request_receipt":
                logger.info("回执：{}>>> {} 状态：{}，发送方：{} 请求队列：{}",
                        header.getUserId(), header.getOthers().get("sourceMsgId"),
                        header.getOthers().get("zt"), header.getOthers().get("sourceUserId"),
                        header.getOthers().get("sourceRequestName"));
                break;
            default:
                {
                    logger.info("Netty 消息处理 >>> 发送方：{}，服务：{}，msgId：{}",
                            header.getUserId(), header.getRequestName(), header.getMsgId());
                    requestReceipt(msg, "1");
                    onReceive(msg);
                }
                break;
        }
        // Releases the message's reference count once every branch has finished with it.
        ReferenceCountUtil.release(msg);
    }

    @Override
    public void onReceive(SealedMessage msg) throws Exception {
        // Both filter values are trimmed. An empty value turns that filter off, because isFilter
        // returns false for an empty check value.
        String groupFlag = StringUtils.trimToEmpty(client.getNettyConfig().getFilterByGroupFlag());
        String cNos = StringUtils.trimToEmpty(client.getNettyConfig().getFilterByCustomerNo());

        groupFlag = StringUtils.trimToEmpty(groupFlag);

        boolean isFilter = false;
        SealedMessage.Header header = msg.getHeader();
        Map<String, String> others = msg.getHeader().getOthers();
        //customerNo 不匹配的消息不下发
        if (isFilter("groupFlag", others, groupFlag)) {
            if (isFilter("customerNo", others, cNos)) {
                return;
            }
        } else {
            if (isFilter("customerNo", others, cNos)) {
                return;
            }
        }

        if (isFilter) {
            logger.debug("Netty Client过滤消息 userId：{} requestName：{} 过滤条件customerNos={} || groupFlags={}",
                    header.getUserId(), header.getRequestName(), cNos, groupFlag);
        } else {
            // The listener is read for each message. If none is set, the message is dropped with a
            // warning.
            IReceiveListener listener = client.getReceiveListener();
            if (listener != null) {
                listener.onReceive(holdBigCompress(msg));
            } else {
                logger.warn("Netty Client消息下发失败，（监听器未设置）msgId：{}, msgCreateTime：{}",
                        header.getMsgId(), header.getCreateTime());
            }
        }

    }

    /**
     * Returns true, meaning drop, only when ckVal is non-empty, the key is present and its value
     * matches none of the comma-separated entries. With ckVal "A01,B02", a value of "C03" gives
     * true and "B02" gives false; if the key is absent, the result is false. Entries are not
     * trimmed, so "A01, B02" would not match "B02".
     */
    protected boolean isFilter(String key, Map<String, String> others, String ckVal) {
        boolean isFilter = false;
        if (StringUtils.isNotEmpty(ckVal) && others.containsKey(key)) {
            String[] strs = ckVal.split(",");
            String val = others.get(key);
            if (!StringUtils.equalsAny(val, strs)) {
                isFilter = true;
            }
        }
        return isFilter;
    }

    /**
     * Builds a receipt addressed back to the original sender, with request name "request_receipt",
     * the source message's id, name, user and payload id in others, and an empty payload. Failures
     * are logged and swallowed so that a failed receipt does not stop message handling.
     */
    private void requestReceipt(SealedMessage msg, String zt) {
        try {
            SealedMessage.Header theader = msg.getHeader();
            Map<String, String> others = new HashMap(2);
            others.put("sourceMsgId", theader.getMsgId());
            others.put("zt", zt);
            // The destination list is a JSON array string holding the sender's id, for example
            // ["u1"] for user u1.
            String strUsers = "[\"" + theader.getUserId() + "\"]";
            others.put("payLoadId", theader.getPayLoadId());
            others.put("sourceRequestName", theader.getRequestName());
            others.put("sourceUserId", theader.getUserId());
            others.put("others_destinations", strUsers);
            SealedMessage.Header header = new SealedMessage.Header(client.getNettyConfig().getClientUserId(),
                    "request_receipt", others);

            SealedMessage.Payload payload = new SealedMessage.Payload("");
            SealedMessage rmsg = new SealedMessage(header, payload);

            client.sendMsg(rmsg);
        } catch (Exception e) {
            logger.error("Netty Client 消息回执 error", e);
        }
    }


    /**
     * Runs only when others has bigDataCompress equal to "true" and the payload object is
     * non-null. The payload's string form is read as hex, turned into bytes, passed through
     * unjzlib and decoded with the platform default charset. Any exception outside the class
     * lookup is logged, and the message is returned as it stands.
     */
    private SealedMessage holdBigCompress(SealedMessage msg) {
        try {
            if ("true".equals(msg.getHeader().getOthers().get("bigDataCompress"))
                    && null != msg.getPayload() && null != msg.getPayload().getObj()) {
                String hexString = msg.getPayload().getObj().toString();
                if (StringUtils.isNotBlank(hexString)) {
                    byte[] compressBytes = FileBytesHelper.hexStringToByte(hexString);
                    if (null != compressBytes && compressBytes.length > 0) {
                        byte[] oriBytes = FileBytesHelper.unjzlib(compressBytes);
                        if (null != oriBytes && oriBytes.length > 0) {
                            String oriString = new String(oriBytes);
                            // The flag is removed before the class lookup. If a later step throws,
                            // the message keeps its compressed payload but loses the flag.
                            msg.getHeader().getOthers().remove("bigDataCompress");
                            if (StringUtils.isNotBlank((String) msg.getHeader().getOthers().get("clazzName"))) {
                                try {
                                    // The class name must pass MsgUtils.checkAllowedClass before
                                    // it is loaded. The JSON is then bound to that class, and a
                                    // missing class or a SecurityException falls back to the plain
                                    // string payload.
                                    Class clazz = Class.forName(MsgUtils.checkAllowedClass((String) msg.getHeader().getOthers().get("clazzName")));
                                    msg = new SealedMessage(msg.getHeader(),
                                            new SealedMessage.Payload(JacksonUtil.getInstance().fromJson(oriString, clazz)));
                                    msg.getHeader().getOthers().remove("clazzName");
                                } catch (ClassNotFoundException | SecurityException e) {
                                    msg = new SealedMessage(msg.getHeader(), new SealedMessage.Payload(oriString));
                                }
                            } else {
                                msg = new SealedMessage(msg.getHeader(), new SealedMessage.Payload(oriString));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.error(ErrorUtil.getStackMsg(e));
        }
        // The result is either the same message or a new one that shares the original header
        // object.
        return msg;
    }
}

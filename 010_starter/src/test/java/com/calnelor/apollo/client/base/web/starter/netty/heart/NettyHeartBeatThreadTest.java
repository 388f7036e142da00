package com.calnelor.apollo.client.base.web.starter.netty.heart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.calnelor.apollo.client.base.web.starter.netty.INettyClient;
import com.calnelor.apollo.client.base.web.starter.springboot.config.NettyClientProperties;
import com.calnelor.apollo.msg.SealedMessage;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

class NettyHeartBeatThreadTest {

    @Test
    void heartbeatCarriesNidAndCpuDiskMemUsage() {
        NettyClientProperties conf = new NettyClientProperties();
        conf.setClientUserId("u1");
        conf.setNid(7);
        SealedMessage beat = beat(conf);
        assertEquals("keepAlived1", beat.getHeader().getRequestName());
        assertEquals("7", beat.getHeader().getOthers().get("nid"));
        Map<?, ?> usage = (Map<?, ?>) beat.getPayload().getObj();
        for (String key : new String[]{"client_performance_cpu", "client_performance_disk", "client_performance_mem"}) {
            double v = (Double) usage.get(key);
            assertTrue(v >= 0 && v <= 1, key + "=" + v);
        }

        conf.setMonitor(false);
        assertTrue(((Double) ((Map<?, ?>) beat(conf).getPayload().getObj()).get("client_performance_mem")).isNaN());
    }

    private static SealedMessage beat(NettyClientProperties conf) {
        INettyClient client = mock(INettyClient.class);
        when(client.getNettyConfig()).thenReturn(conf);
        new NettyHeartBeatThread(client).createNettyHeartBeatTimerTask().run();
        ArgumentCaptor<SealedMessage> sent = ArgumentCaptor.forClass(SealedMessage.class);
        verify(client).sendMsg(sent.capture());
        return sent.getValue();
    }
}

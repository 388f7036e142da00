package com.calnelor.apollo.karaf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;

import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.jupiter.api.Test;

/**
 * 本进程的 JMX 服务(无 OSGi MBean)代替 Karaf
 */
class KarafHelperTest {

    @Test
    void closedHelperIsReleasedAndConnectedAgain() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        LocateRegistry.createRegistry(port);
        String url = "service:jmx:rmi:///jndi/rmi://127.0.0.1:" + port + "/karaf-root";
        JMXConnectorServer server = JMXConnectorServerFactory.newJMXConnectorServer(new JMXServiceURL(url), null,
                ManagementFactory.getPlatformMBeanServer());
        server.start();

        KarafHelper helper = KarafHelper.getInstance(url, "karaf", "karaf");
        assertSame(helper, KarafHelper.getInstance(url, "karaf", "karaf"));
        helper.close();
        assertEquals(0, server.getConnectionIds().length);

        KarafHelper again = KarafHelper.getInstance(url, "karaf", "karaf");
        assertNotSame(helper, again);
        assertNull(again.getBundlesAll());
        again.close();
        server.stop();
    }
}

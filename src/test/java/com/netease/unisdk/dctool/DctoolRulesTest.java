/*
 * Checks single rules inside unisdkdctool's detection chain by reaching its private members
 * through reflection. These are how a loss percentage becomes a count out of four, that a TCP
 * check counts a server that never speaks as connected and closes its socket, and how four region
 * pings pick a region. The regionPings helper puts a recorder behind the HTTPQueue, resets the two
 * private cost sums and sends the four PING_REGION results straight to the private httpCb
 * callback.
 */
package com.netease.unisdk.dctool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules inside unisdkdctool's chain: ping losses, the port check and the region chosen from ping costs. */
@RunWith(RobolectricTestRunner.class)
public class DctoolRulesTest {

    @Test
    public void pingLossIsGivenOutOfFour() throws Exception {
        Method format = unisdkdctool.class.getDeclaredMethod("formatPingLost", String.class);
        format.setAccessible(true);
        // Only 0, 25, 50, 75 and 100 percent map to a count out of four. Any other value, such as
        // 33%, is returned unchanged.
        String[][] cases = {{"0%", "0/4"}, {"100%", "4/4"}, {"25%", "1/4"}, {"50%", "2/4"}, {"75%", "3/4"}, {"33%", "33%"}};
        for (String[] c : cases) {
            assertEquals(c[1], format.invoke(null, c[0]));
        }
    }

    @Test
    public void silentServerCountsAsConnectedAndTheSocketIsClosed() throws Exception {
        // Port 0 picks a free port, and the one-slot backlog on loopback is enough for the single
        // connection.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(2000);
            // The server never writes, yet the check reports a connection within its 500 ms
            // timeout.
            assertTrue(NetUtils.isTcpConnect("127.0.0.1", server.getLocalPort(), 500));
            try (Socket accepted = server.accept()) {
                accepted.setSoTimeout(2000);
                // A read of -1 on the accepted side shows that the client closed its socket
                // without sending anything.
                assertEquals(-1, accepted.getInputStream().read());
            }
        }
    }

    private static String ping(String cost) {
        // Only cost varies, and loss and IP are fixed, so the region choice depends on the costs
        // alone.
        return "{\"cost\":\"" + cost + "\",\"lost\":\"0%\",\"ip\":\"10.0.0.1\"}";
    }

    /** Feeds the four region pings to the chain's callback; the queue hands what they send on to a recorder. */
    private static Map<String, String> regionPings(Document doc, String... costs) throws Exception {
        Map<String, String> sent = new ConcurrentHashMap<>();
        CountDownLatch done = new CountDownLatch(4);
        // The recorder stores each sent result under its parameter and returns false, so the test
        // sees what the chain sends after each ping.
        HTTPQueue.getInstance(unisdkdctool.TAG).init(RuntimeEnvironment.getApplication(), (result, transParam) -> {
            sent.put(transParam, result);
            done.countDown();
            return false;
        });
        NtExecutor.getInstance().init(doc);
        // Both sums are reset to 0.0 because they are static and would otherwise add this call's
        // costs to the previous call's.
        for (String name : new String[] {"innerCost", "overseaCost"}) {
            Field cost = unisdkdctool.class.getDeclaredField(name);
            cost.setAccessible(true);
            cost.set(null, 0.0);
        }
        Field field = unisdkdctool.class.getDeclaredField("httpCb");
        field.setAccessible(true);
        HTTPCallback chain = (HTTPCallback) field.get(null);
        for (int i = 0; i < 4; i++) {
            // Results go in as PING_REGION1 to PING_REGION4. From the existing comment, the first
            // two count toward home and the last two toward abroad.
            chain.processResult(ping(costs[i]), "PING_REGION" + (i + 1));
        }
        // Four sends are expected, one after each ping, within 20 seconds.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return sent;
    }

    @Test
    public void regionGoesToTheSideWithTheLowerPingSum() throws Exception {
        Document doc = new Document();
        // 30 + (0 counted as 500) = 530 at home against 120 + 150 = 270 abroad.
        Map<String, String> sent = regionPings(doc, "30", "0", "120", "150");
        // Region 2 means abroad, and HTTP_HEAD163 getting -1 shows the probes that follow have
        // started.
        assertEquals(2, doc.getRegion());
        // Each region ping after the first is a ping, the fourth included, then the probes start.
        assertTrue(sent.get("PING_REGION4").startsWith("{"));
        assertEquals("-1", sent.get("HTTP_HEAD163"));

        // Home is now 30 + 40 = 70 against (0 counted as 500) + 150 = 650 abroad, so home wins and
        // the region is 0.
        regionPings(doc, "30", "40", "0", "150");
        assertEquals(0, doc.getRegion());
    }
}

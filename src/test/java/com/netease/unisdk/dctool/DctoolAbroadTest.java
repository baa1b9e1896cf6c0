/*
 * Runs one detection from a device outside the home address ranges, so the overseas probes run
 * instead of the home ones. The listener given to ntInitConfigOfdctool puts each upload id on a
 * queue. The test waits for that id, then reads the stored report through Uploads.byId.
 */
package com.netease.unisdk.dctool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A game abroad: this JVM reaches the region service from [::1] (stubs/hosts-abroad), outside the
 * home ranges, so the detection takes the overseas probes.
 */
@RunWith(RobolectricTestRunner.class)
public class DctoolAbroadTest {

    @Test
    public void overseasDetectionProbesGoogleFacebookAndBing() throws Exception {
        LinkedBlockingQueue<String> ids = new LinkedBlockingQueue<>();
        // ids::add serves as the listener, so each upload id lands on the queue that the test
        // polls.
        unisdkdctool.ntInitConfigOfdctool(RuntimeEnvironment.getApplication(), ids::add);
        unisdkdctool.ntSetProduct("g37");
        unisdkdctool.ntSetGroupId("3");
        unisdkdctool.ntSetScene(DcConstProp.NtSceneConnectToServerFailed);
        unisdkdctool.ntSetServerIP("127.0.0.1");
        unisdkdctool.ntSetServerPort(9001);
        unisdkdctool.ntStart();

        // The detection runs later on a background scheduler, so the test blocks for up to 60 s
        // for its upload id.
        String id = ids.poll(60, TimeUnit.SECONDS);
        assertNotNull(id);
        JSONObject report = Uploads.byId(id);
        // The overseas probes all fail in this environment, giving "false" heads and -1 for the
        // visit time. The home head_163 probe is absent, which shows that the overseas branch was
        // taken.
        assertEquals("false", report.getString("head_google"));
        assertEquals("false", report.getString("head_facebook"));
        assertEquals("false", report.getString("head_bing"));
        assertEquals("-1", report.getString("time_visitgoogle"));
        assertFalse(report.has("head_163"));
        // The game server on port 9001 still accepts the connection, independent of which region
        // was detected.
        assertEquals("true", report.getString("port_connect"));
    }
}

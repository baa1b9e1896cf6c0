/*
 * Runs whole detections after a failed game-server connection and checks what they upload, or that
 * they upload nothing. The queue helper resets the document and sets every field before each
 * ntStart, so no values carry over between detections. Upload ids arrive on the ids queue through
 * the listener, and Uploads looks up the stored reports. The last test reaches the private
 * isTaskRunning flag and OnToolCallback to fake failed uploads and check that the next detection
 * still runs.
 */
package com.netease.unisdk.dctool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A game's detection after it failed to reach its game server (the stand-in on port 9001). */
@RunWith(RobolectricTestRunner.class)
public class DctoolDetectionTest {
    /**
     * The listener from init adds each upload id here. A failed upload adds an empty string.
     */
    private final LinkedBlockingQueue<String> ids = new LinkedBlockingQueue<>();

    @Before
    public void init() {
        unisdkdctool.ntInitConfigOfdctool(RuntimeEnvironment.getApplication(), ids::add);
    }

    private static void queue(String groupId, int scene, String userName) {
        // The reset comes first so fields from an earlier detection do not reach this one.
        unisdkdctool.ntResetDocument();
        unisdkdctool.ntSetProduct("g37");
        unisdkdctool.ntSetGroupId(groupId);
        unisdkdctool.ntSetScene(scene);
        unisdkdctool.ntSetUserName(userName);
        unisdkdctool.ntSetServerIP("127.0.0.1");
        unisdkdctool.ntSetServerPort(9001);
        unisdkdctool.ntStart();
    }

    @Test
    public void runningGroupIsProbedAndUploaded() throws Exception {
        queue("1", DcConstProp.NtSceneConnectToServerFailed, "player");
        String id = ids.poll(70, TimeUnit.SECONDS);
        assertNotNull(id);
        JSONObject report = Uploads.byId(id);
        assertEquals("g37", report.getString("product"));
        // Scene NtSceneConnectToServerFailed is reported as collect_condition "4".
        assertEquals("4", report.getString("collect_condition"));
        // None of the four pings were lost, written as a count out of four.
        assertEquals("0/4", report.getString("ping_lost"));
        assertTrue(Double.parseDouble(report.getString("ping")) >= 0);
        assertEquals("true", report.getString("port_connect"));
        assertEquals("127.0.0.1", report.getString("client_dns_ip"));
        assertEquals("2.8.1", report.getString("version"));
        long start = Long.parseLong(report.getString("start_time"));
        assertTrue(start <= Long.parseLong(report.getString("push_time")));
        assertTrue(start <= Long.parseLong(report.getString("finish_time")));
        // No key with the ign_ prefix may reach the uploaded report.
        for (Iterator<String> keys = report.keys(); keys.hasNext(); ) {
            assertFalse(keys.next().startsWith("ign_"));
        }
    }

    @Test
    public void downGroupStopsWithoutUploadAndTheNextDetectionRuns() throws Exception {
        // The nanoTime suffix makes the user name unique, so an older stored report cannot match
        // it.
        String marker = "down-" + System.nanoTime();
        queue("2", DcConstProp.NtSceneConnectToServerFailed, marker);
        // Group 2 stops its detection without uploading, and this second detection must still run
        // afterwards. Its scene, NtSceneInitial, uploads as collect_condition "7".
        queue("1", DcConstProp.NtSceneInitial, "next");
        String id = ids.poll(100, TimeUnit.SECONDS);
        assertNotNull(id);
        assertEquals("7", Uploads.byId(id).getString("collect_condition"));
        // No stored report carries the marker, so group 2 uploaded nothing.
        assertNull(Uploads.find("user_name", marker));
    }

    @Test
    public void twoFailedUploadsInARowLetTheNextDetectionRun() throws Exception {
        // The flag is set by reflection so that each callback looks like the end of a running
        // detection.
        Field running = unisdkdctool.class.getDeclaredField("isTaskRunning");
        running.setAccessible(true);
        for (int i = 0; i < 2; i++) {
            running.set(null, true);
            // An empty result counts as a failed upload.
            unisdkdctool.OnToolCallback("");
        }
        // The first failure hands an empty id to the listener and the second hands nothing, so the
        // queue holds exactly one empty string.
        assertEquals("", ids.poll());
        assertNull(ids.poll());
        // After two failures in a row the tool is free again, and a new detection uploads under
        // its own user name.
        queue("1", DcConstProp.NtSceneInitial, "after-failures");
        String id = ids.poll(70, TimeUnit.SECONDS);
        assertNotNull(id);
        assertEquals("after-failures", Uploads.byId(id).getString("user_name"));
    }
}

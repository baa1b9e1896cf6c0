/*
 * Queues four detections with different scenes, waits for all four uploads and checks which probes
 * each scene took. Settings are not reset between the ntStart calls, so each call records what is
 * set at that moment. The reports are grouped by collect_condition because that number identifies
 * the scene whatever order the uploads come back in.
 */
package com.netease.unisdk.dctool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The steps that each scene takes from the DNS query to its upload. */
@RunWith(RobolectricTestRunner.class)
public class DctoolRoutesTest {

    @Test
    public void eachSceneTakesItsRouteToTheUpload() throws Exception {
        LinkedBlockingQueue<String> ids = new LinkedBlockingQueue<>();
        unisdkdctool.ntInitConfigOfdctool(RuntimeEnvironment.getApplication(), ids::add);
        // The document is cleared first, so fields left by earlier tests cannot reach any of the
        // four reports.
        unisdkdctool.ntResetDocument();
        unisdkdctool.ntSetProduct("g37");
        unisdkdctool.ntSetScene(DcConstProp.NtSceneInitial);
        unisdkdctool.ntStart();
        unisdkdctool.ntSetScene(DcConstProp.NtSceneDownloadServerListSuccessed);
        // Scene NtSceneDownloadServerListSuccessed gets a server-list URL, whose host the report
        // resolves.
        unisdkdctool.ntSetServerListURL("https://nstool.example/serverlist");
        unisdkdctool.ntStart();
        unisdkdctool.ntSetScene(DcConstProp.NtSceneAppVisitFailed);
        // For NtSceneAppVisitFailed the page URL is given as a plain property. Its host and port
        // become the probe target.
        unisdkdctool.ntSetProp("url", "https://data-detect.example/client/country_range");
        unisdkdctool.ntStart();
        // Scene 201 is passed as a bare number, and its patch URL's host is resolved.
        unisdkdctool.ntSetScene(201);
        unisdkdctool.ntSetPatchURL("https://proxy-state.example/patch");
        unisdkdctool.ntStart();

        Map<String, JSONObject> byScene = new HashMap<>();
        for (int i = 0; i < 4; i++) {
            // Each upload may take up to 65 s, because the scheduler runs the detections one after
            // another.
            String id = ids.poll(65, TimeUnit.SECONDS);
            assertNotNull("upload " + (i + 1) + " of 4", id);
            JSONObject report = Uploads.byId(id);
            byScene.put(report.getString("collect_condition"), report);
        }
        // Scene 7, NtSceneInitial, carries neither a server-list IP nor the home head probe.
        assertFalse(byScene.get("7").has("ip_server_list_host"));
        assertFalse(byScene.get("7").has("head_163"));

        // Scene 33 reports the host taken from the server-list URL and the address it resolved to.
        assertEquals("nstool.example", byScene.get("33").getString("server_list_host"));
        assertEquals("127.0.0.1", byScene.get("33").getString("ip_server_list_host"));
        assertFalse(byScene.get("33").has("head_163"));

        // Scene 52, the failed app visit, runs the home head and visit probes, which fail here,
        // and a head request to its own URL, which succeeds.
        JSONObject appVisit = byScene.get("52");
        assertEquals("false", appVisit.getString("head_163"));
        assertEquals("-1", appVisit.getString("time_visitqq"));
        assertEquals("true", appVisit.getString("head_result"));
        assertEquals("127.0.0.1", appVisit.getString("server_host"));
        assertEquals("0/4", appVisit.getString("ping_lost"));
        // The https URL's own port, where the stand-in waits for the client to speak first.
        assertEquals("443", appVisit.getString("server_port"));
        assertEquals("true", appVisit.getString("port_connect"));

        // Scene 201 reports the patch URL's host and its resolved address.
        assertEquals("proxy-state.example", byScene.get("201").getString("patch_host"));
        assertEquals("127.0.0.1", byScene.get("201").getString("ip_patch_host"));
    }
}

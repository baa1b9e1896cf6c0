/*
 * Checks what the ntSet calls put into the next upload and what the SDK log switch does. The first
 * test queues two detections: one after many setters, and one after ntResetDocument with only a
 * scene and user name. It then finds each stored report by its unique user name, which shows that
 * a reset after ntStart leaves the queued detection alone but clears fields for the next. The
 * second test shows a warning reaching the SDK tag only while the log is on.
 */
package com.netease.unisdk.dctool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** What the ntSet... calls put in the next upload, and the SDK's log switch. */
@RunWith(RobolectricTestRunner.class)
public class DctoolSettingsTest {

    /**
     * True when any line under the SDK's tag contains the text, which shows whether logging was
     * on.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(unisdkdctool.TAG)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void settersReachTheNextUploadAndResetClearsThem() throws Exception {
        // No listener, as a game may leave it: each detection still frees the queue for the next.
        unisdkdctool.ntInitConfigOfdctool(RuntimeEnvironment.getApplication(), null);
        // The nanoTime suffix makes both user names unique, so only this run's reports match them.
        String first = "settings-" + System.nanoTime();
        String second = first + "-reset";
        unisdkdctool.ntResetDocument();
        unisdkdctool.ntSetProduct("g37");
        unisdkdctool.ntSetScene(DcConstProp.NtSceneInitial);
        unisdkdctool.ntSetUserName(first);
        // An empty user name does not replace the earlier one, so the report keeps first.
        unisdkdctool.ntSetUserName("");
        unisdkdctool.ntSetUserId("u-9");
        unisdkdctool.ntSetChannelName("beastie-store");
        unisdkdctool.ntSetManualURL1("manual.example");
        // The report below has no channel_sdk_initial key, even though this call passes true.
        unisdkdctool.ntSetChannelSDKInitial(true);
        unisdkdctool.ntSetProp("url", "https://game.example/page");
        unisdkdctool.ntSetProp("http_code", "404");
        unisdkdctool.ntSetProp("data_type", "3");
        unisdkdctool.ntSetProp("level", "12");
        // Neither an empty key nor an empty value adds a field; blank stays absent from the
        // report.
        unisdkdctool.ntSetProp("", "ignored");
        unisdkdctool.ntSetProp("blank", "");
        unisdkdctool.ntStart();
        // The reset comes after ntStart, yet the first report still holds every value set above,
        // so the queued detection keeps its own copy.
        unisdkdctool.ntResetDocument();
        unisdkdctool.ntSetScene(DcConstProp.NtSceneInitial);
        unisdkdctool.ntSetUserName(second);
        unisdkdctool.ntStart();

        // The detections run in turn, so the second gets the longer 70 s wait.
        JSONObject report = Uploads.await("user_name", first, 40);
        assertNotNull(report);
        assertEquals("u-9", report.getString("user_id"));
        assertEquals("beastie-store", report.getString("channel_name"));
        assertEquals("manual.example", report.getString("customize_host1"));
        assertEquals("https://game.example/page", report.getString("url"));
        assertEquals("404", report.getString("http_code"));
        assertEquals("3", report.getString("data_type"));
        assertEquals("12", report.getString("level"));
        assertFalse(report.has("blank"));
        assertFalse(report.has("channel_sdk_initial"));

        JSONObject afterReset = Uploads.await("user_name", second, 70);
        assertNotNull(afterReset);
        // After the reset, product and level are gone and data_type is back to "1".
        assertFalse(afterReset.has("product"));
        assertFalse(afterReset.has("level"));
        assertEquals("1", afterReset.getString("data_type"));
    }

    @Test
    public void logOpenTurnsTheSdkLogOnAndOff() {
        unisdkdctool.ntSetLogOpen(false);
        // An empty product logs "product is empty" only while the log switch is on.
        unisdkdctool.ntSetProduct("");
        assertFalse(logged("product is empty"));
        unisdkdctool.ntSetLogOpen(true);
        unisdkdctool.ntSetProduct("");
        assertTrue(logged("product is empty"));
        unisdkdctool.ntSetLogOpen(false);
    }
}

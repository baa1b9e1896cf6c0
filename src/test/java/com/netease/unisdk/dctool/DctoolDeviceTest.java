/*
 * Checks the device queries a game makes through unisdkdctool. Each query returns a default before
 * ntInitConfigOfdctool gives it a context, and the device's values once Robolectric shadows supply
 * them. The networkType helper installs a shaped active network and reads back the label the tool
 * derives. Memory, device id, CPU, the combined device-info JSON, the log switch and ntGetProp are
 * then compared with the values planted or read from the host's files.
 */
package com.netease.unisdk.dctool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** The device queries a game makes through unisdkdctool. */
@RunWith(RobolectricTestRunner.class)
public class DctoolDeviceTest {

    /**
     * Returns the file's first line, or otherwise when the path is not a regular file, so the
     * expected CPU values follow the host.
     */
    private static String firstLine(String file, String otherwise) throws Exception {
        Path path = Path.of(file);
        return Files.isRegularFile(path) ? Files.readAllLines(path).get(0) : otherwise;
    }

    /**
     * Builds a connected NetworkInfo with the given type and subtype and sets the type and subtype
     * names by reflection, since the factory does not take them. It then makes it the active
     * network and returns the tool's label for it.
     */
    private static String networkType(ConnectivityManager cm, int type, String typeName, int subtype, String subtypeName) {
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype,
                true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(network, "mTypeName", typeName);
        ReflectionHelpers.setField(network, "mSubtypeName", subtypeName);
        shadowOf(cm).setActiveNetworkInfo(network);
        return unisdkdctool.ntGetNetworktype();
    }

    @Test
    public void deviceQueriesGiveTheDevicesValuesOrTheirDefaults() throws Exception {
        // Before init the tool has no context, so it gives "unknown" and 0.0 for both memory
        // values.
        assertEquals("unknown", unisdkdctool.ntGetNetworktype());
        assertArrayEquals(new String[] {"0.0", "0.0"}, unisdkdctool.getRamMemory());

        Context app = RuntimeEnvironment.getApplication();
        unisdkdctool.ntInitConfigOfdctool(app, null);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        assertEquals("4G", networkType(cm, ConnectivityManager.TYPE_MOBILE, "MOBILE", TelephonyManager.NETWORK_TYPE_LTE, "LTE"));
        // Subtype 17 named TD-SCDMA is reported as "3G".
        assertEquals("3G", networkType(cm, ConnectivityManager.TYPE_MOBILE, "MOBILE", 17, "TD-SCDMA"));
        assertEquals("wifi", networkType(cm, ConnectivityManager.TYPE_WIFI, "WIFI", 0, ""));

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 3221225472 bytes is 3 × 1024³, which getRamMemory reports as 3072.0 in megabytes. The
        // 1073741824 available bytes give 1024.0.
        memory.totalMem = 3221225472L;
        memory.availMem = 1073741824L;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        assertArrayEquals(new String[] {"3072.0", "1024.0"}, unisdkdctool.getRamMemory());

        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("359881030314356");
        assertEquals("359881030314356", unisdkdctool.getDeviceUDID());

        // The expected model is the text after the first colon and its spaces on the first line of
        // /proc/cpuinfo.
        String cpuName = firstLine("/proc/cpuinfo", "").split(":\\s+", 2)[1];
        String cpuFreq = firstLine("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq", "0").trim();
        assertArrayEquals(new String[] {cpuName, cpuFreq}, unisdkdctool.getCpuInfo());
        // The CPU idle value is 0 in this environment.
        assertEquals(0, unisdkdctool.getCpuIdle());

        // ntGetDeviceInfo returns the JSON members without enclosing braces, so the test adds them
        // before parsing.
        JSONObject info = new JSONObject("{" + unisdkdctool.ntGetDeviceInfo() + "}");
        assertEquals("wifi", info.getString("network_type"));
        assertEquals("3072.0", info.getString("mem_total"));
        assertEquals(cpuName, info.getString("cpu_model"));
        assertEquals("359881030314356", info.getString("device_id"));

        unisdkdctool.ntSetLogOpen(true);
        unisdkdctool.getCpuMemory();
        // With the log switch on, getCpuMemory writes a line that starts with --- under the SDK's
        // tag.
        assertTrue(ShadowLog.getLogsForTag(unisdkdctool.TAG).stream().anyMatch(l -> l.msg.startsWith("---")));
        unisdkdctool.ntSetLogOpen(false);

        // ntGetProp finds Version even with a capital V, and gives "" for product, which this test
        // never sets.
        assertEquals("2.8.1", unisdkdctool.ntGetProp("Version"));
        assertEquals("", unisdkdctool.ntGetProp("product"));
    }
}

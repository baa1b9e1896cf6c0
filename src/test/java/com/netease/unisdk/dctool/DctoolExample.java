/*
 * Shows a game's use of the network diagnosis and prints the results instead of asserting. It sets
 * up a listener, describes a failed game-server connection, queues the detection and waits up to
 * 90 s for the upload id. It then prints each device query and finally calls exit, which stops the
 * tool's queue thread and scheduler.
 */
package com.netease.unisdk.dctool;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A game's use of the network diagnosis: a detection after a failed connection to its game server,
 * then the device queries. Run with the stand-in servers: stubs/run mvn -B test -Dtest=DctoolExample
 */
@RunWith(RobolectricTestRunner.class)
public class DctoolExample {

    @Test
    public void run() throws InterruptedException {
        // The latch is released by the first upload id, which lets the main thread wait for the
        // background detection.
        final CountDownLatch uploaded = new CountDownLatch(1);
        // The log is switched on before init, so the whole run writes to the SDK's log tag.
        unisdkdctool.ntSetLogOpen(true);
        unisdkdctool.ntInitConfigOfdctool(RuntimeEnvironment.getApplication(), new unisdkdctoolListener() {
            @Override
            public void onUploadID(String uploadID) {
                System.out.println("listener onUploadID: " + uploadID);
                uploaded.countDown();
            }
        });
        unisdkdctool.ntSetProduct("g37");
        unisdkdctool.ntSetGroupId("1");
        unisdkdctool.ntSetScene(DcConstProp.NtSceneConnectToServerFailed);
        unisdkdctool.ntSetServerName("beastie-1");
        unisdkdctool.ntSetServerIP("127.0.0.1");
        unisdkdctool.ntSetServerPort(9001);
        unisdkdctool.ntStart();
        System.out.println("detection queued; the scheduler starts it within 30 s");
        // Prints whether the upload came within 90 s; a timeout prints false but does not fail the
        // run.
        System.out.println("uploaded: " + uploaded.await(90, TimeUnit.SECONDS));

        System.out.println("ntGetNetworktype: " + unisdkdctool.ntGetNetworktype());
        System.out.println("ntGetDeviceInfo: " + unisdkdctool.ntGetDeviceInfo());
        System.out.println("getRamMemory: " + Arrays.toString(unisdkdctool.getRamMemory()));
        System.out.println("getCpuInfo: " + Arrays.toString(unisdkdctool.getCpuInfo()));
        System.out.println("getCpuIdle: " + unisdkdctool.getCpuIdle());
        System.out.println("ntGetProp(version): " + unisdkdctool.ntGetProp("version"));
        // exit stops the background thread and scheduler, so no detection keeps running after the
        // example.
        unisdkdctool.exit();
    }
}

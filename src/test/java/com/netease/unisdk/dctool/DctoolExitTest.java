/*
 * Checks that exit shuts down the detection machinery. One detection is run to completion so the
 * HTTPQueue thread is known to be alive, then exit is called. The private service executor must
 * terminate, and the HTTPQueue thread must be gone soon after.
 */
package com.netease.unisdk.dctool;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** exit() stops the queue's thread and the scheduler (this class runs in a JVM of its own). */
@RunWith(RobolectricTestRunner.class)
public class DctoolExitTest {

    /**
     * Finds the queue's worker by its thread name, HTTPQueue, among all live threads of the JVM.
     */
    private static boolean queueThreadAlive() {
        return Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getName().equals("HTTPQueue") && t.isAlive());
    }

    @Test
    public void exitStopsTheQueueAndTheScheduler() throws Exception {
        LinkedBlockingQueue<String> ids = new LinkedBlockingQueue<>();
        unisdkdctool.ntInitConfigOfdctool(RuntimeEnvironment.getApplication(), ids::add);
        unisdkdctool.ntSetScene(DcConstProp.NtSceneInitial);
        unisdkdctool.ntStart();
        // Waiting for an upload id means the queue thread has started and done work before exit is
        // called.
        assertNotNull(ids.poll(40, TimeUnit.SECONDS));
        assertTrue(queueThreadAlive());

        unisdkdctool.exit();

        // The scheduler is a private static ExecutorService, read by reflection so the test can
        // wait for it to terminate.
        Field service = unisdkdctool.class.getDeclaredField("service");
        service.setAccessible(true);
        assertTrue(((ExecutorService) service.get(null)).awaitTermination(5, TimeUnit.SECONDS));
        // The pause gives the queue thread time to finish after exit before the thread list is
        // checked.
        Thread.sleep(500);
        assertFalse(queueThreadAlive());
    }
}

/*
 * Lets tests wait for asynchronous app work. startService runs NativeService through create and
 * one start command. await alternates idling the Robolectric main looper with real sleeps, so both
 * posted UI work and background threads can make progress.
 */
package org.zenrarel.cta;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's part in the tests: the service that the app starts, and the main looper.
 */
class Host {

    static NativeService startService() {
        // Flags 0 and start id 1.
        return Robolectric.buildService(NativeService.class).create().startCommand(0, 1).get();
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of 20 ms looper time make up the 10 s named in the failure message; the
        // sleeps roughly double the wall time.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            // idleFor only advances simulated time; the real sleep gives background threads time
            // to run.
            Thread.sleep(20);
        }
        fail("no " + what + " within 10 s");
    }
}

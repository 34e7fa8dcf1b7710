/*
 * Polls a condition for up to 15 seconds, draining the main looper before each check so that
 * results posted by background threads are delivered first.
 */
package com.bratevio.castrourdiales;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds (AsyncTasks run on real threads). */
public final class Espera {
    private Espera() {
    }

    public static void hasta(BooleanSupplier condicion) {
        long limite = System.currentTimeMillis() + 15000;
        while (true) {
            // Draining first means that onPostExecute callbacks queued by AsyncTasks have run
            // before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.getAsBoolean()) {
                return;
            }
            // The condition is checked once more before the deadline check, so a result that
            // arrives late but before the check still counts.
            if (System.currentTimeMillis() > limite) {
                throw new AssertionError("condition not met in time");
            }
            try {
                // The short pause gives the background threads time to progress between checks.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

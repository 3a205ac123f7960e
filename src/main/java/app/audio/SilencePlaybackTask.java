/*
 * Polls every 20 ms until the deadline passes or the controller's stopped flag is set. It then
 * posts the outcome to the main looper and schedules the controller's idle stop.
 */
package app.audio;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.MethodChannel;

/** Waits out the duration while the hold tone plays; answers true when it ran to the end. */
public final class SilencePlaybackTask implements Runnable {
    public final int durationMs;
    public final TtsAudioController controller;
    public final MethodChannel.Result result;

    public SilencePlaybackTask(int durationMs, TtsAudioController controller, MethodChannel.Result result) {
        this.durationMs = durationMs;
        this.controller = controller;
        this.result = result;
    }

    @Override
    public final void run() {
        long end = System.currentTimeMillis() + durationMs;
        try {
            while (!controller.stopped && System.currentTimeMillis() < end) {
                Thread.sleep(20L);
            }
        } catch (InterruptedException ignored) {
            // stopAll interrupts the worker
        }
        // Both conditions must hold: no stop and the deadline reached. An interrupt before the
        // deadline therefore answers false. With durationMs 0 the loop never runs and the answer
        // is true unless stopped is already set.
        boolean completed = !controller.stopped && System.currentTimeMillis() >= end;
        // The outcome is posted as kind 0 when completed and kind 1 otherwise, so the result is
        // answered on the main thread rather than on this worker.
        new Handler(Looper.getMainLooper()).post(new BooleanResultTask(result, completed ? 0 : 1));
        controller.scheduleIdleStop();
    }
}

package app.audio;

import app.common.ErrorHolder;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.MethodChannel;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/** Plays a WAV file with MediaPlayer on the main looper and waits, bounded, for its end. */
public final class WavPlaybackTask implements Runnable {
    public final TtsAudioController controller;
    public final String path;
    public final float volume;
    public final boolean releaseOnExit;
    public final MethodChannel.Result result;

    public WavPlaybackTask(TtsAudioController controller, String path, float volume, boolean releaseOnExit,
                           MethodChannel.Result result) {
        this.controller = controller;
        this.path = path;
        this.volume = volume;
        this.releaseOnExit = releaseOnExit;
        this.result = result;
    }

    @Override
    public final void run() {
        CountDownLatch latch = new CountDownLatch(1);
        AtomicBoolean prepared = new AtomicBoolean(false);
        ErrorHolder errorHolder = new ErrorHolder();
        // A new latch marks any earlier prepare request as stale, and the reset lets this playback
        // answer once.
        controller.completionLatch = latch;
        controller.busy.set(false);
        Handler main = new Handler(Looper.getMainLooper());
        main.post(new MediaPlayerPrepareTask(controller, latch, path, volume, prepared, errorHolder));
        boolean ended;
        try {
            ended = latch.await(120L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            ended = false;
        }
        main.post(new PlaybackCompletionTask(controller, releaseOnExit, errorHolder, result, ended, prepared));
    }
}

/*
 * Drives MainActivity's channels end to end for a reader to watch: each call goes through the
 * DartSide helper, and its reply is printed. Audio calls run first, with a 16 kHz tone played
 * while the test makes Android report a voice call starting and ending. The installer and device
 * channels follow, and the run ends with an authorize call answered by a redirect intent.
 */
package app;

import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;

import app.DartSide.Reply;

import io.flutter.plugin.common.MethodCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import static app.DartSide.args;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start example (README): launches MainActivity under Robolectric and, as the Dart side would,
 * calls each channel it registers, printing every reply and event. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    /**
     * Made fresh in start by newProcess, so no audio controller or FileProvider cache is carried
     * over from earlier tests.
     */
    private DartSide dart;

    private Reply show(String channel, String method, Map<String, Object> args) {
        Reply reply = dart.call(channel, method, args);
        // Prints only the argument names, which keeps large values such as PCM bytes out of the
        // output.
        System.out.println(channel + "." + method + (args == null ? "" : " " + args.keySet()) + " -> " + reply);
        return reply;
    }

    @Test
    public void start() throws Exception {
        dart = DartSide.newProcess();
        show("audio", "requestTtsAudioFocus", null);
        // 8000 little-endian 16-bit samples of a 440 Hz sine with amplitude 8000, half a second at
        // 16000 Hz.
        byte[] tone = new byte[16000];
        for (int i = 0; i < tone.length / 2; i++) {
            short s = (short) (Math.sin(i * 2 * Math.PI * 440 / 16000) * 8000);
            tone[2 * i] = (byte) s;
            tone[2 * i + 1] = (byte) (s >> 8);
        }
        Reply clip = new Reply();
        dart.messenger.callFromDart(DartSide.PREFIX + "audio", new MethodCall("playPcm16", args("pcm", tone, "sampleRate", 16000)), clip);
        Thread.sleep(200);
        show("audio", "isPlaybackActive", null);
        show("audio", "setPlaybackVolume", args("volume", 0.6));
        // Android's part: a voice call starts and ends.
        AudioManager am = (AudioManager) dart.launched.get().getSystemService(Context.AUDIO_SERVICE);
        // The true makes the shadow notify registered playback callbacks, first with a
        // voice-communication stream active and then with none.
        shadowOf(am).setActivePlaybackConfigurationsFor(Collections.singletonList(
                new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION).build()), true);
        shadowOf(am).setActivePlaybackConfigurationsFor(Collections.emptyList(), true);
        // Lets the main looper run whatever those callbacks posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        show("audio", "stopPcm", null);
        System.out.println("audio.playPcm16 [pcm, sampleRate] -> " + clip.await());
        show("audio", "playLeadingSilence", args("durationMs", 200));
        show("audio", "playWavMediaPlayer", args("path", "/sdcard/missing.wav"));
        show("installer", "canInstallPackages", null);
        show("installer", "installApkAndExit", args("path", ""));
        show("device", "getClientDeviceProfile", null);
        show("device", "getSystemDiagnostics", null);
        show("device", "isDeviceInteractive", null);
        Reply authorize = new Reply();
        dart.messenger.callFromDart(DartSide.PREFIX + "authorize", new MethodCall("authorize", args("url", "https://example.org/login")), authorize);
        // Android's part: the browser redirects back to the app.
        dart.launched.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("alertvoice://auth?code=1234")));
        // Printed without waiting; if no answer has arrived yet, toString shows null.
        System.out.println("authorize.authorize [url] -> " + authorize);
        System.out.println("events from the audio channel: " + dart.events);
    }
}

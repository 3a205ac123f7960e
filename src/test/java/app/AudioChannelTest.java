/*
 * Calls the audio channel as the Dart side does, either blocking with call or in the background
 * with send. Each test then inspects the shared TtsAudioController's fields, the shadowed
 * AudioManager, PowerManager and MediaPlayer, and the main looper. Playback runs on worker
 * threads, so a test that stops playback first waits in awaitTrack until the primary track plays.
 * Work posted to the main looper, such as idle stops, session metadata and voice-call handling,
 * runs only when idle advances the looper clock. Every test ends with stopPcm, so no worker or
 * silence wait outlives it.
 */
package app;

import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.os.Looper;
import android.os.PowerManager;

import app.DartSide.Reply;
import app.audio.TtsAudioController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static app.DartSide.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 to 12: the audio channel, driven as the Dart side drives it. */
@RunWith(RobolectricTestRunner.class)
public class AudioChannelTest {
    private DartSide dart;
    private TtsAudioController controller;
    private AudioManager audioManager;

    @Before
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // STREAM_MUSIC is muted before launch so that attachRestoresTheVolume can check that
        // attaching the plug-in unmutes it.
        shadowOf(audioManager).setIsStreamMute(AudioManager.STREAM_MUSIC, true);
        dart = DartSide.newProcess();
        // The tests read this instance's fields as the state the plug-in acts on.
        controller = TtsAudioController.Companion.getInstance(app);
    }

    @After
    public void stop() {
        // Ends any PCM worker or silence wait still running, including replies a test never
        // awaited.
        dart.call("audio", "stopPcm", null);
    }

    private Reply send(String method, Map<String, Object> args) {
        // The reply is returned before it is answered, so a test can stop or query while a play or
        // wait is running and read the answer later with await.
        Reply reply = new Reply();
        dart.messenger.callFromDart(DartSide.PREFIX + "audio", new io.flutter.plugin.common.MethodCall(method, args), reply);
        return reply;
    }

    private static void idle(long ms) {
        // Advances the paused main looper clock by ms, running every posted or delayed task that
        // falls due in that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits until the worker's track plays, so that a stop lands after its set-up. */
    private void awaitTrack() throws InterruptedException {
        // Polls at most 200 times 10 ms, about two seconds. A timeout returns without failing and
        // leaves the later assertions to catch it.
        for (int i = 0; i < 200 && (controller.primaryTrack == null || controller.primaryTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING); i++) {
            Thread.sleep(10);
        }
    }

    private File file(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // The file holds 44 zero bytes. Player behaviour in these tests comes from the MediaInfo
        // registered with ShadowMediaPlayer, not from the file's content.
        Files.write(file.toPath(), new byte[44]);
        return file;
    }

    @Test
    public void playPcm16PlaysStaticAndStreamClipsUntilStopped() throws Exception {
        // Both modes play the same clip and must report the whole clip written and stop_requested
        // as the reason, because awaitTrack lets the stop land only after the track plays.
        for (String mode : new String[] {"static", "stream"}) {
            // 3200 bytes of 16-bit mono at 16000 Hz is 1600 samples, or 100 ms of audio.
            Reply play = send("playPcm16", args("pcm", new byte[3200], "sampleRate", 16000, "mode", mode, "volume", 0.5));
            awaitTrack();
            dart.call("audio", "stopPcm", null);
            Map<?, ?> details = (Map<?, ?>) play.await().value;
            assertEquals(mode, details.get("mode"));
            assertEquals(3200, details.get("pcmBytes"));
            assertEquals(16000, details.get("requestedSampleRate"));
            assertEquals(3200, details.get("writtenBytes"));
            // The volume goes in as the double 0.5 and comes back in the details as a float.
            assertEquals(0.5f, details.get("volume"));
            assertEquals("stop_requested", details.get("stopReason"));
            assertEquals(true, details.get("ok"));
        }
        // An empty clip and a call with no arguments at all are both rejected with INVALID.
        assertEquals("INVALID", dart.call("audio", "playPcm16", args("pcm", new byte[0])).code);
        assertEquals("INVALID", dart.call("audio", "playPcm16", null).code);
    }

    @Test
    public void playWavMediaPlayerAnswersTrueAtTheEndOfTheFile() throws Exception {
        File wav = file("clip.wav");
        // MediaInfo(300, 0) gives the shadow player a 300 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav.getPath()), new ShadowMediaPlayer.MediaInfo(300, 0));
        assertEquals(true, dart.call("audio", "playWavMediaPlayer", args("path", wav.getPath(), "volume", 0.8)).value);
        // After the end of the file the controller drops its MediaPlayer but keeps the requested
        // volume of 0.8.
        assertNull(controller.mediaPlayer);
        assertEquals(0.8f, controller.volume, 0f);
    }

    @Test
    public void playWavMediaPlayerErrors() throws Exception {
        // A blank path is INVALID. A missing file is NOT_FOUND with the path in the message and
        // leaves no focus hold behind.
        assertEquals("INVALID", dart.call("audio", "playWavMediaPlayer", args("path", "  ")).code);
        Reply missing = dart.call("audio", "playWavMediaPlayer", args("path", "/no/such.wav"));
        assertEquals("NOT_FOUND", missing.code);
        assertEquals("WAV file not found: /no/such.wav", missing.message);
        assertEquals(0, controller.focusHolds);

        File broken = file("broken.wav");
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 0);
        // The shadow raises what=1, extra=-4 at 100 ms into the 1000 ms clip. The expected message
        // has the same shape that MessageFormatter.join produces.
        info.scheduleErrorAtOffset(100, 1, -4);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(broken.getPath()), info);
        Reply failed = dart.call("audio", "playWavMediaPlayer", args("path", broken.getPath()));
        assertEquals("MEDIA_PLAYER_FAILED", failed.code);
        assertEquals("MediaPlayer error what=1 extra=-4", failed.message);
    }

    @Test
    public void playLeadingSilenceWaitsOutItsDuration() throws Exception {
        // A zero duration answers true at once; 120 ms answers true after the wait has run out.
        assertEquals(true, dart.call("audio", "playLeadingSilence", args("durationMs", 0)).value);
        assertEquals(true, dart.call("audio", "playLeadingSilence", args("durationMs", 120)).value);
        // a stop ends the wait early and answers false
        Reply long_ = send("playLeadingSilence", args("durationMs", 60_000));
        // The 50 ms sleep lets the worker enter its polling loop before the stop arrives.
        Thread.sleep(50);
        dart.call("audio", "stopPcm", null);
        assertEquals(false, long_.await().value);
    }

    @Test
    public void playbackControlPausesResumesAndStops() throws Exception {
        assertEquals(false, dart.call("audio", "isPlaybackActive", null).value);
        Reply play = send("playPcm16", args("pcm", new byte[3200]));
        awaitTrack();
        assertEquals(true, dart.call("audio", "isPlaybackActive", null).value);
        // A paused track still counts as active, so isPlaybackActive stays true after pausing.
        assertEquals(true, dart.call("audio", "pausePlayback", null).value);
        assertEquals(true, dart.call("audio", "isPlaybackActive", null).value);
        assertEquals(true, dart.call("audio", "resumePlayback", null).value);
        // Resuming clears trackPaused on the controller.
        assertEquals(false, controller.trackPaused);
        dart.call("audio", "stopPcm", null);
        play.await();
        assertEquals(false, dart.call("audio", "isPlaybackActive", null).value);
        // Once playback has stopped, pausePlayback answers false because there is nothing to
        // pause.
        assertEquals(false, dart.call("audio", "pausePlayback", null).value);
    }

    @Test
    public void setPlaybackVolumeReachesThePlayingTrack() throws Exception {
        // Without a playing track, setPlaybackVolume answers false.
        assertEquals(false, dart.call("audio", "setPlaybackVolume", args("volume", 0.3)).value);
        send("playPcm16", args("pcm", new byte[3200]));
        awaitTrack();
        // A volume of 2 ends up as 1, the same clamp to 0..1 that VolumeCurve.gainFor applies,
        // while 0.25 passes through unchanged.
        assertEquals(true, dart.call("audio", "setPlaybackVolume", args("volume", 2)).value);
        assertEquals(1f, controller.volume, 0f);
        assertEquals(true, dart.call("audio", "setPlaybackVolume", args("volume", 0.25)).value);
        assertEquals(0.25f, controller.volume, 0f);
    }

    @Test
    public void audioFocusHoldsAreCounted() {
        // Each request adds one hold, and a refresh renews focus without adding one.
        assertEquals(true, dart.call("audio", "requestTtsAudioFocus", null).value);
        assertEquals(true, dart.call("audio", "requestTtsAudioFocus", null).value);
        assertEquals(2, controller.focusHolds);
        assertEquals(true, dart.call("audio", "refreshTtsAudioFocus", null).value);
        assertEquals(2, controller.focusHolds);
        dart.call("audio", "abandonTtsAudioFocus", null);
        // Each abandon takes one hold away, and the system request is abandoned once the count
        // reaches zero.
        assertEquals(1, controller.focusHolds);
        dart.call("audio", "abandonTtsAudioFocus", null);
        assertEquals(0, controller.focusHolds);
        assertTrue(shadowOf(audioManager).getLastAbandonedAudioFocusRequest() != null);
        // An extra abandon at zero leaves the count at zero instead of going negative.
        dart.call("audio", "abandonTtsAudioFocus", null);
        assertEquals(0, controller.focusHolds);

        // a queue hold keeps its last hold until it is forced off
        assertEquals(true, dart.call("audio", "holdQueueAudioFocus", null).value);
        // The queue hold sets transientFocus and counts as one hold.
        assertTrue(controller.transientFocus);
        dart.call("audio", "abandonTtsAudioFocus", null);
        assertEquals(1, controller.focusHolds);
        dart.call("audio", "forceAbandonTtsAudioFocus", null);
        // The forced abandon zeroes the count and clears the transient flag.
        assertEquals(0, controller.focusHolds);
        assertFalse(controller.transientFocus);
    }

    @Test
    public void aFocusLossSendsTheNextRequestToTheSystem() {
        dart.call("audio", "requestTtsAudioFocus", null);
        // The request object is compared by identity: while focus is held, a second request reuses
        // it.
        Object first = shadowOf(audioManager).getLastAudioFocusRequest().audioFocusRequest;
        dart.call("audio", "requestTtsAudioFocus", null);
        assertTrue(first == shadowOf(audioManager).getLastAudioFocusRequest().audioFocusRequest);
        // Calling the registered listener with AUDIOFOCUS_LOSS stands in for the system taking
        // focus away, which lets the next request reach the system with a new object.
        shadowOf(audioManager).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        dart.call("audio", "requestTtsAudioFocus", null);
        assertFalse(first == shadowOf(audioManager).getLastAudioFocusRequest().audioFocusRequest);
        // The loss does not reset the count, so the two requests still add up to two holds.
        assertEquals(2, controller.focusHolds);
    }

    @Test
    public void utterancesKeepTheSessionAndWakeLockUntilTheIdleStop() {
        dart.call("audio", "beginTtsUtterance", null);
        dart.call("audio", "holdQueuePlayback", null);
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        // Beginning an utterance and holding the queue take the wake lock and activate a media
        // session.
        assertTrue(wakeLock.isHeld());
        assertTrue(controller.getMediaSession().isActive());
        dart.call("audio", "endTtsUtterance", null);
        // 3000 ms after the utterance ends, the lock is still held because the queue hold remains.
        idle(3000);
        assertTrue(wakeLock.isHeld());
        dart.call("audio", "releaseQueuePlayback", null);
        // After the queue is released, the lock survives 2000 ms and is gone by 2600 ms, so the
        // idle stop fires in between and also releases the session.
        idle(2000);
        assertTrue(wakeLock.isHeld());
        idle(600);
        assertFalse(wakeLock.isHeld());
        assertNull(controller.getMediaSession());

        dart.call("audio", "beginTtsUtterance", null);
        dart.call("audio", "beginTtsUtterance", null);
        // Two begins followed by a reset bring queuedCount to zero at once, and the idle stop then
        // follows within 2600 ms.
        dart.call("audio", "resetTtsUtteranceBusy", null);
        assertEquals(0, controller.queuedCount);
        idle(2600);
        assertNull(controller.getMediaSession());
    }

    @Test
    public void nowPlayingReachesTheMediaSession() throws Exception {
        dart.call("audio", "beginTtsUtterance", null);
        // Robolectric keeps no session metadata: record what the session hands its binder.
        MediaSession session = controller.getMediaSession();
        List<MediaMetadata> shown = new ArrayList<>();
        Field binderField = MediaSession.class.getDeclaredField("mBinder");
        binderField.setAccessible(true);
        Object binder = binderField.get(session);
        Class<?> type = binderField.getType();
        // The proxy records each setMetadata call and forwards every call to the real binder, so
        // the session keeps working.
        binderField.set(session, Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getName().equals("setMetadata")) {
                shown.add((MediaMetadata) args[0]);
            }
            return method.invoke(binder, args);
        }));
        dart.call("audio", "setNowPlaying", args("title", " Storm ", "text", "Wind warning "));
        // The metadata update is posted to the main looper, so it takes idle to run it.
        idle(10);
        // Title and text are trimmed, and the text is shown as the artist.
        assertEquals("Storm", shown.get(0).getString(MediaMetadata.METADATA_KEY_TITLE));
        assertEquals("Wind warning", shown.get(0).getString(MediaMetadata.METADATA_KEY_ARTIST));
        dart.call("audio", "setNowPlaying", args("text", "News"));
        idle(10);
        // Without a title, the text moves into the title and the artist becomes an empty string.
        assertEquals("News", shown.get(1).getString(MediaMetadata.METADATA_KEY_TITLE));
        assertEquals("", shown.get(1).getString(MediaMetadata.METADATA_KEY_ARTIST));
        dart.call("audio", "clearNowPlaying", null);
        idle(10);
        // clearNowPlaying publishes metadata with an empty title rather than publishing nothing.
        assertEquals("", shown.get(2).getString(MediaMetadata.METADATA_KEY_TITLE));
    }

    @Test
    public void openWavFileStartsAViewerThroughTheFileProvider() throws Exception {
        File wav = file("open.wav");
        assertEquals(true, dart.call("audio", "openWavFile", args("path", wav.getPath())).value);
        // The viewer is started from the application context, so its intent is read from the
        // application's shadow rather than an activity's.
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("audio/wav", viewer.getType());
        assertEquals("com.alertvoice.alert_voice.fileProvider", viewer.getData().getAuthority());
        // The viewer receives a content URI from the same provider authority, together with a read
        // grant.
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        assertEquals("INVALID", dart.call("audio", "openWavFile", args("path", "")).code);
        Reply missing = dart.call("audio", "openWavFile", args("path", "/no/such.wav"));
        assertEquals("OPEN_FAILED", missing.code);
        assertEquals("WAV file not found: /no/such.wav", missing.message);
        File outside = File.createTempFile("outside", ".wav");
        // A file in the JVM temp directory lies outside the directories the provider serves, and
        // the call answers OPEN_FAILED just as it does for a missing file.
        assertEquals("OPEN_FAILED", dart.call("audio", "openWavFile", args("path", outside.getPath())).code);
    }

    @Test
    public void queriesAnswerFromTheAudioManager() {
        assertEquals(false, dart.call("audio", "isVoiceCallActive", null).value);
        audioManager.setMode(AudioManager.MODE_IN_CALL);
        // Each query reads the AudioManager at call time, so changing the shadow's mode or music
        // flag changes the next answer.
        assertEquals(true, dart.call("audio", "isVoiceCallActive", null).value);
        assertEquals(false, dart.call("audio", "isMusicActive", null).value);
        shadowOf(audioManager).setIsMusicActive(true);
        assertEquals(true, dart.call("audio", "isMusicActive", null).value);
        assertEquals(false, dart.call("audio", "isBluetoothAudioConnected", null).value);
        // Both volume calls answer true in this setup.
        assertEquals(true, dart.call("audio", "lowerOtherProgramsVolume", null).value);
        assertEquals(true, dart.call("audio", "restoreOtherProgramsVolume", null).value);
        // An unknown method answers notImplemented.
        assertEquals("notImplemented", dart.call("audio", "noSuchMethod", null).code);
    }

    @Test
    public void aVoiceCallPausesPlaybackAndItsEndResumesIt() throws Exception {
        send("playPcm16", args("pcm", new byte[3200]));
        awaitTrack();
        List<AudioAttributes> call = Collections.singletonList(
                new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION).build());
        // An active playback configuration with voice-communication usage counts as a call. Once
        // the main looper runs the callback, voiceCallActive goes to Dart and the track is paused.
        shadowOf(audioManager).setActivePlaybackConfigurationsFor(call, true);
        idle(10);
        assertEquals(List.of("voiceCallActive"), dart.events);
        assertTrue(controller.trackPaused);
        // While the call lasts, resumePlayback is refused with false.
        assertEquals(false, dart.call("audio", "resumePlayback", null).value);
        // An empty configuration list ends the call: voiceCallInactive follows and the track
        // resumes.
        shadowOf(audioManager).setActivePlaybackConfigurationsFor(Collections.emptyList(), true);
        idle(10);
        assertEquals(List.of("voiceCallActive", "voiceCallInactive"), dart.events);
        assertFalse(controller.trackPaused);
    }

    @Test
    public void attachRestoresTheVolumeAndDetachRemovesOnlyItsChannel() {
        // The launch left STREAM_MUSIC unmuted at volume 10, the state the test expects after the
        // attach path's restore.
        assertFalse(audioManager.isStreamMute(AudioManager.STREAM_MUSIC));
        assertEquals(10, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        // A second DartSide adds a second channel to the same controller. Destroying its activity
        // removes only that channel: its calls then answer notImplemented, while the first channel
        // still answers.
        DartSide second = new DartSide();
        assertEquals(2, controller.listeners.size());
        second.launched.pause().stop().destroy();
        assertEquals(1, controller.listeners.size());
        assertEquals("notImplemented", second.call("audio", "isPlaybackActive", null).code);
        assertEquals(false, dart.call("audio", "isPlaybackActive", null).value);
    }
}

/*
 * Drives the installer, device and authorize channels as the Dart side would, and checks the
 * replies, the intents the launched activity starts, and whether that activity is finishing. Each
 * test gets a fresh DartSide from newProcess and reads started intents off the activity's shadow.
 */
package app;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import app.DartSide.Reply;
import app.audio.PendingResultHolder;
import app.audio.TtsAudioController;

import io.flutter.plugin.common.MethodCall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import static app.DartSide.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 13 to 15: the installer, device and authorize channels of the launched MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class ActivityChannelsTest {
    private DartSide dart;
    private ShadowActivity activity;

    @Before
    public void launch() throws Exception {
        // PendingResultHolder is a Kotlin object that lives for the whole JVM, so it is cleared
        // first; otherwise a result left waiting by an earlier test could be answered here.
        PendingResultHolder.INSTANCE.setResult(null);
        dart = DartSide.newProcess();
        activity = shadowOf(dart.launched.get());
    }

    @Test
    public void installerHandsTheApkToThePackageInstaller() throws Exception {
        File apk = new File(dart.launched.get().getCacheDir(), "update.apk");
        assertTrue(apk.createNewFile());
        // A successful install answers null; the installer intent is then popped from the shadow's
        // queue of started activities.
        assertNull(dart.call("installer", "installApkAndExit", args("path", apk.getPath())).value);
        Intent install = activity.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.alertvoice.alert_voice.fileProvider", install.getData().getAuthority());
        assertTrue(dart.launched.get().isFinishing());
        // A blank path is refused as INVALID, and a path to a missing file fails with
        // INSTALL_FAILED. The null at the end shows that neither started an activity.
        assertEquals("INVALID", dart.call("installer", "installApkAndExit", args("path", " ")).code);
        Reply missing = dart.call("installer", "installApkAndExit", args("path", apk.getPath() + ".gone"));
        assertEquals("INSTALL_FAILED", missing.code);
        assertNull(activity.getNextStartedActivity());

        // The test expects false from canInstallPackages, and the settings screen it opens is
        // scoped to the app's package.
        assertEquals(false, dart.call("installer", "canInstallPackages", null).value);
        dart.call("installer", "openInstallPermissionSettings", null);
        Intent settings = activity.getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals("package:com.alertvoice.alert_voice", settings.getDataString());
        // The installer channel answers notImplemented for a method that only the device channel
        // serves.
        assertEquals("notImplemented", dart.call("installer", "getClientDeviceProfile", null).code);
    }

    @Test
    public void deviceAndPowerQueriesAndExit() {
        Map<?, ?> profile = (Map<?, ?>) dart.call("device", "getClientDeviceProfile", null).value;
        // The expected SDK level and release are the ones Robolectric runs this test at.
        assertEquals(35, profile.get("sdkInt"));
        assertEquals("15", profile.get("release"));
        Map<?, ?> power = (Map<?, ?>) dart.call("device", "getSystemDiagnostics", null).value;
        assertEquals(true, power.get("interactive"));
        assertEquals(false, power.get("powerSaveMode"));
        // The four single-value queries each answer a plain boolean, matching the shadow's
        // defaults.
        assertEquals(false, dart.call("device", "isIgnoringBatteryOptimizations", null).value);
        assertEquals(false, dart.call("device", "isKeyguardLocked", null).value);
        assertEquals(true, dart.call("device", "isDeviceInteractive", null).value);
        dart.call("device", "requestDisableBatteryOptimization", null);
        Intent request = activity.getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
        assertEquals("package:com.alertvoice.alert_voice", request.getDataString());

        // Starting an utterance creates the controller's media session, which gives exitApp a
        // session to release.
        dart.call("audio", "beginTtsUtterance", null);
        TtsAudioController controller = TtsAudioController.Companion.getInstance(dart.launched.get());
        // exitApp answers true at once, finishes the activity and releases the session. The
        // process is killed only later: it is still alive until the main looper has advanced 200
        // ms.
        assertEquals(true, dart.call("device", "exitApp", null).value);
        assertTrue(dart.launched.get().isFinishing());
        assertNull(controller.getMediaSession());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void authorizeIsAnsweredByTheRedirect() {
        Reply first = new Reply();
        // The first authorize call opens its URL in an activity and stays pending.
        dart.messenger.callFromDart(DartSide.PREFIX + "authorize", new MethodCall("authorize", args("url", "https://auth.example/login")), first);
        assertEquals(Uri.parse("https://auth.example/login"), activity.getNextStartedActivity().getData());
        Reply second = new Reply();
        // A second call answers the first with null and takes its place as the pending call, even
        // with spaces around its URL.
        dart.messenger.callFromDart(DartSide.PREFIX + "authorize", new MethodCall("authorize", args("url", " https://auth.example/again ")), second);
        assertTrue(first.done);
        assertNull(first.value);
        assertFalse(second.done);

        // The redirect goes through onNewIntent. It answers the pending call with the whole URI
        // string and empties the holder.
        dart.launched.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("alertvoice://auth?code=42")));
        assertEquals("alertvoice://auth?code=42", second.value);
        assertNull(PendingResultHolder.INSTANCE.getResult());

        // A blank url is refused with the code bad-url, which differs from the INVALID used by the
        // installer channel. This channel does not serve exitApp.
        Reply blank = dart.call("authorize", "authorize", args("url", "  "));
        assertEquals("bad-url", blank.code);
        assertEquals("notImplemented", dart.call("authorize", "exitApp", null).code);
    }
}

/*
 * Sets up the Flutter engine: it adds the audio plug-in and binds three method channels to
 * ActivityMethodHandler, with index 0, 1 or 2 selecting the installer, device or authorize role.
 * The public methods carry out the handlers' work: installing an APK, reading build and power
 * data, opening the battery settings, stopping background audio and closing the app's tasks.
 * Authorization spans two steps. A result waits in PendingResultHolder until a redirect intent
 * arrives, and onNewIntent then answers it.
 */
package com.alertvoice.alert_voice

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import androidx.core.content.FileProvider
import app.audio.ActivityMethodHandler
import app.audio.AudioPlugin
import app.audio.PendingResultHolder
import app.audio.TtsAudioController
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import java.io.File

/** The app's start: registers the audio plug-in and the installer, device and authorize channels. */
class MainActivity : FlutterActivity() {
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        flutterEngine.plugins.add(AudioPlugin())
        val messenger = flutterEngine.dartExecutor.binaryMessenger
        MethodChannel(messenger, "com.alertvoice.alert_voice/installer").setMethodCallHandler(ActivityMethodHandler(this, 0))
        MethodChannel(messenger, "com.alertvoice.alert_voice/device").setMethodCallHandler(ActivityMethodHandler(this, 1))
        MethodChannel(messenger, "com.alertvoice.alert_voice/authorize").setMethodCallHandler(ActivityMethodHandler(this, 2))
    }

    /** The authorize redirect comes back here and answers the pending authorize call. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // An intent without data leaves the pending call waiting.
        val redirect = intent.data ?: return
        PendingResultHolder.result?.success(redirect.toString())
        // Clearing the holder after answering means a later redirect finds nothing to answer,
        // since a Flutter result may be answered only once.
        PendingResultHolder.result = null
    }

    /** Hands the APK to the package installer and leaves the app; a missing file throws. */
    fun installApk(path: String) {
        val file = File(path)
        if (!file.exists()) error("APK not found: $path")
        // The authority is the package name plus ".fileProvider", so it has to match the provider
        // the app declares; otherwise getUriForFile throws.
        val uri = FileProvider.getUriForFile(this, "$packageName.fileProvider", file)
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            // Without this grant the installer could not read the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        startActivity(intent)
        // Finishes the activity and removes its task from recents right after the installer is
        // started.
        finishAndRemoveTask()
    }

    fun collectDeviceInfo(): Map<String, Any> = mapOf(
        "manufacturer" to Build.MANUFACTURER,
        "brand" to Build.BRAND,
        "model" to Build.MODEL,
        "device" to Build.DEVICE,
        "sdkInt" to Build.VERSION.SDK_INT,
        "release" to Build.VERSION.RELEASE,
    )

    fun collectPowerState(): Map<String, Any> {
        val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
        return mapOf(
            "ignoringBatteryOptimizations" to pm.isIgnoringBatteryOptimizations(packageName),
            "powerSaveMode" to pm.isPowerSaveMode,
            "deviceIdleMode" to pm.isDeviceIdleMode,
            "interactive" to pm.isInteractive,
        )
    }

    fun requestIgnoreBatteryOptimization() {
        startActivity(Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:$packageName")))
    }

    /** Stops playback and releases focus, wake lock and session, where the controller exists. */
    fun stopBackgroundWork() {
        // When no controller instance exists yet, there is nothing to stop and the method returns
        // quietly.
        val controller = TtsAudioController.instance ?: return
        controller.stopAll()
        controller.stopMediaPlayer()
        // The transient flag and the hold count are reset before abandonFocus, so the controller's
        // focus counters are zero afterwards.
        controller.transientFocus = false
        controller.focusHolds = 0
        controller.abandonFocus()
        controller.releaseWakeLock()
        controller.releaseSession()
    }

    /**
     * Finishes every task the ActivityManager lists for the app, not only this activity's task.
     */
    fun finishAppTasks() {
        (getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).appTasks.forEach { it.finishAndRemoveTask() }
    }
}

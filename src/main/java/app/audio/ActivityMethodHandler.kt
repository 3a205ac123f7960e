/*
 * Routes Flutter method-channel calls to one MainActivity, with the constructor's kind choosing
 * which of three call sets it answers. The first set covers APK installs and the
 * install-permission screen, the second covers device profile, power and lock-state queries plus
 * app exit, and the third covers the authorize flow. Most calls reply to their
 * MethodChannel.Result before returning, and unknown methods get notImplemented. An accepted
 * authorize call instead parks its Result in PendingResultHolder and answers any previously parked
 * one with null.
 */
package app.audio

import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import androidx.browser.customtabs.CustomTabsIntent
import com.alertvoice.alert_voice.MainActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Method-channel handler bound to one [MainActivity] instance.
 *
 * [kind] selects the calls it serves: 0 for APK installs, 1 for device and power
 * queries, any other value for the authorize flow.
 */
class ActivityMethodHandler(
    val activity: MainActivity,
    val kind: Int,
) : MethodChannel.MethodCallHandler {
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (kind) {
            0 -> {
                when (call.method) {
                    "installApkAndExit" -> {
                        // A null, empty or whitespace-only path gets an INVALID error and the
                        // installer is never touched.
                        val path = call.argument<String>("path")
                        if (path.isNullOrBlank()) {
                            result.error("INVALID", "path is required", null)
                        } else {
                            try {
                                // Replies once the installer is started, so a failed start
                                // answers INSTALL_FAILED instead of a second reply.
                                activity.installApk(path)
                                result.success(null)
                            } catch (e: Exception) {
                                result.error("INSTALL_FAILED", e.message, null)
                            }
                        }
                    }
                    "canInstallPackages" -> result.success(
                        if (Build.VERSION.SDK_INT >= 26) {
                            activity.packageManager.canRequestPackageInstalls()
                        } else true
                    )
                    "openInstallPermissionSettings" -> {
                    // Below API 26 nothing opens, yet the call still succeeds with null, so the
                    // caller can't tell whether the settings screen appeared. The package: URI
                    // points that screen at this app's own entry.
                    if (Build.VERSION.SDK_INT >= 26) {
                        val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
                            data = Uri.parse("package:${activity.packageName}")
                        }
                        activity.startActivity(intent)
                    }
                    result.success(null)
                }
                    else -> result.notImplemented()
                }
            }
            1 -> {
                when (call.method) {
                    "getClientDeviceProfile" -> {
                        // Any exception from the activity becomes a FAILED error carrying the
                        // exception's message, and the same mapping is used for the two calls
                        // below.
                        try {
                            result.success(activity.collectDeviceInfo())
                        } catch (e: Exception) {
                            result.error("FAILED", e.message, null)
                        }
                    }
                    "getSystemDiagnostics" -> {
                        try {
                            result.success(activity.collectPowerState())
                        } catch (e: Exception) {
                            result.error("FAILED", e.message, null)
                        }
                    }
                    "requestDisableBatteryOptimization" -> {
                        try {
                            activity.requestIgnoreBatteryOptimization()
                            result.success(null)
                        } catch (e: Exception) {
                            result.error("FAILED", e.message, null)
                        }
                    }
                    "exitApp" -> {
                    // The reply goes out before teardown. Background work stops first, then the
                    // app tasks and this task are finished, and ExitTask(1) is posted on the main
                    // looper 200 ms later.
                    result.success(true)
                    activity.stopBackgroundWork()
                    activity.finishAppTasks()
                    activity.finishAndRemoveTask()
                    Handler(Looper.getMainLooper()).postDelayed(ExitTask(1), 200L)
                }
                    "isIgnoringBatteryOptimizations" -> result.success((activity.getSystemService(Context.POWER_SERVICE) as PowerManager).isIgnoringBatteryOptimizations(activity.packageName))
                    "isKeyguardLocked" -> result.success((activity.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager)?.isKeyguardLocked ?: false)
                    "isDeviceInteractive" -> result.success((activity.getSystemService(Context.POWER_SERVICE) as? PowerManager)?.isInteractive ?: true)
                    else -> result.notImplemented()
                }
            }
            else -> {
                if (call.method == "authorize") {
                    // Trimming plus orEmpty turns both a missing url and a blank one into an empty
                    // string, which gets bad-url.
                    val authorizeUrl = call.argument<String>("url")?.trim().orEmpty()
                    if (authorizeUrl.isEmpty()) {
                        result.error("bad-url", "Missing authorize URL", null)
                    } else {
                        // A newer authorize call supersedes the pending one.
                        val previous = PendingResultHolder.result
                        PendingResultHolder.result = result
                        // The old Result is answered only after the new one is stored, so the
                        // holder never sits empty between the two calls.
                        previous?.success(null)
                        // Nothing replies to result here; it stays in PendingResultHolder after
                        // the tab opens.
                        CustomTabsIntent.Builder().build().launchUrl(activity, Uri.parse(authorizeUrl))
                    }
                } else {
                    result.notImplemented()
                }
            }
        }
    }
}

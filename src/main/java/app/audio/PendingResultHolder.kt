package app.audio

import io.flutter.plugin.common.MethodChannel

/** The one authorize call waiting for its redirect. */
object PendingResultHolder {
    var result: MethodChannel.Result? = null
}

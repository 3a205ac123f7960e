/*
 * Connects the shared TtsAudioController to a Flutter method channel for as long as the plugin is
 * attached to an engine. On attach it gets the controller for the application context, restores
 * its volume, adds the new channel to the controller's listeners and routes incoming calls through
 * a CallDispatcher. On detach it removes the handler and that listener entry, then clears both
 * fields.
 */
package app.audio;

import app.platform.CallDispatcher;

import android.content.Context;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

public final class AudioPlugin
implements FlutterPlugin {
    public TtsAudioController controller;
    public MethodChannel channel;

    @Override
    public final void onAttachedToEngine(FlutterPluginBinding binding) {
        Context context = binding.getApplicationContext();
        TtsAudioController ttsAudioController = this.controller = TtsAudioController.Companion.getInstance(context);
        ttsAudioController.restoreVolume();
        BinaryMessenger messenger = binding.getBinaryMessenger();
        MethodChannel methodChannel = new MethodChannel(messenger, "com.alertvoice.alert_voice/audio");
        // Detach removes this same channel object from listeners, so the add and the remove must
        // stay paired.
        ttsAudioController.listeners.add(methodChannel);
        methodChannel.setMethodCallHandler(new CallDispatcher(7, ttsAudioController));
        this.channel = methodChannel;
    }

    @Override
    public final void onDetachedFromEngine(FlutterPluginBinding binding) {
        MethodChannel methodChannel = this.channel;
        TtsAudioController ttsAudioController = this.controller;
        // Both fields are null if detach runs without an earlier attach. Cleanup is skipped then,
        // but the fields are still cleared.
        if (methodChannel != null && ttsAudioController != null) {
            methodChannel.setMethodCallHandler(null);
            ttsAudioController.listeners.remove(methodChannel);
        }
        this.channel = null;
        this.controller = null;
    }

}

package app.audio;

import app.platform.CallDispatcher;

import android.content.Context;

/**
 * While attached, this adds its method channel to the controller's listeners, and removes only
 * that channel on detach.
 */
public final class AudioPlugin
implements r4.b_2 {
    public TtsAudioController controller;
    public v4.r_2 channel;

    @Override
    public final void onAttachedToEngine(r4.a_2 binding) {
        Context context = binding.a;
        TtsAudioController ttsAudioController = this.controller = TtsAudioController.lock.getInstance(context);
        // The volume is restored on every attach, before the channel is registered.
        ttsAudioController.restoreVolume();
        v4.f_2 messenger = binding.b;
        v4.r_2 methodChannel = new v4.r_2(messenger, "com.alertvoice.alert_voice/audio");
        ttsAudioController.listeners.add(methodChannel);
        methodChannel.b(new CallDispatcher(7, ttsAudioController));
        this.channel = methodChannel;
    }

    @Override
    public final void onDetachedFromEngine(r4.a_2 binding) {
        v4.r_2 methodChannel = this.channel;
        TtsAudioController ttsAudioController = this.controller;
        // Detaching without a prior attach leaves both fields null, so nothing is unregistered.
        if (methodChannel != null && ttsAudioController != null) {
            methodChannel.b(null);
            ttsAudioController.listeners.remove(methodChannel);
        }
        this.channel = null;
        this.controller = null;
    }

}

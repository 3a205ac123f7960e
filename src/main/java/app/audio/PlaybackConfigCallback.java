/*
 * Reacts to changes in the system's list of active playbacks. It first refreshes the controller's
 * voice call state. Then, while no call is active and the controller holds focus or transient
 * focus, it requests focus again, at most once per callback. It does so on the first media or game
 * stream owned by another uid, or by a uid that cannot be determined.
 */
package app.audio;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.AudioPlaybackConfiguration;
import android.os.Build;

import java.util.List;

/** Re-checks voice call state and requests audio focus when media or game playback from another client is seen. */
public final class PlaybackConfigCallback extends AudioManager.AudioPlaybackCallback {
    public final TtsAudioController controller;

    public PlaybackConfigCallback(TtsAudioController controller) {
        this.controller = controller;
    }

    @Override
    public final void onPlaybackConfigChanged(List<AudioPlaybackConfiguration> configs) {
        controller.checkVoiceCall();
        TtsAudioController owner = controller;
        if (owner.voiceCallActive || (owner.focusHolds <= 0 && !owner.transientFocus)) {
            return;
        }
        // selfUid stays null below API 29, which makes every media or game stream count as
        // foreign.
        Integer selfUid = null;
        if (Build.VERSION.SDK_INT >= 29) {
            selfUid = Integer.valueOf(android.os.Process.myUid());
        }
        if (configs.isEmpty()) {
            return;
        }
        for (AudioPlaybackConfiguration conf : configs) {
            int usage = conf.getAudioAttributes().getUsage();
            // Only media and game playback count. Other usages are ignored.
            if (usage == AudioAttributes.USAGE_MEDIA || usage == AudioAttributes.USAGE_GAME) {
                Integer clientUid = null;
                if (Build.VERSION.SDK_INT >= 29) {
                    try {
                        // getClientUid is looked up by reflection. Any failure leaves clientUid
                        // null, which is also treated as foreign.
                        Object res = conf.getClass().getMethod("getClientUid", new Class[0]).invoke(conf, new Object[0]);
                        if (res instanceof Integer) {
                            clientUid = (Integer) res;
                        }
                    } catch (Exception ignored) {
                        clientUid = null;
                    }
                }
                if (selfUid == null || clientUid == null || !clientUid.equals(selfUid)) {
                    owner.requestFocus(true);
                    return;
                }
            }
        }
    }
}

/*
 * Plays a short PCM clip over and over through a streaming AudioTrack until the controller's
 * holdReleased flag becomes true. It acts only for kind 1. Because each write blocks, run occupies
 * its calling thread for as long as the hold lasts.
 */
package app.audio;

import android.media.AudioFormat;
import android.media.AudioTrack;

/** Kind 1 streams the hold tone until the hold is released. */
public final class HoldRunnable implements Runnable {
    public final int minBuf;
    public final int kind;
    public final TtsAudioController controller;
    public final byte[] pcm;

    public HoldRunnable(int minBuf, int kind, TtsAudioController controller, byte[] pcm) {
        this.minBuf = minBuf;
        this.kind = kind;
        this.controller = controller;
        this.pcm = pcm;
    }

    @Override
    public final void run() {
        if (kind != 1) {
            return;
        }
        AudioTrack track = null;
        try {
            // The clip must be 16-bit mono at 16000 Hz, which is 32000 bytes per second, and
            // minBuf sizes the stream buffer.
            track = new AudioTrack.Builder().setAudioAttributes(TtsAudioController.buildAudioAttributes()).setAudioFormat(new AudioFormat.Builder().setSampleRate(16000).setChannelMask(AudioFormat.CHANNEL_OUT_MONO).setEncoding(AudioFormat.ENCODING_PCM_16BIT).build()).setTransferMode(AudioTrack.MODE_STREAM).setBufferSizeInBytes(minBuf).build();
            track.setVolume(0.12f);
            track.play();
            // Each write blocks until the track takes the clip, so the loop keeps pace with playback.
            while (!controller.holdReleased) {
                // A write that returns zero or a negative error code ends the loop, so a broken
                // track cannot spin forever.
                if (track.write(pcm, 0, pcm.length) <= 0) {
                    break;
                }
            }
            track.stop();
        } catch (Exception ignored) {
        } finally {
            // The finally block releases the track even when building, playing or writing throws,
            // and the catch swallows those exceptions.
            if (track != null) {
                track.release();
            }
        }
    }
}

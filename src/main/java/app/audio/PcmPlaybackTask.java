/*
 * Plays one buffer of 16-bit PCM with an AudioTrack on the calling thread and sends a diagnostics
 * map to the Flutter result on the main looper. It publishes the track as the controller's
 * primaryTrack, writes the data in static or stream mode, starts playback and posts a state
 * update. It then polls the head position until all frames have played, playback stops or the
 * controller's stopped flag is set. The finally block releases the track, clears primaryTrack if
 * it still holds this track, drops a focus reference when asked, and schedules an idle stop.
 */
package app.audio;

import app.platform.ErrorDispatchTask;
import app.platform.ResultDispatchTask;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.MethodChannel;

import java.util.LinkedHashMap;
import java.util.Map;

/** Plays raw PCM16 audio via AudioTrack and reports playback details to the result callback. */
public final class PcmPlaybackTask implements Runnable {
    public final int sampleRate;
    public final int channels;
    public final byte[] pcmData;
    public final String mode;
    public final TtsAudioController controller;
    public final float volume;
    public final boolean releaseOnExit;
    public final MethodChannel.Result result;

    public PcmPlaybackTask(int sampleRate, int channels, byte[] pcmData, String mode,
                    TtsAudioController controller, float volume, boolean releaseOnExit, MethodChannel.Result result) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.pcmData = pcmData;
        this.mode = mode;
        this.controller = controller;
        this.volume = volume;
        this.releaseOnExit = releaseOnExit;
        this.result = result;
    }

    @Override
    public final void run() {
        int sampleRate = this.sampleRate;
        int channels = this.channels;
        byte[] pcmData = this.pcmData;
        String mode = this.mode;
        TtsAudioController ttsAudioController = this.controller;
        float volume = this.volume;
        boolean releaseOnExit = this.releaseOnExit;
        MethodChannel.Result result = this.result;
        // LinkedHashMap keeps insertion order, so the reported keys follow the order of the steps
        // that ran. On failure the map holds only what was added before the exception.
        Map<String, Object> map = new LinkedHashMap();
        map.put("requestedSampleRate", Integer.valueOf(sampleRate));
        map.put("channels", Integer.valueOf(channels));
        map.put("pcmBytes", Integer.valueOf(pcmData.length));
        map.put("mode", mode);
        // Any channel count other than 1 is played as stereo.
        int channelMask = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        AudioTrack audioTrack = null;
        try {
            // getMinBufferSize returns a negative error code for unsupported parameters, so only
            // positive sizes are accepted.
            int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT);
            map.put("minBufferSize", Integer.valueOf(minBufferSize));
            if (minBufferSize <= 0) {
                throw new IllegalStateException("Invalid AudioTrack buffer size: " + minBufferSize);
            }
            boolean streaming = mode.equals("stream");
            // Static mode needs the whole clip to fit in the buffer, so the size is at least the
            // data length. For example, a 48000-byte clip with minBufferSize 3840 gets a
            // 48000-byte buffer.
            int bufferSize = Math.max(minBufferSize, pcmData.length);
            audioTrack = new AudioTrack.Builder().setAudioAttributes(TtsAudioController.buildAudioAttributes()).setAudioFormat(new AudioFormat.Builder().setSampleRate(sampleRate).setChannelMask(channelMask).setEncoding(AudioFormat.ENCODING_PCM_16BIT).build()).setTransferMode(streaming ? AudioTrack.MODE_STREAM : AudioTrack.MODE_STATIC).setBufferSizeInBytes(bufferSize).build();
            ttsAudioController.primaryTrack = audioTrack;
            map.put("allocatedBufferSize", Integer.valueOf(bufferSize));
            map.put("audioTrackState", Integer.valueOf(audioTrack.getState()));
            map.put("volume", Float.valueOf(volume));
            ttsAudioController.volume = volume;
            audioTrack.setVolume(volume);
            // In static mode the whole array is written once, before play.
            int written = streaming ? 0 : audioTrack.write(pcmData, 0, pcmData.length);
            if (streaming) {
                // In stream mode the data is written in chunks; the last chunk's return value is reported.
                for (int offset = 0; offset < pcmData.length && !ttsAudioController.stopped; offset += written) {
                    written = audioTrack.write(pcmData, offset, Math.min(pcmData.length - offset, bufferSize));
                    if (written <= 0) {
                        break;
                    }
                }
            }
            map.put("writeReturn", Integer.valueOf(written));
            map.put("writtenBytes", Integer.valueOf(written > 0 ? written : 0));
            // Empty data, or stream mode where no chunk was written, leaves written at 0, which is
            // treated as a failure and goes to the catch.
            if (written <= 0) {
                throw new IllegalStateException("AudioTrack.write failed: " + written);
            }
            audioTrack.play();
            new Handler(Looper.getMainLooper()).post(new StateUpdateTask(ttsAudioController, 4));
            // If a voice call is active, the track is paused right after starting, and trackPaused
            // keeps the wait loop below idling.
            if (ttsAudioController.voiceCallActive) {
                ttsAudioController.trackPaused = true;
                try {
                    audioTrack.pause();
                } catch (Exception ignored) {
                }
            }
            map.put("playState", Integer.valueOf(audioTrack.getPlayState()));
            map.put("startTimestamp", Long.valueOf(System.currentTimeMillis()));
            // Frames are bytes divided by two bytes per sample per channel. For example, 96000
            // bytes of stereo is 96000 / 4 = 24000 frames.
            int totalFrames = pcmData.length / (channels * 2);
            // Progress is measured from this starting head position, not from zero.
            int startHeadPosition = audioTrack.getPlaybackHeadPosition();
            // Wait while paused; otherwise poll until all frames have been played, playback stops or a stop is requested.
            try {
                while (!ttsAudioController.stopped) {
                    // A paused track keeps this loop waiting with no timeout.
                    if (ttsAudioController.trackPaused || audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) {
                        Thread.sleep(40L);
                        continue;
                    }
                    if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING || ttsAudioController.stopped) {
                        break;
                    }
                    try {
                        // Reapplying the controller's volume on each pass lets a volume change
                        // made elsewhere take effect during playback.
                        audioTrack.setVolume(ttsAudioController.volume);
                    } catch (Exception ignored) {
                    }
                    if (audioTrack.getPlaybackHeadPosition() - startHeadPosition >= totalFrames) {
                        break;
                    }
                    Thread.sleep(20L);
                }
            } catch (InterruptedException interrupted) {
                // stopAll sets stopped before it interrupts the worker, so this is a requested stop.
            }
            map.put("playbackHeadPosition", Integer.valueOf(audioTrack.getPlaybackHeadPosition()));
            map.put("underrunCount", Integer.valueOf(audioTrack.getUnderrunCount()));
            map.put("endTimestamp", Long.valueOf(System.currentTimeMillis()));
            // stopped takes precedence over trackPaused when recording why the loop ended.
            map.put("stopReason", ttsAudioController.stopped ? "stop_requested" : ttsAudioController.trackPaused ? "paused_exit" : "completed");
            // When stopped is set, the track is not stopped here. It is only flushed, then
            // released in finally.
            if (!ttsAudioController.stopped && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                audioTrack.stop();
            }
            audioTrack.flush();
            map.put("ok", Boolean.TRUE);
            new Handler(Looper.getMainLooper()).post(new ResultDispatchTask(result, 8, map));
        } catch (Exception e) {
            map.put("ok", Boolean.FALSE);
            map.put("error", e.getMessage());
            new Handler(Looper.getMainLooper()).post(new ErrorDispatchTask(result, e, map, 4));
        } finally {
            if (audioTrack != null) {
                audioTrack.release();
            }
            // The identity check keeps this task from clearing a track that another task has since
            // stored in primaryTrack.
            if (ttsAudioController.primaryTrack == audioTrack) {
                ttsAudioController.primaryTrack = null;
            }
            if (releaseOnExit) {
                ttsAudioController.releaseFocusRef();
            }
            ttsAudioController.scheduleIdleStop();
        }
    }
}

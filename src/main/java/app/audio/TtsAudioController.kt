/*
 * Keeps one app-wide controller, from getInstance, that owns audio focus, a quiet hold tone, a
 * partial wake lock, a MediaSession and the player and track used for TTS, and that reacts to
 * phone calls. Focus is counted in focusHolds. requestFocus asks for transient focus or joins the
 * active hold, and releaseFocusRef lowers the count and, once it reaches zero, drops focus, the
 * pending volume restore and the hold tone. Every granted or joined request restarts the hold
 * tone, via a looping static AudioTrack or a daemon thread fallback, and reschedules
 * volumeRestore. Calls detected by the init listeners go through checkVoiceCall, which pauses with
 * pauseAll and later resumes with resumePlayback. scheduleIdleStop posts delayedStop 2.5 s after
 * all counters and players go idle, and activateSession cancels it.
 */
package app.audio

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.media.MediaMetadata
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.media.session.MediaSession
import android.media.session.PlaybackState
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import androidx.core.content.FileProvider
import app.common.PrepareTask
import app.platform.ResultDispatchTask
import app.util.VolumeCurve
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.sin

/** Audio focus, duck hold, wake lock and media session state for TTS playback. */
class TtsAudioController(@JvmField val context: Context) {
    /**
     * Interrupted and cleared by stopAll.
     */
    @JvmField var worker: Thread? = null

    /**
     * Raised by stopAll before the track is torn down.
     */
    @JvmField @Volatile var stopped = false

    /**
     * Set when pauseAll pauses primaryTrack and cleared by resumePlayback and stopAll;
     * checkVoiceCall counts it as playback to resume after a call.
     */
    @JvmField @Volatile var trackPaused = false
    @JvmField var primaryTrack: AudioTrack? = null
    /**
     * The looping tone track from startSilenceTrack; it stays null while the thread fallback is
     * used or after stopSilenceTrack.
     */
    var holdTrack: AudioTrack? = null

    /** Set when the hold track is stopped and released. */
    @JvmField @Volatile var holdReleased = false
    @JvmField var mediaPlayer: MediaPlayer? = null

    /**
     * stopMediaPlayer counts this down once and clears it, even when no player exists.
     */
    @JvmField @Volatile var completionLatch: CountDownLatch? = null

    // ── Playback duck ──
    var focusRequest: AudioFocusRequest? = null

    /** Nested keep-alive refs; focus abandons only when this hits 0. */
    @JvmField @Volatile var focusHolds = 0

    /** System volume to put back in [restoreVolume]. */
    var savedVolume: Int? = null
    /**
     * restoreVolume acts only when this is set or the music stream is muted, and it clears the
     * flag afterwards.
     */
    var volumeAdjusted = false

    /**
     * While focusHolds > 0 and this is false, requestFocus joins the existing hold instead of
     * asking the system again; each grant and abandonFocus reset it to false.
     */
    @JvmField @Volatile var focusAllowed = false

    /** While set, [releaseFocusRef] never drops the last hold. */
    @JvmField @Volatile var transientFocus = false

    // ── Playback session ──
    // Items being spoken and items still queued; either one keeps the idle stop from being scheduled.
    @JvmField @Volatile var speakingCount = 0

    @JvmField @Volatile var queuedCount = 0
    var mediaSession: MediaSession? = null

    // ── Wake lock ──
    var wakeLock: PowerManager.WakeLock? = null

    // ── Phone-call awareness ──
    @JvmField @Volatile var voiceCallActive = false

    /** True if WE paused playback when a call started, so we know to resume it. */
    @Volatile var resumeAfterCall = false
    /**
     * Copy-on-write, so the list can be iterated while channels are added or removed on another
     * thread.
     */
    @JvmField val listeners: CopyOnWriteArrayList<MethodChannel> = CopyOnWriteArrayList()
    @JvmField val busy = AtomicBoolean(false)

    // ── Playback volume ──
    @JvmField @Volatile var volume: Float = 1.0f

    // ── Media session metadata ──
    @JvmField @Volatile var title = ""

    /**
     * updateMetadata shows title, or artist when title is blank.
     */
    @JvmField @Volatile var artist = ""
    @JvmField val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Posted once from init when an AudioManager is available.
     */
    val startTone: Runnable = PrepareTask(9, this)
    var initDone = false

    // ── Long-lived listeners (registered once) ──

    init {
        if (!initDone) {
            initDone = true
            // Without an AudioManager, no callbacks are registered, no tone is posted and no call
            // check runs. Each registration has its own try, so one failure doesn't stop the
            // others.
            val am = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
            if (am != null) {
                if (Build.VERSION.SDK_INT >= 31) {
                    try {
                        am.addOnModeChangedListener(context.mainExecutor, ModeListener(this))
                    } catch (_: Exception) {
                    }
                }
                if (Build.VERSION.SDK_INT >= 26) {
                    try {
                        am.registerAudioPlaybackCallback(PlaybackConfigCallback(this), mainHandler)
                    } catch (_: Exception) {
                    }
                }
                try {
                    am.registerAudioRecordingCallback(RecordingConfigCallback(this), mainHandler)
                } catch (_: Exception) {
                }
                mainHandler.post(startTone)
                checkVoiceCall()
            }
        }
        // Detect calls that predate this controller instance too — the ModeListener /
        // PlaybackListener / RecordingListener registrations above only catch transitions after
        // they were registered, so an already-active call would otherwise be missed
        // until the *next* mode/config/state change.
    }

    /**
     * Posted by scheduleIdleStop 2500 ms after playback goes idle; both scheduleIdleStop and
     * activateSession remove it first.
     */
    @JvmField val delayedStop: Runnable = DelayedRunnable(this, 0)

    /**
     * The same instance serves the API 26+ request and the older requestAudioFocus and
     * abandonAudioFocus calls; the older API matches the request to abandon by this listener.
     */
    val focusListener: AudioManager.OnAudioFocusChangeListener = FocusListener(0, this)

    /**
     * Posted 200 ms after each scheduleVolumeRestore and removed by abandonFocus.
     */
    val volumeRestore = DelayedRunnable(this, 1)

    companion object {
        @Volatile var instance: TtsAudioController? = null

        /** The one controller, made on the application context at the first call. */
        fun getInstance(context: Context): TtsAudioController =
            instance ?: synchronized(this) {
                // Double-checked under the companion lock; the application context keeps the
                // singleton from holding an Activity.
                instance ?: TtsAudioController(context.applicationContext).also { instance = it }
            }

        @JvmStatic
        val audioAttributes: AudioAttributes
            // Builds new attributes on every read, media usage with speech content; the JvmName
            // gives Java callers buildAudioAttributes.
            @JvmName("buildAudioAttributes") get() = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build()
    }

    fun releaseFocusRef() {
        // With holds at 2 the count drops to 1 and focus stays. At 1 it drops to 0 and
        // abandonFocus runs. At 0 or below nothing happens, so extra releases never push the count
        // negative.
        if (focusHolds <= 0) return
        // A transient-focus session keeps its last hold.
        if (transientFocus && focusHolds <= 1) return
        focusHolds--
        if (focusHolds <= 0) abandonFocus()
    }

    @Suppress("DEPRECATION")
    fun abandonFocus() {
        // Cancels the pending restore and stops the tone before releasing focus; it leaves
        // focusHolds as it is, and a missing AudioManager returns after the tone is already
        // stopped.
        focusAllowed = false
        mainHandler.removeCallbacks(volumeRestore)
        stopSilenceTrack()
        val am = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return
        if (Build.VERSION.SDK_INT >= 26) {
            focusRequest?.let { try { am.abandonAudioFocusRequest(it) } catch (_: Exception) {} }
            focusRequest = null
        } else {
            try { am.abandonAudioFocus(focusListener) } catch (_: Exception) {}
        }
    }

    /** Keeps the CPU on while clips are queued. */
    @Suppress("DEPRECATION")
    fun acquireWakeLock() {
        // Not reference-counted, so one releaseWakeLock drops it no matter how many acquires came
        // before.
        if (wakeLock?.isHeld == true) return
        val pm = context.getSystemService(Context.POWER_SERVICE) as? PowerManager ?: return
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "alertvoice:ttsQueue").apply {
            setReferenceCounted(false)
            acquire()
        }
    }

    fun releaseWakeLock() {
        try {
            // The field is cleared even when the lock wasn't held or release threw.
            if (wakeLock?.isHeld == true) wakeLock?.release()
        } catch (_: Exception) {}
        wakeLock = null
    }

    fun restoreVolume() {
        val am = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return
        try {
            val muted = am.isStreamMute(AudioManager.STREAM_MUSIC)
            // Returns untouched unless an adjustment was recorded or the stream is muted.
            if (!volumeAdjusted && !muted) return

            am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0)
            val prev = savedVolume
            // A saved level above 0 is restored. With a saved 0 or nothing saved, the stream is
            // lifted only if it now reads 0. For example, max 15 gives 15 × 0.7 = 10.5, which
            // truncates to 10, and max 1 gives 0, which is raised to 1.
            if (prev != null && prev > 0) {
                am.setStreamVolume(AudioManager.STREAM_MUSIC, prev, 0)
            } else if (am.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
                // Nothing saved and the stream sits at 0: lift it to 70 % of the maximum.
                val max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                if (max > 0) am.setStreamVolume(AudioManager.STREAM_MUSIC, (max * 0.7f).toInt().coerceAtLeast(1), 0)
            }
            volumeAdjusted = false
            savedVolume = null
            // Reapplies the app's own gain while focus is still held.
            if (focusHolds > 0) applyVolume()
        } catch (_: Exception) {
        }
    }

    fun updateMetadata() {
        val ms = mediaSession ?: return
        // Example: title "" with artist "News" shows "News" with an empty subtitle, while title
        // "Alert" with artist "News" shows "Alert" over "News".
        val display = title.ifBlank { artist }
        val sub = if (title.isBlank()) "" else artist
        try {
            ms.setMetadata(
                MediaMetadata.Builder()
                    .putString(MediaMetadata.METADATA_KEY_TITLE, display)
                    .putString(MediaMetadata.METADATA_KEY_DISPLAY_TITLE, display)
                    .putString(MediaMetadata.METADATA_KEY_ARTIST, sub)
                    .putString(MediaMetadata.METADATA_KEY_DISPLAY_SUBTITLE, sub)
                    .putString(MediaMetadata.METADATA_KEY_DISPLAY_DESCRIPTION, sub)
                    .putString(MediaMetadata.METADATA_KEY_ALBUM, "")
                    .build()
            )
        } catch (_: Exception) {
        }
    }

    // ── Volume ──

    fun applyVolume() {
        val gain = VolumeCurve.gainFor(volume)
        // The same gain goes to both MediaPlayer channels and to the track, and each target's
        // errors are ignored separately.
        mediaPlayer?.let { try { it.setVolume(gain, gain) } catch (_: Exception) {} }
        primaryTrack?.let { try { it.setVolume(gain) } catch (_: Exception) {} }
    }

    fun releaseSession() {
        mediaSession?.let {
            try {
                // Publishes STOPPED before deactivating and releasing, and clears the field even
                // if release throws, so the next activateSession builds a fresh session.
                it.setPlaybackState(
                    PlaybackState.Builder().setState(PlaybackState.STATE_STOPPED, PlaybackState.PLAYBACK_POSITION_UNKNOWN, 0f).build()
                )
                it.setActive(false)
                it.release()
            } catch (_: Exception) {
            }
        }
        mediaSession = null
    }

    /** Loop-point track; fall back to stream thread if loop setup fails. */
    @SuppressLint("NewApi")
    @Suppress("DEPRECATION")
    fun startSilenceTrack() {
        holdTrack?.let { h ->
            try {
                // A tone that is already playing is left alone; a stopped one, or one whose state
                // throws, is torn down and rebuilt.
                if (h.playState == AudioTrack.PLAYSTATE_PLAYING) return
            } catch (_: Exception) {
            }
            stopSilenceTrack()
        }
        // Cleared for the new tone; stopSilenceTrack sets it again.
        holdReleased = false
        val rate = 16_000
        val dur = 0.25f
        // 16 000 × 0.25 gives 4000 frames, which is 8000 bytes of 16-bit mono PCM.
        val frames = (rate * dur).toInt()
        val pcm = ByteArray(frames * 2)
        for (i in 0 until frames) {
            // Quiet 48 Hz tone.
            val s = (sin(2.0 * Math.PI * 48.0 * i / rate) * 160.0).toInt()
            // Stores low byte first, then high byte, for each 16-bit sample.
            pcm[i * 2] = (s and 0xFF).toByte()
            pcm[i * 2 + 1] = (s shr 8 and 0xFF).toByte()
        }
        val minBuf = AudioTrack.getMinBufferSize(
            rate,
            AudioFormat.CHANNEL_OUT_MONO,
            AudioFormat.ENCODING_PCM_16BIT
        )
        // If there is no usable minimum buffer size, neither the track nor the fallback thread
        // starts.
        if (minBuf <= 0) return
        var track: AudioTrack? = null
        try {
            track = AudioTrack.Builder()
                .setAudioAttributes(audioAttributes)
                .setAudioFormat(
                    AudioFormat.Builder()
                        .setSampleRate(rate)
                        .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                        .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                        .build()
                )
                .setTransferMode(AudioTrack.MODE_STATIC)
                .setBufferSizeInBytes(maxOf(minBuf, pcm.size))
                .build()
            val written = track.write(pcm, 0, pcm.size)
            if (written <= 0) {
                track.release()
                startHoldThread(minBuf, pcm)
                return
            }
            // Track gain of 0.12 on top of an amplitude of 160 out of 32767.
            track.setVolume(0.12f)
            // Loops frames 0 to 4000 with a count of -1, which repeats without end.
            val loopSet = track.setLoopPoints(0, frames, -1)
            if (loopSet != AudioTrack.SUCCESS) {
                track.release()
                startHoldThread(minBuf, pcm)
                return
            }
            // Stored only after the write and the loop setup succeed; every failure releases the
            // track and hands the same PCM to startHoldThread.
            holdTrack = track
            track.play()
        } catch (_: Exception) {
            track?.release()
            holdTrack = null
            startHoldThread(minBuf, pcm)
        }
    }

    fun activateSession() {
        mainHandler.removeCallbacks(delayedStop)
        // Reuses the existing session or creates one with its callback, and cancels any pending
        // idle stop first.
        val ms = mediaSession ?: MediaSession(context, "AlertVoiceTts").also {
            it.setCallback(MediaSessionCallback())
            mediaSession = it
        }
        ms.isActive = true
        updateMetadata()
        // Advertises play, pause, stop and play/pause, PLAYING at speed 1 with unknown position.
        ms.setPlaybackState(
            PlaybackState.Builder()
                .setActions(
                    PlaybackState.ACTION_PAUSE or PlaybackState.ACTION_PLAY or
                        PlaybackState.ACTION_STOP or PlaybackState.ACTION_PLAY_PAUSE
                )
                .setState(PlaybackState.STATE_PLAYING, PlaybackState.PLAYBACK_POSITION_UNKNOWN, 1f)
                .build()
        )
    }

    fun isPlayingAudio(): Boolean {
        // A MediaPlayer that throws on isPlaying counts as not playing.
        mediaPlayer?.let { try { if (it.isPlaying) return true } catch (_: Exception) {} }
        // A paused track still counts, so [scheduleIdleStop] leaves the session alone.
        primaryTrack?.let { t -> try { return t.playState == AudioTrack.PLAYSTATE_PLAYING || t.playState == AudioTrack.PLAYSTATE_PAUSED } catch (_: Exception) {} }
        return false
    }

    fun isInCall(): Boolean {
        val am = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return false
        // Ringing or call modes, or any active voice stream, mark a call.
        when (am.mode) {
            AudioManager.MODE_RINGTONE, AudioManager.MODE_IN_CALL, AudioManager.MODE_IN_COMMUNICATION -> return true
        }
        if (Build.VERSION.SDK_INT >= 26) {
            for (config in am.activePlaybackConfigurations) {
                when (config.audioAttributes.usage) {
                    AudioAttributes.USAGE_VOICE_COMMUNICATION,
                    AudioAttributes.USAGE_VOICE_COMMUNICATION_SIGNALLING -> return true
                }
            }
        }
        if (Build.VERSION.SDK_INT >= 29) {
            for (config in am.activeRecordingConfigurations) {
                when (config.clientAudioSource) {
                    MediaRecorder.AudioSource.VOICE_UPLINK,
                    MediaRecorder.AudioSource.VOICE_DOWNLINK,
                    MediaRecorder.AudioSource.VOICE_CALL,
                    MediaRecorder.AudioSource.VOICE_COMMUNICATION -> return true
                }
            }
        }
        return false
    }

    fun scheduleIdleStop() {
        mainHandler.removeCallbacks(delayedStop)
        // If anything is still speaking, queued or playing, the stop is only cancelled and not
        // rescheduled.
        if (speakingCount > 0 || queuedCount > 0 || isPlayingAudio()) return
        mainHandler.postDelayed(delayedStop, 2500L)
    }

    fun postEvent(kind: String) {
        // Hands the event name to ResultDispatchTask on the main looper.
        Handler(Looper.getMainLooper()).post(ResultDispatchTask(this, 7, kind))
    }

    /** Opens a saved WAV file in an external player. */
    fun openWavFile(path: String) {
        val file = File(path)
        // error() throws IllegalStateException before any URI is built.
        if (!file.exists()) error("WAV file not found: $path")
        // The authority must match a FileProvider declared as the package name plus .fileProvider,
        // or getUriForFile throws IllegalArgumentException.
        val uri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileProvider",
            file,
        )
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "audio/wav")
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // NEW_TASK is required because the context may be the application context rather than
            // an Activity.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    /** Pauses whatever is playing; returns true if anything was paused. */
    fun pauseAll(): Boolean {
        var paused = false
        mediaPlayer?.let {
            try {
                if (it.isPlaying) {
                    it.pause()
                    paused = true
                }
            } catch (_: Exception) {}
        }
        primaryTrack?.let { t ->
            try {
                if (t.playState == AudioTrack.PLAYSTATE_PLAYING) {
                    // Flagged before pause so resumePlayback and checkVoiceCall know this track
                    // was paused here.
                    trackPaused = true
                    t.pause()
                    paused = true
                }
            } catch (_: Exception) {}
        }
        return paused
    }

    /**
     * Checks the current in-call state and, only on an actual transition, posts an event and
     * pauses playback (or resumes what it paused when the call ends).
     */
    fun checkVoiceCall() {
        val inCall = isInCall()
        // Only a change of state acts. When a call starts during track playback, pauseAll returns
        // true, resumeAfterCall becomes true and voiceCallActive is posted. When the call ends,
        // voiceCallInactive is posted and resumePlayback runs.
        if (inCall == voiceCallActive) return
        voiceCallActive = inCall
        if (inCall) {
            // A track that was already paused through pauseAll also counts, so it resumes after
            // the call.
            resumeAfterCall = pauseAll() || trackPaused
            postEvent("voiceCallActive")
            return
        }
        postEvent("voiceCallInactive")
        if (resumeAfterCall) {
            resumeAfterCall = false
            resumePlayback()
        }
    }

    /** Requests audio focus, or joins the hold that is already active. */
    @Suppress("DEPRECATION")
    fun requestFocus(alreadyHeld: Boolean): Boolean {
        // Joins the active hold and adds a reference; the branch below is for a caller that
        // already owns one, so the count stays. Both restart the tone, which does nothing if it is
        // already playing, and reset the restore timer without asking the system.
        if (focusHolds > 0 && !focusAllowed && !alreadyHeld) {
            focusHolds++
            startSilenceTrack()
            scheduleVolumeRestore()
            return true
        }
        if (focusHolds > 0 && !focusAllowed && alreadyHeld) {
            startSilenceTrack()
            scheduleVolumeRestore()
            return true
        }
        // A hard cast, so a missing AudioManager throws here instead of returning false.
        val am = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val granted = if (Build.VERSION.SDK_INT >= 26) {
            val request = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                .setAudioAttributes(audioAttributes)
                .setOnAudioFocusChangeListener(focusListener)
                .setAcceptsDelayedFocusGain(false)
                .setWillPauseWhenDucked(false)
                .build()
            // Stored before the outcome is known so abandonFocus can match it; a denial clears it
            // only when no hold exists.
            focusRequest = request
            am.requestAudioFocus(request) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
        } else {
            am.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) ==
                AudioManager.AUDIOFOCUS_REQUEST_GRANTED
        }
        if (granted) {
            focusAllowed = false
            // A grant sets the count to 1 only when none exists; holds already counted during a
            // re-request are kept.
            if (focusHolds <= 0) focusHolds = 1
            startSilenceTrack()
            scheduleVolumeRestore()
            return true
        }
        if (focusHolds <= 0) {
            focusRequest = null
            focusHolds = 0
        }
        return false
    }

    fun resumePlayback(): Boolean {
        // Nothing resumes while a call is active.
        if (voiceCallActive) return false
        var did = false
        mediaPlayer?.let {
            try {
                // start is called whatever the player's state, and errors are swallowed.
                it.start()
                did = true
            } catch (_: Exception) {}
        }
        primaryTrack?.let { t ->
            try {
                if (t.playState == AudioTrack.PLAYSTATE_PAUSED) {
                    t.play()
                    trackPaused = false
                    did = true
                }
            } catch (_: Exception) {}
        }
        // The session is reactivated only if something actually resumed.
        if (did) activateSession()
        return did
    }

    /** Applies the volume now and reschedules [volumeRestore] 200 ms later. */
    fun scheduleVolumeRestore() {
        applyVolume()
        mainHandler.removeCallbacks(volumeRestore)
        mainHandler.postDelayed(volumeRestore, 200L)
    }

    /** Streams the hold tone from a daemon thread when the loop-point track can't be used. */
    fun startHoldThread(minBuf: Int, pcm: ByteArray?) {
        // When the loop track exists, no thread starts.
        if (holdTrack != null) return
        val t = Thread(HoldRunnable(minBuf, 1, this, pcm)).apply {
            // As a daemon thread it never holds the JVM open.
            isDaemon = true
            name = "alertvoice-duck-hold"
        }
        t.start()
    }

    fun stopSilenceTrack() {
        // The flag is raised and the field cleared before stop and release, so holdTrack is null
        // even if those calls throw.
        holdReleased = true
        val h = holdTrack
        holdTrack = null
        if (h != null) {
            try {
                if (h.playState == AudioTrack.PLAYSTATE_PLAYING || h.playState == AudioTrack.PLAYSTATE_PAUSED) h.stop()
                h.release()
            } catch (_: Exception) {}
        }
    }

    fun stopMediaPlayer() {
        mediaPlayer?.let {
            // Silenced first, then each step runs in its own try so one failure doesn't skip
            // release; the latch is counted down even when no player exists.
            try { it.setVolume(0f, 0f) } catch (_: Exception) {}
            try { if (it.isPlaying) it.pause() } catch (_: Exception) {}
            try { it.stop() } catch (_: Exception) {}
            try { it.release() } catch (_: Exception) {}
        }
        mediaPlayer = null
        completionLatch?.countDown()
        completionLatch = null
    }

    fun stopAll() {
        // Raised first; the track is silenced, then paused, flushed and stopped only if it was
        // playing or paused, and then released before the worker is interrupted.
        stopped = true
        trackPaused = false
        primaryTrack?.let {
            try { it.setVolume(0f) } catch (_: Exception) {}
            if (it.playState == AudioTrack.PLAYSTATE_PLAYING || it.playState == AudioTrack.PLAYSTATE_PAUSED) {
                try { it.pause() } catch (_: Exception) {}
                try { it.flush() } catch (_: Exception) {}
                try { it.stop() } catch (_: Exception) {}
            }
            try { it.release() } catch (_: Exception) {}
        }
        primaryTrack = null
        worker?.interrupt()
        worker = null
    }
}

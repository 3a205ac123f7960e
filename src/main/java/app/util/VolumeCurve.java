package app.util;

public final class VolumeCurve {
    /**
     * The gain both players get: the volume kept within 0..1, the same value PcmPlaybackTask
     * reapplies on every poll.
     */
    public static float gainFor(float volume) {
        return Math.max(0f, Math.min(volume, 1f));
    }
}

package app.audio;

import android.media.session.MediaSession;

/** Empty MediaSession callback. */
public final class MediaSessionCallback extends MediaSession.Callback {
}

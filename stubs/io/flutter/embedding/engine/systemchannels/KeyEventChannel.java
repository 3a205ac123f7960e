// Stand-in for Flutter's KeyEventChannel (io.flutter.embedding.engine.systemchannels): only its EventResponseHandler is used.
package io.flutter.embedding.engine.systemchannels;

public final class KeyEventChannel {
    public interface EventResponseHandler {
        void onFrameworkResponse(boolean isEventHandled);
    }
}

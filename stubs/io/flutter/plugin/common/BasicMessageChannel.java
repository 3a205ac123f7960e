// Stand-in for Flutter's BasicMessageChannel (io.flutter.plugin.common): only its Reply is used.
package io.flutter.plugin.common;

public final class BasicMessageChannel {
    public interface Reply<T> {
        void reply(T reply);
    }
}

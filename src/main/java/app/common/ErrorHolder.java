package app.common;

/** Holds the error message a player listener records for the thread that waits on it. */
public final class ErrorHolder {
    public volatile String message;
}

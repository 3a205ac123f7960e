package app.text;

public final class MessageFormatter {
    /** For example (1, -4, "MediaPlayer error what=", " extra=") gives "MediaPlayer error what=1 extra=-4". */
    public static String join(int what, int extra, String prefix, String infix) {
        return prefix + what + infix + extra;
    }
}

// Stand-in, under the name the code uses, for a class of an outside library that no registry serves: utilities.
package Z;

public final class v_2 {
    /** value kept between min and max. */
    public static long j(long value, long min, long max) {
        return Math.max(min, Math.min(value, max));
    }
}

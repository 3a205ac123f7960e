// Stand-in, under the name the code uses, for a class of an outside library that no registry serves: codec utilities.
package m0;

public final class w_2 {
    /** The other type a format may be decoded as; this stand-in knows none. */
    public static String b(W.m_2 format) {
        return null;
    }
}

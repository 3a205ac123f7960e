// Stand-in, under the name the code uses, for a class of an outside library that no registry serves: a media load (n is its data).
package q0;

public final class g_2 {
    public long n;
}

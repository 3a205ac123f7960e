// Stand-in, under the name the code uses, for a class of an outside library that no registry serves: decoder counters.
package d0;

public final class i_2 {
    public int e;
    public int g;
}

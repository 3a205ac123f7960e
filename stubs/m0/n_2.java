// Stand-in, under the name the code uses, for a class of an outside library that no registry serves: a codec's info (b is its type; c says whether it takes a format).
package m0;

public abstract class n_2 {
    public String b;

    public abstract boolean c(W.m_2 format, boolean tunneling);
}

// Stand-in, under the name the code uses, for a class of an outside library that no registry serves: a player (K is its current tracks).
package d0;

public final class D_2 {
    public W.z_2 K;
}

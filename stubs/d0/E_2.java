// Stand-in, under the name the code uses, for a class of an outside library that no registry serves: the owner of a player.
package d0;

public final class E_2 {
    public D_2 a;
}

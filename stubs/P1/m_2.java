// Stand-in, under the name the code uses, for a class of an outside library that no registry serves: a reader whose o holds its SEI outputs.
package P1;

public final class m_2 {
    public B0.L_2[] o;
}

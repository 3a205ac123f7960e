// Stand-in, under the name the code uses, for a class of an outside library that no registry serves: a format (n is its type).
package W;

public final class m_2 {
    public String n;
}

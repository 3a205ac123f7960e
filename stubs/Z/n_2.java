// Stand-in, under the name the code uses, for a class of an outside library that no registry serves: a byte buffer.
package Z;

public final class n_2 {
}

// Stand-in, under the name the code uses, for a class of an outside library that no registry serves: an output that takes SEI data.
package B0;

public interface L_2 {
    void a(long timeUs, Z.n_2 data);
}

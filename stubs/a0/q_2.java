// Stand-in, under the name the code uses, for a class of an outside library that no registry serves: an SEI consumer.
package a0;

public interface q_2 {
    void g(long timeUs, Z.n_2 data);
}

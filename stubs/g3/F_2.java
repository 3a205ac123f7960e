// Stand-in, under the name the code uses, for a class of an outside library that no registry serves: a sample listener.
package g3;

public interface F_2 {
    void a(Y0.a_2 sample);
}

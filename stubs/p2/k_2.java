// Stand-in, under the name the code uses, for a class of an outside library that no registry serves: the callback that gets a file.
package p2;

public interface k_2 {
    void a(java.io.File file);
}

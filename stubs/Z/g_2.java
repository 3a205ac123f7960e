// Stand-in, under the name the code uses, for a class of an outside library that no registry serves: an event sent to a listener.
package Z;

public interface g_2 {
    void b(Object listener);
}

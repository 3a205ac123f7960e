// Stand-in, under the name the code uses, for a class of an outside library that no registry serves: a consumer.
package Z;

public interface c_2 {
    void accept(Object value);
}

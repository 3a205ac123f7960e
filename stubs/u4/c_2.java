// Stand-in, under the name the code uses, for a class of an outside library that no registry serves: gives the request code; the project names no code but 1.
package u4;

public final class c_2 {
    public static int c(int requestCode) {
        return requestCode;
    }
}

// Stand-in, under the name the code uses, for a class of an outside library that no registry serves: a cue group.
package Y;

public final class c_2 {
}

// Stand-in, under the name the code uses, for a class of an outside library that no registry serves: a task (a and d name its rule file, c is the rule file's URL); b runs it.
package q2;

public abstract class c_2 {
    public String a;
    public String c;
    public String d;

    public abstract void b(b_2 decoder, java.io.File ruleFile);
}

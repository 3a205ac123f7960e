package app.platform;

public final class ResultHandler extends T4.i_2 implements S4.l_2
{
    public final ResultOwner owner;
    public final O.C_2 activity;

    public ResultHandler(ResultOwner owner, O.C_2 activity) {
        super(1);
        this.owner = owner;
        this.activity = activity;
    }

    /**
     * An OK result forwards the code and data through the owner's delegate. Any other code
     * finishes the activity.
     */
    @Override
    public final Object b(Object param0) {
        g.a_2 result = (g.a_2)param0;
        T4.h.f(result, "result");
        int code = result.n;
        // -1 is the OK result code
        if (code == -1) {
            this.owner.delegate().l(u4.c_2.c(1), code, result.o);
        } else {
            this.activity.finish();
        }
        return H4.i_2.a;
    }
}

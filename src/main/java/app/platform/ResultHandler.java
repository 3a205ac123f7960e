/*
 * Handles an activity result as a one-argument function. On RESULT_OK it forwards the code and
 * data to the owner's delegate with the request code u4.c_2.c(1). On any other code it finishes
 * the stored activity.
 */
package app.platform;

import android.app.Activity;

import androidx.activity.result.ActivityResult;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ResultHandler extends Lambda implements Function1
{
    public final ResultOwner owner;
    public final Activity activity;

    public ResultHandler(ResultOwner owner, Activity activity) {
        super(1);
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object param0) {
        ActivityResult result = (ActivityResult)param0;
        Intrinsics.checkNotNullParameter(result, "result");
        int code = result.getResultCode();
        // A cancelled or failed result closes the activity instead of reporting to the delegate,
        // and invoke always returns Unit.
        if (code == Activity.RESULT_OK) {
            this.owner.delegate().onActivityResult(u4.c_2.c(1), code, result.getData());
        } else {
            this.activity.finish();
        }
        return Unit.INSTANCE;
    }
}

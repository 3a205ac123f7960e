/*
 * Builds a Runnable that, for kind 1, kills the app's own process through Process.killProcess with
 * its pid; any other kind returns at once.
 */
package app.audio;

import android.os.Process;

/** Kind 1 ends the app's process. */
public final class ExitTask implements Runnable {
    public final int kind;

    public ExitTask(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1:
                Process.killProcess(Process.myPid());
                return;
            default:
                return;
        }
    }
}

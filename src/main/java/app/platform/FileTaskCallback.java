package app.platform;

import java.io.File;

/** Gets a task's rule file. Kind 6 hands the task the shared decoder and that file. */
public final class FileTaskCallback implements p2.k_2 {
    public final q2.c_2 task;
    public final int kind;
    public final q2.b_2 decoder;

    public FileTaskCallback(q2.c_2 task, int kind, q2.b_2 decoder) {
        this.task = task;
        this.kind = kind;
        this.decoder = decoder;
    }

    @Override
    public void a(File file) {
        switch (kind) {
            case 6:
                task.b(decoder, file);
                return;
            default:
                return;
        }
    }
}

// Stand-in, under the name the code uses, for a class of an outside library that no registry serves: a download task. It copies its URL into the file in the background, then hands the file to its callback.
package p2;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class l_2 {
    public final String url;
    public final File file;
    public final k_2 callback;

    public l_2(String url, File file, k_2 callback) {
        this.url = url;
        this.file = file;
        this.callback = callback;
    }

    public void execute(String... params) {
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (Exception e) {
                // a failed download hands on the file as it is
            }
            callback.a(file);
        }).start();
    }
}

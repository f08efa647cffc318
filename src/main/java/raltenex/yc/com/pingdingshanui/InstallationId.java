package raltenex.yc.com.pingdingshanui;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.UUID;

/**
 * A random id (UUID) made on first use and kept in the app's files, so it lasts until the app's
 * data is cleared.
 */
public class InstallationId {
    private static final String FILE_NAME = "INSTALLATION";
    private static String id;

    public static synchronized String getInstallationId(Context context) {
        if (id == null) {
            File file = new File(context.getFilesDir(), FILE_NAME);
            try {
                if (!file.exists()) {
                    FileOutputStream out = new FileOutputStream(file);
                    out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
                    out.close();
                }
                FileInputStream in = new FileInputStream(file);
                byte[] bytes = new byte[(int) file.length()];
                int read = in.read(bytes);
                in.close();
                id = new String(bytes, 0, read, "UTF-8");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return id;
    }
}

/*
 * Creates files under a Downloads folder on external storage through one lazily built shared
 * instance. createFile makes sure the folder exists before creating the named file, and it yields
 * null when storage is not mounted or file creation throws.
 */
package app.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class FileStorage {
    private static FileStorage instance;
    /**
     * Appended to the external storage root, for example "/storage/emulated/0" + "/Downloads". The
     * field is public and non-final, so changing it before ensureStorageDir runs moves the folder.
     */
    public static String downloadDirName = "" + File.separator + "Downloads";
    private File storageDir;

    public FileStorage(Context context) {
    }

    /**
     * The context of the first call builds the instance; later calls return that same instance
     * whatever context they pass.
     */
    public static FileStorage getInstance(Context context) {
        if (instance == null) {
            instance = new FileStorage(context);
        }
        return instance;
    }

    /**
     * Create a file for saving an content in local storage
     *
     * @return File object to a file name specified
     */
    public File createFile(String name) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (storageDir == null) {
                this.ensureStorageDir();
            }
            String fileName = String.format("%s", name);

            File f = new File(this.storageDir, fileName);
            try {
                // createNewFile returns false when the file already exists, and that result is not
                // checked, so an existing file is returned as it is.
                f.createNewFile();
                return f;
            } catch (IOException e) {
                // After mkdirs the method falls through to the final return null.
                f.mkdirs();
            }
        }
        return null;
    }

    /**
     * Create the directory in SD card
     */
    public void ensureStorageDir() {

        String dirName = Environment.getExternalStorageDirectory().toString();
        File dir = new File(dirName + FileStorage.downloadDirName);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        storageDir = dir;
        if (!this.storageDir.isDirectory()) {
            storageDir.mkdirs();
        }
    }
}

// Stand-in for the zero toolkit's FileManager: empties the app's cache folders (app context from xUtils' x.app()).
package cn.zero.android.common.util;

import android.content.Context;
import android.os.Environment;

import org.xutils.x;

import java.io.File;

public class FileManager {

    /** Deletes everything inside the internal and external cache folders; the folders stay. */
    public static void clearCacheFiles() {
        Context context = x.app();
        boolean mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        deleteContents(context.getCacheDir());
        if (mounted) deleteContents(context.getExternalCacheDir());
        // The folder the settings screen measures.
        String shown = mounted
                ? Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/cache/"
                : Environment.getDataDirectory().getAbsolutePath() + "/data/" + context.getPackageName() + "/cache/";
        deleteContents(new File(shown));
    }

    private static void deleteContents(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) deleteContents(file);
            file.delete();
        }
    }
}

package com.welranor.dynedplus.constanta;

import android.os.Environment;

/**
 * Fixed values shared by the screens.
 */
public class Constant {
    /**
     * Folder of the downloaded content: one folder per level code, plus the banner images. Ends in
     * "/", so both CONTENT_FILE_PATH + code and CONTENT_FILE_PATH + "/" + code work. It is the app's own
     * folder on the external storage, which the app may write without a storage permission.
     */
    public static final String CONTENT_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/Android/data/com.welranor.dynedplus/files/";
}

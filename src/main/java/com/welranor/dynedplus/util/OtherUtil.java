package com.welranor.dynedplus.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Static helpers for downloads, manifest meta-data and installed apps.
 */
public class OtherUtil {

    /**
     * Downloads the URL into the file at destPath, creating its folders. Runs on the calling
     * thread, so callers start it off the UI thread.
     */
    public static void uilImageDownload(Context context, String url, String destPath) throws IOException {
        File file = new File(destPath);
        // getParentFile is null for a bare file name, so destPath needs a folder part.
        file.getParentFile().mkdirs();

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // 15 seconds each, as in InternetTask.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        // An error status throws here, before the output file is opened.
        InputStream in = connection.getInputStream();
        // Overwrites any file already at destPath.
        OutputStream out = new FileOutputStream(file);
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        out.close();
        in.close();
        connection.disconnect();
    }

    /**
     * The value of a <meta-data> of the application in the manifest, e.g. "api_key"; null when it
     * is not there.
     */
    public static String getMetaValue(Context context, String metaKey) {
        String value = null;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null) {
                // Null also when the key holds a non-string value, e.g. a numeric meta-data entry.
                value = ai.metaData.getString(metaKey);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * True when the package is installed on the device.
     */
    public static boolean appInstalledOrNot(Context context, String packageName) {
        // The same check as AppUtil.isAppInstalled.
        return AppUtil.isAppInstalled(context, packageName);
    }
}

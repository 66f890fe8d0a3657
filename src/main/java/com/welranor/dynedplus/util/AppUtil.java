package com.welranor.dynedplus.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Patterns;
import android.util.TypedValue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Small static helpers for apps, files, sizes and text.
 */
public class AppUtil {
    private static final String[] MONTH_NAMES = {"January", "February", "March", "April", "May", "June",
            "July", "August", "September", "October", "November", "December"};

    /**
     * True when the package, e.g. "com.facebook.katana", is installed on the device.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Only whether the lookup succeeds matters; the returned info is unused.
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The whole file as UTF-8 text, lines joined by "\n"; "" when it can't be read.
     */
    public static String readTextFile(File file) {
        StringBuilder text = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // A separator goes only between lines, so there is no trailing "\n" and a final
                // line break in the file is lost.
                if (text.length() > 0) {
                    text.append("\n");
                }
                text.append(line);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
            // A missing or unreadable file gives the same "" as an empty one.
            return "";
        }
        return text.toString();
    }

    public static boolean isFileExist(String path) {
        return new File(path).exists();
    }

    /**
     * True when the file was there and is now gone.
     */
    public static boolean deleteFile(String path) {
        // Also false when nothing is at the path or it is a non-empty folder.
        return new File(path).delete();
    }

    public static int dpToPixels(Context context, int dp) {
        // Truncated, not rounded, e.g. 10dp at density 1.5 gives 15 and 1dp gives 1.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * month is 1-based: 1 gives "January", 12 gives "December".
     */
    public static String getMonthName(int month) {
        // Values outside 1 to 12, e.g. 0 or 13, throw ArrayIndexOutOfBoundsException.
        return MONTH_NAMES[month - 1];
    }

    public static boolean isEmailValid(String email) {
        // The whole text must match, so leading or trailing spaces make it fail.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}

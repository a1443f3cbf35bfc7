package xer.supplier.testplugin;

import android.util.Log;

/**
 * Writes the app's log lines under one tag.
 */
public class FyLogUtils {
    public static final String TAG = "FyLog";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}

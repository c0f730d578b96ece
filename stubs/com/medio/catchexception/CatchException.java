// Stand-in for the maker's crash-reporting helper (not served): it writes to the Android log.
package com.medio.catchexception;

import android.util.Log;

public class CatchException {

    public static void logException(Throwable e) {
        Log.e("CatchException", String.valueOf(e), e);
    }

    public static void log(String message) {
        Log.e("CatchException", message);
    }
}

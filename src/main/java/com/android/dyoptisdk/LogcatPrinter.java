package com.android.dyoptisdk;

import android.util.Log;

/**
 * Writes each result to the debug log under a fixed tag and ignores the error code.
 */
final class LogcatPrinter implements ResultCallback {
    @Override
    public void onResult(String result, int error) {
        Log.d("ZhPlugin", "opti=" + result);
    }
}

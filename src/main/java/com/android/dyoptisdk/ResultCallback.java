/*
 * Callback that receives a result string together with an error code.
 */
package com.android.dyoptisdk;

interface ResultCallback {
    void onResult(String result, int error);
}

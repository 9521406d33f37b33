/*
 * Adapts the game's Utils callbacks to Android: print does nothing, and toast shows the text as a
 * long Toast that replaces the previous one.
 */
package com.calvarex.llk;

import android.app.Activity;
import android.widget.Toast;

import com.calvarex.gdx.game.sdk.Utils;

public class SdkUtils implements Utils {
    private Toast toast;
    private final Activity activity;

    public SdkUtils(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void print(final String text) {
    }

    @Override
    public void toast(final String text) {
        // A null text is shown as the literal word null.
        final String message = text == null ? "null" : text;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The toast field is only read and written inside this UI-thread runnable, so
                // cancelling the previous toast here leaves one toast showing at a time.
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }
}

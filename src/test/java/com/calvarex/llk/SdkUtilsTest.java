/*
 * Runs SdkUtils on an activity Robolectric has set up and reads its toasts through ShadowToast.
 * The helper runs the main looper before each check, so a toast posted there counts, and then
 * asserts how many toasts have appeared in total.
 */
package com.calvarex.llk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SdkUtilsTest {
    private final SdkUtils utils = new SdkUtils(Robolectric.buildActivity(Activity.class).setup().get());

    /**
     * Runs the main looper until idle, checks the total toast count so far and returns the latest
     * toast.
     */
    private static Toast shown(int count) {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count, ShadowToast.shownToastCount());
        return ShadowToast.getLatestToast();
    }

    @Test
    public void toastShowsTheTextAndReplacesTheLastOne() {
        utils.toast("hello");
        Toast first = shown(1);
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, first.getDuration());

        // A null text still shows a toast that reads "null", and the earlier toast is cancelled.
        utils.toast(null);
        shown(2);
        assertEquals("null", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(first).isCancelled());
        assertFalse(shadowOf(ShadowToast.getLatestToast()).isCancelled());
    }

    @Test
    public void printShowsNothing() {
        // A count of zero shows that print puts nothing on screen.
        utils.print("log line");
        shown(0);
    }
}

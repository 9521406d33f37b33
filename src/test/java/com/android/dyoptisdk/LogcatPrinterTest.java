/*
 * Checks under Robolectric that LogcatPrinter.onResult writes exactly one debug entry tagged
 * ZhPlugin whose message is the result after opti=, without the numeric argument.
 */
package com.android.dyoptisdk;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LogcatPrinterTest {
    @Test
    public void resultGoesToLogcatUnderItsTag() {
        new LogcatPrinter().onResult("done", 3);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ZhPlugin");
        assertEquals(1, logs.size());
        assertEquals(Log.DEBUG, logs.get(0).type);
        assertEquals("opti=done", logs.get(0).msg);
    }
}

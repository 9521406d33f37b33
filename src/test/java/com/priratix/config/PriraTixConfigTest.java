/*
 * Exercises PriraTixConfig's one-time static init under Robolectric. The real application context
 * supplies the packaged CSV asset, and a ContextWrapper whose getAssets returns null acts as a
 * context without assets. The init helper first clears the private static config field, so each
 * call starts as if the class were fresh.
 */
package com.priratix.config;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PriraTixConfigTest {
    private static void init(Context context) throws Exception {
        Field config = PriraTixConfig.class.getDeclaredField("config");
        config.setAccessible(true);
        config.set(null, null);
        PriraTixConfig.init(context);
    }

    @Test
    public void initReadsTheAssetAndKeepsTheFirstConfig() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        init(context);
        // src/main/assets/PriraTixConfig.csv
        assertEquals("llk001", PriraTixConfig.getConfig("appid"));
        assertEquals("", PriraTixConfig.getConfig("missing"));

        Context noAssets = new ContextWrapper(context) {
            @Override
            public AssetManager getAssets() {
                return null;
            }
        };
        PriraTixConfig.init(noAssets);
        // Without the reset, a second init leaves the first config in place.
        assertEquals("llk001", PriraTixConfig.getConfig("appid"));
        init(noAssets);
        // After a reset, a context with no assets leaves appid empty.
        assertEquals("", PriraTixConfig.getConfig("appid"));
    }
}

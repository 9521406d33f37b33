package com.calvarex.llk;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.headless.HeadlessApplication;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric cannot bring up libGDX's GL device, so the Android backend's start hands the game to
 * the headless backend (with the GL stand-in) and its lifecycle keeps only the Activity's own part.
 */
@Implements(AndroidApplication.class)
public class ShadowAndroidApplication extends ShadowActivity {
    HeadlessApplication app;

    @Implementation
    protected void initialize(ApplicationListener listener, AndroidApplicationConfiguration config) {
        GameTestSupport.setGl();
        app = new HeadlessApplication(listener, GameTestSupport.config());
    }

    @Implementation
    protected void onResume() {
        reflector(ActivityReflector.class, realActivity).onResume();
    }

    @Implementation
    protected void onPause() {
        reflector(ActivityReflector.class, realActivity).onPause();
    }

    /** Ends the headless loop, which then pauses (saves) and disposes the game. */
    @Implementation
    protected void onDestroy() {
        reflector(ActivityReflector.class, realActivity).onDestroy();
        app.exit();
    }

    @ForType(Activity.class)
    interface ActivityReflector {
        @Direct
        void onResume();

        @Direct
        void onPause();

        @Direct
        void onDestroy();
    }
}

/*
 * Tests Box2dx.init on a headless libGDX app whose audio backend is a proxy that records the
 * handles passed to it, comparing bytes read through Gdx.files with the raw bytes written to
 * temporary files. Internal non-audio files must come back changed but of the same length. Audio
 * extensions, local and classpath files, and the handles reaching the audio backend come back
 * unchanged. A single lifecycle listener puts the wrappers back whenever Gdx.files and Gdx.audio
 * are reset.
 */
package com.badlogic.gdx.box2dx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.LifecycleListener;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Box2dx's routing, checked by comparing bytes read through it with the raw bytes. */
public class Box2dxTest {
    private static final String FONT = "com/badlogic/gdx/utils/lsans-15.fnt";

    /** A headless app whose audio backend records the handles it is given. */
    private static class App extends HeadlessApplication {
        final List<FileHandle> played = new ArrayList<FileHandle>();
        /**
         * Every Audio method lands in this handler, which records its first argument and returns
         * null, so newSound and newMusic each add one handle.
         */
        final Audio recorder = (Audio) Proxy.newProxyInstance(Audio.class.getClassLoader(),
                new Class<?>[] {Audio.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        played.add((FileHandle) args[0]);
                        return null;
                    }
                });

        App() {
            super(new ApplicationAdapter() {
            });
        }

        @Override
        public Audio getAudio() {
            return recorder;
        }

        /**
         * Exposes the protected listener list so the count of listeners Box2dx adds can be
         * checked.
         */
        Array<LifecycleListener> listeners() {
            return lifecycleListeners;
        }

        /** Ends the app without Box2dx's listener putting its wrappers back for later tests. */
        void stop() throws InterruptedException {
            lifecycleListeners.clear();
            exit();
            // Waits up to 5 s for the main loop thread to end so the next test does not start
            // beside it.
            mainLoopThread.join(5000);
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private App app;
    private final byte[] raw = new byte[300];

    @Before
    public void setUp() {
        // The pattern i * 7, cut to a byte, differs from byte to byte, so any change made while
        // reading shows up in Arrays.equals.
        for (int i = 0; i < raw.length; i++)
            raw[i] = (byte) (i * 7);
        // The app is built before init because its constructor installs the Gdx.files and
        // Gdx.audio that init wraps.
        app = new App();
        Box2dx.init();
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    private String file(String name) throws Exception {
        File file = folder.newFile(name);
        java.nio.file.Files.write(file.toPath(), raw);
        return file.getAbsolutePath();
    }

    @Test
    public void internalNonAudioFilesAreTransformed() throws Exception {
        // init replaced both globals, while the app still returns its own backends.
        assertNotSame(app.getFiles(), Gdx.files);
        assertNotSame(app.getAudio(), Gdx.audio);
        byte[] read = Gdx.files.internal(file("level.csv")).readBytes();
        // Same length but other content: the bytes are changed without any added or dropped.
        assertEquals(raw.length, read.length);
        assertFalse(Arrays.equals(raw, read));
        // an Internal path missing on disk is read from the class path, still transformed
        byte[] font = app.getFiles().classpath(FONT).readBytes();
        assertFalse(Arrays.equals(font, Gdx.files.internal(FONT).readBytes()));
        assertFalse(Arrays.equals(raw, Gdx.files.getFileHandle(file("a.json"), FileType.Internal).readBytes()));
    }

    @Test
    public void audioLocalAndClasspathFilesComeBackRaw() throws Exception {
        for (String name : new String[] {"a.mp3", "b.ogg", "c.wav"})
            assertArrayEquals(name, raw, Gdx.files.internal(file(name)).readBytes());
        // Local paths are relative to the local storage root, so the temporary file's absolute
        // path is made relative to it first.
        String local = Paths.get(Gdx.files.getLocalStoragePath()).relativize(Paths.get(file("save.dat"))).toString();
        assertArrayEquals(raw, Gdx.files.local(local).readBytes());
        assertArrayEquals(app.getFiles().classpath(FONT).readBytes(), Gdx.files.classpath(FONT).readBytes());

        // the audio backend is handed a plain handle for the same file
        FileHandle sound = Gdx.files.internal(file("d.mp3"));
        Gdx.audio.newSound(sound);
        Gdx.audio.newMusic(sound);
        for (FileHandle played : app.played) {
            // The backend receives a handle of the same class as a plain internal handle from the
            // app's own Files, not the wrapper's.
            assertSame(app.getFiles().internal(sound.path()).getClass(), played.getClass());
            assertEquals(sound.path(), played.path());
        }
        assertEquals(2, app.played.size());
    }

    @Test
    public void lifecycleListenerRestoresTheWrappersAndIsAddedOnce() throws Exception {
        // A second init must not add a second listener.
        Box2dx.init();
        assertEquals(1, app.listeners().size);
        LifecycleListener listener = app.listeners().first();
        for (int i = 0; i < 3; i++) {
            // Each round resets both globals to the raw backends, then pause, resume or dispose
            // must install the wrappers again.
            Gdx.files = app.getFiles();
            Gdx.audio = app.getAudio();
            if (i == 0)
                listener.pause();
            else if (i == 1)
                listener.resume();
            else
                listener.dispose();
            assertNotSame(app.getFiles(), Gdx.files);
            assertNotSame(app.getAudio(), Gdx.audio);
        }
        assertFalse(Arrays.equals(raw, Gdx.files.internal(file("level.csv")).readBytes()));
    }
}

package com.calvarex.llk;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.calvarex.gdx.game.scene2d.Game;
import com.calvarex.gdx.game.scene2d.Screen;
import com.calvarex.gdx.game.scene2d.View;
import com.calvarex.gdx.game.sdk.Sdk;
import com.calvarex.gdx.game.sdk.Utils;
import com.calvarex.gdx.game.sdk.stubs.StubAd;
import com.calvarex.gdx.game.sdk.stubs.StubPay;
import com.calvarex.gdx.game.sdk.stubs.StubStats;
import com.calvarex.llk.core.GameScreen;
import com.calvarex.llk.core.PlayerInfo;
import com.calvarex.llk.screen.LevelChoose;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Shared harness for game tests: the real LLK from its create() in libGDX's headless backend, with
 * the GL stand-in, the stand-in services and a fresh save. Frames are driven here with a fixed
 * 1/60 s delta (the headless loop never renders); input goes through the current screen's
 * InputProcessor at viewport coordinates (540x960, y up). Internal files come from the working
 * directory, src/main/assets (surefire's workingDirectory).
 */
public class GameTestSupport {
    public static final float FRAME = 1 / 60f;
    /** Test saves, under the user's home, apart from the game's own ~/.prefs/, one folder a run. */
    static final String PREFS = ".prefs/llk-test-" + ProcessHandle.current().pid() + "/";

    static {
        File home = new File(System.getProperty("user.home"));
        new File(home, PREFS).deleteOnExit();
        new File(home, PREFS + GameData.class.getName()).deleteOnExit();
    }
    private static final Map<Field, Object> DEFAULTS = defaults(GameData.class, PlayerInfo.class);

    public final LLK game = new LLK();
    public final HeadlessApplication app;
    /** Texts shown through Sdk.utils.toast. */
    public final Array<String> toasts = new Array<String>();
    private InputProcessor input;

    /** Starts the game with no saved progress. */
    public GameTestSupport() {
        this(true);
    }

    private GameTestSupport(boolean fresh) {
        if (fresh) {
            new File(System.getProperty("user.home"), PREFS + GameData.class.getName()).delete();
        }
        for (Map.Entry<Field, Object> e : DEFAULTS.entrySet()) {
            Object v = e.getValue();
            set(e.getKey(), v instanceof int[] ? ((int[]) v).clone() : v);
        }
        Sdk.pay = new StubPay();
        Sdk.ad = new StubAd();
        Sdk.stats = new StubStats();
        Sdk.utils = new Utils() {
            @Override
            public void print(String text) {
            }

            @Override
            public void toast(String text) {
                toasts.add(text);
            }
        };
        // No loop of its own: its thread runs an empty listener and ends.
        HeadlessApplicationConfiguration config = config();
        config.updatesPerSecond = -1;
        app = new HeadlessApplication(new ApplicationAdapter() {
        }, config);
        setGl();
        Gdx.graphics = new MockGraphics() {
            @Override
            public float getDeltaTime() {
                return FRAME;
            }
        };
        Gdx.input = new MockInput() {
            @Override
            public void setInputProcessor(InputProcessor processor) {
                input = processor;
            }
        };
        game.create();
    }

    /** Like a new run of the app: saves (pause), then starts again from the saved progress. */
    public GameTestSupport restart() {
        game.pause();
        game.dispose();
        return new GameTestSupport(false);
    }

    /** Headless configuration with the test saves' folder. */
    static HeadlessApplicationConfiguration config() {
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        config.preferencesDirectory = PREFS;
        return config;
    }

    /**
     * The GPU's stand-in: calls answer 0 (null); shaders, programs and textures get handle 1
     * (so a texture's dispose releases it), shaders compile and programs link.
     */
    static void setGl() {
        Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[]{GL20.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        String name = method.getName();
                        if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
                            int pname = (Integer) args[1];
                            ((IntBuffer) args[2]).put(0, pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
                        }
                        Class<?> type = method.getReturnType();
                        return name.startsWith("glCreate") || name.equals("glGenTexture") ? (Object) 1 : type == int.class ? (Object) 0
                                : type == boolean.class ? (Object) false : type == float.class ? (Object) 0f : null;
                    }
                });
    }

    /** One frame: posted runnables (pay answers), then the game with delta FRAME. */
    public void frame() {
        app.executeRunnables();
        game.render();
    }

    /** Runs frames for the given game time. */
    public void step(float seconds) {
        for (int i = Math.round(seconds / FRAME); i > 0; i--) {
            frame();
        }
    }

    public Screen screen() {
        return screenOf(game);
    }

    /** Current screen of a Game (Game.getScreen is package-private). */
    static Screen screenOf(ApplicationListener game) {
        try {
            Method m = Game.class.getDeclaredMethod("getScreen");
            m.setAccessible(true);
            return (Screen) m.invoke(game);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Steps until the current screen is a type, at most maxSeconds of game time, or as long in
     * wall time while background loading (Welcome's sounds) catches up.
     */
    public <T extends Screen> T waitFor(Class<T> type, float maxSeconds) {
        long end = System.currentTimeMillis() + (long) (maxSeconds * 1000);
        for (int i = Math.round(maxSeconds / FRAME); !type.isInstance(screen())
                && (i-- > 0 || System.currentTimeMillis() < end); ) {
            frame();
        }
        if (!type.isInstance(screen())) {
            throw new AssertionError("no " + type.getSimpleName() + " after " + maxSeconds + " s: " + screen());
        }
        return type.cast(screen());
    }

    /** The level map, after the notice (7 s) and the loading screen. */
    public LevelChoose toLevelMap() {
        return waitFor(LevelChoose.class, 30);
    }

    /**
     * Plays level n as the info dialog's start does: levels before n reached with 1 star (gates
     * opened), one energy spent, GameScreen opened.
     */
    public GameScreen startLevel(int n) {
        for (int i = 1; i < n; i++) {
            GameData.levelstar[i] = Math.max(GameData.levelstar[i], 1);
        }
        GameData.levelstar[n] = Math.max(GameData.levelstar[n], 0);
        GameData.levelop = Math.max(GameData.levelop, (n - 1) / 20);
        PlayerInfo.level = n;
        GameData.cutEnergy(1);
        game.setScreen(new GameScreen(game));
        return (GameScreen) screen();
    }

    /** The view named so on the current screen (root tree, then dialog layer); fails if none. */
    public View find(String name) {
        View view = screen().findViewByName(name);
        if (view == null) {
            throw new AssertionError("no view " + name + " on " + screen());
        }
        return view;
    }

    /** Viewport position of a view's centre. */
    public Vector2 pos(View view) {
        return view.convertLocalToViewportCoords(new Vector2(view.getWidth() / 2, view.getHeight() / 2));
    }

    public void down(float x, float y) {
        input.touchDown(Math.round(x), Math.round(960 - y), 0, Input.Buttons.LEFT);
    }

    public void move(float x, float y) {
        input.touchDragged(Math.round(x), Math.round(960 - y), 0);
    }

    public void up(float x, float y) {
        input.touchUp(Math.round(x), Math.round(960 - y), 0, Input.Buttons.LEFT);
    }

    /** Press and release at one point, then one frame. */
    public void tap(float x, float y) {
        down(x, y);
        up(x, y);
        frame();
    }

    public void tap(View view) {
        Vector2 p = pos(view);
        tap(p.x, p.y);
    }

    public void tap(String name) {
        tap(find(name));
    }

    /**
     * Drags from one point to another in 10 moves, a frame after each. Released at once, so it
     * ends with a fling (velocities come from wall-clock time, which runs fast here).
     */
    public void drag(float x0, float y0, float x1, float y1) {
        down(x0, y0);
        for (int i = 1; i <= 10; i++) {
            move(x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
            frame();
        }
        up(x1, y1);
        frame();
    }

    /** The BACK key, then one frame. */
    public void back() {
        input.keyDown(Input.Keys.BACK);
        input.keyUp(Input.Keys.BACK);
        frame();
    }

    private static Map<Field, Object> defaults(Class<?>... types) {
        Map<Field, Object> map = new HashMap<Field, Object>();
        for (Class<?> type : types) {
            for (Field f : type.getFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    try {
                        Object v = f.get(null);
                        map.put(f, v instanceof int[] ? ((int[]) v).clone() : v);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        return map;
    }

    private static void set(Field f, Object value) {
        try {
            f.set(null, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}

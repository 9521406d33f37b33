/*
 * Runs one screen: each frame it updates and then draws two view trees, the root and a dialog
 * layer over it, through a FitViewport letterboxed into the window. Touches are hit-tested against
 * the dialog layer first, and the listeners chosen on touch-down keep getting drag and release
 * events for that pointer until it lifts. Textures, atlases, fonts and locally loaded sounds are
 * cached by path and released together in dispose. Two music channels are started and stopped
 * under the global sound and music flags.
 */
package com.calvarex.gdx.game.scene2d;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.calvarex.gdx.game.pools.Pool;
import com.calvarex.gdx.game.scene2d.actions.ActionBuilder;
import com.calvarex.gdx.game.scene2d.events.InputEvent;
import com.calvarex.gdx.game.scene2d.listeners.EventListener;
import com.calvarex.gdx.game.scene2d.listeners.GestureListener;
import com.calvarex.gdx.graphics.g2d.ImageRenderer;
import com.calvarex.llk.GameData;

/**
 * One screen of the game: a view tree (root) with a dialog layer above it (dialog root), drawn in
 * a letterboxed viewport (540x960), its touch input, sounds, music and the textures, atlases and
 * fonts it loaded.
 */
public class Screen {
    private static final Matrix4 IDENTITY = new Matrix4();
    private final Game game;
    private final ViewGroup root, dialogRoot;
    private final ActionBuilder actionBuilder = new ActionBuilder();
    final OrthographicCamera camera = new OrthographicCamera();
    final FitViewport viewport = new FitViewport(540, 960, camera);
    /**
     * Texture, atlas, font and sound lookups share this path-keyed cache, so one path must always
     * be loaded as the same kind or the casts fail.
     */
    private final ObjectMap<String, Disposable> resources = new ObjectMap<String, Disposable>();
    /**
     * Regions hold no GL resource of their own, so dispose just forgets them.
     */
    private final ObjectMap<String, TextureRegion> regions = new ObjectMap<String, TextureRegion>();
    private final ObjectMap<Class, Pool> pools = new ObjectMap<Class, Pool>();
    private final ObjectFloatMap<String> soundScales = new ObjectFloatMap<String>();
    private final Music[] music = new Music[2];
    /**
     * Keeps the wanted track even while music is off, so setMusicEnable can restart it.
     */
    private final String[] musicPaths = new String[2];
    // Per pointer: the listeners that got its touch-down, each followed by its view.
    private final IntMap<Array<Object>> touchFocus = new IntMap<Array<Object>>();
    /**
     * event and coords are reused for every dispatch; coords holds the current touch in viewport
     * units.
     */
    private final InputEvent event = new InputEvent();
    private final Vector2 coords = new Vector2();
    private final InputProcessor inputProcessor = new InputAdapter() {
        @Override
        public boolean keyDown(int keycode) {
            return keycode == Input.Keys.BACK && backable();
        }

        @Override
        public boolean touchDown(int screenX, int screenY, int pointer, int button) {
            // A miss records no focus, so later drag and release events for this pointer are
            // ignored.
            View hit = hit(screenX, screenY);
            if (hit == null) {
                return false;
            }
            // The nearest view with a click, tap or contact listener takes the press; gesture
            // listeners further up still get the touch, so the map scrolls from a level button.
            Array<Object> focus = new Array<Object>();
            boolean pressed = false;
            // Example: a button with a click listener inside a group with a gesture listener gives
            // focus [click, button, gesture, group]; a click listener on that group would be
            // skipped because pressed is already true.
            for (View view = hit; view != null; view = view.parent) {
                boolean takes = false;
                for (EventListener listener : view.listeners) {
                    boolean gesture = listener instanceof GestureListener;
                    if (gesture || !pressed) {
                        focus.add(listener);
                        focus.add(view);
                        takes |= !gesture;
                    }
                }
                // pressed is updated only after the whole view, so several non-gesture listeners
                // on one view all get the touch.
                pressed |= takes;
            }
            // A new touch-down on the same pointer replaces its earlier focus.
            touchFocus.put(pointer, focus);
            fire(focus, InputEvent.Type.touchDown, pointer, button, hit);
            return true;
        }

        @Override
        public boolean touchDragged(int screenX, int screenY, int pointer) {
            Array<Object> focus = touchFocus.get(pointer);
            if (focus != null) {
                toViewport(screenX, screenY);
                // No hit test while dragging: hit is null, so every listener sees over as false.
                fire(focus, InputEvent.Type.touchDragged, pointer, 0, null);
            }
            return focus != null;
        }

        @Override
        public boolean touchUp(int screenX, int screenY, int pointer, int button) {
            // The release is hit-tested too (ViewToucher.locate sees the pointer up here).
            View hit = hit(screenX, screenY);
            // Removing the focus ends the gesture; a release with no recorded touch-down is not
            // consumed.
            Array<Object> focus = touchFocus.remove(pointer);
            if (focus != null) {
                fire(focus, InputEvent.Type.touchUp, pointer, button, hit);
            }
            return focus != null;
        }
    };

    public Screen(Game game) {
        this.game = game;
        root = new ViewGroup(this);
        dialogRoot = new ViewGroup(this);
        // Only children are hit-tested on the layers, so a touch on empty dialog space falls
        // through to the root.
        root.setTouchable(Touchable.children);
        dialogRoot.setTouchable(Touchable.children);
        setViewportSize(540, 960);
    }

    public Game getGame() {
        return game;
    }

    public void setScreen(Screen screen) {
        game.setScreen(screen);
    }

    public void setViewportSize(float width, float height) {
        viewport.setWorldSize(width, height);
        root.setSize(width, height);
        dialogRoot.setSize(width, height);
        // Scaling.fit depends on the world size, so the screen bounds are recomputed here.
        resize();
    }

    public ImageRenderer getImageRenderer() {
        return game.renderer;
    }

    public ViewGroup getRoot() {
        return root;
    }

    public ViewGroup getDialogRoot() {
        return dialogRoot;
    }

    /** The dialog root's live child list. */
    public Array<View> getDialogViews() {
        return dialogRoot.getChildren();
    }

    public void addView(View view) {
        root.addView(view);
    }

    public void addDialog(View dialog) {
        dialogRoot.addView(dialog);
    }

    /** Searches the root tree, then the dialog layer. */
    public View findViewByName(String name) {
        View view = root.findViewByName(name);
        return view != null ? view : dialogRoot.findViewByName(name);
    }

    public ActionBuilder action() {
        return actionBuilder;
    }

    // ---- frame

    /** Updates the root tree and the dialog layer; called once per frame before drawing. */
    public void updateScreen(float delta) {
        // Root before dialogs; View.update runs a view at most once per frame, so repeated updates
        // in one frame do nothing.
        root.update(delta);
        dialogRoot.update(delta);
    }

    void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        updateScreen(delta);
        // Actions may have switched screens during the update; a replaced screen stops here
        // instead of drawing.
        if (game.getScreen() != this) {
            return;
        }
        viewport.apply(true);
        ImageRenderer renderer = getImageRenderer();
        renderer.setProjectionMatrix(camera.combined);
        renderer.setTransformMatrix(IDENTITY);
        renderer.setColor(1, 1, 1, 1);
        renderer.begin();
        root.render(renderer, 1);
        // Drawn after the root, so dialogs appear on top.
        dialogRoot.render(renderer, 1);
        renderer.end();
    }

    /** Fits the viewport into the window, letterboxed; a 0x0 window (headless) counts as 540x960. */
    void resize() {
        // Gdx.graphics may be null or report 0x0 when headless; 540x960 keeps the bounds finite.
        int width = Gdx.graphics == null ? 0 : Gdx.graphics.getWidth();
        int height = Gdx.graphics == null ? 0 : Gdx.graphics.getHeight();
        if (width == 0 || height == 0) {
            width = 540;
            height = 960;
        }
        // Example: a 1080x2400 window fits 540x960 at scale 2 into 1080x1920, giving bounds (0,
        // 240, 1080, 1920) with 240-pixel bars above and below.
        Vector2 size = Scaling.fit.apply(viewport.getWorldWidth(), viewport.getWorldHeight(), width, height);
        int w = Math.round(size.x), h = Math.round(size.y);
        viewport.setScreenBounds((width - w) / 2, (height - h) / 2, w, h);
    }

    public void show() {
        resize();
    }

    public void hide() {
        // Drops pointer focus so touches begun here get no drag or release once the screen is
        // hidden.
        touchFocus.clear();
    }

    void pause() {
        for (Music m : music) {
            if (m != null) {
                m.pause();
            }
        }
    }

    void resume() {
        for (Music m : music) {
            if (m != null) {
                m.play();
            }
        }
    }

    /** Releases the textures, atlases, fonts and sounds this screen loaded, and its music. */
    public void dispose() {
        // stopMusic also clears the paths, so setMusicEnable cannot restart them afterwards.
        stopMusic(0);
        stopMusic(1);
        for (Disposable resource : resources.values()) {
            resource.dispose();
        }
        resources.clear();
        // The cached regions point into the textures just disposed, so they are dropped as well.
        regions.clear();
    }

    // ---- input

    InputProcessor getInputProcessor() {
        return inputProcessor;
    }

    /** BACK key: asks keyBack(), which handles any open dialog itself. true = handled. */
    public boolean backable() {
        return keyBack();
    }

    public boolean keyBack() {
        // Default: BACK is not handled; screens override this.
        return false;
    }

    private void toViewport(int screenX, int screenY) {
        int height = Gdx.graphics.getHeight();
        if (Gdx.graphics.getWidth() == 0 || height == 0) {
            height = 960;
        }
        // Window Y points down and viewport Y up. Example: with bounds (0, 240, 1080, 1920) in a
        // 1080x2400 window, a touch at (540, 1200) maps to (540*540/1080,
        // (2400-1200-240)*960/1920) = (270, 480), the world centre.
        coords.set((screenX - viewport.getScreenX()) * viewport.getWorldWidth() / viewport.getScreenWidth(),
                (height - screenY - viewport.getScreenY()) * viewport.getWorldHeight() / viewport.getScreenHeight());
    }

    /** The view under a window point, dialog layer first; coords = the point in the viewport. */
    private View hit(int screenX, int screenY) {
        toViewport(screenX, screenY);
        View hit = locate(dialogRoot);
        return hit != null ? hit : locate(root);
    }

    private View locate(ViewGroup layer) {
        float x = coords.x, y = coords.y;
        // The layer may be transformed; coords is restored afterwards because both layers start
        // from the same viewport point.
        layer.convertParentToLocalCoords(coords);
        View hit = layer.locate(coords.x, coords.y, true);
        coords.set(x, y);
        return hit;
    }

    /** Hands the touch to each listener with its view's local coordinates. */
    private void fire(Array<Object> focus, InputEvent.Type type, int pointer, int button, View hit) {
        float x = coords.x, y = coords.y;
        // focus holds pairs: the listener at i and its view at i+1.
        for (int i = 0; i < focus.size; i += 2) {
            View view = (View) focus.get(i + 1);
            boolean over = false;
            // over is true when the listener's view is the hit view or one of its ancestors, so a
            // release that lands off a button reports false to it.
            for (View v = hit; v != null && !over; v = v.parent) {
                over = v == view;
            }
            event.set(type, x, y, pointer, button, over);
            view.convertViewportToLocalCoords(coords.set(x, y));
            ((EventListener) focus.get(i)).handle(event, view, coords.x, coords.y);
        }
        // Leaves coords at the viewport point for the next caller.
        coords.set(x, y);
    }

    // ---- resources

    public Texture getTexture(String path) {
        Texture texture = (Texture) resources.get(path);
        if (texture == null) {
            texture = new Texture(Gdx.files.internal(path));
            // Linear filtering smooths the scaling that the fit viewport applies.
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            resources.put(path, texture);
        }
        return texture;
    }

    public TextureRegion getTextureRegion(String path) {
        TextureRegion region = regions.get(path);
        if (region == null) {
            region = new TextureRegion(getTexture(path));
            regions.put(path, region);
        }
        return region;
    }

    public TextureAtlas getTextureAtlas(String path) {
        TextureAtlas atlas = (TextureAtlas) resources.get(path);
        if (atlas == null) {
            atlas = new TextureAtlas(Gdx.files.internal(path));
            resources.put(path, atlas);
        }
        return atlas;
    }

    /** A BitmapFont from an internal .fnt path, cached and disposed with the screen. */
    public BitmapFont getBitmapFont(String path) {
        BitmapFont font = (BitmapFont) resources.get(path);
        if (font == null) {
            font = new BitmapFont(Gdx.files.internal(path));
            resources.put(path, font);
        }
        return font;
    }

    @SuppressWarnings("unchecked")
    Pool pool(Class type) {
        Pool pool = pools.get(type);
        if (pool == null) {
            pool = new Pool(type, this);
            pools.put(type, pool);
        }
        return pool;
    }

    // ---- audio

    /** Plays a sound registered with Game.setAsset (else loaded here) if sound is on. */
    public void playSound(String path) {
        if (!GameData.sound) {
            return;
        }
        // A sound registered on Game is used first and is not put into resources, so this screen's
        // dispose leaves it alone; otherwise it is loaded here and cached.
        Sound sound = game.getAsset(path, Sound.class);
        if (sound == null) {
            sound = (Sound) resources.get(path);
            if (sound == null) {
                sound = Gdx.audio.newSound(Gdx.files.internal(path));
                resources.put(path, sound);
            }
        }
        // Volume comes from setSoundVolumeScale, and defaults to 1.
        sound.play(soundScales.get(path, 1));
    }

    public void setSoundVolumeScale(String path, float scale) {
        soundScales.put(path, scale);
    }

    public void setSoundEnable(boolean enable) {
        GameData.sound = enable;
    }

    /** Loops path on channel 0 (background) or 1 (countdown), replacing what played there. */
    public void playMusic(int channel, String path) {
        stopMusic(channel);
        musicPaths[channel] = path;
        startMusic(channel);
    }

    private void startMusic(int channel) {
        // Starts a track only if music is on, a path is set and no player exists yet; otherwise
        // the call does nothing.
        if (GameData.music && musicPaths[channel] != null && music[channel] == null) {
            music[channel] = Gdx.audio.newMusic(Gdx.files.internal(musicPaths[channel]));
            music[channel].setLooping(true);
            music[channel].play();
        }
    }

    public void stopMusic(int channel) {
        musicPaths[channel] = null;
        releaseMusic(channel);
    }

    private void releaseMusic(int channel) {
        if (music[channel] != null) {
            music[channel].stop();
            // The player is disposed, not just stopped; startMusic reloads it from the path.
            music[channel].dispose();
            music[channel] = null;
        }
    }

    /** Turns music on (restarts the channels' tracks) or off. */
    public void setMusicEnable(boolean enable) {
        GameData.music = enable;
        for (int i = 0; i < music.length; i++) {
            if (enable) {
                startMusic(i);
            } else {
                // Turning music off releases the players but keeps the paths, so turning it on
                // again restarts the same tracks from the beginning.
                releaseMusic(i);
            }
        }
    }
}

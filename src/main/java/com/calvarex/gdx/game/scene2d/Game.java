package com.calvarex.gdx.game.scene2d;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.utils.ObjectMap;
import com.calvarex.gdx.graphics.g2d.ImageRenderer;

/**
 * The application: shows one Screen at a time, owns the shared ImageRenderer, the assets handed
 * over with setAsset and the cached tiled maps, and counts frames.
 */
public class Game implements ApplicationListener {
    ImageRenderer renderer;
    /** Frame counter: a view updates at most once per value. */
    long frame;
    private Screen screen;
    private final ObjectMap<String, Object> assets = new ObjectMap<String, Object>();
    private final ObjectMap<String, TiledMap> tiledMaps = new ObjectMap<String, TiledMap>();

    @Override
    public void create() {
        renderer = new ImageRenderer();
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
    }

    @Override
    public void render() {
        frame++;
        if (screen != null) {
            screen.render(Gdx.graphics.getDeltaTime());
        }
    }

    @Override
    public void resize(int width, int height) {
        if (screen != null) {
            screen.resize();
        }
    }

    @Override
    public void pause() {
        if (screen != null) {
            screen.pause();
        }
    }

    @Override
    public void resume() {
        if (screen != null) {
            screen.resume();
        }
    }

    @Override
    public void dispose() {
        if (screen != null) {
            screen.hide();
        }
        for (TiledMap map : tiledMaps.values()) {
            map.dispose();
        }
        tiledMaps.clear();
        renderer.dispose();
    }

    Screen getScreen() {
        return screen;
    }

    /** Hides the current screen, shows the new one and hands it the input. */
    public void setScreen(Screen screen) {
        Screen old = this.screen;
        this.screen = screen;
        if (old != null) {
            old.hide();
        }
        screen.show();
        Gdx.input.setInputProcessor(screen.getInputProcessor());
    }

    /** Registers an asset loaded elsewhere under its path (sounds loaded by Welcome). */
    public <T> void setAsset(T asset, String path, Class<T> type, Files.FileType fileType) {
        assets.put(path, asset);
    }

    /** The asset registered under path if it is a type, else null. */
    public <T> T getAsset(String path, Class<T> type) {
        Object asset = assets.get(path);
        return type.isInstance(asset) ? type.cast(asset) : null;
    }

    public TiledMap getTiledMap(String path) {
        TiledMap map = tiledMaps.get(path);
        if (map == null) {
            map = new TmxMapLoader().load(path);
            tiledMaps.put(path, map);
        }
        return map;
    }
}

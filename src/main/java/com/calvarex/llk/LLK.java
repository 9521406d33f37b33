package com.calvarex.llk;

import com.calvarex.gdx.game.scene2d.Game;
import com.calvarex.gdx.utils.PreferencesUtils;
import com.calvarex.llk.core.GameCsvData;
import com.calvarex.llk.screen.NoticeWelcome;

/**
 * The game: restores the save, applies the new-day rules, loads the tables and opens the notice
 * screen. Progress is saved whenever the app is paused (Android onPause, desktop close).
 */
public class LLK extends Game {
    public static GameCsvData csvData;

    @Override
    public void create() {
        super.create();
        PreferencesUtils.loadPreferences(GameData.class, null);
        GameData.checkNewDay();
        csvData = new GameCsvData();
        setScreen(new NoticeWelcome(this));
    }

    @Override
    public void pause() {
        super.pause();
        PreferencesUtils.savePreferences(GameData.class, null);
    }
}

package com.calvarex.llk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.calvarex.gdx.game.scene2d.ui.UiLoadingBar;
import com.calvarex.llk.screen.LevelChoose;
import com.calvarex.llk.screen.NoticeWelcome;
import com.calvarex.llk.screen.Welcome;

import org.junit.Test;

/** Notice screen, then the loading screen with its bar and the sounds, then the level map. */
public class StartTest {
    @Test
    public void noticeThenLoadingThenLevelMap() {
        GameTestSupport t = new GameTestSupport();
        assertTrue(t.screen() instanceof NoticeWelcome);
        t.step(6.9f);
        assertTrue("the notice stays 7 s", t.screen() instanceof NoticeWelcome);
        Welcome welcome = t.waitFor(Welcome.class, 0.2f);

        // The bar starts empty, waits 1 s, then shows the sounds' loading (the fraction from before
        // each frame's step, so n sounds show 0, 1/n .. (n-1)/n) without going back.
        FileHandle[] sounds = Gdx.files.internal("data/audio").list(".mp3");
        assertTrue(sounds.length > 0);
        UiLoadingBar bar = (UiLoadingBar) t.find("Bar");
        t.step(0.9f);
        assertEquals(0, bar.getProgress(), 0);
        float last = 0;
        int steps = 0;
        for (int i = 0; i < 3600 && t.screen() == welcome; i++) {
            t.frame();
            assertTrue(bar.getProgress() >= last && bar.getProgress() < 1);
            steps += bar.getProgress() > last ? 1 : 0;
            last = bar.getProgress();
        }
        assertTrue(t.screen() instanceof LevelChoose);
        assertEquals(sounds.length - 1, steps);
        for (FileHandle f : sounds) {
            assertNotNull(f.path(), t.game.getAsset(f.path(), Sound.class));
        }
        t.step(1);
        assertTrue(t.screen() instanceof LevelChoose);
    }
}

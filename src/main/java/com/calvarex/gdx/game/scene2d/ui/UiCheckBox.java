package com.calvarex.gdx.game.scene2d.ui;

import com.badlogic.gdx.graphics.Texture;
import com.calvarex.gdx.game.scene2d.Screen;
import com.calvarex.gdx.game.scene2d.View;
import com.calvarex.gdx.game.scene2d.events.InputEvent;
import com.calvarex.gdx.game.scene2d.listeners.ClickListener;

/**
 * A button that flips its checked state on each click, before the listeners added later run.
 * Shows checkedImage while checked.
 */
public class UiCheckBox extends UiButton {
    Texture checkedImage;
    private boolean checked;

    public UiCheckBox(Screen screen) {
        super(screen);
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, View target, float x, float y) {
                checked = !checked;
            }
        });
    }

    public boolean isChecked() {
        return checked;
    }

    /** Sets the state without notifying anyone. */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    Texture drawnImage() {
        return checked && checkedImage != null ? checkedImage : super.drawnImage();
    }

    @Override
    protected void copyFrom(View view) {
        super.copyFrom(view);
        checked = ((UiCheckBox) view).checked;
        checkedImage = ((UiCheckBox) view).checkedImage;
    }
}

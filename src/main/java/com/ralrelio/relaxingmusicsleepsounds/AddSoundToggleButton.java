package com.ralrelio.relaxingmusicsleepsounds;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

/**
 * An additional sound's switch, showing the sound's icon; checked means off, shown dimmed.
 */
public class AddSoundToggleButton extends ToggleButton {

    public AddSoundToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        setAlpha(checked ? 0.4f : 1.0f);
    }
}

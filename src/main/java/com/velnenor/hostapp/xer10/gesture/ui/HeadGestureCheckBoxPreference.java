/*
 * A CheckBoxPreference that recolours its checkbox on each bind to match the global head-gesture
 * setting. The overridden setEnabled only changes the checkbox colour through ViewUtil and never
 * calls the superclass, so the preference's own enabled state is unchanged.
 */
package com.velnenor.hostapp.xer10.gesture.ui;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

import com.velnenor.hostapp.xer10.settings.HeadGestureSettings;
import com.velnenor.hostapp.xer10.util.ViewUtil;

/**
 * A special display for CheckBoxPreference with disabling ability.
 * The widget is disabled when the global state of the head gesture is disabled.
 */
public class HeadGestureCheckBoxPreference extends CheckBoxPreference {

    /** Checkbox. */
    private CheckBox mCheckBox;

    public HeadGestureCheckBoxPreference(Context context) {
        this(context, null);
    }

    public HeadGestureCheckBoxPreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkBoxPreferenceStyle);
    }

    public HeadGestureCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Cached so that setEnabled has a checkbox to recolour; until the first bind it is null.
        mCheckBox = (CheckBox) view.findViewById(android.R.id.checkbox);

        // A new settings object is built on every bind, so the setting is read again each time the
        // row is drawn.
        HeadGestureSettings settings = new HeadGestureSettings(getContext());
        setEnabled(settings.isHeadGestureEnabled());
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Calls made before the first bind are ignored.
        if (mCheckBox != null) {
            ViewUtil.setCompoundButtonColor(getContext(), mCheckBox, enabled);
        }
    }
}

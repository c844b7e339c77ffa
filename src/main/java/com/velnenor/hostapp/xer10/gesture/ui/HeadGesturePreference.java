package com.velnenor.hostapp.xer10.gesture.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.settings.HeadGestureSettings;
import com.velnenor.hostapp.xer10.util.ViewUtil;

/**
 * The preference display of the head gesture.
 * Disables the widget when the global state of the head gesture is disabled.
 */
public class HeadGesturePreference extends Preference implements View.OnClickListener {

    /** The check box of the display. */
    private CheckBox mCheckBox = null;

    /** The settings for gestures. */
    private HeadGestureSettings mSettings = null;

    /** The value of the preference. */
    private boolean mValue;

    /**
     * The constructor.
     *
     * @param context the context to receive
     */
    public HeadGesturePreference(Context context) {
        super(context);
    }

    /**
     * The constructor.
     *
     * @param context the context to receive
     * @param attrs the attribute set to receive
     */
    public HeadGesturePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The constructor.
     *
     * @param context the context to receive
     * @param attrs the attribute set to receive
     * @param defStyle the style of the attribute to receive
     */
    public HeadGesturePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Falls back to true when the default value attribute cannot be read as a boolean.
        return a.getBoolean(index, true);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // The current mValue is the fallback, and it is still false on first use.
        if (restoreValue) {
            mValue = getPersistedBoolean(mValue);
        } else {
            // The default is persisted at once, so later restores read the stored value.
            mValue = (Boolean) defaultValue;
            persistBoolean(mValue);
        }
    }

    @Override
    protected void onBindView(View view) {
        // Uses this layout's own checkbox id. If the row has none, the value is not shown.
        CheckBox cb = (CheckBox)view.findViewById(R.id.head_gesture_setting_checkbox);
        if(cb != null){
            cb.setChecked(mValue);
        }
        mCheckBox = cb;
        // Calls the overridden setEnabled, which only recolours the checkbox from the global head
        // gesture setting.
        setEnabled(isGestureEnabled());
        // The whole row takes the click and forwards it to the checkbox.
        view.setOnClickListener(this);
        super.onBindView(view);
    }

    @Override
    public void onClick(View v) {
        // performClick toggles the checkbox first, so isChecked below already returns the new
        // state to persist.
        mCheckBox.performClick();
        mValue = mCheckBox.isChecked();
        persistBoolean(mValue);
        // After the toggle, the tint is set again from the global setting.
        ViewUtil.setCompoundButtonColor(getContext(), mCheckBox, isGestureEnabled());
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (mCheckBox != null) {
            ViewUtil.setCompoundButtonColor(getContext(), mCheckBox, enabled);
        }
    }

    /**
     * Determines whether gesture is enabled.
     *
     * @return True when gesture is enabled
     */
    private boolean isGestureEnabled() {
        // Settings are created on first use and reused for later checks.
        if (mSettings == null) {
            mSettings = new HeadGestureSettings(getContext());
        }
        return mSettings.isHeadGestureEnabled();
    }
}

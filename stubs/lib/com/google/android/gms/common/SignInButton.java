// Stand-in for com.google.android.gms.common.SignInButton (play-services-base; the served artifact
// is built on AndroidX): a plain button that says what it does.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class SignInButton extends Button {
    public static final int SIZE_WIDE = 1;
    public static final int COLOR_LIGHT = 1;

    public SignInButton(Context context) {
        this(context, null);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Sign in with Google");
    }

    public void setSize(int size) {
        setText(size == SIZE_WIDE ? "Sign in with Google" : "Sign in");
    }

    public void setColorScheme(int colorScheme) {
        setTextColor(colorScheme == COLOR_LIGHT ? 0xff444444 : 0xffffffff);
        setBackgroundColor(colorScheme == COLOR_LIGHT ? 0xffffffff : 0xff4285f4);
    }
}

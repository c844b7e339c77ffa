/*
 * Resolves string, text and drawable resources by name at runtime, so shared talk code can ask for
 * this app's resources without compile-time IDs. Each lookup calls getIdentifier in the app's own
 * package. It throws a RuntimeException when no resource of that name and type exists.
 */
package com.velnenor.hostapp.xer10.features.anytimetalk;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;

import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkResProvider;

public class AnytimeTalkResAllocator implements AnytimeTalkResProvider {
    private final Context mContext;

    public AnytimeTalkResAllocator(@NonNull Context context) {
        mContext = context;
    }

    @Override
    public String getString(@NonNull String key) {
        Resources res = mContext.getApplicationContext().getResources();
        // getIdentifier returns 0 for an unknown name, and a missing Resources object is given 0
        // as well, so both cases reach the exception below.
        final int resId = res != null ? res.getIdentifier(key, "string", mContext.getPackageName()) : 0;

        if (resId <= 0) {
            throw new RuntimeException("No string found named [" + key + "]");
        }
        return res.getString(resId);
    }

    @Override
    public String getString(@NonNull String key, Object... formatArgs) {
        Resources res = mContext.getApplicationContext().getResources();
        final int resId = res != null ? res.getIdentifier(key, "string", mContext.getPackageName()) : 0;
        if (resId <= 0) {
            throw new RuntimeException("No string found named [" + key + "]");
        }
        // formatArgs fill the format placeholders of the resolved string.
        return res.getString(resId, formatArgs);
    }

    @Override
    public CharSequence getText(@NonNull String key) {
        Resources res = mContext.getApplicationContext().getResources();
        final int resId = res != null ? res.getIdentifier(key, "string", mContext.getPackageName()) : 0;
        if (resId <= 0) {
            throw new RuntimeException("No string found named [" + key + "]");
        }
        // getText keeps any styling spans stored in the string resource, which getString drops.
        return res.getText(resId);
    }

    @Override
    public Drawable getDrawable(@NonNull String key) {
        Resources res = mContext.getApplicationContext().getResources();
        final int resId = res != null ? res.getIdentifier(key, "drawable", mContext.getPackageName()) : 0;
        if (resId <= 0) {
            throw new RuntimeException("No drawable found named [" + key + "]");
        }
        // The theme-aware getDrawable overload exists from API 21. Older versions use the overload
        // without a theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return mContext.getResources().getDrawable(resId, mContext.getTheme());
        } else {
            return mContext.getResources().getDrawable(resId);
        }
    }
}

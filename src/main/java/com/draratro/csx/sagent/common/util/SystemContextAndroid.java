/*
 * SystemContext for Android that carries the application Context; the static getter unwraps that
 * Context from a plain SystemContext reference.
 */
package com.draratro.csx.sagent.common.util;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.common.util.common.SystemContext;

public class SystemContextAndroid extends SystemContext {
    private final Context mApplicationContext;

    public SystemContextAndroid(final Context applicationContext) {
        Preconditions.checkNotNull(applicationContext);
        mApplicationContext = applicationContext;
    }

    public Context getApplicationContext() {
        return mApplicationContext;
    }

    public static Context getApplicationContext(final SystemContext systemContext) {
        // instanceof is false for null, so a null or any other SystemContext subtype fails here
        // with IllegalArgumentException.
        Preconditions.checkArgument(systemContext instanceof SystemContextAndroid);
        return ((SystemContextAndroid) systemContext).getApplicationContext();
    }
}

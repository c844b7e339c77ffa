package com.draratro.csx.sagent.util.preference;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Creates and caches the Preference objects of one name (the package or a session name). Each
 * Preference is stored in the file "name.PreferenceClassName".
 *
 * createFactory and destroyFactory come in pairs and may nest (the application keeps one for its whole
 * life while services and engines open short ones): getFactory returns the most recently created factory
 * that is not yet destroyed. Factories of the same name share their Preference objects, so observers see
 * every change.
 */
public class PreferenceFactory {

    private static final List<PreferenceFactory> sStack = new ArrayList<PreferenceFactory>();

    private final String mName;
    private final Context mContext;
    private final Map<Class<? extends Preference>, Preference> mPreferences;

    private PreferenceFactory(Context context, String name, Map<Class<? extends Preference>, Preference> preferences) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mName = name;
        mPreferences = preferences;
    }

    public static synchronized PreferenceFactory createFactory(Context context, String name) {
        Map<Class<? extends Preference>, Preference> preferences = null;
        for (PreferenceFactory f : sStack) {
            if (f.mName.equals(name)) {
                preferences = f.mPreferences;
            }
        }
        final PreferenceFactory factory = new PreferenceFactory(context, name,
                preferences != null ? preferences : new HashMap<Class<? extends Preference>, Preference>());
        sStack.add(factory);
        return factory;
    }

    /** the most recently created live factory, or null */
    public static synchronized PreferenceFactory getFactory() {
        return sStack.isEmpty() ? null : sStack.get(sStack.size() - 1);
    }

    /** ends the most recently created live factory */
    public static synchronized void destroyFactory() {
        if (!sStack.isEmpty()) {
            sStack.remove(sStack.size() - 1);
        }
    }

    public Preference getPreference(Class<? extends Preference> preferenceClass) {
        synchronized (mPreferences) {
            Preference preference = mPreferences.get(preferenceClass);
            if (preference == null) {
                try {
                    final Constructor<? extends Preference> constructor =
                            preferenceClass.getConstructor(String.class, Context.class);
                    preference = constructor.newInstance(mName + "." + preferenceClass.getSimpleName(), mContext);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException("Cannot create " + preferenceClass, e);
                }
                mPreferences.put(preferenceClass, preference);
            }
            return preference;
        }
    }

    /**
     * By class name (simple or fully qualified); null when no Preference has that name.
     */
    public Preference getPreference(String preferenceName) {
        if (preferenceName == null) {
            return null;
        }
        synchronized (mPreferences) {
            for (Class<? extends Preference> c : mPreferences.keySet()) {
                if (c.getSimpleName().equals(preferenceName) || c.getName().equals(preferenceName)) {
                    return mPreferences.get(c);
                }
            }
        }
        try {
            final Class<?> c = Class.forName(preferenceName, true, PreferenceFactory.class.getClassLoader());
            return Preference.class.isAssignableFrom(c) ? getPreference(c.asSubclass(Preference.class)) : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}

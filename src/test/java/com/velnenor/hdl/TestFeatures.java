package com.velnenor.hdl;

import android.app.Application;

import com.velnenor.hdl.core.HostappServiceProvider;
import com.velnenor.hdl.core.LazyHostappServiceRepository;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Registers a feature under its name for Feature.get, as the host's service repository does.
 */
public final class TestFeatures {

    private TestFeatures() {
    }

    public static <T> T put(String name, T feature) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowContextImpl context = Shadow.extract(app.getBaseContext());
        context.setSystemService(name, feature);
        // The host application answers feature names from its own repository first: put it there.
        LazyHostappServiceRepository repository = repositoryOf(app);
        if (repository != null) {
            cached(repository).remove(name);
            repository.registerFactory(name, () -> feature);
        }
        return feature;
    }

    private static LazyHostappServiceRepository repositoryOf(Application app) {
        for (Class<?> c = app.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (HostappServiceProvider.class.isAssignableFrom(f.getType())) {
                    try {
                        f.setAccessible(true);
                        Object provider = f.get(app);
                        return provider instanceof LazyHostappServiceRepository
                                ? (LazyHostappServiceRepository) provider : null;
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> cached(LazyHostappServiceRepository repository) {
        try {
            Field services = LazyHostappServiceRepository.class.getDeclaredField("mServices");
            services.setAccessible(true);
            return (Map<String, Object>) services.get(repository);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(String name) {
        return (T) RuntimeEnvironment.getApplication().getSystemService(name);
    }
}

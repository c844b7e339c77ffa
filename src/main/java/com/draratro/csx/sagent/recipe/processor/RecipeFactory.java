/*
 * Builds recipe entry points by reflection from the class name in a component's extra field and
 * caches one instance per component in a static concurrent map. createRecipe checks the cache and
 * calls createEntryPoint on a miss. A missing class yields null, while other reflection failures
 * become SAgentException with UNKNOWN_ERROR.
 */
package com.draratro.csx.sagent.recipe.processor;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.core.EntryPoint;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.SAgentException;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;

import java.lang.reflect.InvocationTargetException;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class RecipeFactory {

    private static final Logger logger = LoggerFactory.getLogger(RecipeFactory.class);

    /**
     * Shared across all callers for the life of the class. The key relies on ComponentConfigItem's
     * equals and hashCode, and the locale is not part of it, so the same component requested with
     * another locale returns the instance cached first.
     */
    private static final Map<ComponentConfigItem, EntryPoint> sEntrys = new ConcurrentHashMap<ComponentConfigItem, EntryPoint>();

    /**
     * Create recipe entry point instance
     * @param locale recipe entry point locale.
     * @param component ComponentConfig of the recipe.
     * @return RecipeEntryPoint instance
     */
    public static EntryPoint createRecipe(final Locale locale, final ComponentConfigItem component){
        Preconditions.checkNotNull(component);
        Preconditions.checkNotNull(locale);
        final ComponentConfigItem key = component;
        // Lookup and insertion are separate steps, so two callers that miss at once may each build
        // an instance, and the later put replaces the earlier one.
        EntryPoint entryPoint = sEntrys.get(key);
        if (entryPoint == null) {
            entryPoint = createEntryPoint(locale, component);
            // A null result from a missing class is not cached, so the class lookup is retried on
            // every call.
            if (entryPoint != null) {
                sEntrys.put(key, entryPoint);
            }
        }
        return entryPoint;
    }

    private static EntryPoint createEntryPoint(final Locale locale, final ComponentConfigItem component) {
        String className = "";
        EntryPoint entryPoint = null;
        try {
            className = component.getExtra();
            Class<?> clazz = Class.forName(className);
            final Class<?>[] argTypes = {};
            final Object[] args = {};
            // The class needs a public no-argument constructor; otherwise NoSuchMethodException is
            // raised below.
            entryPoint = (EntryPoint) clazz.getConstructor(argTypes).newInstance(args);
        } catch (ClassNotFoundException e) {
            // A class absent from the classpath is only logged, and the method returns null.
            logger.warn("Unlinked recipe: {}", component.toString());
        } catch (ClassCastException e) {
            logger.error("ClassCastException:" + className);
            throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "ClassCastException:" + className);
        } catch (SecurityException e) {
            logger.error("SecurityException:" + className);
            throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "SecurityException:" + className);
        } catch (NoSuchMethodException e) {
            logger.error("NoSuchMethodException:" + className);
            throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "NoSuchMethodException:" + className);
        } catch (IllegalArgumentException e) {
            logger.error("IllegalArgumentException:" + className);
            throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "IllegalArgumentException:" + className);
        } catch (InstantiationException e) {
            logger.error("InstantiationException:" + className);
            throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "InstantiationException:" + className);
        } catch (IllegalAccessException e) {
            logger.error("IllegalAccessException:" + className);
            throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "IllegalAccessException:" + className);
        } catch (InvocationTargetException e) {
            logger.error("InvocationTargetException:" + className);
            throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "InvocationTargetException:" + className);
        } catch (NullPointerException e) {
            // Reached, for instance, when getExtra returns null, because Class.forName(null)
            // throws NullPointerException.
            logger.error("NullPointerException:" + className);
            throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "NullPointerException:" + className);
        }

        return entryPoint;
    }

}

/*
 * Finds and creates serializers per spec through a static, process-wide provider cache.
 * loadProvider checks the cache first, then loads providers through ServiceLoader and caches each
 * one it sees. If that finds nothing for the spec, it tries a default provider class by name, and
 * it throws NotSupportedSpecException when none fits. register, unregister and clear edit the same
 * cache, and create() checks that the spec is supported before calling doCreate.
 */
package com.draratro.csx.sagent.fw.serialize.spi;

import com.draratro.csx.sagent.fw.serialize.SAgentSerializationException;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializationSpec;

import java.util.ServiceLoader;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SAgentSerializerProvider {

    private static final String DEFAULT_PROVIDER
            = "com.draratro.csx.sagent.fw.serialize.spi.impl.SAgentDefaultSerializerProvider";
    
    private static final Logger LOG = LoggerFactory.getLogger(SAgentSerializerProvider.class);

    private static final Cache cache = new Cache();

    protected SAgentSerializerProvider() {
    }

    public static boolean register(SAgentSerializerProvider provider) {
        return cache.add(provider);
    }

    public static boolean unregister(SAgentSerializerProvider provider) {
        return cache.remove(provider);
    }
    
    public static void clear() {
        cache.clear();
    }
    
    public static Set<SAgentSerializerProvider> getLoadedProviders() {
        return cache.getProviders();
    }
    
    public static SAgentSerializerProvider loadProvider(SAgentSerializationSpec spec) {
        
        LOG.trace("loadProvider({})", spec);

        SAgentSerializerProvider provider;
        
        provider = cache.getProvider(spec);
        
        if (provider != null) {
            
            LOG.trace("Provider {} is found in cache.", provider);
            
            return provider;
        }

        
        LOG.info("Provider for {} is not found in cache. Calling ServiceLoader.load(SAgentSerializerProvider.class)", spec);
        // Every provider reached is cached, even those for other specs. The loop stops at the
        // first one that supports the spec, so later providers are only reached on a later miss,
        // when already-cached ones are skipped by add.
        for (SAgentSerializerProvider p : ServiceLoader.load(SAgentSerializerProvider.class)) {
            LOG.info("{} was loaded. Added into cache.", p);
            cache.add(p);
            if (p.getSupported().contains(spec)) {
                LOG.info("{} is supported for {}. Returning it.", p, spec);
                return p;
            }
        }
        
        // The default is tried only after ServiceLoader found nothing for the spec. A missing
        // class yields null, but a class that cannot be instantiated throws.
        provider = loadDefault();
        if (provider != null && provider.getSupported().contains(spec)) {
            return provider;
        }

        // The message lists the specs the cache now supports, including those of any providers
        // just loaded.
        throw new NotSupportedSpecException(spec, cache.getSupportedSpecs());
    }
    
    private static SAgentSerializerProvider loadDefault() {
        LOG.info("loadDefault()");
        SAgentSerializerProvider provider;
        Class<?> providerClass;
        LOG.info("Trying to load {} ...", DEFAULT_PROVIDER);
        try {
            providerClass = Class.forName(DEFAULT_PROVIDER);
            // The class needs an accessible no-argument constructor, or the catches below rethrow
            // the failure as SAgentSerializationException.
            provider = (SAgentSerializerProvider) providerClass.newInstance();
            LOG.info("Default provider {} has been loaded.", provider);
            cache.add(provider);
        } catch (ClassNotFoundException e) {
            LOG.info("Provider {} not found.", DEFAULT_PROVIDER);
            return null;
        } catch (InstantiationException e) {
            throw new SAgentSerializationException(
                    "Provider " + DEFAULT_PROVIDER + " could not be instantiated", e
            );
        } catch (IllegalAccessException e) {
            throw new SAgentSerializationException(
                    "Provider " + DEFAULT_PROVIDER + " could not be instantiated", e
            );
        }
        return provider;
    }

    public abstract Set<SAgentSerializationSpec> getSupported();

    /**
     * Rejects an unsupported spec with an IllegalArgumentException wrapping
     * NotSupportedSpecException, so doCreate only receives specs from getSupported.
     */
    public final SAgentSerializer create(SAgentSerializationSpec spec) {
        if (!getSupported().contains(spec)) {
            throw new IllegalArgumentException(
                    new NotSupportedSpecException(spec, getSupported())
            );
        }
        return doCreate(spec);
    }

    protected abstract SAgentSerializer doCreate(
            SAgentSerializationSpec spec
    );

}

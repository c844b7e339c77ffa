/*
 * Finds caching providers with ServiceLoader, keeps them with their feature sets, and picks a
 * default provider. Both are loaded lazily on first use and cached in one shared instance.
 * getDefault depends on getAllProviders, and get checks the default before scanning every
 * provider. unloadAllProviders clears both caches so the next call loads them again.
 */
package com.draratro.csx.sagent.fw.cache.spi;

import com.google.common.base.Predicate;
import com.google.common.base.Supplier;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;

import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Loads caching providers through ServiceLoader and keeps the default one.
class SAgentCachingProviderLoader {

    private static final Logger LOG = LoggerFactory.getLogger(SAgentCachingProviderLoader.class);

    private static SAgentCachingProviderLoader sInstance;

    /**
     * Despite the prefix this is an instance field. Null means the next getDefault selects a
     * default again.
     */
    private SAgentCachingProvider sDefaultProvider;

    /**
     * Null until the first getAllProviders call, and again after unloadAllProviders.
     */
    private Map<SAgentCachingProvider, Set<Set<Feature>>> sProviders;

    static {
        sInstance = new SAgentCachingProviderLoader();
    }


    static SAgentCachingProviderLoader getInstance() {
        return sInstance;
    }


    private static Predicate<SAgentCachingProvider> canAcceptManagerURI(final URI checkToBeAccepted) {

        return new Predicate<SAgentCachingProvider>() {

            @Override
            public boolean apply(SAgentCachingProvider input) {
                return input.canAccept(checkToBeAccepted);
            }
        };
    }


    private static Predicate<SAgentCachingProvider> supportsFeatures(final Collection<? extends Feature> required) {
        return new Predicate<SAgentCachingProvider>() {

            @Override
            public boolean apply(SAgentCachingProvider input) {
                return input.supports(required);
            }
        };
    }


    private synchronized void loadAllProviders() {
        LOG.info("loadAllProviders started");

        // An identity map keys providers by reference, so two providers that compare equal are
        // both kept.
        Map<SAgentCachingProvider, Set<Set<Feature>>> providers = new IdentityHashMap<SAgentCachingProvider, Set<Set<Feature>>>();
        for (SAgentCachingProvider eachProvider : ServiceLoader.load(SAgentCachingProvider.class)) {
            // Feature sets are captured once here, at load time, not read again later.
            providers.put(eachProvider, eachProvider.getFeatures());
            LOG.info("Provider loaded: {}", eachProvider);
        }
        sProviders = Collections.synchronizedMap(providers);
        LOG.info("loadAllProviders ended");
    }


    private synchronized void loadDefaultProvider() {
        final Set<SAgentCachingProvider> allProviders = getAllProviders();
        LOG.info("loadDefaultProvider started");
        // Uses the first provider that accepts DEFAULT_MANAGER_URI. Otherwise it falls back to
        // whichever provider the identity map yields first. With no providers at all it throws.
        sDefaultProvider = Iterables.tryFind(allProviders, canAcceptManagerURI(SAgentCachingProvider.DEFAULT_MANAGER_URI)).or(
                new Supplier<SAgentCachingProvider>() {

                    @Override
                    public SAgentCachingProvider get() {
                        LOG.info("No provider that can accept " + SAgentCachingProvider.DEFAULT_MANAGER_URI + " was found.");
                        SAgentCachingProvider first = Iterables.getFirst(allProviders, null);
                        if (first == null) {
                            throw new SAgentCachingProviderNotFoundException("No SAgentCachingProvider was found");
                        }
                        LOG.info("Fall through to use existing provider");
                        return first;
                    }
                });
        LOG.info("Found default provider: {}", sDefaultProvider);
    }


    synchronized void unloadAllProviders() {
        LOG.info("unloadAllProviders");
        // Clearing both fields means the next getAllProviders runs ServiceLoader again and the
        // next getDefault picks a default again.
        sProviders = null;
        this.setDefault(null);
    }


    synchronized Set<SAgentCachingProvider> getAllProviders() {
        LOG.debug("SAgentCachingProviderLoader.getAllProviders() called");
        if (sProviders == null) {
            this.loadAllProviders();
        }
        // Returns a read-only view of the loaded key set. Callers can read it but cannot add or
        // remove providers through it.
        return Collections.unmodifiableSet(sProviders.keySet());
    }


    synchronized void setDefault(SAgentCachingProvider cachingProvider) {
        sDefaultProvider = cachingProvider;
    }


    synchronized SAgentCachingProvider getDefault() {
        LOG.debug("SAgentCachingProviderLoader.getDefault() called");
        if (sDefaultProvider == null) {
            this.loadDefaultProvider();
        }
        return sDefaultProvider;
    }


    SAgentCachingProvider get(final URI managerUri) {
        LOG.debug("SAgentCachingProviderLoader.get({}) called", managerUri);
        // Because the second tryFind is an argument to or, all providers are always scanned, even
        // when the default already accepts the URI. For a URI U, the default is returned if it
        // accepts U. Otherwise the first loaded provider that accepts U is returned. If none does,
        // the exception reads "Specified URI:" followed by U. getDefault can also throw first,
        // when no provider is loaded at all.
        return Iterables.tryFind(Collections.singleton(this.getDefault()), canAcceptManagerURI(managerUri)).or(
                Iterables.tryFind(this.getAllProviders(), canAcceptManagerURI(managerUri))).or(new Supplier<SAgentCachingProvider>() {

                    @Override
                    public SAgentCachingProvider get() {
                        throw new SAgentCachingProviderNotFoundException(managerUri);
                    }
                });
    }


    @SuppressWarnings("deprecation")
    @Deprecated
    public Set<SAgentCachingProvider> getAll(Collection<? extends Feature> required) {
        LOG.debug("SAgentCachingProviderLoader.getAll({}) called", required);
        // Guava's Sets.filter returns a live view, so supports is evaluated again each time the
        // result is read.
        return Sets.filter(this.getAllProviders(), supportsFeatures(required));
    }
}

package com.draratro.csx.sagent.fw.cache.spi;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.draratro.csx.sagent.fw.cache.SAgentCacheManager;
import com.draratro.csx.sagent.fw.cache.SAgentCacheManagerConfiguration;

import java.net.URI;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A SAgentCachingProvider is used to create, manage, and configure
 * {@link SAgentCacheManager}s.
 * <p>
 * Managers are cached per configuration, so repeated calls of
 * {@code getManager} with the same parameters return the same
 * CacheManager object instance until it is closed.
 */
public abstract class SAgentCachingProvider {

    // Manager URI that the default provider is preferably chosen to accept.
    protected static final URI DEFAULT_MANAGER_URI = URI.create("com.draratro.csx.sagent.fw.cache.SAgentDefaultCacheManager");

    private final static Logger LOG = LoggerFactory.getLogger(SAgentCachingProvider.class);

    /**
     * One loader shared by every provider class. All static lookups delegate to it.
     */
    private static final SAgentCachingProviderLoader sLoader;


    static {
        // Only the loader is created here. Providers are discovered on the first getAllProviders
        // or getDefault call.
        sLoader = SAgentCachingProviderLoader.getInstance();
    }


    /**
     * Get all available caching providers detected from classpath.
     * 
     * @return all providers available in classpath.
     */
    public static Set<SAgentCachingProvider> getAllProviders() {
        // ServiceLoader scans the classpath on the first call. Later calls reuse the result until
        // the loader is unloaded.
        return sLoader.getAllProviders();
    }


    /**
     * Get default caching provider that can be used in the current classpath.
     * 
     * @return a default provider.
     */
    public static SAgentCachingProvider getDefault() {
        // When no default is set, this picks a provider accepting DEFAULT_MANAGER_URI, or else any
        // loaded provider. It throws SAgentCachingProviderNotFoundException when none exist.
        return sLoader.getDefault();
    }


    /**
     * Set default caching provider which is returned when the method {@link #getDefault()} is invoked.
     * 
     * @param provider new provider.
     */
    public static void setDefault(SAgentCachingProvider provider) {
        // Passing null makes the next getDefault() choose again.
        sLoader.setDefault(provider);
    }


    /**
     * Get caching provider which can accept specified managerURI. If two or more providers are resolved to handle it, then one of them is selected.
     * Default provider and available providers are searched for providing the specified instance of {@link SAgentCachingProvider}.
     * 
     * @param managerUri the specified manager uri.
     * @return a provider which is selected from already loaded available provider list.
     */
    public static SAgentCachingProvider get(URI managerUri) {
        // The default provider is checked first, then all loaded providers. If none accept the
        // URI, SAgentCachingProviderNotFoundException is thrown.
        return sLoader.get(managerUri);
    }


    /**
     * @deprecated because {@link Feature} was deprecated.
     */
    @Deprecated
    public static Set<SAgentCachingProvider> getAll(Collection<? extends Feature> required) {
        return sLoader.getAll(required);
    }


    /**
     * Make {@link SAgentCacheManagerConfiguration} from default parameters.
     * 
     * @return default configuration.
     */
    public final SAgentCacheManagerConfiguration getDefaultConfiguration() {
        // Each call builds a new configuration. getManager still returns a shared manager for
        // configurations that are equal under equals/hashCode.
        return new SAgentCacheManagerConfiguration(this.getDefaultURI(), this.getDefaultProperties());
    }


    /**
     * Make {@link SAgentCacheManager} from default parameters.
     * <p>
     * Managers are cached at provider level, all configuration and runtime changes to the manager is accessible from other thread holds same manager.
     * 
     * @return the {@link SAgentCacheManager} instance.
     */
    public final SAgentCacheManager getManager() {
        return this.getManager(this.getDefaultConfiguration());
    }


    /**
     * Make {@link SAgentCacheManager} from given parameters.
     * <p>
     * Managers are cached at provider level, all configuration and runtime changes to the manager is accessible from other thread holds same manager.
     * 
     * @return the {@link SAgentCacheManager} instance.
     */
    @Deprecated
    public final SAgentCacheManager getManager(URI managerUri, Properties properties) {
        return this.getManager(new SAgentCacheManagerConfiguration(managerUri, properties));
    }


    /**
     * Make {@link SAgentCacheManager} from given parameters.
     * <p>
     * Managers are cached at provider level, all configuration and runtime changes to the manager is accessible from other thread holds same manager.
     * 
     * @return the {@link SAgentCacheManager} instance.
     */
    public final synchronized SAgentCacheManager getManager(final SAgentCacheManagerConfiguration config) {
        // The method is synchronized so concurrent callers with equal configurations get one
        // manager instead of two.
        SAgentCacheManager manager = mManagers.get(config);
        if (manager == null) {
            // A provider returning null from createManager fails here with NullPointerException
            // rather than being cached.
            manager = Preconditions.checkNotNull(this.createManager(config), "SAgentCachingProvider.createManager(%s) == null, provider:", config, this);

            // When the manager closes it removes itself from the map, so the next call with the
            // same configuration creates a fresh manager.
            manager.addAfterClosedHandler(new Runnable() {

                @Override
                public void run() {
                    removeManager(config);
                }
            });

            mManagers.put(config, manager);
            LOG.debug("Provider: {}, Added manager({}=>{})", this, config, manager);
        }
        return manager;
    }


    /**
     * Check whether specified uri can be accepted by current provider or not.
     * 
     * @param managerUri specified {@link URI}, should not be null.
     * @return true if current provider can accept specified uri. false otherwise.
     */
    public abstract boolean canAccept(URI managerUri);


    protected abstract SAgentCacheManager createManager(SAgentCacheManagerConfiguration config);


    @Deprecated
    public abstract Set<Set<Feature>> getFeatures();


    /**
     * Get default {@link Properties} to create {@code SAgentCacheManager}.
     * 
     * @return a new instance of {@link Properties}. can be empty but not null.
     */
    public abstract Properties getDefaultProperties();


    /**
     * Get default {@link URI} to create {@link SAgentCacheManager}.
     * 
     * @return a new instance of {@link URI}.
     */
    public abstract URI getDefaultURI();


    /**
     * Keyed by configuration equality and guarded by this provider's monitor. Access it only from
     * synchronized methods.
     */
    private final Map<SAgentCacheManagerConfiguration, SAgentCacheManager> mManagers = new HashMap<SAgentCacheManagerConfiguration, SAgentCacheManager>();


    /**
     * Returns null if the configuration had no manager. Running the close handler twice is
     * harmless.
     */
    private synchronized SAgentCacheManager removeManager(SAgentCacheManagerConfiguration config) {
        SAgentCacheManager ret = mManagers.remove(config);
        LOG.debug("Provider: {}, Removed manager({}=>{})", this, config, ret);
        return ret;
    }


    @Deprecated
    public boolean supports(final Collection<? extends Feature> required) {
        // Returns true if any single advertised feature set contains every required feature. An
        // empty requirement matches when at least one set exists. A provider with no feature sets
        // never matches.
        return Iterables.any(this.getFeatures(), new Predicate<Set<Feature>>() {

            @Override
            public boolean apply(Set<Feature> input) {
                return input.containsAll(required);
            }
        });
    }
}

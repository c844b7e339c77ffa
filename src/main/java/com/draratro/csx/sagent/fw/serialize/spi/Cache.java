/*
 * Registry of serializer providers kept in two views: a set in registration order and, per spec, a
 * list with the newest provider first. add, remove and clear are synchronized so both views change
 * together. getProvider reads the per-spec lists without locking.
 */
package com.draratro.csx.sagent.fw.serialize.spi;

import com.draratro.csx.sagent.fw.serialize.SAgentSerializationSpec;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class Cache {

    private final ConcurrentMap<SAgentSerializationSpec, List<SAgentSerializerProvider>>
    mSpecToProvider = new ConcurrentHashMap<SAgentSerializationSpec, List<SAgentSerializerProvider>>();

    private final Set<SAgentSerializerProvider> mProviders
    = Collections.synchronizedSet(new LinkedHashSet<SAgentSerializerProvider>());

    /**
     * Adding a provider that is already present changes nothing and returns false. Otherwise the
     * provider goes to the front of each spec's list, so the most recently added provider wins
     * lookups for any spec it shares with older ones.
     */
    synchronized boolean add(SAgentSerializerProvider p) {

        boolean changed = mProviders.add(p);

        if (changed) {
            for (SAgentSerializationSpec spec : p.getSupported()) {

                List<SAgentSerializerProvider> prs = mSpecToProvider.get(spec);

                if (prs == null) {
                    prs = new CopyOnWriteArrayList<SAgentSerializerProvider>();
                    
                    mSpecToProvider.put(spec, prs);
                }

                prs.add(0, p);
            }
        }

        return changed;
    }

    synchronized boolean remove(SAgentSerializerProvider p) {
        
        final boolean changed = mProviders.remove(p);

        if (changed) {
            for (SAgentSerializationSpec spec : p.getSupported()) {
            
                List<SAgentSerializerProvider> prs = mSpecToProvider.get(spec);
                // The list is found here only if getSupported still returns the specs it returned
                // when the provider was added.
                prs.remove(p);
                
                // Empty lists are dropped so getSupportedSpecs reports only specs that still have
                // a provider.
                if (prs.isEmpty()) {
                    mSpecToProvider.remove(spec);
                }
            }
        }

        return changed;
    }

    synchronized void clear() {
        mProviders.clear();
        mSpecToProvider.clear();
    }

    /**
     * Returns the first, and so the newest, provider for the spec, or null when none is
     * registered.
     */
    SAgentSerializerProvider getProvider(SAgentSerializationSpec spec) {
        final List<SAgentSerializerProvider> prs = mSpecToProvider.get(spec);
        if (prs != null) {
            // Iterates a snapshot: a concurrent add or remove may leave the list briefly empty.
            for (SAgentSerializerProvider p : prs) {
                return p;
            }
        }
        return null;
    }
    
    Set<SAgentSerializationSpec> getSupportedSpecs() {
        return Collections.unmodifiableSet(mSpecToProvider.keySet());
    }
    
    Set<SAgentSerializerProvider> getProviders() {
        return Collections.unmodifiableSet(mProviders);
    }
}

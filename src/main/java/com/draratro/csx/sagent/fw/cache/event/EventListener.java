package com.draratro.csx.sagent.fw.cache.event;

/**
 * Interface to implement for user cache event listener.
 *
 * @param <E> event type which listener will be registered to observe.
 */
public interface EventListener<E> {

    /**
     * Receives each event of type E that this listener observes.
     */
    void onEvent(E event);
}

package com.draratro.csx.sagent.fw.cache.spi;

import java.util.EnumSet;
import java.util.Set;

/**
 * Deprecated, but the loader still calls getFeatures on every provider it loads, and
 * supports/getAll match against these values.
 */
@Deprecated
public interface Feature {

    /**
     * Latency traits that a provider can list in its getFeatures sets. supports() matches them by
     * set containment.
     */
    public enum Performance implements Feature {
        LOW_LATENCY_READ,

        LOW_LATENCY_WRITE,

        LOW_LATENCY_UPDATE,

        LOW_LATENCY_DELETE,

        FILE_ACCESS_LATENCY;
    }

	/**
	 * Cache manager is required to maintain following operation ordering by key;
	 * <p>
	 * 1. create, remove can NOT be re ordered.
	 * 2. get, set, remove do not occur at same time for each entry.
	 */
    public enum Consistency implements Feature {
        /**
         * Guarantees that read operation would not be re ordered with respect to
         * write operation for each entity of the same key.
         */
        READ_AFTER_WRITE_ON_SAME_KEY,

		/**
		 * Guarantees that read operation would not be re ordered with respect to
		 * update operation for each entity of the same key.
		 */
        READ_AFTER_UPDATE_ON_SAME_KEY,

		/**
		 * Guarantees that read operation would not be re ordered with respect to
		 * delete operation for each entity of the same key.
		 */
        READ_AFTER_DELETE_ON_SAME_KEY,

		/**
		 * Guarantees that write operations would be executed sequentially across
		 * entire cache.
		 */
        COMPARE_AND_WRITE,

		/**
		 * Guarantees that update operations would be executed sequentially across
		 * entire cache.
		 */
        COMPARE_AND_UPDATE,

		/**
		 * Guarantees that delete operations would be executed sequentially across
		 * entire cache.
		 */
        COMPARE_AND_DELETE;

        /**
         * The set of consistency features which are guaranteed that same key
         * events would be processed in chronological order.
         */
        public static final Set<Consistency> SERIALIZED_ON_SAME_KEY = EnumSet
                .of(
                        Consistency.READ_AFTER_WRITE_ON_SAME_KEY,
                        Consistency.READ_AFTER_UPDATE_ON_SAME_KEY,
                        Consistency.READ_AFTER_DELETE_ON_SAME_KEY);
    }
}

package com.draratro.csx.sagent.recipe.common.presentation.implement;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.common.util.common.Transportable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class MessageKey.
 * 
 */
public final class MessageKey implements Transportable {

    /** The Constant sLogger. */
    private static final Logger sLogger = LoggerFactory.getLogger(MessageKey.class);

    /** The m key. */
    private final String mKey;

    /** The m variables. */
    private final Map<String, String> mVariables;

    /**
     * Instantiates a new message key.
     * 
     * @param builder
     *            the builder
     */
    private MessageKey(Builder builder) {
        mKey = builder.mKey;
        // The builder's map is shared, not copied, so appending to the same builder after build()
        // changes this key's variables.
        mVariables = builder.mVariables;
    }

    /**
     * Gets the variables.
     * 
     * @return the variables
     */
    public Map<String, String> getVariables() {
        if (mVariables == null) {
            // A key without variables reads as an empty map rather than null.
            return Collections.emptyMap();
        }

        // A read-only view; the map underneath is still the builder's.
        return Collections.unmodifiableMap(mVariables);
    }

    /**
     * Gets the key.
     * 
     * @return the key
     */
    public String getKey() {
        return mKey;
    }

    /**
     * Gets the variable.
     * 
     * @param variable
     *            the variable
     * @return the variable
     */
    public String getVariable(String variable) {
        return (mVariables != null) ? mVariables.get(variable) : null;
    }

    /**
     * Checks for variable.
     * 
     * @param variable
     *            the variable
     * @return true, if successful
     */
    public boolean hasVariable(String variable) {
        return (mVariables != null) ? mVariables.containsKey(variable) : false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }

        if (!(obj instanceof MessageKey)) {
            return false;

        }

        MessageKey other = (MessageKey) obj;

        // Key and variables must both match; a null and an empty variable map count as equal.
        return Objects.equal(mKey, other.mKey) && equalsVariables(other);

    }

    /**
     * Equals variables.
     * 
     * @param other
     *            the other
     * @return true, if successful
     */
    private boolean equalsVariables(MessageKey other) {

        final int variableSize = (mVariables != null) ? mVariables.size() : 0;
        final int otherVariableSize = (other.mVariables != null) ? other.mVariables.size() : 0;

        if (variableSize != otherVariableSize) {
            return false;
        }

        // Both sides have no variables here and either map may be null, so the loop below must not
        // run.
        if (variableSize == 0) {
            return true;
        }

        // Sizes are equal, so checking each entry of this map against the other is enough; a null
        // value in this map throws NullPointerException.
        for (Map.Entry<String, String> entry : mVariables.entrySet()) {
            if (!entry.getValue().equals(other.mVariables.get(entry.getKey()))) {
                return false;
            }
        }

        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Only the key is hashed, which stays consistent with equals because equal objects always
        // share a key.
        return Objects.hashCode(mKey);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(MessageKey.class).add("mKey", mKey).add("mVariables", mVariables).toString();
    }

    /**
     * Builder.
     * 
     * @param key
     *            the key
     * @return the builder
     */
    public static Builder builder(String key) {
        return new Builder(key);

    }

    /**
     * The Class Builder.
     * 
     */
    public static final class Builder {

        /** The m key. */
        private final String mKey;

        /** The m variables. */
        private Map<String, String> mVariables;

        /**
         * Instantiates a new builder.
         * 
         * @param key
         *            the key
         */
        private Builder(String key) {
            mKey = Preconditions.checkNotNull(key);
            // An empty key is rejected with IllegalArgumentException.
            Preconditions.checkArgument(mKey.length() > 0);
        }

        /**
         * Append variable.
         * 
         * @param variable
         *            the variable
         * @param value
         *            the value
         * @return the builder
         */
        public Builder appendVariable(String variable, String value) {
            Preconditions.checkNotNull(variable);
            Preconditions.checkArgument(variable.length() > 0);

            if (mVariables == null) {
                // Created lazily, so a key built without variables keeps a null map.
                mVariables = new HashMap<String, String>();
            }

            // A repeated variable name replaces the earlier value; null values are accepted.
            mVariables.put(variable, value);

            return this;
        }

        /**
         * Builds the message key.
         * 
         * @return the message key
         */
        public MessageKey build() {
            MessageKey messageKey = new MessageKey(this);
            sLogger.trace("build() {}", messageKey);

            return messageKey;
        }
    }
}

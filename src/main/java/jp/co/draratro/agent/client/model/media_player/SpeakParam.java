package jp.co.draratro.agent.client.model.media_player;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jp.co.draratro.agent.client.resource.UtteranceKey;
import jp.co.draratro.agent.client.resource.UtteranceVariableKey;

/**
 * Parameter entity used in speech request.
 */
public final class SpeakParam {

    /**
     * Each Builder constructor sets only one of these two keys; the other stays null.
     */
    private final UtteranceKey mUtteranceKey;
    private final String mSysResKey;
    private final Map<UtteranceVariableKey, String> mVariables;

    private SpeakParam(Builder builder) {
        this.mUtteranceKey = builder.mUtteranceKey;
        // The builder's map is used as it is, not copied, so calling appendVariables after build
        // also changes this instance.
        this.mVariables = builder.mVariables;
        this.mSysResKey = builder.mSysReskey;
    }

    /**
     * Getter method of UtteranceKey.
     *
     * @return UtteranceKey
     */
    public UtteranceKey getUtteranceKey() {
        return mUtteranceKey;
    }

    /**
     * Getter method of SysResKey.
     *
     * @return SysResKey
     */
    public String getSysResKey() {
        return mSysResKey;
    }

    /**
     * Getter method of utterance variables.
     *
     * @return Map of utterance variables
     */
    public Map<UtteranceVariableKey, String> getVariables() {
        // This is null when no variable was ever appended; an empty map is returned in its place.
        if (mVariables == null) {
            return Collections.emptyMap();
        }

        // A read-only view; it still reflects later changes to the underlying map.
        return Collections.unmodifiableMap(mVariables);
    }

    @Override
    public String toString() {
        // mSysResKey is not included in this output.
        return MoreObjects.toStringHelper(SpeakParam.class)
                .add("mUtteranceKey", mUtteranceKey)
                .add("mVariables", mVariables)
                .toString();
    }

    /**
     * Builder class for SpeakParam.
     */
    public static class Builder {
        private UtteranceKey mUtteranceKey;
        private String mSysReskey;
        private Map<UtteranceVariableKey, String> mVariables;

        /**
         * Constructor.
         *
         * @param utteranceKey UtteranceKey to build the instance is based (required)
         */
        public Builder(UtteranceKey utteranceKey) {
            this.mUtteranceKey = Preconditions.checkNotNull(utteranceKey);
        }

        /**
         * Constructor.
         *
         * @param sysReskey SysResKey to build the instance is based (required)
         */
        public Builder(String sysReskey) {
            this.mSysReskey = Preconditions.checkNotNull(sysReskey);
        }

        /**
         * Put an utterance variable, this variables can be
         * replaced to uttering sentence.
         *
         * @param utteranceVariableKey key (required)
         * @param value value
         * @return SpeakParamBuilder object
         */
        public Builder appendVariables(UtteranceVariableKey utteranceVariableKey, String value) {
            Preconditions.checkNotNull(utteranceVariableKey);
            // The map is created only when the first variable is added.
            if (mVariables == null) {
                mVariables = new HashMap<>();
            }
            // Putting a key again replaces its value; a null value is accepted.
            mVariables.put(utteranceVariableKey, value);

            return this;
        }

        /**
         * Finalize this builder to instantiate SpeakParam.
         *
         * @return instantiated SpeakParam
         */
        public SpeakParam build() {
            // Either constructor already rejects null, so this check always passes.
            Preconditions.checkArgument(!(this.mUtteranceKey == null && this.mSysReskey == null));
            // Call private constructor.
            return new SpeakParam(this);
        }
    }
}

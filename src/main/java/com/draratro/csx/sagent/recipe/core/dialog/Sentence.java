/*
 * Abstract text fragment whose final string comes from getReplacedSentence. The Builder picks one
 * of three package subclasses: a literal string, a resource looked up through Resources, or a
 * wrapper around another Sentence. Any sentence can carry named variables that map a
 * MessageVariableKey to a nested Sentence. Each subclass gets its base text and passes it to
 * replaceSentence, which puts the nested sentence's own replaced text in place of each {name}, so
 * substitution works recursively. EMPTY_SENTENCE is a shared instance that yields an empty string.
 */
package com.draratro.csx.sagent.recipe.core.dialog;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.draratro.csx.sagent.recipe.core.ResourceMapper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

public abstract class Sentence {

    protected Sentence(Builder builder) {
        // Keeps a reference to the builder's map rather than a copy, so once the map exists, later
        // addVariable calls on that builder also affect sentences already built.
        mVariables = builder.mVariables;
    }

    private Map<MessageVariableKey, Sentence> mVariables;

    public static final class Builder {

        private final Resources mResources;

        private ResourceMapper mResourceMapper;

        private String mString;

        private Sentence mSentence;

        private Map<MessageVariableKey, Sentence> mVariables;

        private Builder(final Resources resources) {
            mResources = checkNotNull(resources);
        }

        public Builder addSentence(ResourceMapper mResourceMapper) {
            this.mResourceMapper = mResourceMapper;
            return this;
        }

        public Builder addSentence(String mString) {
            this.mString = mString;
            return this;
        }

        public Builder addSentence(Sentence mSentence) {
            this.mSentence = mSentence;
            return this;
        }

        public Builder addVariable(MessageVariableKey key, String sentence) {
            // A plain string variable is wrapped as a literal Sentence that shares this builder's
            // Resources.
            addVariable(key, new Builder(mResources).addSentence(sentence).build());
            return this;
        }

        public Builder addVariable(MessageVariableKey key, Sentence sentence) {
            // The map is created lazily, so a sentence without variables keeps a null map; a
            // repeated key replaces the earlier value.
            if (mVariables == null) {
                mVariables = new HashMap<MessageVariableKey, Sentence>();
            }
            mVariables.put(key, sentence);
            return this;
        }

        public Sentence build() {
            // At least one source is required; otherwise build throws IllegalStateException.
            checkState(mResourceMapper != null || mString != null || mSentence != null);

            // When several sources are set, the string beats the mapper and the mapper beats the
            // sentence. For example, a string plus a mapper gives a SentenceWithString that keeps
            // the mapper only as its key.
            if (mString != null) {
                return new SentenceWithString(this);
            } else if (mResourceMapper != null) {
                return new SentenceWithResource(this);
            } else {
                return new SentenceWithSentence(this);
            }
        }

        protected Sentence getSentence() {
            return mSentence;
        }

        protected ResourceMapper getResourceMapper() {
            return mResourceMapper;
        }

        protected Resources getResources() {
            return mResources;
        }

        protected String getString() {
            return mString;
        }
    }

    public static Builder builder(Resources resources) {
        return new Builder(resources);
    }

    /**
     * get replaced sentence
     *
     * @return
     */
    public abstract String getReplacedSentence();

    /**
     * get ResourceMapper in order to identify sentence
     *
     * @return
     */
    public abstract ResourceMapper getSentenceKey();

    /**
     * replace all variable key contained input with variables included in this instance
     *
     * @param input
     * @return
     */
    protected String replaceSentence(String input) {
        if (mVariables != null) {
            for (Map.Entry<MessageVariableKey, Sentence> entry : mVariables.entrySet()) {
                final MessageVariableKey key = entry.getKey();
                // quoteReplacement escapes dollar signs and backslashes in the substituted text,
                // so replaceAll does not read them as group references.
                final String sentence = Matcher.quoteReplacement(entry.getValue().getReplacedSentence());
                // Example: variable COUNT with value "3" turns "You have {COUNT} items" into "You
                // have 3 items". Variables are applied one at a time in the map's iteration order,
                // so inserted text that contains another {key} is filled in only if that key comes
                // later.
                input = input.replaceAll("\\{" + key.name() + "\\}", sentence);
            }
        }
        return input;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(Sentence.class)
                .add("mVariables", mVariables)
                .toString();
    }

    public Map<MessageVariableKey, Sentence> getVariables() {
        // Returns null, not an empty map, when no variable was added; otherwise it returns a
        // read-only view that still reflects the underlying map.
        if (mVariables == null) {
            return null;
        }
        return Collections.unmodifiableMap(mVariables);
    }

    /**
     * Built with the private no-argument constructor, so its variable map is null and nothing is
     * ever substituted; its key is the private Empty.EMPTY constant.
     */
    public static final Sentence EMPTY_SENTENCE = new Sentence() {

        @Override
        public ResourceMapper getSentenceKey() {
            return Empty.EMPTY;
        }

        @Override
        public String getReplacedSentence() {
            return "";
        }

        @Override
        public String toString() {
            return "EMPTY_SENTENCE";
        }
    };

    /**
     * Private, so only code inside Sentence's own body, such as EMPTY_SENTENCE, can skip the
     * builder.
     */
    private Sentence() {
    }

    private static enum Empty implements ResourceMapper {
        EMPTY;
    }

}

package jp.co.draratro.agent.client.model.voice;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class holds the information of a voice.
 */
public class Voice implements Cloneable {
    /**
     * Per-instance logger. clone() copies the reference, so a clone shares it.
     */
    private final Logger mLogger = LoggerFactory.getLogger(Voice.class);

    /**
     * The enum of voice type.
     */
    public enum Type {
        /** Default voice is bundled to this app. */
        DEFAULT,
        /** Added voice. */
        ADDED
    }

    /**
     * All fields are null until set. DefaultVoiceCollector fills all four.
     */
    private Locale mLocale;
    private String mArchiveName;
    private String mDisplayText;
    private Type mType;

    /**
     * Gets locale.
     * @return locale
     */
    public Locale getLocale() {
        return mLocale;
    }

    /**
     * Sets locale.
     * @param locale locale
     */
    public synchronized void setLocale(Locale locale) {
        this.mLocale = locale;
    }

    /**
     * Gets archive name.
     * @return archive name
     */
    public String getArchiveName() {
        return mArchiveName;
    }

    /**
     * Sets archive name.
     * @param archiveName archive name
     */
    public synchronized void setArchiveName(String archiveName) {
        this.mArchiveName = archiveName;
    }

    /**
     * Gets display text.
     * @return display text
     */
    public String getDisplayText() {
        return mDisplayText;
    }

    /**
     * Sets display text.
     * @param displayText display text
     */
    public synchronized void setDisplayText(String displayText) {
        this.mDisplayText = displayText;
    }

    /**
     * Gets voice type.
     * @return voice type
     */
    public Type getType() {
        return mType;
    }

    /**
     * Sets voice type.
     * @param type voice type
     */
    public synchronized void setType(Type type) {
        this.mType = type;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("voice={");
        stringBuilder.append("mLocale:").append(mLocale);
        stringBuilder.append(",mArchiveName:").append(mArchiveName);
        stringBuilder.append(",mDisplayText:").append(mDisplayText);
        // A null type prints as an empty string rather than "null".
        stringBuilder.append(",mType:").append((mType != null ? mType.name() : ""));
        stringBuilder.append("}");
        return stringBuilder.toString();
    }

    /**
     * Shallow copy: the clone shares the immutable Locale and String references, so later setters
     * on either object do not affect the other. Returns null if super.clone() throws.
     */
    @Override
    public synchronized Voice clone() {
        Voice cloneObj = null;
        try {
            cloneObj = (Voice) super.clone();
        } catch (Exception e) {
            mLogger.debug("failed to clone voice object.");
        }
        return cloneObj;
    }
}

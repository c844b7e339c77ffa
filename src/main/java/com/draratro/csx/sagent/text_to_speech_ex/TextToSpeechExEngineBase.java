package com.draratro.csx.sagent.text_to_speech_ex;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.util.SAgentConfigLoader;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.ZipInputStream;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base implementation of the tts engine.
 */
public abstract class TextToSpeechExEngineBase implements TextToSpeechExEngine {

    /**
     * Splits a property value such as "ja_JP" into its language and country tokens.
     */
    private static final String LOCALE_DELIMS = "_";
    /**
     * Used twice: as the file name inside the extracted archive directory, and as the entry name
     * inside that zip file.
     */
    private static final String PROPERTIES_FILE_NAME = "tts-engine";

    private static final String PROPERTIES_KEY_LOCALE = "locale";
    /**
     * Returned when the locale property is absent or does not split into exactly two tokens.
     */
    private static final Locale DEFAULT_LOCALE = new Locale("en", "US");

    /**
     * Delimiter for splitting strings in
     * {@link #putOnUtteranceCompletedListener(String, OnUtteranceCompletedListener)} and
     * {@link #removeAndCallbackOnUtteranceCompletedListener(String)}.
     */
    private static final char UNIQUE_UTTERANCE_ID_DELIMITER = '/';

    private final String mArchiveName;
    private final Properties mArchiveProperties;
    private final Logger mLogger = LoggerFactory.getLogger(TextToSpeechExEngineBase.class
                    .getSimpleName());
    /**
     * Keyed by the unique utterance ID built in putOnUtteranceCompletedListener, not by the
     * client's ID. Reused client IDs therefore never overwrite each other.
     */
    private final Map<String, OnUtteranceCompletedListener> mMapOnUtteranceCompletedListeners =
                    new HashMap<String, OnUtteranceCompletedListener>();
    /**
     * Starts as an empty string, and the setter ignores null, so getEnginePackageName never
     * returns null.
     */
    private String mEnginePackageName = "";

    /**
     * Constructs an instance with an assets archive.
     *
     * @param context the application's context
     * @param archiveName the assets archive name.
     * @throws TextToSpeechExLanguageDataMissingException if the archive could not be loaded such as
     *             when the archive name is invalid.
     */
    protected TextToSpeechExEngineBase(Context context, String archiveName)
                    throws TextToSpeechExLanguageDataMissingException {
        mLogger.debug("<{}>ctor({}) enter", Integer.toHexString(hashCode()), archiveName);
        Preconditions.checkArgument(context != null);
        Preconditions.checkArgument(archiveName != null);
        mArchiveName = archiveName;
        // Loaded in the constructor so that a missing or unreadable archive fails construction
        // instead of producing an engine without properties.
        mArchiveProperties = loadArchiveProperties(context, archiveName);
        mLogger.debug("<{}>ctor() leave", Integer.toHexString(hashCode()));
    }

    @Override
    public final String getArchiveName() {
        return mArchiveName;
    }

    @Override
    public final String getEnginePackageName() {
        return mEnginePackageName;
    }

    /**
     * Sets the engine's package name
     *
     * @param enginePackageName the engine's package name
     */
    protected final void setEnginePackageName(String enginePackageName) {
        // A null argument leaves the previous value in place.
        if (enginePackageName != null) {
            this.mEnginePackageName = enginePackageName;
        }
    }

    /**
     * Returns the properties in the archive.
     *
     * @return Archive's properties.
     */
    protected final Properties getArchiveProperties() {
        return mArchiveProperties;
    }

    /**
     * Returns the locale embedded in the tts engine assets archive
     *
     * <p>
     * When the locale specified in the property does not consist of language and country,
     * en_US (default) will be returned.
     *
     * @return the locale embedded in the instance. Never returns null.
     */
    protected final Locale getLocaleFromArchiveProperties() {
        // "ja_JP" gives {"ja","JP"} and Locale("ja","JP"). "en" gives one token and "en_US_POSIX"
        // gives three, so both fall back to en_US. When the property is absent,
        // DEFAULT_LOCALE.toString() is "en_US", which splits to two tokens again.
        final String[] tokens =
                        mArchiveProperties.getProperty(PROPERTIES_KEY_LOCALE,
                                        DEFAULT_LOCALE.toString()).split(LOCALE_DELIMS);
        final Locale locale;
        if (tokens.length == 2) {
            locale = new Locale(tokens[0], tokens[1]);
        } else {
            locale = DEFAULT_LOCALE;
        }
        mLogger.debug("getLocaleFromArchiveProperties() locale:{}", locale);
        return locale;
    }

    /**
     * Constructs a unique utterance ID and puts it with the specified
     * {@link OnUtteranceCompletedListener}.
     *
     * @param utteranceId Utterance ID specified by client. It is appended to the unique utterance
     *            ID which will be returned.
     * @param listener the {@link OnUtteranceCompletedListener} to associate with the unique ID
     * @return unique utterance ID
     * @see #removeAndCallbackOnUtteranceCompletedListener(String)
     */
    protected final String putOnUtteranceCompletedListener(String utteranceId,
                    OnUtteranceCompletedListener listener) {
        // The UUID string has only hex digits and hyphens and never contains '/'. The first '/'
        // therefore always ends the prefix, and the client ID may be empty or contain '/' itself.
        // For example, "<uuid>/a/b" maps back to "a/b".
        final String uniqueUtteranceId =
                        UUID.randomUUID().toString() + UNIQUE_UTTERANCE_ID_DELIMITER + utteranceId;
        mLogger.debug("<{}>putOnUtteranceCompletedListener(utteranceId:{}) enter "
                        + "uniqueUtteranceId:{}", Integer.toHexString(hashCode()), utteranceId,
                        uniqueUtteranceId);
        mMapOnUtteranceCompletedListeners.put(uniqueUtteranceId, listener);
        mLogger.debug("<{}>putOnUtteranceCompletedListener() leave uniqueUtteranceId:{}",
                        Integer.toHexString(hashCode()), uniqueUtteranceId);
        return uniqueUtteranceId;
    }

    /**
     * Removes the {@link OnUtteranceCompletedListener} from internal collection.
     *
     * @param uniqueUtteranceId unique utterance ID which have associated with the listener
     * @see #putOnUtteranceCompletedListener(String, OnUtteranceCompletedListener)
     */
    protected final void removeAndCallbackOnUtteranceCompletedListener(String uniqueUtteranceId) {
        // Takes everything after the first '/'. Without a '/', indexOf gives -1 and the whole
        // string is used. A null ID throws NullPointerException here.
        final String utteranceId =
                        uniqueUtteranceId.substring(uniqueUtteranceId
                                        .indexOf(UNIQUE_UTTERANCE_ID_DELIMITER) + 1);
        mLogger.debug("<{}>removeAndCallbackOnUtteranceCompletedListener(uniqueUtteranceId:{}) "
                        + "enter utteranceId:{}", Integer.toHexString(hashCode()),
                        uniqueUtteranceId, utteranceId);
        final OnUtteranceCompletedListener listener =
                        mMapOnUtteranceCompletedListeners.get(uniqueUtteranceId);
        // Removed before the callback, so each unique ID fires at most once. An unknown or already
        // removed ID produces no callback.
        mMapOnUtteranceCompletedListeners.remove(uniqueUtteranceId);
        if (listener != null) {
            listener.onUtteranceCompleted(utteranceId);
        }
        mLogger.debug("<{}>removeAndCallbackOnUtteranceCompletedListener() leave",
                        Integer.toHexString(hashCode()));
    }

    /**
     * Removes all of {@link OnUtteranceCompletedListener}'s from internal collection.
     *
     */
    protected final void removeAllOnUtteranceCompletedListeners() {
        mLogger.debug("<{}>removeAllOnUtteranceCompletedListeners() enter",
                        Integer.toHexString(hashCode()));
        // Drops the listeners without calling them, so pending utterances never report completion.
        mMapOnUtteranceCompletedListeners.clear();
        mLogger.debug("<{}>removeAllOnUtteranceCompletedListeners() leave",
                        Integer.toHexString(hashCode()));
    }

    /**
     * Reads the "tts-engine" properties entry from the zip file
     * <filesDir>/<archiveName>/tts-engine. Zip and I/O failures are both reported as
     * TextToSpeechExLanguageDataMissingException naming the archive.
     */
    private Properties loadArchiveProperties(Context context, String archiveName)
                    throws TextToSpeechExLanguageDataMissingException {
        final Properties props = new Properties();
        final File extractedArchiveDir = new File(context.getFilesDir(), archiveName);
        final File archiveFile = new File(extractedArchiveDir, PROPERTIES_FILE_NAME);
        // Read even for unencrypted archives. It is applied only when the archive reports
        // encryption.
        String password =
                        SAgentConfigLoader.loadProperties(context).get("TTS_ENGINE_PROPERTY_PASS");
        ZipInputStream zis = null;
        try {
            ZipFile archive = new ZipFile(archiveFile);
            if (archive.isEncrypted()) {
                archive.setPassword(password);
            }
            zis = archive.getInputStream(archive.getFileHeader(PROPERTIES_FILE_NAME));
            props.load(zis);
        } catch (ZipException e) {
            mLogger.debug("<{}>loadArchiveProperties() load error {}", Integer.toHexString(hashCode()), archiveFile.getAbsolutePath());
            throw new TextToSpeechExLanguageDataMissingException(archiveName);
        } catch (IOException e) {
            mLogger.debug("<{}>loadArchiveProperties() load error {}", Integer.toHexString(hashCode()), archiveFile.getAbsolutePath());
            throw new TextToSpeechExLanguageDataMissingException(archiveName);
        } finally {
            // zis stays null if opening fails before the stream exists. closeQuietly accepts null
            // and swallows close errors, so the original failure is the one thrown.
            IOUtils.closeQuietly(zis);
        }
        return props;
    }

}

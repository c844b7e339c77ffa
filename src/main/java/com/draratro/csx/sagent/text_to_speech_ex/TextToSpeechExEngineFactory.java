package com.draratro.csx.sagent.text_to_speech_ex;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.text_to_speech_ex.acapela.AcapelaTextToSpeechExEngine;
import com.draratro.csx.sagent.text_to_speech_ex.cereproc.CereprocTextToSpeechExEngine;
import com.draratro.csx.sagent.text_to_speech_ex.google.GoogleTextToSpeechExEngine;
import com.draratro.csx.sagent.text_to_speech_ex.toshiba.g3v1.ToshibaG3v1TextToSpeechExEngine;
import com.draratro.csx.sagent.util.SAgentConfigLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates the {@link TextToSpeechExEngine} implementation selected by the "engine" key of the
 * "tts-factory" properties entry, read from the (possibly encrypted) zip file "tts-factory" in the
 * engine resources directory under the application's files directory.
 */
final class TextToSpeechExEngineFactory {
    private static final Logger LOGGER = LoggerFactory.getLogger(TextToSpeechExEngineFactory.class.getSimpleName());

    private static final String PROPERTIES_FILE_NAME = "tts-factory";
    private static final String PROPERTIES_KEY_ENGINE = "engine";

    /**
     * Called to create an {@link TextToSpeechExEngine} object.
     *
     * @param context The context for accessing the engine resources.
     * @param archiveName Name of the engine resources directory under the application's files directory.
     * @param onInitListener The {@link TextToSpeechExEngine.OnInitListener} passed to the created engine.
     * @return engine object
     * @throws TextToSpeechExUnsupportedEngineTypeException in case the engine type is not supported for any reason
     * @throws TextToSpeechExLanguageDataMissingException
     */
    public static TextToSpeechExEngine createEngine(
            final Context context,
            final String archiveName,
            final TextToSpeechExEngine.OnInitListener onInitListener) throws TextToSpeechExUnsupportedEngineTypeException, TextToSpeechExLanguageDataMissingException {
        // The try exists only so that the leave message is logged on both return and throw.
        try {
            LOGGER.debug("createEngine({}) enter", archiveName);
            // Any load or parse failure surfaces here as
            // TextToSpeechExUnsupportedEngineTypeException, so no engine is built from a missing
            // or broken file.
            final TextToSpeechExEngineType engineType = loadEngineType(context, archiveName);

            switch (engineType) {
                case GOOGLE:
                    LOGGER.debug("createEngine() selected engine:{}", GoogleTextToSpeechExEngine.class.getSimpleName());
                    return new GoogleTextToSpeechExEngine(context, archiveName, onInitListener);
                case TOSHIBA:
                    LOGGER.debug("createEngine() selected engine:{}", ToshibaG3v1TextToSpeechExEngine.class.getSimpleName());
                    return new ToshibaG3v1TextToSpeechExEngine(context, archiveName, onInitListener);
                case ACAPELA:
                    LOGGER.debug("createEngine() selected engine:{}", AcapelaTextToSpeechExEngine.class.getSimpleName());
                    return new AcapelaTextToSpeechExEngine(context, archiveName, onInitListener);
                case CEREPROC:
                    LOGGER.debug("createEngine() selected engine:{}", CereprocTextToSpeechExEngine.class.getSimpleName());
                    return new CereprocTextToSpeechExEngine(context, archiveName, onInitListener);
                // Reached only if a constant is added to TextToSpeechExEngineType without a case
                // here.
                default:
                    LOGGER.debug("createEngine() selected engine failed");
                    throw new TextToSpeechExUnsupportedEngineTypeException(engineType.toString());
            }
        } finally {
            LOGGER.debug("createEngine() leave");
        }
    }

    /**
     * Reads <files dir>/<archiveName>/tts-factory as a zip and returns the engine named inside. A
     * missing file, zip or I/O errors, and an absent or unknown engine value all throw
     * TextToSpeechExUnsupportedEngineTypeException.
     */
    private static TextToSpeechExEngineType loadEngineType(final Context context, final String archiveName) throws TextToSpeechExUnsupportedEngineTypeException {
        LOGGER.debug("loadEngineType({}) enter", archiveName);
        // Null arguments fail with IllegalArgumentException, not with the declared checked
        // exception.
        Preconditions.checkArgument(context != null);
        Preconditions.checkArgument(archiveName != null);

        final TextToSpeechExEngineType defaultEngineType = TextToSpeechExEngineType.GOOGLE;
        final File extDir = new File(context.getFilesDir(), archiveName);
        final File propertiesFile = new File(extDir, PROPERTIES_FILE_NAME);
        // The password is used only when the zip is encrypted.
        final String key = SAgentConfigLoader.loadProperties(context).get("TTS_FACTORY_PROPERTY_PASS");

        InputStream input = null;
        // stays the default type when loading fails, as logged on leave
        TextToSpeechExEngineType engineType = defaultEngineType;
        try {
            final Properties properties = new Properties();
            final ZipFile zipFile = new ZipFile(propertiesFile);
            if (zipFile.isEncrypted()) {
                zipFile.setPassword(key);
            }
            // The entry inside the zip has the same name as the zip file itself.
            input = zipFile.getInputStream(zipFile.getFileHeader(PROPERTIES_FILE_NAME));
            properties.load(input);

            final String engine = properties.getProperty(PROPERTIES_KEY_ENGINE);
            if (engine == null) {
                LOGGER.debug("loadEngineType() {} syntax error key:{} value:{}", propertiesFile, PROPERTIES_KEY_ENGINE, engine);
                throw new TextToSpeechExUnsupportedEngineTypeException();
            } else if (TextToSpeechExEngineType.GOOGLE.toString().equalsIgnoreCase(engine)) {
                engineType = TextToSpeechExEngineType.GOOGLE;
            } else if (TextToSpeechExEngineType.TOSHIBA.toString().equalsIgnoreCase(engine)) {
                engineType = TextToSpeechExEngineType.TOSHIBA;
            } else if (TextToSpeechExEngineType.CEREPROC.toString().equalsIgnoreCase(engine)) {
                engineType = TextToSpeechExEngineType.CEREPROC;
            } else if (TextToSpeechExEngineType.ACAPELA.toString().equalsIgnoreCase(engine)) {
                engineType = TextToSpeechExEngineType.ACAPELA;
            } else {
                LOGGER.debug("loadEngineType() {} invalid engine:{}", propertiesFile, engine);
                throw new TextToSpeechExUnsupportedEngineTypeException();
            }
        } catch (ZipException e) {
            LOGGER.debug("loadEngineType() load error {}", propertiesFile);
            throw new TextToSpeechExUnsupportedEngineTypeException();
        } catch (IOException e) {
            LOGGER.debug("loadEngineType() load error {}", propertiesFile);
            throw new TextToSpeechExUnsupportedEngineTypeException();
        } finally {
            // input stays null when opening failed. A close failure is only logged, so it cannot
            // replace the result or the pending exception.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    LOGGER.debug("loadEngineType() close error {}", input.getClass().getSimpleName());
                }
            }
            LOGGER.debug("loadEngineType() leave {}", engineType);
        }
        return engineType;
    }
}

/*
 * Loads per-voice settings from a properties file kept as a zip at files/<archiveName>/character,
 * whose entry is also named "character". getCharacterProperty opens the zip, applies the
 * configured password only when the archive is encrypted, and loads the entry into a Properties.
 * getLocale and getComponentConfigId each reload it and read one key. A caught zip or I/O failure
 * makes both public methods return null rather than throw.
 */
package jp.co.draratro.agent.client.model.voice;

import android.content.Context;

import com.draratro.csx.sagent.util.SAgentConfigLoader;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Properties;

import lombok.SneakyThrows;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.ZipInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VoicePropertyManager {

    private static final String LOCALE_KEY_OF_PROPERTY_FILE = "locale";
    private static final String COMPONENT_CONFIG_KEY_OF_PROPERTY_FILE = "component_config_id";
    private static final String CHARACTER_PROPERTY_FILE = "character";

    /**
     * Logger.
     */
    private static final Logger mLogger = LoggerFactory.getLogger(VoiceModel.class);

    /**
     * @param context
     *            The context of the application.
     * @param archiveName
     *            archive name of voice property file.
     * @return locale object.
     */
    public static Locale getLocale(final Context context, final String archiveName) {
        // A null here means the archive was missing or unreadable, so the caller gets null instead
        // of a locale.
        Properties property = getCharacterProperty(context, archiveName);
        if (property == null) {
            mLogger.error("character property not found.");
            return null;
        }
        // If the "locale" key is absent, localeString is null and createLocaleObject throws
        // NullPointerException.
        String localeString = property.getProperty(LOCALE_KEY_OF_PROPERTY_FILE);
        return createLocaleObject(localeString);
    }

    /**
     * @param context
     *            The context of the application.
     * @param archiveName
     *            archive name of voice property file.
     * @return component config user id.
     */
    public static String getComponentConfigId(final Context context, final String archiveName) {
        Properties property = getCharacterProperty(context, archiveName);
        if (property == null) {
            mLogger.error("character property not found.");
            return null;
        }
        return property.getProperty(COMPONENT_CONFIG_KEY_OF_PROPERTY_FILE);
    }

    private static Locale createLocaleObject(final String localeString) {
        // Fixed positions expect a five-character form with a separator at index 2: "ja_JP" gives
        // language "ja" and country "JP"; anything shorter than five characters throws
        // StringIndexOutOfBoundsException.
        String language = localeString.substring(0, 2);
        String country = localeString.substring(3, 5);
        return new Locale(language, country, "");
    }

    /**
     * Checked exceptions other than the caught ZipException and IOException leave this method
     * without being declared.
     */
    @SneakyThrows
    private static Properties getCharacterProperty(final Context context, final String archiveName) {
        Properties property = new Properties();
        final String pass = SAgentConfigLoader.loadProperties(context).get("CHARACTER_PROPERTY_PASS");
        final File characterFolderFile = new File(context.getFilesDir(), archiveName);
        final File characterFile = new File(characterFolderFile, CHARACTER_PROPERTY_FILE);
        ZipInputStream zipInputStream = null;
        try {
            final ZipFile zipFile = new ZipFile(characterFile);
            // A plain zip is read as is; the password only matters for encrypted archives.
            if (zipFile.isEncrypted()) {
                zipFile.setPassword(pass);
            }
            zipInputStream = zipFile.getInputStream(zipFile.getFileHeader(CHARACTER_PROPERTY_FILE));
            property.load(zipInputStream);
        } catch (ZipException e) {
            mLogger.debug("getCharacterProperty {}", e.getClass().getSimpleName());
            return null;
        } catch (IOException e) {
            mLogger.debug("getCharacterProperty {}", e.getClass().getSimpleName());
            return null;
        } finally {
            // Runs on success and failure alike; the stream is still null if the zip could not be
            // opened.
            closeQuietly(zipInputStream);
        }
        return property;
    }

    /**
     * Close errors are swallowed so they cannot replace the loaded result or an earlier exception.
     */
    private static void closeQuietly(final Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignored
            }
        }
    }
}

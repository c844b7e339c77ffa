/*
 * Loads a CereVoice engine from a per-locale data directory and speaks one sentence into an output
 * file. call() runs the whole path: it finds the data files, loads the engine from them, speaks to
 * the file and deletes the engine. The directory must hold exactly one .lic file and exactly one
 * .voice file. mTextToSpeech is the only state that call() and abort() share: call() sets it once
 * the engine loads, and abort() only reads it.
 */
package com.draratro.csx.sagent.text_to_speech_ex.cereproc;

import android.content.Context;

import com.cereproc.cerevoice_eng.SWIGTYPE_p_CPRCEN_engine;
import com.cereproc.cerevoice_eng.cerevoice_eng;
import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.text_to_speech_ex.TextToSpeechExEngineFunctionBase;
import com.draratro.csx.sagent.text_to_speech_ex.TextToSpeechExLanguageDataMissingException;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CereprocTextToSpeechExEngineFunctionSynthesizeToFile extends TextToSpeechExEngineFunctionBase {
    private final Logger mLogger = LoggerFactory.getLogger(getClass().getSimpleName());

    private final Context mContext;
    private final String mOutputFilePath;
    private final String mSentence;
    private final Locale mLocale;
    /**
     * Null until call() loads the engine, and stays null if loading fails; abort() reads it from
     * another call path.
     */
    private SWIGTYPE_p_CPRCEN_engine mTextToSpeech;

    public CereprocTextToSpeechExEngineFunctionSynthesizeToFile(Context context, Locale locale, String sentence, String outputFilePath) {
        mLogger.debug("<{}>ctor(locale:{}, sentence:\"{}\", outputFilePath:\"{}\") enter", Integer.toHexString(hashCode()),
                locale,
                sentence,
                outputFilePath);

        Preconditions.checkArgument(context != null);
        Preconditions.checkArgument(locale != null);
        Preconditions.checkArgument(sentence != null);
        Preconditions.checkArgument(outputFilePath != null);

        mContext = context;
        mLocale = locale;
        mSentence = sentence;
        mOutputFilePath = outputFilePath;

        mLogger.debug("<{}>ctor() leave", Integer.toHexString(hashCode()));
    }

    @Override
    public void abort() {
        mLogger.debug("<{}>abort() enter", Integer.toHexString(hashCode()));

        // Read once into a local, so the null check sees one reference even if call() assigns the
        // field meanwhile.
        final SWIGTYPE_p_CPRCEN_engine textToSpeech = mTextToSpeech;

        if (textToSpeech != null) {
            mLogger.debug("<{}>abort() skipped to avoid native crash", Integer.toHexString(hashCode()));
            // The native engine is not deleted here to avoid a native crash
        }

        // Cancellation is left entirely to the base class.
        super.abort();

        mLogger.debug("<{}>abort() leave", Integer.toHexString(hashCode()));
    }

    @Override
    public Void call() throws Exception {
        try {
            mLogger.debug("<{}>call() enter", Integer.toHexString(hashCode()));

            // Both lookups use the same locale directory. listFiles returns null when that
            // directory is missing or cannot be listed, and the checks below treat null the same
            // as a wrong count.
            final File[] licFiles = findDataFiles(mLocale, ".lic");
            final File[] voiceFiles = findDataFiles(mLocale, ".voice");

            // Exactly one file of each kind is required, because the engine load takes a single
            // path for each; zero files or two or more both fail.
            if (licFiles == null || licFiles.length != 1) {
                throw new TextToSpeechExLanguageDataMissingException(".lic files != 1");
            }
            if (voiceFiles == null || voiceFiles.length != 1) {
                throw new TextToSpeechExLanguageDataMissingException(".voice files != 1");
            }

            mTextToSpeech = cerevoice_eng.CPRCEN_engine_load(licFiles[0].getAbsolutePath(), voiceFiles[0].getAbsolutePath());

            if (mTextToSpeech == null) {
                throw new TextToSpeechExLanguageDataMissingException("cerevoice_eng.CPRCEN_engine_load");
            }

            cerevoice_eng.CPRCEN_engine_speak_to_file(mTextToSpeech, mSentence, mOutputFilePath);

            cerevoice_eng.CPRCEN_engine_delete(mTextToSpeech);

        } catch (Exception e) {
            // Only the exception's class name is logged; the same exception is then rethrown
            // unchanged to the caller of call().
            mLogger.debug("<{}>call() error thrown:{}", Integer.toHexString(hashCode()),
                    e.getClass().getSimpleName());

            throw e;

        } finally {
            mLogger.debug("<{}>call() leave", Integer.toHexString(hashCode()));
        }

        // The result is Void: success means the file was written at mOutputFilePath, and failure
        // comes back as an exception.
        return null;
    }

    private File[] findDataFiles(final Locale locale, final String ext) {
        Preconditions.checkArgument(locale != null);
        Preconditions.checkArgument(ext != null);

        final String language = locale.getLanguage();
        final String country = locale.getCountry();
        // Only language and country are kept, so any variant or script is dropped. Language en
        // with country US gives the directory mirai-default-en_US, and a locale with no country
        // gives mirai-default-fr.
        final String dataDirName = "mirai-default-" + new Locale(language, country).toString();

        // The directory is resolved under the app's private files directory, taken from the stored
        // Context.
        final File dataDir = new File(mContext.getFilesDir(), dataDirName);
        mLogger.debug("<{}>call() dataDir:{}", Integer.toHexString(hashCode()), dataDir.getAbsolutePath());

        final File[] files = dataDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(final File file) {
                // Only regular files whose name ends with ext are kept; subdirectories are skipped
                // and the suffix match is case-sensitive.
                return file.isFile() && file.getName().endsWith(ext);
            }
        });

        return files;
    }
}

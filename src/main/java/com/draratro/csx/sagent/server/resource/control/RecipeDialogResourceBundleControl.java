/*
 * Gives ResourceBundle.getBundle a loader that reads the one properties file at the disk path
 * given at construction, whatever base name or locale getBundle asks for. Only the java.properties
 * format produces a bundle. Any other format, a missing file or a read error yields null, so
 * getBundle moves on or finally throws MissingResourceException.
 */
package com.draratro.csx.sagent.server.resource.control;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * レシピシナリオリソースバンドル ResourceBundle.Controlクラス。
 */
public final class RecipeDialogResourceBundleControl extends ResourceBundle.Control {

    private final Logger mLogger = LoggerFactory.getLogger(RecipeDialogResourceBundleControl.class);

    private Locale mTargetlocale;

    private String mFileBasename;

    /**
     * Full file system path read by newBundle; this path alone decides which file backs the
     * bundle.
     */
    private String mFilePath;

    /**
     * コンストラクタ
     *
     * @param filePath ベースパス
     * @param fileBasename ベースネーム
     * @param locale ロケール
     */
    public RecipeDialogResourceBundleControl(String filePath, String fileBasename, Locale locale) {
        this.mTargetlocale = locale;
        this.mFileBasename = fileBasename;
        this.mFilePath = filePath;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader,
            boolean reload) throws IllegalAccessException, InstantiationException, IOException {

        ResourceBundle bundle = null;
        // The default control formats try java.class before java.properties, so the first call for
        // each candidate returns null and the second loads the file.
        if ("java.properties".equals(format)) {
            String bundleName = toBundleName(mFileBasename, mTargetlocale);

            // リソースファイルの取得
            File file = new File(mFilePath);
            if (file.exists()) {
                try {
                    // The inner finally closes the stream even when PropertyResourceBundle fails
                    // to parse; an IOException from either step is logged and leaves bundle null.
                    InputStream stream = new FileInputStream(file);
                    try {
                        // リソースファイルの読み込み
                        bundle = new PropertyResourceBundle(stream);
                    } finally {
                        stream.close();
                    }
                } catch (IOException ex) {
                    mLogger.warn("resource file read error! filePath:" + mFilePath, ex);
                }
            }

            return bundle;
        } else {
            // .javaはリソース対応外
            return bundle;
        }
    }
}

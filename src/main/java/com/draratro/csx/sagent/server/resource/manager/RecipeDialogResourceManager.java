/*
 * Loads every dialog resource bundle named by the component configuration files, once, when the
 * enum constant is first used, and serves the bundles by configuration id, item name and locale.
 * component_config.list maps each configuration id to a list file. Each list file names entry
 * points and per-locale properties files, read from the resource base directory or, if a file is
 * absent there, from the classpath. Bundles are grouped per configuration id in DialogPathMap
 * objects. The public getters look in these maps first, fall back to ResourceManager, and some
 * store the fallback results back into the maps for later calls.
 */
package com.draratro.csx.sagent.server.resource.manager;

import com.google.common.io.CharStreams;
import com.google.common.io.Closeables;
import com.google.common.io.Files;
import com.draratro.csx.sagent.recipe.common.api.component_config.RecipeComponentConfigItemIdFw;
import com.draratro.csx.sagent.server.resource.ResourceConstants;
import com.draratro.csx.sagent.server.resource.base.ApplicationProperties;
import com.draratro.csx.sagent.server.resource.control.RecipeDialogResourceBundleControl;
import com.draratro.csx.sagent.server.resource.util.ServerResourceUtil;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.SAgentException;
import com.draratro.csx.sagent.util.component_config.ComponentConfigId;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * レシピシナリオリソースを保持するクラス
 */
public enum RecipeDialogResourceManager {
    INSTANCE;

    /** 定義ファイル名 */
    private static final String CONFIG_LIST_FILE_NAME = "component_config.list";

    /**
     * Keys beginning with this text go to the locale-keyed common map instead of the dialog map.
     */
    private static final String COMMON_PREFIX = "common";

    private final Logger mLogger = LoggerFactory.getLogger(RecipeDialogResourceManager.class);

    /** 定義ファイルにより設定された全てのシナリオのエントリーポイントとしての定義リスト */
    private final Map<String, DialogPathMap> mRecipePathAllMap;

    /**
     * コンストラクタ
     */
    RecipeDialogResourceManager() {
        mLogger.debug("RecipeDialogResourceManager init");
        // The outer map is read-only, but each DialogPathMap's resource maps stay writable, so the
        // getters can cache fallbacks in them.
        mRecipePathAllMap = Collections.unmodifiableMap(initMap());
    }

    /**
     * 定義ファイルに記載されたリソースパスの情報からレシピシナリオリソースを読み込む<br>
     * 読み込んだリソースはコンポーネントコンフィグID毎にmRecipePathAllMapへ格納
     * @return 読み込んだレシピシナリオリソース
     */
    private Map<String, RecipeDialogResourceManager.DialogPathMap> initMap() {
        mLogger.debug("RecipeDialogResourceManager initialize start");

        Map<String, DialogPathMap> lRecipePathAllMap = new HashMap<String, DialogPathMap>();
        final String basePath = ServerResourceUtil.getResourceBasePath();

        List<String> configList = null;

        // 外部ファイルの取得
        File configListFile = new File(basePath, CONFIG_LIST_FILE_NAME);
        // A file in the base directory takes precedence; the classpath copy under
        // resource_files_path is read only when that file is missing.
        if (!configListFile.exists()) {
            // 外部リソースの取得
            InputStream is = ApplicationProperties.getInstance().openResourceAsStream(CONFIG_LIST_FILE_NAME);
            InputStreamReader isr = null;
            try {
                try {
                    isr = new InputStreamReader(is, "UTF-8");
                    configList = CharStreams.readLines(isr);
                } catch (IOException e) {
                    throw new SAgentException(SAgentErrorCode.RESOURCE_ERROR, e);
                }
            } finally {
                // closeQuietly swallows close errors, so they do not hide the SAgentException
                // thrown above.
                Closeables.closeQuietly(isr);
                Closeables.closeQuietly(is);
            }
        } else {
            try {
                configList = Files.readLines(configListFile, Charset.forName(ResourceConstants.ENCODE));
            } catch (IOException e) {
                throw new SAgentException(SAgentErrorCode.RESOURCE_ERROR, e);
            }
        }

        Map<String, String> configMap = new HashMap<String, String>();
        // Parsed like a properties file: e.g. recipeA=recipe/recipeA.list maps id recipeA to that
        // list file; comment lines and lines without '=' are dropped, and a repeated id keeps its
        // last value.
        for (String entryStr : configList) {
            String[] entry = entryStr.split(ResourceConstants.PROP_SEPARATOR);
            if (entry.length > 1 && !entryStr.startsWith("#")) {
                configMap.put(entry[0], entry[1]);
            }
        }

        loadComponentConfig(basePath, configMap, lRecipePathAllMap);
        mLogger.debug("RecipeDialogResourceManager initialize end");
        return lRecipePathAllMap;
    }

    /**
     * コンポーネントコンフィグ設定をロードする
     *
     * @param basePath
     * @param configMap
     * @param lRecipePathAllMap
     */
    private void loadComponentConfig(String basePath, Map<String, String> configMap,
            Map<String, DialogPathMap> lRecipePathAllMap) {

        // Each configuration id gets its own DialogPathMap, filled from the list file named by its
        // value; HashMap order decides the load order.
        for (Entry<String, String> configEntry : configMap.entrySet()) {
            // Configリソース取得
            List<String> rsrcList = null;

            DialogPathMap iDialogPathMap = new DialogPathMap();
            iDialogPathMap.mComponentConfigId = configEntry.getKey();

            // As in initMap, a disk file under the base directory wins over a classpath resource
            // with the same relative name.
            File configResouceFile = new File(basePath, configEntry.getValue());
            if (!configResouceFile.exists()) {
                InputStreamReader isr = null;
                InputStream is = ApplicationProperties.getInstance().openResourceAsStream(configEntry.getValue());
                try {
                    try {
                        isr = new InputStreamReader(is, "UTF-8");
                        rsrcList = CharStreams.readLines(isr);
                    } catch (IOException e) {
                        throw new SAgentException(SAgentErrorCode.RESOURCE_ERROR, e);
                    }
                } finally {
                    Closeables.closeQuietly(isr);
                    Closeables.closeQuietly(is);
                }
            } else {

                try {
                    rsrcList = Files.readLines(configResouceFile, Charset.forName(ResourceConstants.ENCODE));
                } catch (IOException e) {
                    throw new SAgentException(SAgentErrorCode.RESOURCE_ERROR, e);
                }
            }

            for (String rsrcStr : rsrcList) {

                // Here comments are skipped before splitting, unlike in initMap.
                if (rsrcStr.startsWith("#")) {
                    continue;
                }

                String[] rsrcEntry = rsrcStr.split(ResourceConstants.PROP_SEPARATOR);
                if (rsrcEntry.length > 1) {

                    // Entry-point lines are checked first because their key has no locale part to
                    // parse.
                    if (rsrcEntry[0].endsWith(".entryPoint")) {
                        /*
                            IntentName.entryPoint = MidwayIntentName
                            のような具合。
                        */
                        String[] entrys = {rsrcEntry[0].split("\\.")[0], rsrcEntry[1]};
                        // Stores the pair {intent, target}: e.g. Greet.entryPoint=Welcome becomes
                        // {Greet, Welcome}, and only the text before the first dot is kept as the
                        // intent.
                        iDialogPathMap.mEntryPointList.add(entrys);
                    } else {

                        // Any other key must contain a dot: the text before it is the bundle base
                        // name and the text after it is the locale, e.g. greet.ja_JP gives base
                        // greet and locale ja_JP. A key with no dot has no second part, and
                        // loading stops with an exception.
                        String[] rsrcKey = rsrcEntry[0].split("\\.");
                        String[] rsrcLocale = rsrcKey[1].split("_");

                        Locale locale = null;
                        // One underscore part makes a language-only locale, e.g. greet.en gives
                        // en; parts after a second underscore are ignored.
                        if (rsrcLocale.length > 1) {
                            locale = new Locale(rsrcLocale[0], rsrcLocale[1]);
                        } else {
                            locale = new Locale(rsrcLocale[0]);
                        }

                        // Common entries are keyed by Locale, so two common lines with the same
                        // locale keep the last one. Dialog entries keep the full key such as
                        // greet.ja_JP, which getRecipeBundle rebuilds from an item name and
                        // locale.toString().
                        if (rsrcEntry[0].startsWith(COMMON_PREFIX)) {
                            iDialogPathMap.mCommonResourceMap.put(locale,
                                    getBundle(rsrcKey[0], locale, basePath + File.separator + rsrcEntry[1]));
                        } else {
                            // A failed load stores null under the key; the synchronized HashMap
                            // accepts it, and getRecipeBundle then returns null, which starts the
                            // fallbacks.
                            iDialogPathMap.mDialogResourceMap.put(rsrcEntry[0],
                                    getBundle(rsrcKey[0], locale, basePath + File.separator + rsrcEntry[1]));
                        }
                    }
                }
            }

            lRecipePathAllMap.put(iDialogPathMap.mComponentConfigId, iDialogPathMap);
            mLogger.info("##### RecipeDialogResourceManager loaded: key={}, DialogResourceMap size={}",
                    iDialogPathMap.mComponentConfigId, iDialogPathMap.mDialogResourceMap.size());
        }
    }

    /**
     * 共通リソースバンドル取得
     *
     * @param configId コンポーネントコンフィグID
     * @param locale ロケール
     * @return リソースバンドル
     */
    public ResourceBundle getCommonResourceBundle(ComponentConfigId configId, Locale locale) {
        // configId.getName() must match an id from component_config.list for a configured map to
        // be found.
        DialogPathMap map = mRecipePathAllMap.get(configId.getName());
        ResourceBundle ret = null;
        // With no map for the id, or no common bundle for this exact locale, the framework's
        // common resource is loaded from ResourceManager instead.
        if (map != null && map.mCommonResourceMap.size() > 0) {
            ret = map.mCommonResourceMap.get(locale);
        }

        if (ret == null) {
            // 期待した返却が得られなかった場合には、デフォルトリソースを取得するよう試みる。
            ret = ResourceManager.INSTANCE.loadWithoutVersion(RecipeComponentConfigItemIdFw.getCommonId(), locale);

            // デフォルトリソースのみ、再び同じロケールでアクセスされるときのために、キャッシュしておく。
            if (ret != null && map != null) {
                // Caching needs a configured id; for an unknown id the fallback is loaded again on
                // every call.
                map.mCommonResourceMap.put(locale, ret);
            }
        }

        return ret;
    }

    /**
     * シナリオリソースバンドル取得
     *
     * @param configId コンポーネントコンフィグID
     * @param locale ロケール
     * @return シナリオリソースバンドル
     */
    public ResourceBundle getRecipeDialogBundle(ComponentConfigId configId, ComponentConfigItem configItem, Locale locale) {
        // Looks up fullName.locale, e.g. an item named greet with Locale ja_JP checks greet.ja_JP,
        // and falls back to ResourceManager.load.
        ResourceBundle res = getRecipeBundle(configId, configItem.getFullName(), locale);
        if (res == null) {
            res = ResourceManager.INSTANCE.load(configItem, locale);
        }

        return res;
    }

    /**
     * シナリオリソースバンドル取得（ディスプレイ用）
     *
     * @param configId レシピ座標ID
     * @param configItem コンフィグアイテム
     * @param locale ロケール
     * @return シナリオディスプレイ用リソースバンドル
     */
    public ResourceBundle getRecipeDialogBundleDisp(ComponentConfigId configId, ComponentConfigItem configItem, Locale locale) {

        String name = configItem.getFullName();
        // Display text is looked up first under the _disp variant, e.g. greet_disp.ja_JP, then
        // under the plain name.
        String keyOnDisplay = name + "_disp";

        ResourceBundle ret = getRecipeBundle(configId, keyOnDisplay, locale);

        if (ret == null) {
            ret = getRecipeBundle(configId, name, locale);
        }

        if (ret == null) {
            // The three-argument load may fail with MissingResourceException; that is logged and
            // the plain load below is tried.
            try {
                ret = ResourceManager.INSTANCE.load(configItem, locale, true);
            } catch (MissingResourceException e) {
                mLogger.info("Failed to load resource:{}_{}",
                        configItem.getId().getCode() + "_disp", locale);
            }
        }

        if (ret == null) {
            ret = ResourceManager.INSTANCE.load(configItem, locale);
        }

        // The result is stored under name_disp.locale, so a later call for the same item and
        // locale finds a non-null result in its first lookup.
        DialogPathMap map = mRecipePathAllMap.get(configId.getName());
        if (map != null) {
            map.mDialogResourceMap.put(name + "_disp." + locale.toString(), ret);
        }

        return ret;
    }

    /**
     * エントリーポイント定義リストの取得
     *
     * @return mRecipePathAllMapの持つmEntryPointListを戻り値として返却
     */
    public Map<String, List<String[]>> getEntryPointList() {
        // A new outer map is built, but its values are the stored entry point lists themselves.
        Map<String, List<String[]>> eList = new HashMap<String, List<String[]>>();

        for (Entry<String, RecipeDialogResourceManager.DialogPathMap> entry : mRecipePathAllMap.entrySet()) {
            eList.put(entry.getKey(), entry.getValue().mEntryPointList);
        }

        return eList;
    }

    /**
     * レシピ座標IDとキーと言語をもとにレシピシナリオ用リソースバンドルを取得
     *
     * @param configId レシピコンポーネント座標ID
     * @param key キー
     * @param locale 言語
     * @return　レシピシナリオ用リソースバンドル
     */
    private ResourceBundle getRecipeBundle(ComponentConfigId configId, String key, Locale locale) {

        // Returns null both for an id that is not configured and for a key that was never listed
        // or failed to load.
        DialogPathMap map = mRecipePathAllMap.get(configId.getName());
        if (map != null) {
            return map.mDialogResourceMap.get(key + "." +  locale.toString());
        }

        return null;
    }

    /**
     * ベースパスを含むファイルパスからロケールに応じたリソースバンドルを取得する。<br>
     *
     * @param baseName ベースネーム
     * @param locale ロケール
     * @param filePath ファイルパス
     * @return ロケールに応じたリソースバンドル
     */
    private ResourceBundle getBundle(String baseName, Locale locale, String filePath) {
        /* 区切り文字の変更 */
        String resourcePath = filePath.replace(ResourceConstants.CONFIG_FILE_PATH_CHAR, File.separator);

        // The JDK caches bundles by base name and locale, not by file path; without clearing, a
        // second file with the same base name and locale would be served the first file's bundle.
        ResourceBundle.clearCache();
        ResourceBundle bundle = null;
        // The control receives the path with each // replaced by the platform separator, e.g.
        // dialog//greet_ja.properties becomes dialog/greet_ja.properties on Unix.
        RecipeDialogResourceBundleControl control
            = new RecipeDialogResourceBundleControl(resourcePath, baseName, locale);
        // When the file is missing or unreadable, the control yields no bundle for any candidate
        // locale, so getBundle throws MissingResourceException; that is turned into null here
        // after the cache is cleared again.
        try {
            // 特定のリソースファイルを取得する
            bundle = ResourceBundle.getBundle(baseName, locale, control);
        } catch (MissingResourceException ex) {
            mLogger.info("Failed to load resource:[{}][{}][{}]", resourcePath, baseName, locale.toString());
            ResourceBundle.clearCache();
            return null;
        }

        if (bundle != null) {
            mLogger.debug("Load resource:" + baseName + "_" + locale);
        }

        return bundle;
    }

    /**
     * リソースバンドルの保持するクラス
     */
    private final class DialogPathMap {
        /**
         * Holds one configuration id's data. The two resource maps are synchronized, and the
         * getters write into them after loading; mEntryPointList is filled only during loading.
         */
        private String mComponentConfigId;
        /** エントリーポイント定義リスト */
        private List<String[]> mEntryPointList = new ArrayList<String[]>();
        /** レシピシナリオリソースマップ */
        private Map<String, ResourceBundle> mDialogResourceMap =
                Collections.synchronizedMap(new HashMap<String, ResourceBundle>());
        /** 共通リソースマップ */
        private Map<Locale, ResourceBundle> mCommonResourceMap =
                Collections.synchronizedMap(new HashMap<Locale, ResourceBundle>());
    }
}

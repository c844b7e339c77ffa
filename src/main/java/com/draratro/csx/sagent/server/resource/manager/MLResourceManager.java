/*
 * Builds a read-only table from language code to resource id to absolute path, once, when the enum
 * constant is first used. It scans the resource base directory for files named
 * ml_<lang>.properties and reads each one as UTF-8 key=value lines. Every value is prefixed with
 * the base directory. getMLMap then serves these maps and returns an empty map for unknown
 * languages.
 */
package com.draratro.csx.sagent.server.resource.manager;

import com.google.common.io.Files;
import com.draratro.csx.sagent.server.resource.ResourceConstants;
import com.draratro.csx.sagent.server.resource.util.ServerResourceUtil;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.SAgentException;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 発話・文章解析用機械学習用リソースを保持するクラス
 */
public enum MLResourceManager {
    INSTANCE;

    private final Logger mLogger = LoggerFactory.getLogger(MLResourceManager.class);

    private final Map<String, Map<String, String>> mMLMap;

    private static final String ML_PROP_FILE_PREFIX = "ml_";

    private static final String ML_PROP_FILE_SUFFIX = ".properties";

    /**
     * コンストラクタ
     */
    MLResourceManager() {
        mLogger.debug("MLResourceManager init");
        // The outer map is wrapped read-only; the per-language HashMaps inside it are stored as
        // built and are what getMLMap returns.
        mMLMap = Collections.unmodifiableMap(this.initMap());
    }

    /**
     * ML用プロパティファイルから機械学習リソースのパスが記載されたMapを作成する
     *
     * @return 機械学習リソースのパスが記載されたMap
     */
    private Map<String, Map<String, String>> initMap() {
        mLogger.debug("MLResourceManager initialize start");
        Map<String, Map<String, String>> lMLMap = new HashMap<String, Map<String, String>>();

        final String basePath = ServerResourceUtil.getResourceBasePath();

        File mlPropFilePathDir = new File(basePath);
        // listFiles returns null when the base path is not a readable directory; that case and an
        // empty match both reach the warning below and give an empty table.
        File[] filesList = mlPropFilePathDir.listFiles(new FileFilter() {

            @Override
            public boolean accept(File pathname) {
                return pathname.getName().startsWith(ML_PROP_FILE_PREFIX) && pathname.getName().endsWith(ML_PROP_FILE_SUFFIX);
            }
        });

        if (filesList == null || filesList.length == 0) {
            mLogger.warn("ML properties files is not found. Check setting.");
            return lMLMap;
        }

        for (File file : filesList) {
            // E.g. ml_ja.properties gives lang ja; ml_.properties gives an empty string and is
            // skipped below.
            String lang = file.getName().replace(ML_PROP_FILE_PREFIX, "").replace(ML_PROP_FILE_SUFFIX, "");
            if (StringUtils.isBlank(lang)) {
                continue;
            }
            Map<String, String> pathMap = new HashMap<String, String>();

            List<String> list;
            try {
                // A read failure throws SAgentException out of the constructor, which surfaces as
                // ExceptionInInitializerError because enum constants are built during class
                // initialization.
                list = Files.readLines(file, Charset.forName(ResourceConstants.ENCODE));
            } catch (IOException e) {
                throw new SAgentException(SAgentErrorCode.RESOURCE_ERROR, e);
            }

            for (String entryStr : list) {
                // Splitting on every '=' keeps only the text up to a second '=' as the value, and
                // spaces around '=' are not trimmed; lines without '=' or starting with # are
                // skipped.
                String[] entry = entryStr.split(ResourceConstants.PROP_SEPARATOR);
                if (entry.length > 1 && !entryStr.startsWith("#")) {
                    String mlRsrcId = entry[0];
                    String mlRsrcPath = entry[1];

                    // E.g. base /srv/res and the line w2v=model/w2v.bin store w2v ->
                    // /srv/res/model/w2v.bin; a later duplicate id overwrites the earlier path.
                    pathMap.put(mlRsrcId, basePath + File.separator + mlRsrcPath);
                }
            }
            lMLMap.put(lang, pathMap);
        }
        mLogger.debug("MLResourceManager initialize end");
        return lMLMap;
    }

    /**
     * 発話・文章解析用機械学習用リソースの一覧を取得する
     *
     * @param lang 言語
     * @return 発話・文章解析用機械学習用リソースの一覧
     */
    public Map<String, String> getMLMap(String lang) {
        Map<String, String> locMap = this.mMLMap.get(lang);
        if (locMap == null) {
            // Unknown languages get a new empty map, so callers never receive null.
            return new HashMap<>();
        }
        return locMap;
    }
}

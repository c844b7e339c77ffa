/*
 * Builds, once when the enum constant is created, an unmodifiable map from each recipe
 * subdirectory under the resource base path's "recipe" folder to key-to-path entries read from
 * that folder's recipe.properties. Lookups then combine recipe name, key and locale to find a
 * path, read that file as UTF-8 lines or as Properties, and keep parsed results in two concurrent
 * caches keyed by recipe, locale, key and result type. Any failure during the initial load throws
 * SAgentException, which surfaces as a failure to initialise the enum; later read failures are
 * only logged and yield null or empty results.
 */
package com.draratro.csx.sagent.server.resource.manager;

import com.google.common.io.Files;
import com.draratro.csx.sagent.recipe.core.resource.ExtraResource;
import com.draratro.csx.sagent.recipe.core.resource.ExtraResourceControl;
import com.draratro.csx.sagent.recipe.core.resource.ExtraResourceKey;
import com.draratro.csx.sagent.server.resource.util.ServerResourceUtil;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.SAgentException;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Singleton pattern
 * To use, write follows.
 * <P>
 * {@code
 * <B>sample code:</B>
 *	RecipeMiscResourceManager.INSTANCE.xxxxx();
 * </}
 */
public enum RecipeMiscResourceManager {

    /** instance */
    INSTANCE;

    // Recipe dir name
    private static final String RECIPE_DIR = "recipe";

    //Properties file Name
    private static final String RECIPE_FILE = "recipe.properties";

    //ExtraResource cache(key:resourcekey value:data)
    private Map<String, ExtraResource> mExtraMap = new ConcurrentHashMap<String, ExtraResource>();

    //ExtraProperties cache(key:resourcekey value:datas)
    private Map<String, Properties> mExtraPropMap = new ConcurrentHashMap<String, Properties>();

    //Log
    private final Logger mLogger = LoggerFactory.getLogger(RecipeMiscResourceManager.class);

    // recipe name -> (resource key -> resource path)
    private final Map<String, Map<String, String>> mAllMap;

    /**
     * Default constructor
     */
    private RecipeMiscResourceManager() {
        mLogger.debug("RecipeMiscResourceManager init");
        // initMap runs inside the enum constructor, so every path check happens exactly once, at
        // class initialisation; only the outer map is wrapped as unmodifiable, and each inner map
        // stays a ConcurrentHashMap.
        mAllMap = Collections.unmodifiableMap(initMap());
    }


    /**
     * initialze
     *
     * @return properties map value
     */
    private Map<String, Map<String, String>> initMap() {
        mLogger.debug("RecipeMiscResourceManager initialize start");

        // return value
        Map<String, Map<String, String>> mapList =
                new HashMap<String, Map<String, String>>();

        //ServerResource path
        String basePath = ServerResourceUtil.getResourceBasePath();

        // recipe files path
        File recipeFilePath = new File(basePath, RECIPE_DIR);
        // With no recipe folder the map stays empty, so every later lookup finds no recipe and
        // getExtraFileValue returns "".
        if (!recipeFilePath.exists()) {
            mLogger.info("RecipeMiscResourceManager no recipe dir. initialize end");
            return mapList;
        }

        // recipe file list
        File[] recipeList = recipeFilePath.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                // Only subdirectories count as recipes, and each directory's name becomes the
                // recipe key used by all lookups.
                return pathname.isDirectory();
            }
        });

        // path list
        Map<String, List<String>> resourcePathList = new HashMap<String, List<String>>();

        // listFiles returns null when the path is not a directory or cannot be listed; both cases
        // are treated like an empty folder.
        if (recipeList == null || recipeList.length == 0) {
            mLogger.info("RecipeMiscResourceManager no misc properties file. initialize end");
            return mapList;
        }

        for (File recipe : recipeList) {
            List<String> recipeListUnit = new ArrayList<String>();
            File recipePropertyListFile = new File(recipe, RECIPE_FILE);
            // A recipe folder without recipe.properties is skipped entirely, so it gets no entry
            // and looks the same as an unknown recipe.
            if (!recipePropertyListFile.exists()){
                continue;
            }

            // read lines
            try {
                //all file load
                List<String> lines = Files.readLines(recipePropertyListFile, Charset.forName("UTF-8"));
                recipeListUnit.addAll(lines);
            } catch (IOException e) {
                // A single unreadable recipe file aborts the whole load; the IOException itself is
                // not attached to the thrown exception.
                throw new SAgentException(SAgentErrorCode.RESOURCE_ERROR, "IOException at loading Misc File.");
            }

            // set key-value
            resourcePathList.put(recipe.getName(), recipeListUnit);
        }

        //load properties map info
        for (Map.Entry<String, List<String>> pathEntry : resourcePathList.entrySet()) {

            Map<String, String> pathMap = new ConcurrentHashMap<String, String>();

            // Each line is split on "=" and uses only the first two parts, so anything after a
            // second "=" is dropped; blank lines and lines without "=" split to one part and are
            // ignored.
            for (String line : pathEntry.getValue()) {

                //key, value
                String[] keyvalue = line.split("=");

                if (keyvalue.length > 1) {
                    //path value check
                    String chPath = basePath + File.separator + keyvalue[1];
                    // For example, the line "guide.ja_JP=recipe/r1/guide.txt" gives the key
                    // "guide.ja_JP" and chPath basePath + separator + "recipe/r1/guide.txt"; the
                    // existence check uses the copy with "//" collapsed, while the stored value
                    // keeps chPath exactly as built.
                    String fullPath = chPath.replace("//", File.separator);
                    File propfile = new File(fullPath);


                    // A single reference to a file that does not exist aborts initialisation for
                    // every recipe, not just for this one.
                    if (propfile.exists()) {
                        //set key:path
                        pathMap.put(keyvalue[0], chPath);
                    } else {
                        //property resouce does not exist
                        throw new SAgentException(SAgentErrorCode.RESOURCE_ERROR, "missing resource:" + chPath);
                    }
                }
            }

            // A recipe is registered even when none of its lines yield an entry, so its map may be
            // empty.
            mapList.put(pathEntry.getKey(), pathMap);

            mLogger.info("##### RecipeMiscResourceManager : loaded: key={}, value size ={}",
                    pathEntry.getKey(), pathMap.size());
        }

        mLogger.debug("RecipeMiscResourceManager initialize end");
        return mapList;
    }

    /**
     * Look up the resource path registered for the recipe under "key.locale".
     */
    private String getExtraFileValue(String recipeName, Locale locale, String recipeKey) {

        Map<String, String> recipeMap = mAllMap.get(recipeName);
        String value = "";

        if (recipeMap != null && recipeMap.size() > 0) {
            // Entries are looked up as key + "." + locale, for example "guide" with Locale.JAPAN
            // gives "guide.ja_JP"; there is no fallback to a language-only or default locale. The
            // result is "" for an unknown or empty recipe and null when the recipe lacks the key.
            value = recipeMap.get(recipeKey + "." + locale.toString());
        }

        return value;
    }

    /**
     * Get extra resources file path.
     *
     * @param locale locale
     * @param key resource type.
     * @return resources path.
     */
    public String getExtraFilePath(String recipeName, Locale locale, ExtraResourceKey key) {
        return getExtraFileValue(recipeName, locale, key.getName());
    }

    public String getExtraFilePath(String recipeName, Locale locale, String key) {
        return getExtraFileValue(recipeName, locale, key);
    }

    /**
     * Get extra resources.
     *
     * @param locale locale
     * @param key resource key
     * @return extra resources.
     */
    public ExtraResource getExtraResource(String recipeName, Locale locale, ExtraResourceKey key, ExtraResourceControl control) {
        // Returning early here avoids calling locale.toString() on null while the cache key is
        // built.
        if (locale == null) {
            return null;
        }

        // The control's simple class name is part of the key, so one file parsed by different
        // controls is cached separately, e.g. "r1_en_US__guide__X" for control class X.
        String resourceKey = toExtraResourceKey(recipeName, locale, key, control.getClass().getSimpleName());
        // Null results are never stored, so a missing or empty resource is looked up and read
        // again on every call; two threads that miss at the same time may both load, and the later
        // put wins.
        if(mExtraMap.containsKey(resourceKey)) {
            return mExtraMap.get(resourceKey);
        }

        ExtraResource resource = getResource(recipeName, locale, key, control);
        if (resource != null) {
            mExtraMap.put(resourceKey, resource);
        }
        return resource;
    }

    /**
     * Get extra properties.
     *
     * @param locale locale
     * @param key resource key
     * @return extra properties.
     */
    public Properties getExtraProperties(String recipeName, Locale locale, ExtraResourceKey key) {
        if (locale == null) {
            return null;
        }

        // Uses the suffix "Properties", so these keys stay distinct from ExtraResource keys even
        // though the two are held in separate maps.
        String resourceKey = toExtraResourceKey(recipeName, locale, key, Properties.class.getSimpleName());
        if(mExtraPropMap.containsKey(resourceKey)) {
            return mExtraPropMap.get(resourceKey);
        }

        Properties prop = getProperties(recipeName, locale, key);
        if (prop != null) {
            mExtraPropMap.put(resourceKey, prop);
        }
        return prop;
    }

    private ExtraResource getResource(String recipeName, Locale locale, ExtraResourceKey key, ExtraResourceControl control){

        //get file path
        String filePath = getExtraFilePath(recipeName, locale, key);

        // nullcheck
        if (StringUtils.isEmpty(filePath)) {
            // Covers both a "" result for an unknown recipe and a null result for a missing key.
            return null;
        }

        // resource
        ExtraResource resource = null;

        try {
            resource = getExtraResourceData(filePath, control);
        } catch (SAgentException dex) {
            // Only SAgentException is caught and logged here; any other runtime exception thrown
            // by control.divide propagates to the caller.
            mLogger.error("Extra resource read error.:" + recipeName + locale.toString()+ key.getName(), dex);
        }
        return resource;
    }

    private Properties getProperties(String recipeName, Locale locale, ExtraResourceKey key) {
        //get file path
        String filePath = getExtraFilePath(recipeName, locale, key);

        // nullcheck
        if (StringUtils.isEmpty(filePath)) {
            return null;
        }

        // May return null for a missing file, or a Properties object that was only partly filled
        // if reading failed.
        return getExtraPropertiesData(filePath);
    }

    /**
     * get resource list for client
     * @param locale locale
     * @param key resource key
     * @return resource list
     */
    public List<String> getResourceForClient(String recipeName, Locale locale, String key){
        //get file path
        String filePath = getExtraFilePath(recipeName, locale, key);

        // null check
        if (filePath == null) {
            // Only null is checked: an unknown recipe gives "", which then reaches
            // getExtraResourceString, where it is logged as not found and an empty list is
            // returned.
            return null;
        }

        // return
        return getExtraResourceString(filePath);
    }

    private String toRecipeLocaleKey(String recipeName, Locale locale) {
        return recipeName.concat("_").concat(locale.toString());
    }

    private String toExtraResourceKey(String recipeName, Locale locale, ExtraResourceKey key, String simpleName) {
        // The "_" and "__" separators join recipe, locale, key name and type name into a single
        // cache key.
        return toRecipeLocaleKey(recipeName, locale).concat("__").concat(key.getName()).concat("__").concat(simpleName);
    }

    /**
     * get Extra resources
     *
     * @param filePath file path
     * @return extra resources
     */
    private ExtraResource getExtraResourceData(String filePath, ExtraResourceControl control) {

        // Never null; a missing or unreadable file gives an empty list.
        List<String> srcList = this.getExtraResourceString(filePath);

        ExtraResource resources = null;

        // An empty or unreadable file yields null rather than an empty ExtraResource, so
        // getExtraResource neither caches it nor returns data.
        if (srcList.size() > 0) {
            resources = new ExtraResource();

            for (String src : srcList) {
                // Each line is converted by the control and added in file order, one entry per
                // line.
                resources.add(control.divide(src));
            }
        }

        return resources;
    }

    /**
     * Get Extra resource string
     *
     * @param filePath file path
     * @return extra resource string
     */
    private List<String> getExtraResourceString(String filePath) {

        List<String> srcList = new ArrayList<String>();

        //read file
        File resourceFile = new File(filePath);

        // A missing file is only logged here; opening the stream below fails with
        // FileNotFoundException, and the method then returns an empty list.
        if (!resourceFile.exists()) {
            String str = "file not found. filePath [getExtraResourceString !file.exists()]:" + filePath;
            mLogger.warn(str);
        }

        //Resource input stream
        FileInputStream fstream = null;
        try {
            fstream = new FileInputStream(resourceFile);
        } catch (FileNotFoundException fex) {
            mLogger.warn("file not found. filePath [getExtraResourceString]:" + filePath, fex);
        }

        InputStreamReader reader = null;
        BufferedReader breader = null;

        if (fstream != null) {

            try {
                reader = new InputStreamReader(fstream, "UTF-8");
                breader = new BufferedReader(reader);

                //line data
                String line;

                // until file end
                while ((line = breader.readLine()) != null) {
                    // Lines are stored without line terminators, and blank lines are kept.
                    srcList.add(line);
                }

            } catch (IOException e) {
                mLogger.error("filePath:" + filePath, e);
            } finally {
                // close stream
                closeStream(breader);
                // closeStream ignores nulls, so streams that were never created because of an
                // earlier failure are skipped; the reader and stream underneath are closed after
                // the BufferedReader.
                closeStream(reader);
                closeStream(fstream);
            }
        }

        return srcList;
    }

    /**
     * Get Extra properties
     *
     * @param filePath file path
     * @return extra properties
     */
    private Properties getExtraPropertiesData(String filePath) {

        Properties prop = null;

        //read file
        File resourceFile = new File(filePath);

        if (!resourceFile.exists()) {
            String str = "file not found. filePath [getExtraPropertiesData !file.exists()]:" + filePath;
            mLogger.warn(str);
            // Unlike getExtraResourceString, a missing file returns null here rather than an empty
            // result.
            return prop;
        }

        //Resource input stream
        FileInputStream fstream = null;
        InputStreamReader reader = null;

        try {
            fstream = new FileInputStream(resourceFile);

            if (fstream != null) {
                // The Properties object exists before loading, so if an IOException interrupts
                // load, the partly filled object is still returned and then cached by
                // getExtraProperties.
                prop = new Properties();

                try {
                    reader = new InputStreamReader(fstream, "UTF-8");
                    prop.load(reader);

                } catch (FileNotFoundException fex) {
                    mLogger.warn("file not found. filePath [getExtraPropertiesData]:" + filePath, fex);
                } catch (IOException e) {
                    mLogger.warn("filePath:" + filePath, e);
                }
            }
        } catch (FileNotFoundException fe) {
            mLogger.warn("file not found. filePath [getExtraPropertiesData]:" + filePath, fe);
        } catch (IOException ie) {
            mLogger.warn("filePath:" + filePath, ie);
        } finally {
            // close stream
            closeStream(fstream);
            closeStream(reader);
        }

        return prop;
    }

    /**
     * Returns true when the stream is null or closed cleanly and false when close threw; every
     * caller ignores the result.
     */
    private boolean closeStream(Closeable stream){

        boolean retval = true;

        if (stream != null) {
            try {
                stream.close();
                retval = true;
            } catch (IOException e) {
                mLogger.error("stream close error", e);
                retval = false;
            }
        }

        return retval;
    }
}

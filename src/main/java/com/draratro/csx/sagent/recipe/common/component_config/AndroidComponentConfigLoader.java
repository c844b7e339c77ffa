/*
 * Loads a ComponentConfig from a file in the app's assets and derives the config id from the file
 * name. A shared default instance is held in a static field, and its getter and setter both
 * synchronize on the class. setDefault passes its argument through Assertions.notNull before
 * storing it. load wraps the asset in an InputResource and hands it, with the derived id, to the
 * inherited load. If the asset cannot be opened, the caller sees an SAgentException instead of an
 * IOException.
 */
package com.draratro.csx.sagent.recipe.common.component_config;

import android.content.Context;

import com.draratro.csx.sagent.fw.common.InputResource;
import com.draratro.csx.sagent.fw.util.Assertions;
import com.draratro.csx.sagent.recipe.common.api.component_config.RecipeComponentConfigLoader;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.SAgentException;
import com.draratro.csx.sagent.util.component_config.ComponentConfig;
import com.draratro.csx.sagent.util.component_config.ComponentConfigId;

import java.io.IOException;
import java.io.InputStream;

public class AndroidComponentConfigLoader extends RecipeComponentConfigLoader {

    private static AndroidComponentConfigLoader sDefault = new AndroidComponentConfigLoader();

    public synchronized static AndroidComponentConfigLoader getDefault() {
        return sDefault;
    }

    public synchronized static void setDefault(AndroidComponentConfigLoader defaultComponentConfigLoader) {
        sDefault = Assertions.notNull(defaultComponentConfigLoader, "defaultComponentConfigLoader");
    }

    public ComponentConfig load(Context context, final String compoConfFileName) {
        // The asset is opened only inside open(), so the inherited load decides when and how often
        // that happens.
        return load(getComponentConfigIdFromFileName(compoConfFileName), new InputResource() {

            @Override
            public InputStream open() throws IOException {
                try {
                    return context.getResources().getAssets().open(compoConfFileName);
                } catch (IOException e) {
                    // The IOException is replaced rather than chained, so only the error code and
                    // the asset name reach the caller.
                    throw new SAgentException(SAgentErrorCode.COMPONENT_CONFIG_RESOURCE_NOT_FOUND, "no assets/" + compoConfFileName);
                }
            }
        });
    }

    /**
     * ファイル名からComponentConfigIdを取り出すメソッドです。
     * "-" 区切りの2番目の要素をIdとして扱います。
     * <br> 例: component-{Id}.xml
     */
    protected ComponentConfigId getComponentConfigIdFromFileName(String fileName) {
        // "-" 区切りで取り出すためsplitします。
        String delimeters = "-";
        // split takes a regular expression, and "-" matches literally. For "component-abc.xml" the
        // parts are "component" and "abc.xml", so "abc.xml" is passed to fromName. For "a-b-c.xml"
        // the second part is "b".
        String[] separatedFileName = fileName.split(delimeters);
        ComponentConfigId componentConfigId;
        if (separatedFileName.length > 1) {
            componentConfigId = ComponentConfigId.fromName(separatedFileName[1]);
        } else {
            // A name with no hyphen, such as "config.xml", yields a null id, which is passed on to
            // load unchanged.
            componentConfigId = null;
        }
        return componentConfigId;
    }

}

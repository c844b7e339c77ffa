package com.draratro.csx.sagent.recipe.core.dialog;

import com.draratro.csx.sagent.recipe.core.ResourceMapper;
import com.draratro.csx.sagent.recipe.core.resource.ExtraResource;
import com.draratro.csx.sagent.recipe.core.resource.ExtraResourceControl;
import com.draratro.csx.sagent.recipe.core.resource.ExtraResourceKey;

import java.util.Properties;
import java.util.regex.Matcher;

/**
 * Resolves a ResourceMapper to text for speech (get) or display (getDisp), to Matchers over user
 * input, and to extra properties. SentenceWithResource uses get(), so that text is what a Sentence
 * built from a ResourceMapper yields before its variables are filled in.
 */
public interface Resources {

    /**
     * get resource text that is defined in resources files
     * such as scenario_messages_*.properties
     *
     * @param key
     * @return
     */
    String get(ResourceMapper key);

    /**
     * get display text by key. Mainly used for
     * {@link com.draratro.csx.sagent.recipe.core.slot.TextSlot} labels in order to dispaly slot contents to UI.
     *
     * @param key
     * @return display text by resouce key.
     */
    String getDisp(ResourceMapper key);

    /**
     * get matcher to check input words equivalent to the given resource
     *
     * @param key
     * @return
     */
    Matcher matcher(ResourceMapper key);

    /**
     * get matcher to check input words equivalent to the given resource
     *
     * @param input
     * @param key
     * @return
     */
    Matcher matcher(ResourceMapper key, String input);

    /**
     * extra resources are extra properties file
     * these files are loaded automatically as scenario_messages file
     *
     * @param extraResourceKey key
     * @param extraResourceControl resource control. Default, this parameter must be {@code null}
     * @return
     */
    ExtraResource getExtra(ExtraResourceKey extraResourceKey, ExtraResourceControl extraResourceControl);

    /**
     * get extra properties
     *
     * @param extraResourceKey
     * @return
     */
    Properties getExtraProperties(ExtraResourceKey extraResourceKey);
}

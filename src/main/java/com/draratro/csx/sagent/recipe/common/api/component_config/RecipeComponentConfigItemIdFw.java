/*
 * Holds the common id, default id and code-to-id map supplied by RecipeComponentConfigItemId, and
 * serves them to other code through static getters. initialize must run first; each getter checks
 * this and otherwise throws IllegalStateException.
 */
package com.draratro.csx.sagent.recipe.common.api.component_config;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.draratro.csx.sagent.util.component_config.ComponentConfigItemId;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** <b>NOTE</b>: Don't inherit from this class. */
public final class RecipeComponentConfigItemIdFw {

  private static final Logger sLogger = LoggerFactory.getLogger(RecipeComponentConfigItemIdFw.class);

  private RecipeComponentConfigItemIdFw() {
    // do nothing
  }

  private static Map<String, ComponentConfigItemId> sCodeToId;
  private static ComponentConfigItemId sDefaultId;
  private static ComponentConfigItemId sCommonId;

  public static void initialize(ComponentConfigItemId commonId, ComponentConfigItemId defaultId,
      Map<String, ComponentConfigItemId> codeToId) {
    sLogger.debug("RecipeComponentConfigItemIdFw.initialize() : commonId = {}, defaultId = {}, codeToId = {}",
        commonId, defaultId, codeToId);
    sCommonId = checkNotNull(commonId);
    sDefaultId = checkNotNull(defaultId);
    sCodeToId = checkNotNull(codeToId);
  }

  public static ComponentConfigItemId getDefaultId() {
    // All three getters use a non-null sCommonId as the initialized flag, since initialize sets it
    // together with the other two fields.
    checkState(sCommonId != null, "must call initialize() before this");
    return sDefaultId;
  }

  public static ComponentConfigItemId getCommonId() {
    checkState(sCommonId != null, "must call initialize() before this");
    return sCommonId;
  }

  public static ComponentConfigItemId fromCode(String code) {
    checkState(sCommonId != null, "must call initialize() before this");
    // This is an exact-key map lookup, so an unknown code, or one that differs in case such as
    // CAFE instead of cafe, returns null.
    return sCodeToId.get(code);
  }
}

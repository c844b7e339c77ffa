/*
 * Marker type with no methods, returned by the Normalizers getters.
 */
package com.draratro.csx.sagent.recipe.core.dialog;

public interface NormalizerModule {

}

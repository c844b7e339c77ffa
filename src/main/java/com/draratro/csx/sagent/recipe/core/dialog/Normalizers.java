/*
 * Supplies two NormalizerModule instances through separate getters, one for each kind the method
 * names give.
 */
package com.draratro.csx.sagent.recipe.core.dialog;

public interface Normalizers {
    public NormalizerModule getDateTimeNormalizer();

    public NormalizerModule getMorphologicalAnalyzers();
}

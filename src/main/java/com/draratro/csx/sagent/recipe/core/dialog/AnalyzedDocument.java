/*
 * Marker type without methods, returned by DialogContext.getAnalyzedDocument.
 */
package com.draratro.csx.sagent.recipe.core.dialog;

public interface AnalyzedDocument {
}

/*
 * Key of a named sentence variable; name() is the text Sentence looks for inside braces, as in
 * {name}.
 */
package com.draratro.csx.sagent.recipe.core.dialog;

public interface MessageVariableKey {

    String name();
}

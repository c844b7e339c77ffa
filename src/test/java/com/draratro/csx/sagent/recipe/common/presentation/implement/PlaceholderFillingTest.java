/*
 * Exercises placeholder filling in two ways. A DialogMessageBuilder message added to a
 * DialogOutputObject is read back as a SpeechPresentationMessage whose sentence and display text
 * were each filled from their own arguments and variables. PresentationUtil's helpers are also
 * called directly, to check argument numbering, placeholders that have no value, replacement
 * values containing dollar signs, and null texts, maps and values.
 */
package com.draratro.csx.sagent.recipe.common.presentation.implement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.draratro.csx.sagent.recipe.core.dialog.DialogMessageBuilder;
import com.draratro.csx.sagent.recipe.core.dialog.internal.DialogOutputObject;

import java.util.Collections;

import org.junit.Test;

/**
 * Speech messages fill positional {$n} placeholders from their arguments and named {NAME}
 * placeholders from their variables.
 */
public class PlaceholderFillingTest {

    @Test
    public void dialogMessageIsFilledFromVariablesAndArguments() {
        DialogOutputObject output = new DialogOutputObject();
        // The sentence and the display text keep separate arguments and variables: the same CITY
        // key gives Tokyo in one and TOKYO in the other, and a named key may appear twice in one
        // text.
        output.addDialogMessage(new DialogMessageBuilder()
                .addSentence("{$1} in {CITY}, {$2} degrees in {CITY}", "Sunny", "25")
                .putSentenceVariable("CITY", "Tokyo")
                .addDispText("{CITY}: {$1}", "sunny")
                .putDispTextVariable("CITY", "TOKYO")
                .build());

        SpeechPresentationMessage message = output.getMessages().get(0);
        assertEquals("Sunny in Tokyo, 25 degrees in Tokyo", message.getSentence());
        assertEquals("TOKYO: sunny", message.getDispText());
    }

    @Test
    public void positionalArgumentsAreOneBasedAndLiteral() {
        // {$1} takes the first array element and {$2} the second; the null third element leaves
        // {$3} as written.
        assertEquals("b a {$3}", PresentationUtil.getReplacedText("{$2} {$1} {$3}", new String[] { "a", "b", null }));
        // The whole {$1} token is replaced, so {$1}0 with argument 1 becomes 10, while {$2} has no
        // argument and stays.
        assertEquals("10 {$2}", new SpeechPresentationMessage("{$1}0 {$2}", "1").getSentence());
        // A value such as $1 is inserted as written, not expanded as a regular-expression group
        // reference.
        assertEquals("cost $1", new SpeechPresentationMessage("cost {$1}", "$1").getSentence());
        assertEquals("{$1}", new SpeechPresentationMessage("{$1}").getSentence());
        assertEquals("price: $5", PresentationUtil.replaceSentence("price: {P}", Collections.singletonMap("P", "$5")));
    }

    @Test
    public void nullTextsAndMapsAreLeftAsTheyAre() {
        assertNull(PresentationUtil.getReplacedText(null, new String[] { "a" }));
        assertNull(PresentationUtil.replaceSentence(null, Collections.singletonMap("A", "b")));
        assertEquals("{A}", PresentationUtil.replaceSentence("{A}", null));
        // A null map or a null value for a key leaves the named placeholder unchanged instead of
        // failing.
        assertEquals("{A}", PresentationUtil.replaceSentence("{A}", Collections.<String, String>singletonMap("A", null)));
    }
}

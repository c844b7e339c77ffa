/*
 * Checks StringUtil.isSimilarSound on ASCII names, on non-ASCII input and on short words, and
 * checks StringConverter's kana-to-roman and hiragana-to-katakana conversions.
 */
package com.draratro.csx.sagent.common.util.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilTest {

    @Test
    public void similarSound() {
        int[] distance = new int[1];
        assertTrue(StringUtil.isSimilarSound("Robert", "Rupert", true, distance));
        assertFalse(StringUtil.isSimilarSound("Robert", "Michael", true, new int[1]));
        // only printable ASCII is compared
        assertFalse(StringUtil.isSimilarSound("Robert", "ロバート", false, new int[1]));
        // short words match only on equal codes
        assertTrue(StringUtil.isSimilarSound("cat", "cut", false, new int[1]));
        assertFalse(StringUtil.isSimilarSound("cat", "cap", false, new int[1]));
    }

    @Test
    public void kanaConversions() {
        // A small tsu doubles the next consonant (GAKKOU), and ki followed by a small yo becomes
        // KYO (KYOUTO).
        assertEquals("GAKKOU", StringConverter.kana2roman("がっこう"));
        assertEquals("KYOUTO", StringConverter.kana2roman("きょうと"));
        assertEquals("カタカナ", StringConverter.hirakana2Katakana("かたかな"));
    }
}

package com.draratro.csx.sagent.common.util.common;

import org.apache.commons.codec.language.RefinedSoundex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * <p>
 * String Utility.
 * </p>
 */
public final class StringUtil {

    /**
     * <p>
     * Empty String.
     * </p>
     */
    public static final String EMPTY_STRING = "";

    /**
     * <p>
     * Space String.
     * </p>
     */
    public static final String SPACE_STRING = " ";

    /**
     * <p>
     * Threshold.
     * </p>
     */
    private static final float JARO_WINKLER_THRESHOLD = 0.88f;

    /**
     * <p>
     * JaroWinklerDistance.
     * </p>
     */
    private static final JaroWinklerDistance JARO_WINKLER_DISTANCE = new JaroWinklerDistance();

    /**
     * <p>
     * RefinedSoundex.
     * </p>
     */
    private static final RefinedSoundex SOUNDEX = new RefinedSoundex();
    /**
     * Each pattern below matches its token together with a leading space or line start and an
     * optional trailing period or comma. The whole match is removed, so callers collapse spaces
     * afterwards. Here: a letter-led local part, '@', dot-separated host labels ending in letters,
     * and an optional path.
     */
    private static final String PATTERN_MAIL_ADDRESS_STRING = "(?:\\s[\\.\\,]?|^|\\s?\\b)((?:[A-Za-z][-_.!~*'()a-zA-Z0-9;/?:@&=+$,%#]*(?:@)(?:(?:[A-Za-z0-9](?:[A-Za-z0-9\\-.]{0,61}[A-Za-z0-9]|)\\.)+[A-Za-z]+)(?:/[-_.!~*'()a-zA-Z0-9;/?:@&=+$,%#]*|)))(?:[\\.\\,]?\\s??|$|\\b)";
    /**
     * An '@' followed by 1 to 15 letters, digits or underscores.
     */
    private static final String PATTERN_TWITTER_ID = "(?:\\s[.,]?|^|\\s?\\b)(@[a-zA-Z0-9_]{1,15})(?:[\\.\\,]?\\s??|$|\\b)";
    /**
     * Requires a letter-led scheme and "://" before the host.
     */
    private static final String PATTERN_URL_STRING = "(?:\\s[.,]?|^|\\s?\\b)((?:[A-Za-z][-_.!~*'()a-zA-Z0-9;/?:@&=+$,%#]*(?:://)(?:(?:[A-Za-z0-9](?:[A-Za-z0-9\\-.]{0,61}[A-Za-z0-9]|)\\.)+[A-Za-z]+)(?:/[-_.!~*'()a-zA-Z0-9;/?:@&=+$,%#]*|)))(?:[\\.\\,]?\\s??|$|\\b)";
    /**
     * Same as the URL pattern, but the scheme and "://" are optional, so bare dotted host names
     * match too.
     */
    private static final String PATTERN_URL_STRING_IN_TWEET =
            "(?:\\s[\\.\\,]?|^|\\s?\\b)((?:(?:[A-Za-z][-_.!~*'()a-zA-Z0-9;/?:@&=+$,%#]*(?:://)|)(?:(?:[A-Za-z0-9](?:[A-Za-z0-9\\-.]{0,61}[A-Za-z0-9]|)\\.)+[A-Za-z]+)(?:/[-_.!~*'()a-zA-Z0-9;/?:@&=+$,%#]*|)))(?:[\\.\\,]?\\s??|$|\\b)";
    /**
     * A run of two or more half-width or ideographic spaces, mixed or not, becomes one half-width
     * space. Tabs are not included.
     */
    private static final String PATTERN_DOUBLE_SPACE = "([ \u3000]){2,}";
    /**
     * ASCII angle, round, square and curly brackets plus several full-width symbols. Each
     * occurrence is replaced on its own.
     */
    private static final String PATTERN_SYMBOLIC_CHARACTER =
            "(<|>|\uff1c|\uff1e|\u25a1|\u25a0|\u25c7|\u25c6|\u2015|\uff5e|\u2234|\\(|\\)|\\[|\\]|\\{|\\})";
    /**
     * {regex, replacement} pairs applied in this order. Four or more half- or full-width W become
     * "www", three or more '+' vanish, and any non-space char repeated six or more times vanishes.
     */
    private static final String[][] PATTERN_CONTINUOUS_CHARACTER = new String[][] {
            new String[] {"([Ww\uff37\uff57]){4,}", "www"},
            new String[] {"(\\+){3,}", ""},
            new String[] {"((\\S)\\2{5,})", ""} };

    private StringUtil() {
    }

    /**
     * <p>
     * Determine if a String is empty or consists of white space.
     * </p>
     * 
     * @param str the string to determine.
     * @return {@code true} if the string is empty or {@code false} if not. <br>
     *         Example:
     * 
     *         <pre>
     * (null) - &gt; true
     * &quot;&quot;(empty) -&gt; true
     * &quot;  hello&quot; -&gt; false
     * &quot;hello&quot; -&gt; false
     * &quot;hel lo&quot; -&gt; false
     * &quot;hel     lo&quot; -&gt; false
     * </pre>
     */
    public static boolean isEmpty(final String str) {
        // String.trim drops only chars up to U+0020, so a string made only of ideographic spaces
        // is not empty here.
        return (str == null || str.trim().length() <= 0);
    }

    /**
     * <p>
     * Determine if a String has text.
     * </p>
     * 
     * @param str the string to determine.
     * @return {@code true} if the string has text or {@code false} if not. <br>
     *         Example:
     * 
     *         <pre>
     * (null) - &gt; false
     * &quot;&quot;(empty) -&gt; false
     * &quot;  hello&quot; -&gt; true
     * &quot;hello&quot; -&gt; true
     * &quot;hel lo&quot; -&gt; true
     * &quot;hel     lo&quot; -&gt; true
     * </pre>
     */
    public static boolean isNotEmpty(final String str) {
        return !isEmpty(str);
    }

    /**
     * <p>
     * Convert {@code null} or blank String to empty String.
     * </p>
     * 
     * @param str string to be converted.
     * @return empty string if the string is {@code null} or blank, or the string itself.
     */
    public static String nullToEmpty(final String str) {
        // Whitespace-only strings also become empty, not only null.
        return !isNull(str) ? str : EMPTY_STRING;
    }

    /**
     * <p>
     * Convert empty String to {@code null}.
     * </p>
     * 
     * @param str string to be converted.
     * @return {@code null} if the string is empty or the string itself.
     */
    public static String emptyToNull(final String str) {
        // Whitespace-only strings also become null.
        return !isEmpty(str) ? str : null;
    }

    /**
     * <p>
     * Determine if a String is empty or consists of white space.
     * </p>
     * 
     * @param str the string to determine.
     * @return {@code true} if the string is empty or {@code false} if not. <br>
     *         Example:
     * 
     *         <pre>
     * (null) - &gt; true
     * &quot;&quot;(empty) -&gt; true
     * &quot;  &quot;(space) -&gt; true
     * &quot;hello&quot; -&gt; false
     * &quot;hel lo&quot; -&gt; false
     * &quot;hel     lo&quot; -&gt; false
     * </pre>
     */
    public static boolean isNull(final String str) {
        // Same rule as isEmpty.
        return str == null || str.trim().length() == 0;
    }

    /**
     * <p>
     * Determine if a String has text.
     * </p>
     * 
     * @param str the string to determine.
     * @return {@code true} if the string has text or {@code false} if not. <br>
     *         Example:
     * 
     *         <pre>
     * (null) - &gt; false
     * &quot;&quot;(empty) -&gt; false
     * &quot;  &quot;(space) -&gt; false
     * &quot;hello&quot; -&gt; true
     * &quot;hel lo&quot; -&gt; true
     * &quot;hel     lo&quot; -&gt; true
     * </pre>
     */
    public static boolean isNotNull(final String str) {
        return !isNull(str);
    }

    /**
     * <p>
     * Change empty String to {@code null}.
     * </p>
     * 
     * @param str String to be checked.
     * @return {@code null} if the string is empty or the string itself.
     */
    public static String replaceStringEmptyToNull(final String str) {
        // Unlike emptyToNull, whitespace-only strings are returned as they are.
        if (str == null || str.length() == 0) {
            return null;
        }
        return str;
    }

    /**
     * <p>
     * Return empty String in Null, and return {@code toString} of the object in the others.
     * </p>
     * 
     * @param obj Object to change to String.
     * @return
     *      {@code String} String converted from object.
     */
    public static String replaceObjectToEmptyCheckString(final Object obj) {
        if (obj == null) {
            return EMPTY_STRING;
        } else {
            return obj.toString();
        }
    }

    /**
     * <p>
     * Return {@code null} in Null on {@code toString} method of Object, and return itself in the others.
     * </p>
     * 
     * @param obj Object to change to String.
     * @return
     *      {@code String} String converted from object.
     */
    public static String replaceObjectToString(final Object obj) {
        if (obj == null) {
            return null;
        } else {
            return obj.toString();
        }
    }

    /**
     * <p>
     * Delete SPACE and TAB at the head or the tail of the String.
     * </p>
     * 
     * Example:
     * 
     * <pre>
     * &quot;  Nestle  &quot; -&gt; &quot;Nestle&quot;
     * &quot; スモール　ビジネス &quot; -&gt; &quot;スモール　ビジネス&quot;
     * 　Small　Business -&gt; Small　Business
     * </pre>
     * 
     * @param str String to be trimmed.
     * @return {@code String} String trimmed.
     */
    public static String trimStr(final String str) {
        if (str == null) {
            return null;
        }
        
        // \s covers ASCII whitespace only, so the ideographic space is listed too. Inner spaces
        // stay.
        return str.replaceAll("^[\\s\u3000]*", "").replaceAll("[\\s\u3000]*$", "");
    }

    /**
     * <p>
     * Delete SPACE and TAB at the head or the tail of the String.
     * </p>
     * 
     * @param str String to remove characters from.
     * @return
     *      {@code String} String trimmed.
     */
    public static String trimString(final String str) {
        if (str == null) {
            return null;
        }

        // Only space, LF, CR and tab are stripped, so unlike trimStr an ideographic space at
        // either end remains.
        Pattern ptn = Pattern.compile("^[ \n\r\t]+|[ \n\r\t]+$");
        String ret = ptn.matcher(str).replaceAll("");
        return ret;

    }

    /**
     * <p>
     * Delete SPACE and TAB at the head or the tail of the String and the keyword.
     * </p>
     * 
     * Example:
     * 
     * <pre>
     * &quot;  Nestle  &quot; -&gt; &quot;Nestle&quot;
     * &quot; スモール　ビジネス &quot; -&gt; &quot;スモール　ビジネス&quot;
     * 　Small　Business -&gt; Small　Business
     * </pre>
     * 
     * @param str String to be trimmed.
     * @param keyword keyword to delete.
     * @return
     *      {@code String} String has been trimmed.
     */
    public static String trimStr(final String str, final String keyword) {
        if (str == null) {
            return null;
        }
        final String rtn = str.replaceAll("^[\\s\u3000]*", "").replaceAll("[\\s\u3000]*$", "");
        // Every literal occurrence of keyword is removed after trimming, so new edge spaces can
        // appear: (" a b ", "b") gives "a ".
        return keyword == null ? rtn : rtn.replace(keyword, "");
    }

    /**
     * <p>
     * Change Prohibition Character to Underscore.
     * </p>
     * 
     * @param str String to be changed.
     * @return
     *      {@code String} String changed.
     */
    public static String replaceProhibitionCharacter(final String str) {
        if (str == null) {
            return null;
        }
        // Each of \ / : * ? " < > | ' [ ] becomes one underscore, so the length is unchanged.
        return Pattern.compile("[\\\\/:*?\"<>|'\\[\\]]").matcher(str).replaceAll("_");
    }

    /**
     * <p>
     * Whether string contains any Prohibition Character.
     * </p>
     * 
     * @param str String to be changed.
     * @return
     *      {@code boolean} {@code true} if str contains any prohibited character specified, or {@code false} if not.
     */
    public static boolean isProhibitionCharacter(final String str) {
        if (str == null) {
            return false;
        }
        return Pattern.compile("[\\\\/:*?\"<>|'\\[\\]]").matcher(str).find();
    }

    /**
     * <p>
     * Whether string contains any Prohibition Character on Sheet Name.
     * </p>
     * 
     * @param str String to be changed.
     * @return
     *      {@code boolean} {@code true} if str contains any prohibited character specified in sheet name, and {@code false} if not.
     */
    public static boolean isProhibitionSheetName(final String str) {
        if (str == null) {
            return false;
        }
        // Also rejects the full-width colon, asterisk, brackets, slash, backslash, question mark
        // and yen sign.
        return Pattern.compile("[\\\\/:*?\"<>|'\\[\\]：＊［］／＼？￥]").matcher(str).find();
    }

    /**
     * <p>
     * Cut string by specified max length.<br />
     * <br />
     * Example:
     * 
     * <pre>
     * cutByLength("help", 2) -&gt; "he"
     * cutByLength("help", 8) -&gt; "help"
     * cutByLength("help", -1) -&gt; ""
     * cutByLength("スモールビジネス", 2) -&gt; "スモ"
     * cutByLength("スモールビジネス", 8) -&gt; "スモールビジネス"
     * cutByLength("スモールビジネス", -1) -&gt; ""
     * </pre>
     * 
     * @param str String to be trimmed.
     * @param maxLength the max length to remain in the string.
     * @return
     *      {@code String} String cut by length specified.
     */
    public static String cutByLength(final String str, final int maxLength) {
        // Counts UTF-16 chars, so a surrogate pair can be split. A length of 0 gives an empty
        // string.
        if (str == null || (maxLength < 0)) {
            return EMPTY_STRING;
        }

        if (maxLength < str.length()) {
            return str.substring(0, maxLength);
        }

        return str;
    }

    /**
     * <p>
     * Return string with omission.<br />
     * <br />
     * Example:
     * 
     * <pre>
     * omitByLength("help", 2) -&gt; "he~"
     * omitByLength("help", 8) -&gt; "help"
     * omitByLength("help", -1) -&gt; ""
     * </pre>
     * 
     * @param str String to be omitted character.
     * @param lengthOmittedAfter length of right (after) omitted.
     * @return
     *      {@code String} String omitted from specified length.
     */
    public static String omitByLength(final String str, final int lengthOmittedAfter) {
        if (str == null || (lengthOmittedAfter < 0)) {
            return EMPTY_STRING;
        }

        if (lengthOmittedAfter < str.length()) {
            // The result is one char longer than the limit because of the tilde.
            return str.substring(0, lengthOmittedAfter) + "~";
        }

        return str;
    }

    /**
     * <p>
     * Change double-byte alphabet/number to single-byte alphabet/number.<br />
     * <br />
     * Example:
     * 
     * <pre>
     * ａｂｃ -&gt; abc
     * ＡＢＣ -&gt; ABC
     * １２３ -&gt; 123
     * 「ＡＢＣ」 -&gt; 「ABC」
     * </pre>
     * 
     * @param str String to be changed.
     * @return
     *      {@code String} String changed to single-byte from double-byte.
     */
    public static String zenkakuAlphabetNumberToHankaku(final String str) {
        if (str == null) {
            return null;
        }

        StringBuilder ret = new StringBuilder(str);

        for (int index = 0; index < ret.length(); index++) {
            char code = ret.charAt(index);

            // 全角アルファベットの変換
            if (code >= 'ａ' && code <= 'ｚ') {
                // Full-width letters and digits run in the same order as ASCII, so an offset maps
                // each one: 'ｃ' - 'ａ' + 'a' gives 'c'. Other chars stay as they are.
                char newCode = (char) (code - 'ａ' + 'a');
                ret.setCharAt(index, newCode);
                continue;
            }

            if (code >= 'Ａ' && code <= 'Ｚ') {
                char newCode = (char) (code - 'Ａ' + 'A');
                ret.setCharAt(index, newCode);
                continue;

            }

            // 全角数字の変換
            if (code >= '０' && code <= '９') {
                char newCode = (char) (code - '０' + '0');
                ret.setCharAt(index, newCode);
                continue;
            }
        }

        return ret.toString();
    }

    /**
     * <p>
     * Change Chinese numerals (one to nine and ten) to single-byte digits.<br />
     * <br />
     * Example:
     * 
     * <pre>
     * 十三 -&gt; 13
     * 二十三 -&gt; 23
     * 三十 -&gt; 30
     * </pre>
     * 
     * @param str the String to be changed.
     * @return
     *      {@code String} String changed.
     */
    public static String kansuujiToHankaku(final String str) {
        if (str == null) {
            return null;
        }

        // flgInteger means the last output char came from a numeral. flgKansuuji means a 十 is
        // pending whose ones digit has not been written, so a '0' is owed. Only 一 to 九 and 十 are
        // read; consecutive digits just concatenate, so 一二 gives "12".
        final StringBuilder fromStr = new StringBuilder(str);
        final StringBuilder toStr = new StringBuilder("");

        boolean flgKansuuji = false;
        boolean flgInteger = false;

        // 数字に変換する
        for (int index = 0; index < fromStr.length(); index++) {
            final char code = fromStr.charAt(index);
            switch (code) {
            case '一':
                toStr.append('1');
                flgInteger = true;
                flgKansuuji = false;
                continue;

            case '二':
                toStr.append('2');
                flgInteger = true;
                flgKansuuji = false;
                continue;

            case '三':
                toStr.append('3');
                flgInteger = true;
                flgKansuuji = false;
                continue;

            case '四':
                toStr.append('4');
                flgInteger = true;
                flgKansuuji = false;
                continue;

            case '五':
                toStr.append('5');
                flgInteger = true;
                flgKansuuji = false;
                continue;

            case '六':
                toStr.append('6');
                flgInteger = true;
                flgKansuuji = false;
                continue;

            case '七':
                toStr.append('7');
                flgInteger = true;
                flgKansuuji = false;
                continue;

            case '八':
                toStr.append('8');
                flgInteger = true;
                flgKansuuji = false;
                continue;

            case '九':
                toStr.append('9');
                flgInteger = true;
                flgKansuuji = false;
                continue;

            case '十':
                // 既に数字が入っている場合
                if (flgInteger) {
                    flgKansuuji = true;
                    continue;
                }
                // 数字が未だ入れていない場合
                toStr.append('1');
                flgInteger = true;
                flgKansuuji = true;
                continue;

            default:
                // A pending 十 is closed with '0' before any other char: "三十日" gives "30日". Other
                // chars, such as larger unit signs, are copied and reset both flags.
                if (flgKansuuji) {
                    toStr.append('0');
                }

                toStr.append(code);
                flgKansuuji = false;
                flgInteger = false;
            }
        }

        // Same for a 十 at the very end: "三十" gives "30".
        if (flgKansuuji) {
            toStr.append('0');
        }

        return toStr.toString();
    }

    /**
     * <p>
     * Join collection elements with character defined.<br />
     * <br />
     * Example:<br>
     * <tt>{"hello", "world"}</tt> -&gt; <tt>"hello,world"</tt><br>
     * <tt>{"ほにょ", "だにょ"}</tt> -&gt; <tt>"ほにょ,だにょ"</tt>
     * </p>
     * 
     * @param col Collection to join.
     * @param delim Delimiter character of join.
     * @return
     *      {@code String} String joined.
     */
    public static String join(final Collection<String> col, final char delim) {
        return join(col, String.valueOf(delim));
    }

    /**
     * <p>
     * Join collection elements with character defined.<br />
     * <br />
     * Example:<br>
     * <tt>{"hello", "world"}</tt> -&gt; <tt>"hello,world"</tt><br>
     * <tt>{"ほにょ", "だにょ"}</tt> -&gt; <tt>"ほにょ,だにょ"</tt>
     * </p>
     * 
     * @param col Collection to join.
     * @param delim Delimiter character of join.
     * @return
     *      {@code String} String joined.
     */
    public static String join(final Collection<String> col, final String delim) {
        if (col == null) {
            return null;
        }

        // Null elements and a null delimiter are appended as "null".
        if (col.size() <= 0) {
            return EMPTY_STRING;
        }

        StringBuilder sb = new StringBuilder();
        Iterator<String> itr = col.iterator();
        sb.append(itr.next());
        while (itr.hasNext()) {
            sb.append(delim);
            sb.append(itr.next());
        }
        return sb.toString();
    }

    /**
     * <p>
     * Convert String array to comma-separated String.<br />
     * <br />
     * Example:<br>
     * <tt>{"hello", "world"}</tt> -&gt; <tt>"hello,world"</tt>
     * </p>
     * 
     * @param strArray String array to be changed.
     * @return
     *      {@code String} String comma-separated converted from String array.
     */
    public static String convertArrayToComma(final String[] strArray) {
        if (strArray == null) {
            return null;
        }

        final StringBuilder sb = new StringBuilder();
        for (final String str : strArray) {
            // The comma depends on the output length, so leading empty strings add none: {"", "a"}
            // gives "a" while {"a", "", "b"} gives "a,,b". Null elements appear as "null".
            if (sb.length() != 0) {
                sb.append(",");
            }
            sb.append(str);
        }
        final String ret = sb.toString();
        return ret;
    }

    /**
     * <p>
     * Convert String List to comma-separated String.<br />
     * <br />
     * Example:<br>
     * <tt>{"hello", "world"}</tt> -&gt; <tt>"hello,world"</tt>
     * </p>
     * 
     * @param strList String List to be changed.
     * @return
     *      {@code String} String comma-separated converted.
     */
    public static String convertListToComma(final List<String> strList) {
        if (strList == null) {
            return null;
        }

        final StringBuilder sb = new StringBuilder();
        for (final String str : strList) {
            // Same comma rule as convertArrayToComma.
            if (sb.length() != 0) {
                sb.append(",");
            }
            sb.append(str);
        }
        final String ret = sb.toString();
        return ret;
    }

    /**
     * <p>
     * Split by comma.<br />
     * <br />
     * Example:
     * 
     * <pre>
     * splitComma(&quot;hello,worlds&quot;) -&gt; {&quot;hello&quot;, &quot;worlds&quot;}
     * splitComma(&quot;hello,,worlds&quot;) -&gt; {&quot;hello&quot;, &quot;&quot;, &quot;worlds&quot;}
     * splitComma(&quot;hello, worlds&quot;) -&gt; {&quot;hello&quot;, &quot; worlds&quot;}
     * splitComma(&quot;hello&quot;) -&gt; {&quot;hello&quot;}
     * splitComma(&quot;,&quot;) -&gt; {}
     * 
     * splitComma(null) -&gt; {}
     * splitComma(&quot;&quot;) -&gt; {}
     * 
     * </pre>
     * 
     * @param str String to be split.
     * @return
     *      {@code String[]} String array split.
     */
    public static String[] splitComma(final String str) {
        final String delimiter = ",";
        return splitString(str, delimiter);
    }

    /**
     * <p>
     * Split by specified delimiter.<br />
     * <br />
     * Example:
     * 
     * <pre>
     * &quot;hello,worlds&quot; -&gt; {&quot;hello&quot;, &quot;worlds&quot;}
     * &quot;hello,,worlds&quot; -&gt; {&quot;hello&quot;, &quot;&quot;, &quot;worlds&quot;}
     * &quot;,&quot; -&gt; {}
     * </pre>
     * 
     * @param str String to be split.
     * @param delimiter separator to split.
     * @return
     *      {@code String[]} String array split.
     */
    public static String[] splitString(final String str, final String delimiter) {
        // A null delimiter returns the input as one element, even when the input is null.
        if (delimiter == null) {
            return new String[] {str};
        }

        // Blank input gives an empty array.
        if (isEmpty(str)) {
            return new String[0];
        }

        // The delimiter is a regex, so "." or "|" must be escaped. Trailing empty pieces are
        // dropped, so "," gives {}.
        return str.split(delimiter);
    }

    /**
     * <p>
     * Convert string to specified max length, in case that length of which is more than max length.<br />
     * <br />
     * Example:
     * 
     * <pre>
     * &quot;123456789abcdef&quot; (maxLength=5) -&gt; &quot;12345…&quot;
     * &quot;123&quot; (maxLength=5) -&gt; &quot;123&quot;
     * &quot;123&quot; (maxLength=-1) -&gt; &quot;&quot;
     * </pre>
     * 
     * @param str String to be converted.
     * @param maxLength the max length to be converted.
     * @return
     *      {@code String} String converted.
     */
    public static String convertString(final String str, final int maxLength) {
        if (str == null || (maxLength < 0)) {
            return EMPTY_STRING;
        }

        if (str.length() > maxLength) {
            // The ellipsis adds one char. maxLength 0 on a non-empty string gives just "…".
            return str.substring(0, maxLength) + "…";
        } else {
            return str;
        }
    }

    /**
     * <p>
     * Fill zeros into the string to length specified.
     * </p>
     * 
     * @param str String to be filled.
     * @param length length of fill.
     * @param isRightAlign if the string align to right or not.
     * @return
     *      {@code String} String filled up.
     */
    public static String zeroPack(final String str, final String length, final int isRightAlign) {
        // length is spliced into a format specifier, so it must be a decimal width. Every space,
        // even one inside str, turns into '0'. An isRightAlign of 0 pads on the left, so ("42",
        // "5", 0) gives "00042"; any other value gives "42000". A width below the length leaves
        // str unchanged.
        if ((str == null) || (length == null) || "0".equals(length)) {
            return str;
        }
        if (isRightAlign == 0) {
            return String.format("%" + length + "s", str).replace(" ", "0");
        } else {
            return String.format("%-" + length + "s", str).replace(" ", "0");
        }
    }

    /**
     * <p>
     * Split String by specified delimiter.<br />
     * <br />
     * Example:
     * 
     * <pre>
     * &quot;1234567890&quot; (delimiter=&quot;1&quot;) -&gt; [&quot;234567890&quot;]
     * &quot;1234567890&quot; (delimiter=&quot;\\d&quot;) -&gt; []
     * &quot;1234567890&quot; (delimiter=&quot;a&quot;) -&gt; [&quot;1234567890&quot;]
     * null (delimiter=&quot;1&quot;) -&gt; []
     * </pre>
     * 
     * @param input String to be split.
     * @param delimiter delimiter of separation.
     * @return
     *      {@code List<String>} List of split String array.
     */
    public static List<String> splitSeparatedValues(final String input, final String delimiter) {
        List<String> results = new ArrayList<String>();
        if (input == null) {
            return results;
        } // no exception when input is null
        if (delimiter == null) {
            results.add(input);
            return results;
        }
        // The delimiter is a regex. All empty pieces are dropped, leading ones too, so "a,,b" with
        // "," gives [a, b] and "" gives [].
        String[] values = input.split(delimiter);
        for (String value : values) {
            if (!value.isEmpty()) {
                results.add(value);
            }
        }
        return results;
    }

    /**
     * <p>
     * Test if the two String are similar in some way.<br />
     * <br />
     * Now we use the Jaro Winkler algorithm, and when the score of similarity is higher than the threshold, the pair is similar, otherwise, unsimilar.
     * </p>
     * 
     * @param s1 1st String.
     * @param s2 2nd String.
     * @return
     *      {@code boolean} boolean value indicating whether the two String are similar or not：<br />
     *              {@code true}: s1 and s2 are similar. <br />
     *              {@code false}: s1 and s2 are not similar.
     */
    public static boolean isSimilar(final String s1, final String s2) {
        // Strictly above 0.88. The shared instance's default threshold of 0.7 only decides whether
        // the prefix boost applies.
        return (s1 != null && s2 != null && JARO_WINKLER_DISTANCE.getDistance(s1, s2) > JARO_WINKLER_THRESHOLD);
    }

    /**
     * <p>
     * Get value of similarity of two Strings.<br />
     * <br />
     * Now we use the Jaro Winkler algorithm, and if two strings are similar, return the score of similarity, otherwise return a low score.<br>
     * If one of the strings are {@code null},the result is 0.
     * </p>
     * 
     * @param s1 1st String.
     * @param s2 2nd String.
     * @return
     *      {@code float} value of similarity of two Strings.
     */
    public static float scoreSimilar(final String s1, final String s2) {
        return ((s1 != null && s2 != null) ? JARO_WINKLER_DISTANCE.getDistance(s1, s2) : 0.f);
    }

    /**
     * <p>
     * Test if the two String are similar in sound in some way.<br />
     * <br />
     * If not only English, some other symbols are used or matched, never return true.<br>
     * We use Refined Soundex and Levenshtein Distance, to tell whether the two strings are similar.<br>
     * If the Distance is not more than a length-dependent value, then they are similar.
     * </p>
     * 
     * @param s1 1st String.
     * @param s2 2nd String.
     * @param strict whether to be strict to some special characters.
     * @param distance distance array.
     * @return
     *      {@code boolean}boolean indicating whether the two String is similar in sound.
     */
    public static boolean isSimilarSound(final String s1, final String s2, final boolean strict,
            int[] distance) {
        // distance must not be null. If it has a slot, distance[0] receives the edit distance of
        // the codes, and only when true is returned.
        if (s1 == null || s2 == null) {
            return false;
        }
        // Both strings must be non-empty and printable ASCII only.
        if (!(s1.matches("^[\\u0020-\\u007E]+$")
                && s2.matches("^[\\u0020-\\u007E]+$"))) {
            return false;
        }

        String soundS1 = SOUNDEX.encode(s1);
        String soundS2 = SOUNDEX.encode(s2);

        // Tolerance grows with the shorter code. Strict: 4 gives 1, 5 gives 1, 10 gives 3, 16
        // gives 6. Otherwise, 9 gives 1 and 10 gives 2.
        int minVal = Math.min(soundS1.length(), soundS2.length());
        int percent = 0;

        if (strict) {
            percent = minVal / 5 + 1;
            if (minVal > 15) {
                percent += 2;
            } else if (minVal == 5) {
                percent -= 1;
            }
        } else {
            percent = minVal / 10 + 1;
        }

        // 文字列一致の場合is Similarとして処理
        if (soundS1.equals(soundS2)) {
            // Equal codes pass even for strings of 3 chars or fewer, which the length rule below
            // would reject.
            if (distance.length > 0) {
                distance[0] = 0;
            }
            return true;
        }

        // 音声テキストが3以下の場合は対象外
        if (!(s1.length() > 3 && s2.length() > 3)) {
            // The length rule counts the original strings, not their codes.
            return false;
        }

        // 音声テキストの編集距離比較
        if (LevenshteinDistance.getDistance(soundS1, soundS2) <= percent) {
            // 文字区切り数用メモリが存在する場合のみ、編集距離の区切り数を記録
            if (distance.length > 0) {
                distance[0] = LevenshteinDistance.getDistance(soundS1, soundS2);
            }
            return true;
        }
        return false;
    }

    /**
     * <p>
     * Change double-byte number and alphabet to single-byte.<br />
     * <br />
     * Example:
     * 
     * <pre>
     * Ｈｅｌｌｏ、ｗｏｒｌｄ．＜＞ -&gt; Hello、world．＜＞
     * ＨＥＬＬＯ、ＷＯＲＬＤ．＜＞ -&gt; HELLO、WORLD．＜＞
     * １２３４５６７８９０ -&gt; 1234567890
     * </pre>
     * 
     * @param input String to be changed from double-byte to single-byte.
     * @return
     *      {@code String} String converted from double-byte to single-byte.
     */
    public static String zenkakuToHankaku(final String input) {
        // Unlike zenkakuAlphabetNumberToHankaku, a null input throws NullPointerException from the
        // StringBuilder.
        StringBuilder sb = new StringBuilder(input);
        for (int i = 0; i < sb.length(); i++) {
            final char ch = sb.charAt(i);
            if (ch >= '０' && ch <= '９') {
                sb.setCharAt(i, (char)(ch - '０' + '0'));
            } else if (ch >= 'ａ' && ch <= 'ｚ') {
                sb.setCharAt(i, (char)(ch - 'ａ' + 'a'));
            } else if (ch >= 'Ａ' && ch <= 'Ｚ') {
                sb.setCharAt(i, (char)(ch - 'Ａ' + 'A'));
            }
        }
        return sb.toString();
    }

    /**
     * <p>
     * Change single-byte numbers and alphabets to double-byte.<br />
     * <br />
     * Example:
     * 
     * <pre>
     * Hello,world. -&gt; Ｈｅｌｌｏ,ｗｏｒｌｄ.
     * HELLO,WORLD. -&gt; ＨＥＬＬＯ,ＷＯＲＬＤ.
     * 1234567890 -&gt; １２３４５６７８９０
     * </pre>
     * 
     * @param input the String to be changed from single-byte to double-byte.
     * @return
     *      {@code String} String converted from single-byte to double-byte.
     */
    public static String hankakuToZenkaku(final String input) {
        StringBuilder sb = new StringBuilder(input);
        // setCharAt never changes the length, so indexes in input and sb stay aligned. A null
        // input throws here as well.
        for (int i = 0; i < input.length(); i++) {
            final int ch = input.charAt(i);
            if (ch >= 'a' && ch <= 'z') {
                sb.setCharAt(i, (char)((ch - 'a') + 'ａ'));
            } else if (ch >= 'A' && ch <= 'Z') {
                sb.setCharAt(i, (char)((ch - 'A') + 'Ａ'));
            } else if (ch >= '0' && ch <= '9') {
                sb.setCharAt(i, (char)((ch - '0') + '０'));
            }
        }
        return sb.toString();
    }


    /**
     * <p>
     * Whether the String contains Japanese character code/symbol or not.
     * </p>
     * 
     * @param nameToCheck String to be check.
     * @return
     *      {@code boolean} boolean value indicating whether the String contains Japanese:<br />
     *              {@code true}: String has Japanese character code or symbol. <br />
     *              {@code false}: String does not have Japanese character code or symbol.
     */
    public static boolean containsJapanUnicode(final String nameToCheck) {
        boolean retBool = false;

        // A null argument throws NullPointerException. Full-width Latin, half-width katakana and
        // shared CJK ideographs all count. Chars outside the Basic Multilingual Plane are seen as
        // surrogates and never match.
        for (int i = 0; i < nameToCheck.length(); i++) {
            Character.UnicodeBlock block = Character.UnicodeBlock.of(nameToCheck.charAt(i));

            if (Character.UnicodeBlock.HIRAGANA.equals(block) ||
                    Character.UnicodeBlock.KATAKANA.equals(block) ||
                    Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS.equals(block) ||
                    Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS.equals(block) ||
                    Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION.equals(block)) {
                retBool = true;
            }
        }
        return retBool;
    }





    /**
     * <p>
     * Remove symbols.<br />
     * <br />
     * Example:
     * 
     * <pre>
     * ＜テスト＞ -&gt; テスト
     * </pre>
     * 
     * @param text Text to be checked and changed.
     * @return
     *      {@code String} String with symbols deleted.
     */
    public static String trimSymbolicCharacter(final String text) {
        return trimSymbolicCharacter(text, "");
    }

    /**
     * <p>
     * Replace symbols with the specified keyword.
     * </p>
     * 
     * @param text String to check and check keyword.
     * @param keyword keyword to change from symbol.
     * @return
     *      {@code String} String changed.
     */
    public static String trimSymbolicCharacter(final String text, final String keyword) {
        // Null or blank text is returned unchanged, not trimmed.
        if (isEmpty(text)) {
            return text;
        }
        // keyword is a replaceAll replacement, so '$' and '\' in it are read as group references
        // and escapes.
        return trimDoubleSpace(text.replaceAll(PATTERN_SYMBOLIC_CHARACTER, keyword));
    }

    /**
     * <p>
     * Remove URL string from String.<br />
     * <br />
     * Example:
     * 
     * <pre>
     * コンタクトセンター（Call Center）を例にとると -&gt; コンタクトセンター（Call Center）を例にとると
     * </pre>
     * 
     * @param text String to be checked and trimmed.
     * @return
     *      {@code String} String trimmed url string in text.
     */
    public static String trimURL(final String text) {
        return trimURL(text, false);
    }

    /**
     * <p>
     * Remove URL string from String.<br />
     * <br />
     * Example:
     * 
     * <pre>
     * コンタクトセンター（Call Center）を例にとると -&gt; コンタクトセンター（Call Center）を例にとると
     * </pre>
     * 
     * @param text String to be checked and trimmed.
     * @param intext the specific pattern to check.
     * @return
     *      {@code String} String trimmed url string specified in text.
     */
    public static String trimURL(final String text, final boolean intext) {
        if (isEmpty(text)) {
            return text;
        }

        // intext selects the pattern whose scheme is optional.
        return trimDoubleSpace(text.replaceAll(intext ? PATTERN_URL_STRING_IN_TWEET : PATTERN_URL_STRING, EMPTY_STRING));
    }

    /**
     * <p>
     * Remove mail address in String.
     * </p>
     * 
     * @param text String to be checked and trimmed.
     * @return
     *      {@code String} String trimmed mail address in text.
     */
    public static String trimMailAddress(final String text) {
        if (isEmpty(text)) {
            return text;
        }

        return trimDoubleSpace(text.replaceAll(PATTERN_MAIL_ADDRESS_STRING, EMPTY_STRING));
    }

    /**
     * <p>
     * Remove Twitter ID in String.
     * </p>
     * 
     * @param text String to be checked and trimmed.
     * @return
     *      {@code String} String trimmed Twitter ID in text.
     */
    public static String trimTwitterId(final String text) {
        if (isEmpty(text)) {
            return text;
        }

        return trimDoubleSpace(text.replaceAll(PATTERN_TWITTER_ID, EMPTY_STRING));
    }

    /**
     * <p>
     * Remove Special Continuous Character in String.<br />
     * <br />
     * Example:
     * 
     * <pre>
     * テストwwwwwww -&gt; テストwww
     * テスト+++++++ -&gt; テスト
     * </pre>
     * 
     * @param text String to be checked and trimmed.
     * @return
     *      {@code String} String trimmed Special Continuous Character in text.
     */
    public static String trimContinuousCharacter(final String text) {
        if (isEmpty(text)) {
            return text;
        }

        String rtn = text;
        // Order matters: "wwwwwww" is first cut to "www", so the six-repeat rule no longer removes
        // it.
        for (String[] p : PATTERN_CONTINUOUS_CHARACTER) {
            rtn = rtn.replaceAll(p[0], p[1]);
        }
        return trimDoubleSpace(rtn);
    }

    /**
     * <p>
     * Remove Double Space in String.<br />
     * <br />
     * Example:
     * 
     * <pre>
     * test  あり　　上海 -&gt; test あり 上海
     * </pre>
     * 
     * @param text String to be checked and trimmed.
     * @return
     *      {@code String} String trimmed Double Space in text.
     */
    public static String trimDoubleSpace(final String text) {
        if (isEmpty(text)) {
            return text;
        }

        // Runs become a half-width space before the trim, so an edge run is removed. A single
        // ideographic space at an edge survives the trim.
        return text.replaceAll(PATTERN_DOUBLE_SPACE, SPACE_STRING).trim();
    }
}

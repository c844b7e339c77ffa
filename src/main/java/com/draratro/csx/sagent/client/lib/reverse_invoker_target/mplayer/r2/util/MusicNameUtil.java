package com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.util;

import android.content.Context;

import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.R;
import com.draratro.csx.sagent.common.util.common.StringUtil;
import com.draratro.csx.sagent.recipe.mplayer.api.a2.MplayerContainerItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class MusicNameUtil {
    private static final String STR_SPACE = " ";

    private static final String STR_EMPTY = "";

    /**
     * period and comma character conversion to empty(you can add further conditions).
     **/
    private static final String PERIOD_REP_TARGET = "[\\.\\,\uFF65\u30FB]";

    /**
     * The period pattern covers '.', ',', U+FF65 halfwidth katakana middle dot and U+30FB katakana
     * middle dot. Matches are removed.
     */
    private static final String PERIOD_REP_RESULT = STR_EMPTY;

    /** local conversion.you can add this condition. */
    private static final String VOL_REP_TARGET = "vol\\.";

    private static final String VOL_REP_RESULT = "volume";

    /** MAX output truncate string length number. */
    private static final int JAPANESE_TRUNC_LETTERS = 30;

    /**
     * Japanese text is cut to a fixed character count. Other text is cut on word boundaries at
     * about this many characters.
     */
    private static final int LATIN_TRUNC_LETTERS = 90;

    private MusicNameUtil() {
        // NOP
    }

    /**
     * Truncate the string. Japanese text is cut to jpLen letters; other text is cut after the first
     * word that makes it longer than latinLen letters.
     * 
     * @param str string to truncate
     * @param jpLen max length for Japanese text
     * @param latinLen length limit for other text
     * @return String
     */
    public static String StringTruc(String str, int jpLen, int latinLen) {
        // Example with latinLen 8: "hello big world" builds "hello " (6), then "hello big " (10 >
        // 8) and stops, giving "hello big" (9 letters). The limit can be exceeded by one word.
        String result = null;
        String before_str = STR_EMPTY;
        if (!StringUtil.containsJapanUnicode(str)) {

            String[] words = str.split(STR_SPACE);
            for (String w : words) {
                before_str = before_str + w + STR_SPACE;
                if (before_str.length() > latinLen) {
                    break;
                }
            }

            result = before_str;
        } else {
            // Japanese text keeps the first jpLen UTF-16 chars, or all of it when shorter.
            int j = jpLen;
            if (str.length() < jpLen) {

                j = str.length();
            }
            before_str = str.substring(0, j);
            result = before_str;
        }

        return result.trim();
    }

    /**
     * Delete period characters, and convert to small letters.
     * 
     * @param name name to convert
     * @param locale locale for lower case conversion
     * @return String
     */
    public static String cnvName(final String name, final Locale locale) {
        if (StringUtil.isNotEmpty(name)) {
            // Lowercasing comes first, so removal works on the lowercased name. Empty or null
            // input gives null.
            return name.toLowerCase(locale).replaceAll(PERIOD_REP_TARGET, PERIOD_REP_RESULT);
        } else {
            return null;
        }
    }

    /**
     * Same as cnvName, but also delete the replace_str resource string from the artist name.
     * 
     * @param artistname artist name to convert
     * @param context context for resources
     * @param locale locale for lower case conversion
     * @return String
     */
    public static String cnvNameArtist(final String artistname, final Context context, final Locale locale) {
        if (StringUtil.isNotEmpty(artistname)) {
            // The resource string is used as a regular expression on the lowercased name, so it
            // must match lowercase text. An empty resource skips the removal.
            String replaceStr = context.getResources().getString(R.string.replace_str);
            String artistName = artistname.toLowerCase(locale).replaceAll(PERIOD_REP_TARGET, PERIOD_REP_RESULT);

            if (replaceStr != null && replaceStr.length() > 0) {
                return artistName.replaceAll(replaceStr, PERIOD_REP_RESULT);

            } else {
                return artistName;
            }
        } else {
            return null;
        }
    }

    /**
     * Converts "vol." to "volume", otherwise same as cnvName.
     * 
     * @param name album name to convert
     * @param locale locale for lower case conversion
     * @return String
     */
    public static String cnvAlbumName(final String name, final Locale locale) {
        if (StringUtil.isNotEmpty(name)) {
            // "vol." must become "volume" before periods are removed. Otherwise the period is gone
            // and the pattern no longer matches.
            return name.toLowerCase(locale).replaceAll(VOL_REP_TARGET, VOL_REP_RESULT).replaceAll(
                    PERIOD_REP_TARGET, PERIOD_REP_RESULT);
        } else {
            return null;
        }
    }

    /**
     * Truncate the name string length. Only the first item of the list is returned.
     * 
     * @param listNameMore2 items to truncate
     * @return List<MplayerContainerItem>
     */
    public static List<MplayerContainerItem> trancateLongName(final List<MplayerContainerItem> listNameMore2) {
        List<MplayerContainerItem> resultList = new ArrayList<MplayerContainerItem>();

        // Only the first item is converted, because the loop breaks after it. Empty input gives an
        // empty list.
        for (MplayerContainerItem co : listNameMore2) {

            // Only the five name fields are truncated. Attribute and ids are copied unchanged, in
            // the constructor's positional order.
            MplayerContainerItem retItem = new MplayerContainerItem(new String[] { StringTruc(co.getMusic(),
                    JAPANESE_TRUNC_LETTERS, LATIN_TRUNC_LETTERS),
                    StringTruc(co.getTitle(), JAPANESE_TRUNC_LETTERS, LATIN_TRUNC_LETTERS),
                    StringTruc(co.getAlbum(), JAPANESE_TRUNC_LETTERS, LATIN_TRUNC_LETTERS),
                    StringTruc(co.getArtist(), JAPANESE_TRUNC_LETTERS, LATIN_TRUNC_LETTERS),
                    StringTruc(co.getPlaylist(), JAPANESE_TRUNC_LETTERS, LATIN_TRUNC_LETTERS), co.getAttribute(),
                    co.getAlbumId(), co.getArtistId(), co.getPlaylistId(), co.getMusicId() });
            resultList.add(retItem);
            break;
        }
        return resultList;
    }

}

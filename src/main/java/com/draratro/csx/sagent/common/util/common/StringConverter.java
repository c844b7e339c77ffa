/*
 * Converts Japanese and Latin text into forms used for lookup and comparison: UTF-8 URL encoding
 * and decoding, half-width to full-width katakana, hiragana to katakana, kana to uppercase romaji,
 * accented Latin to ASCII, space cleanup, and a search normalizer. Two static maps, filled once
 * when the class loads, drive the table-based converters: sKanaMap feeds hankakuKana2ZenkakuKana
 * and sCnvMap feeds kana2roman. Both of those scan left to right and try a two-character key
 * before a one-character key, so a voiced mark or small kana binds to the character before it. The
 * switch-based converters replace characters one for one in a StringBuilder, so only the regex
 * step of normalizeSearchingText changes a string's length.
 */
package com.draratro.csx.sagent.common.util.common;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * String converter
 */
public abstract class StringConverter {

    static final Map<String, String> sKanaMap = new HashMap<String, String>() {
        {
            // half width kana => full width kana
            put("\uff71", "\u30a2"); // ｱ => ア
            put("\uff72", "\u30a4"); // ｲ => イ
            put("\uff73", "\u30a6"); // ｳ => ウ
            put("\uff74", "\u30a8"); // ｴ => エ
            put("\uff75", "\u30aa"); // ｵ => オ

            put("\uff76", "\u30ab"); // ｶ => カ
            put("\uff77", "\u30ad"); // ｷ => キ
            put("\uff78", "\u30af"); // ｸ => ク
            put("\uff79", "\u30b1"); // ｹ => ケ
            put("\uff7a", "\u30b3"); // ｺ => コ

            put("\uff7b", "\u30b5"); // ｻ => サ
            put("\uff7c", "\u30b7"); // ｼ => シ
            put("\uff7d", "\u30b9"); // ｽ => ス
            put("\uff7e", "\u30bb"); // ｾ => セ
            put("\uff7f", "\u30bd"); // ｿ => ソ

            put("\uff80", "\u30bf"); // ﾀ => タ
            put("\uff81", "\u30c1"); // ﾁ => チ
            put("\uff82", "\u30c4"); // ﾂ => ツ
            put("\uff83", "\u30c6"); // ﾃ => テ
            put("\uff84", "\u30c8"); // ﾄ => ト

            put("\uff85", "\u30ca"); // ﾅ => ナ
            put("\uff86", "\u30cb"); // ﾆ => ニ
            put("\uff87", "\u30cc"); // ﾇ => ヌ
            put("\uff88", "\u30cd"); // ﾈ => ネ
            put("\uff89", "\u30ce"); // ﾉ => ノ

            put("\uff8a", "\u30cf"); // ﾊ => ハ
            put("\uff8b", "\u30d2"); // ﾋ => ヒ
            put("\uff8c", "\u30d5"); // ﾌ => フ
            put("\uff8d", "\u30d8"); // ﾍ => ヘ
            put("\uff8e", "\u30db"); // ﾎ => ホ

            put("\uff8f", "\u30de"); // ﾏ => マ
            put("\uff90", "\u30df"); // ﾐ => ミ
            put("\uff91", "\u30e0"); // ﾑ => ム
            put("\uff92", "\u30e1"); // ﾒ => メ
            put("\uff93", "\u30e2"); // ﾓ => モ

            put("\uff94", "\u30e4"); // ﾔ => ヤ
            put("\uff95", "\u30e6"); // ﾕ => ユ
            put("\uff96", "\u30e8"); // ﾖ => ヨ

            put("\uff97", "\u30e9"); // ﾗ => ラ
            put("\uff98", "\u30ea"); // ﾘ => リ
            put("\uff99", "\u30eb"); // ﾙ => ル
            put("\uff9a", "\u30ec"); // ﾚ => レ
            put("\uff9b", "\u30ed"); // ﾛ => ロ

            put("\uff9c", "\u30ef"); // ﾜ => ワ
            put("\uff9d", "\u30f3"); // ﾝ => ン
            put("\uff66", "\u30f2"); // ｦ => ヲ

            // 小書き文字・ヴ
            put("\uff67", "\u30a1"); // ｧ => ァ
            put("\uff68", "\u30a3"); // ｨ => ィ
            put("\uff69", "\u30a5"); // ｩ => ゥ
            put("\uff6a", "\u30a7"); // ｪ => ェ
            put("\uff6b", "\u30a9"); // ｫ => ォ

            // This two-character key only matches when ｳ is directly followed by the voiced mark.
            // A lone ｳ still matches the single-character key above and becomes ウ.
            put("\uff73\uff9e", "\u30f4"); // ｳﾞ => ヴ

            put("\uff6c", "\u30e3"); // ｬ => ャ
            put("\uff6d", "\u30e5"); // ｭ => ュ
            put("\uff6e", "\u30e7"); // ｮ => ョ
            put("\uff6f", "\u30c3"); // ｯ => ッ

            // 濁音(ga)(full)
            put("\uff76\uff9e", "\u30ac"); // ｶﾞ => ガ
            put("\uff77\uff9e", "\u30ae"); // ｷﾞ => ギ
            put("\uff78\uff9e", "\u30b0"); // ｸﾞ => グ
            put("\uff79\uff9e", "\u30b2"); // ｹﾞ => ゲ
            put("\uff7a\uff9e", "\u30b4"); // ｺﾞ => ゴ

            // 濁音(za)(full)
            put("\uff7b\uff9e", "\u30b6"); // ｻﾞ => ザ
            put("\uff7c\uff9e", "\u30b8"); // ｼﾞ => ジ
            put("\uff7d\uff9e", "\u30ba"); // ｽﾞ => ズ
            put("\uff7e\uff9e", "\u30bc"); // ｾﾞ => ゼ
            put("\uff7f\uff9e", "\u30be"); // ｿﾞ => ゾ

            // 濁音(da)(full)
            put("\uff80\uff9e", "\u30c0"); // ﾀﾞ => ダ
            put("\uff81\uff9e", "\u30c2"); // ﾁﾞ => ヂ
            put("\uff82\uff9e", "\u30c5"); // ﾂﾞ => ヅ
            put("\uff83\uff9e", "\u30c7"); // ﾃﾞ => デ
            put("\uff84\uff9e", "\u30c9"); // ﾄﾞ => ド

            // 濁音(va)(full)
            put("\uff8a\uff9e", "\u30d0"); // ﾊﾞ => バ
            put("\uff8b\uff9e", "\u30d3"); // ﾋﾞ => ビ
            put("\uff8c\uff9e", "\u30d6"); // ﾌﾞ => ブ
            put("\uff8d\uff9e", "\u30d9"); // ﾍﾞ => ベ
            put("\uff8e\uff9e", "\u30dc"); // ﾎﾞ => ボ

            // 半濁音(pa)(full)
            put("\uff8a\uff9f", "\u30d1"); // ﾊﾟ => パ
            put("\uff8b\uff9f", "\u30d4"); // ﾋﾟ => ピ
            put("\uff8c\uff9f", "\u30d7"); // ﾌﾟ => プ
            put("\uff8d\uff9f", "\u30da"); // ﾍﾟ => ペ
            put("\uff8e\uff9f", "\u30dd"); // ﾎﾟ => ポ
        }
    };

    /**
     * Encodes with application/x-www-form-urlencoded rules from java.net.URLEncoder: letters,
     * digits and a few marks stay, a space becomes '+', and every other character becomes %XX
     * escapes of its UTF-8 bytes. For example "あ a" becomes "%E3%81%82+a".
     */
    public static String urlEncodeUtf8(String str) {
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch returns the
            // input unencoded only if the name lookup ever failed.
            return str;
        }
    }

    /**
     * Reverses urlEncodeUtf8: '+' becomes a space and %XX sequences are read as UTF-8 bytes, so
     * "%E3%81%82+a" gives "あ a".
     */
    public static String urlDecodeUtf8(String str) {
        try {
            // A '%' not followed by two hex digits makes URLDecoder throw
            // IllegalArgumentException, which is not caught here and reaches the caller.
            return URLDecoder.decode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    /**
     * Kana to uppercase romaji table, read only by kana2roman. It holds single hiragana and
     * katakana, two-character combinations (kana with small ya, yu, yo or a small vowel, a kana
     * with the long-vowel mark, and some katakana pairs), and a few symbols. kana2roman looks up a
     * two-character key first, so a pair listed here wins over spelling out its two characters
     * separately. The hiragana and katakana halves do not always give the same value for matching
     * kana, so output depends on the script of the input.
     */
    static final Map<String, String> sCnvMap = new HashMap<String, String>() {
        {
            // かな => ローマ字変換
            put("\u3042", "A"); // あ
            put("\u3044", "I"); // い
            put("\u3046", "U"); // う
            put("\u3048", "E"); // え
            put("\u304A", "O"); // お

            put("\u304b", "KA"); // か
            put("\u304D", "KI"); // き
            put("\u304F", "KU"); // く
            put("\u3051", "KE"); // け
            put("\u3053", "KO"); // こ

            put("\u3055", "SA"); // さ
            put("\u3057", "SHI"); // し
            put("\u3059", "SU"); // す
            put("\u305B", "SE"); // せ
            put("\u305D", "SO"); // そ

            put("\u305F", "TA"); // た
            put("\u3061", "CHI"); // ち
            // つ and ツ both give TU. kana2roman's small っ handling takes only the first letter of
            // the next value, so っつ contributes 'T'.
            put("\u3064", "TU"); // つ
            put("\u3066", "TE"); // て
            put("\u3068", "TO"); // と

            put("\u306A", "NA"); // な
            put("\u306B", "NI"); // に
            put("\u306C", "NU"); // ぬ
            put("\u306D", "NE"); // ね
            put("\u306E", "NO"); // の

            put("\u306F", "HA"); // は
            put("\u3072", "HI"); // ひ
            put("\u3075", "FU"); // ふ
            put("\u3078", "HE"); // へ
            put("\u307B", "HO"); // ほ

            put("\u307E", "MA"); // ま
            put("\u307F", "MI"); // み
            put("\u3080", "MU"); // む
            put("\u3081", "ME"); // め
            put("\u3082", "MO"); // も

            put("\u3084", "YA"); // や
            put("\u3086", "YU"); // ゆ
            put("\u3088", "YO"); // よ

            put("\u3089", "RA"); // ら
            put("\u308A", "RI"); // り
            put("\u308B", "RU"); // る
            put("\u308C", "RE"); // れ
            put("\u308D", "RO"); // ろ

            put("\u308F", "WA"); // わ
            put("\u3092", "WO"); // を
            // ん gives a bare N with no separator, so んあ and な both produce NA; the romaji cannot
            // be turned back into unique kana.
            put("\u3093", "N"); // ん

            put("\u304C", "GA"); // が
            put("\u304E", "GI"); // ぎ
            put("\u3050", "GU"); // ぐ
            put("\u3052", "GE"); // げ
            put("\u3054", "GO"); // ご

            put("\u3056", "ZA"); // ざ
            put("\u3058", "ZI"); // じ
            put("\u305A", "ZU"); // ず
            put("\u305C", "ZE"); // ぜ
            put("\u305E", "ZO"); // ぞ

            put("\u3060", "DA"); // だ
            put("\u3062", "DI"); // ぢ
            put("\u3065", "DU"); // づ
            put("\u3067", "DE"); // で
            put("\u3069", "DO"); // ど

            // The ば row maps to V-initial values, so a っ before ば adds 'V' through kana2roman's
            // small-tsu rule.
            put("\u3070", "VA"); // ば
            put("\u3073", "VI"); // び
            put("\u3076", "VU"); // ぶ
            put("\u3079", "VE"); // べ
            put("\u307C", "VO"); // ぼ

            put("\u3071", "PA"); // ぱ
            put("\u3074", "PI"); // ぴ
            put("\u3077", "PU"); // ぷ
            put("\u307A", "PE"); // ぺ
            put("\u307D", "PO"); // ぽ

            // Hiragana pair keys. Because they are checked before single characters, きゃ gives KYA
            // rather than KI followed by an unmapped small ゃ.
            put("\u304D\u3083", "KYA"); // きゃ
            put("\u304D\u3085", "KYU"); // きゅ
            put("\u304D\u3087", "KYO"); // きょ
            put("\u3057\u3047", "SHE"); // しぇ
            // The hiragana row for し with a small kana uses SY values, while the katakana row for
            // シ uses SH values, so しゃ gives SYA and シャ gives SHA.
            put("\u3057\u3083", "SYA"); // しゃ
            put("\u3057\u3085", "SYU"); // しゅ
            put("\u3057\u3087", "SYO"); // しょ

            put("\u3061\u3083", "CHA"); // ちゃ
            put("\u3061\u3085", "CHU"); // ちゅ
            put("\u3061\u3087", "CHO"); // ちょ

            put("\u306B\u3083", "NYA"); // にゃ
            put("\u306B\u3085", "NYU"); // にゅ
            put("\u306B\u3087", "NYO"); // にょ
            put("\u307F\u3083", "MYA"); // みゃ
            put("\u307F\u3085", "MYU"); // みゅ
            put("\u307F\u3087", "MYO"); // みょ
            put("\u3072\u3083", "HYA"); // ひゃ
            put("\u3072\u3085", "HYU"); // ひゅ
            put("\u3072\u3087", "HYO"); // ひょ
            put("\u308A\u3083", "RYA"); // りゃ
            put("\u308A\u3085", "RYU"); // りゅ
            put("\u308A\u3087", "RYO"); // りょ

            put("\u304E\u3083", "GYA"); // ぎゃ
            put("\u304E\u3085", "GYU"); // ぎゅ
            put("\u304E\u3087", "GYO"); // ぎょ
            put("\u3058\u3083", "JA"); // じゃ
            put("\u3058\u3085", "JU"); // じゅ
            put("\u3058\u3087", "JO"); // じょ

            // ぢゃ, ぢゅ and ぢょ give the same values as じゃ, じゅ and じょ, so both spellings produce the
            // same romaji.
            put("\u3062\u3083", "JA"); // ぢゃ
            put("\u3062\u3085", "JU"); // ぢゅ
            put("\u3062\u3087", "JO"); // ぢょ

            put("\u3073\u3083", "BYA"); // びゃ
            put("\u3073\u3085", "BYU"); // びゅ
            put("\u3073\u3087", "BYO"); // びょ
            put("\u3074\u3083", "PYA"); // ぴゃ
            put("\u3074\u3085", "PYU"); // ぴゅ
            put("\u3074\u3087", "PYO"); // ぴょ

            put("\u3075\u3041", "FA"); // ふぁ
            put("\u3075\u3043", "FI"); // ふぃ
            put("\u3075\u3047", "FE"); // ふぇ
            put("\u3075\u3049", "FO"); // ふぉ

            // 長音・記号
            put("\u30fc", "-"); // ー
            // Both the katakana long-vowel mark and the horizontal bar give '-' when they stand
            // alone. When one follows a kana that has a pair key with it further down, the pair is
            // consumed first and no '-' is written.
            put("\u2015", "-"); // ―
            put("\u30fb", " "); // ・
            put("\u3000", " "); // 全角スペース

            // Full-width and ASCII ! and ? all become a single space, as do the middle dot and the
            // ideographic space above, so punctuation turns into word breaks in the romaji.
            put("\uFF01", " "); // ！
            put("\uFF1F", " "); // ？
            put("!", " "); // !
            put("?", " "); // ?

            // Katakana section. Single kana use the same consonant spelling as the hiragana rows
            // except where a value says otherwise, such as the ラ row below.
            put("\u30a2", "A"); // ア
            put("\u30a4", "I"); // イ
            put("\u30a6", "U"); // ウ
            put("\u30a8", "E"); // エ
            put("\u30aa", "O"); // オ

            put("\u30ab", "KA"); // カ
            put("\u30ad", "KI"); // キ
            put("\u30af", "KU"); // ク
            put("\u30b1", "KE"); // ケ
            put("\u30b3", "KO"); // コ

            put("\u30b5", "SA"); // サ
            put("\u30b7", "SHI"); // シ
            put("\u30b9", "SU"); // ス
            put("\u30bb", "SE"); // セ
            put("\u30bd", "SO"); // ソ

            put("\u30bf", "TA"); // タ
            put("\u30c1", "CHI"); // チ
            put("\u30c4", "TU"); // ツ
            put("\u30c6", "TE"); // テ
            put("\u30c8", "TO"); // ト

            put("\u30ca", "NA"); // ナ
            put("\u30cb", "NI"); // ニ
            put("\u30cc", "NU"); // ヌ
            put("\u30cd", "NE"); // ネ
            put("\u30ce", "NO"); // ノ

            put("\u30cf", "HA"); // ハ
            put("\u30d2", "HI"); // ヒ
            put("\u30d5", "FU"); // フ
            put("\u30d8", "HE"); // ヘ
            put("\u30db", "HO"); // ホ

            put("\u30de", "MA"); // マ
            put("\u30df", "MI"); // ミ
            put("\u30e0", "MU"); // ム
            put("\u30e1", "ME"); // メ
            put("\u30e2", "MO"); // モ

            put("\u30e4", "YA"); // ヤ
            put("\u30e6", "YU"); // ユ
            put("\u30e8", "YO"); // ヨ

            // The ラ row uses values beginning with LR, while the hiragana ら row uses R values, so
            // ら gives RA and ラ gives LRA.
            put("\u30e9", "LRA"); // ラ
            put("\u30ea", "LRI"); // リ
            put("\u30eb", "LRU"); // ル
            put("\u30ec", "LRE"); // レ
            put("\u30ed", "LRO"); // ロ

            put("\u30ef", "WA"); // ワ
            put("\u30f2", "WO"); // ヲ
            put("\u30f3", "N"); // ン

            put("\u30ac", "GA"); // ガ
            put("\u30ae", "GI"); // ギ
            put("\u30b0", "GU"); // グ
            put("\u30b2", "GE"); // ゲ
            put("\u30b4", "GO"); // ゴ

            put("\u30b6", "THE"); // ザ
            put("\u30b8", "ZI"); // ジ
            put("\u30ba", "ZU"); // ズ
            put("\u30bc", "ZE"); // ゼ
            put("\u30be", "ZO"); // ゾ

            put("\u30c0", "DA"); // ダ
            put("\u30c2", "DI"); // ヂ
            put("\u30c5", "DU"); // ヅ
            put("\u30c7", "DE"); // デ
            put("\u30c9", "DO"); // ド

            put("\u30d0", "VA"); // バ
            put("\u30d3", "VI"); // ビ
            put("\u30d6", "VU"); // ブ
            put("\u30d9", "VE"); // ベ
            put("\u30dc", "VO"); // ボ

            put("\u30d1", "PA"); // パ
            put("\u30d4", "PI"); // ピ
            put("\u30d7", "PU"); // プ
            put("\u30da", "PE"); // ペ
            put("\u30dd", "PO"); // ポ

            // ヴ alone gives VU; followed by a small vowel it matches one of the pair keys further
            // down, so ヴァ gives VA.
            put("\u30f4", "VU"); // ヴ

            // Katakana pair keys. As with the hiragana pairs, the two-character lookup in
            // kana2roman reaches these before the single kana.
            put("\u30ad\u30e3", "KYA"); // キャ
            put("\u30ad\u30e5", "KYU"); // キュ
            put("\u30ad\u30e7", "KYO"); // キョ
            put("\u30b7\u30A7", "SHE"); // シェ
            put("\u30b7\u30e3", "SHA"); // シャ
            put("\u30b7\u30e5", "SHU"); // シュ
            put("\u30b7\u30e7", "SHO"); // ショ

            put("\u30c1\u30a7", "CHE"); // チェ
            put("\u30c1\u30e3", "CHA"); // チャ
            put("\u30c1\u30e5", "CHU"); // チュ
            put("\u30c1\u30e7", "CHO"); // チョ

            put("\u30cb\u30e3", "NYA"); // ニャ
            put("\u30cb\u30e5", "NYU"); // ニュ
            put("\u30cb\u30e7", "NYO"); // ニョ

            put("\u30df\u30e3", "MYA"); // ミャ
            put("\u30df\u30e5", "MYU"); // ミュ
            put("\u30df\u30e7", "MYO"); // ミョ

            put("\u30d2\u30e3", "HYA"); // ヒャ
            put("\u30d2\u30e5", "HYU"); // ヒュ
            put("\u30d2\u30e7", "HYO"); // ヒョ

            put("\u30ea\u30e3", "RYA"); // リャ
            put("\u30ea\u30e5", "RYU"); // リュ
            put("\u30ea\u30e7", "RYO"); // リョ

            put("\u30ae\u30e3", "GYA"); // ギャ
            put("\u30ae\u30e5", "GYU"); // ギュ
            put("\u30ae\u30e7", "GYO"); // ギョ

            put("\u30b8\u30e3", "JA"); // ジャ
            put("\u30b8\u30e5", "JU"); // ジュ
            put("\u30b8\u30e7", "JO"); // ジョ

            put("\u30b8\u30A1", "JA"); // ジァ
            put("\u30b8\u30A7", "JE"); // ジェ
            put("\u30b8\u30A9", "JYO"); // ジォ

            put("\u30C7\u30A3", "DI"); // ディ
            put("\u30C7\u30A5", "DYU"); // デゥ
            put("\u30C7\u30A7", "DE"); // デェ

            put("\u30d3\u30e3", "BYA"); // ビャ
            put("\u30d3\u30e5", "BYU"); // ビュ
            put("\u30d3\u30e7", "BYO"); // ビョ

            put("\u30d4\u30e3", "PYA"); // ピャ
            put("\u30d4\u30e5", "PYU"); // ピュ
            put("\u30d4\u30e7", "PYO"); // ピョ

            put("\u30f4\u30a1", "VA"); // ヴァ
            put("\u30f4\u30a3", "VI"); // ヴィ
            put("\u30f4\u30a7", "VE"); // ヴェ
            put("\u30f4\u30a9", "VO"); // ヴォ

            put("\u30d5\u30a1", "FA"); // ファ
            put("\u30d5\u30a3", "FI"); // フィ
            put("\u30d5\u30a7", "FE"); // フェ
            put("\u30d5\u30a9", "FO"); // フォ

            put("\u30A6\u30A3", "WI"); // ウィ
            put("\u30A6\u30A7", "WAY"); // ウェ

            // This key is the same チェ pair put earlier with the same value; HashMap keeps only the
            // later put, so the map holds one entry for it.
            put("\u30C1\u30A7", "CHE"); // チェ

            put("\u30C6\u30A3", "TI"); // ティ
            put("\u30C8\u30A5", "TO"); // トゥ
            put("\u30C7\u30A4", "DAY"); // デイ

            // Pairs of a katakana and the long-vowel mark. kana2roman consumes the pair as one
            // unit, so in メール the pair メー gives MA, the ール key is never reached, and ル alone gives
            // LRU, for MALRU.
            put("\u30e1\u30fc", "MA"); // メー
            put("\u30cb\u30fc", "NY"); // ニー
            put("\u30e9\u30fc", "LOR"); // ラー

            put("\u30e1\u2015", "MA"); // メ―
            put("\u30cb\u2015", "NY"); // ニ―
            put("\u30e9\u2015", "LOR"); // ラ―

            // ング gives NG. In リング the pair リン is not a key, so リ gives LRI, then ング is matched at
            // the next position, giving LRING.
            put("\u30f3\u30b0", "NG"); // ング

            put("\u30d0\u30fc", "BER"); // バー
            put("\u30C0\u30fc", "DAR"); // ダー

            // This key starts with the long-vowel mark, so it only applies when the mark was not
            // already consumed with the kana before it. For ボール, ボー is not a key, so ボ gives VO
            // and then ール gives LL, for VOLL.
            put("\u30fc\u30eb", "LL"); // ール
            put("\u30df\u30fc", "ME"); // ミー

            put("\u30ac\u30fc", "GER"); // ガー
            put("\u30ab\u30fc", "CAR"); // カー
            put("\u30ea\u30fc", "LY"); // リー
            // Whole-pair values such as ワン and スト below replace both characters with one spelling,
            // and their lookup takes priority over the single-character entries.
            put("\u30ef\u30f3", "ONE"); // ワン
            put("\u30D5\u30ED", "FLO"); // フロ
            put("\u30ea\u30C0", "RID"); // リダ

            put("\u30B9\u30C8", "ST"); // スト
        }
    };

    /**
     * Builds a comparison key for search: first deletes every character in the regex class (ASCII
     * and full-width punctuation, spaces, the long-vowel mark, the middle dot, brackets and a set
     * of shape symbols), then folds what remains one character at a time. ASCII and full-width
     * letters of either case become full-width uppercase, ASCII digits and kanji numerals 〇 to 九
     * become full-width digits, and hiragana becomes katakana. For example "abc 1-2" loses the
     * space and hyphen to give "abc12", then "ＡＢＣ１２". A null source throws NullPointerException
     * from replaceAll.
     */
    public static String normalizeSearchingText(String source) {
        // 文字列から不要文字を削除
        source = source
            .replaceAll(
                "[ \u3000\u30fc\u30fb!\uff01\"\u201d#\uff03\\$\uff04%\uff05&\uff06'\u2019\\(\uff08\\)\uff09~\uff5e\\-\uff0d=\uff1d\\^\uff3e\\\uffe5\\|\uff5c@\uff20`\u2018\\[\uff3b\\{\uff5b;\uff1b\\+\uff0b:\uff1a\\*\uff0a\\]\uff3d\\}\uff5d,\uff0c<\uff1c\\.\uff0e>\uff1e\\/\uff0f\\?\uff1f_\uff3f\u226a\u226b\u300a\u300b\u3008\u3009\u300c\u300d\u300e\u300f\u3010\u3011\u3016\u3017\u3014\u3015\u25a0\u25a1\u25b2\u25b3\u25bc\u25bd\u25c6\u25c7\u25cb\u25ce\u25cf\u2605\u2606\u25ef\u2613]",
                "");

        // After the regex step every change is a single setCharAt, so the length read here stays
        // valid for the whole loop.
        StringBuilder ret = new StringBuilder(source);
        int len = ret.length();
        for (int i = 0; i < len; i++) {
            char cnv = ret.charAt(i);

            // Characters with no case below keep their value, including full-width uppercase
            // letters and digits (already in the target form), katakana and half-width katakana.
            switch (cnv) {
            case '0':
                ret.setCharAt(i, '０');
                break;
            case '1':
                ret.setCharAt(i, '１');
                break;
            case '2':
                ret.setCharAt(i, '２');
                break;
            case '3':
                ret.setCharAt(i, '３');
                break;
            case '4':
                ret.setCharAt(i, '４');
                break;
            case '5':
                ret.setCharAt(i, '５');
                break;
            case '6':
                ret.setCharAt(i, '６');
                break;
            case '7':
                ret.setCharAt(i, '７');
                break;
            case '8':
                ret.setCharAt(i, '８');
                break;
            case '9':
                ret.setCharAt(i, '９');
                break;

            // ASCII uppercase maps to the matching full-width uppercase letter.
            case 'A':
                ret.setCharAt(i, 'Ａ');
                break;
            case 'B':
                ret.setCharAt(i, 'Ｂ');
                break;
            case 'C':
                ret.setCharAt(i, 'Ｃ');
                break;
            case 'D':
                ret.setCharAt(i, 'Ｄ');
                break;
            case 'E':
                ret.setCharAt(i, 'Ｅ');
                break;
            case 'F':
                ret.setCharAt(i, 'Ｆ');
                break;
            case 'G':
                ret.setCharAt(i, 'Ｇ');
                break;
            case 'H':
                ret.setCharAt(i, 'Ｈ');
                break;
            case 'I':
                ret.setCharAt(i, 'Ｉ');
                break;
            case 'J':
                ret.setCharAt(i, 'Ｊ');
                break;
            case 'K':
                ret.setCharAt(i, 'Ｋ');
                break;
            case 'L':
                ret.setCharAt(i, 'Ｌ');
                break;
            case 'M':
                ret.setCharAt(i, 'Ｍ');
                break;
            case 'N':
                ret.setCharAt(i, 'Ｎ');
                break;
            case 'O':
                ret.setCharAt(i, 'Ｏ');
                break;
            case 'P':
                ret.setCharAt(i, 'Ｐ');
                break;
            case 'Q':
                ret.setCharAt(i, 'Ｑ');
                break;
            case 'R':
                ret.setCharAt(i, 'Ｒ');
                break;
            case 'S':
                ret.setCharAt(i, 'Ｓ');
                break;
            case 'T':
                ret.setCharAt(i, 'Ｔ');
                break;
            case 'U':
                ret.setCharAt(i, 'Ｕ');
                break;
            case 'V':
                ret.setCharAt(i, 'Ｖ');
                break;
            case 'W':
                ret.setCharAt(i, 'Ｗ');
                break;
            case 'X':
                ret.setCharAt(i, 'Ｘ');
                break;
            case 'Y':
                ret.setCharAt(i, 'Ｙ');
                break;
            case 'Z':
                ret.setCharAt(i, 'Ｚ');
                break;

            // ASCII lowercase also maps to full-width uppercase, so "a", "A", "ａ" and "Ａ" all end
            // up as "Ａ" and case does not affect a match.
            case 'a':
                ret.setCharAt(i, 'Ａ');
                break;
            case 'b':
                ret.setCharAt(i, 'Ｂ');
                break;
            case 'c':
                ret.setCharAt(i, 'Ｃ');
                break;
            case 'd':
                ret.setCharAt(i, 'Ｄ');
                break;
            case 'e':
                ret.setCharAt(i, 'Ｅ');
                break;
            case 'f':
                ret.setCharAt(i, 'Ｆ');
                break;
            case 'g':
                ret.setCharAt(i, 'Ｇ');
                break;
            case 'h':
                ret.setCharAt(i, 'Ｈ');
                break;
            case 'i':
                ret.setCharAt(i, 'Ｉ');
                break;
            case 'j':
                ret.setCharAt(i, 'Ｊ');
                break;
            case 'k':
                ret.setCharAt(i, 'Ｋ');
                break;
            case 'l':
                ret.setCharAt(i, 'Ｌ');
                break;
            case 'm':
                ret.setCharAt(i, 'Ｍ');
                break;
            case 'n':
                ret.setCharAt(i, 'Ｎ');
                break;
            case 'o':
                ret.setCharAt(i, 'Ｏ');
                break;
            case 'p':
                ret.setCharAt(i, 'Ｐ');
                break;
            case 'q':
                ret.setCharAt(i, 'Ｑ');
                break;
            case 'r':
                ret.setCharAt(i, 'Ｒ');
                break;
            case 's':
                ret.setCharAt(i, 'Ｓ');
                break;
            case 't':
                ret.setCharAt(i, 'Ｔ');
                break;
            case 'u':
                ret.setCharAt(i, 'Ｕ');
                break;
            case 'v':
                ret.setCharAt(i, 'Ｖ');
                break;
            case 'w':
                ret.setCharAt(i, 'Ｗ');
                break;
            case 'x':
                ret.setCharAt(i, 'Ｘ');
                break;
            case 'y':
                ret.setCharAt(i, 'Ｙ');
                break;
            case 'z':
                ret.setCharAt(i, 'Ｚ');
                break;

            // Full-width lowercase joins the same target; full-width uppercase has no case here
            // because it is already the result.
            case 'ａ':
                ret.setCharAt(i, 'Ａ');
                break;
            case 'ｂ':
                ret.setCharAt(i, 'Ｂ');
                break;
            case 'ｃ':
                ret.setCharAt(i, 'Ｃ');
                break;
            case 'ｄ':
                ret.setCharAt(i, 'Ｄ');
                break;
            case 'ｅ':
                ret.setCharAt(i, 'Ｅ');
                break;
            case 'ｆ':
                ret.setCharAt(i, 'Ｆ');
                break;
            case 'ｇ':
                ret.setCharAt(i, 'Ｇ');
                break;
            case 'ｈ':
                ret.setCharAt(i, 'Ｈ');
                break;
            case 'ｉ':
                ret.setCharAt(i, 'Ｉ');
                break;
            case 'ｊ':
                ret.setCharAt(i, 'Ｊ');
                break;
            case 'ｋ':
                ret.setCharAt(i, 'Ｋ');
                break;
            case 'ｌ':
                ret.setCharAt(i, 'Ｌ');
                break;
            case 'ｍ':
                ret.setCharAt(i, 'Ｍ');
                break;
            case 'ｎ':
                ret.setCharAt(i, 'Ｎ');
                break;
            case 'ｏ':
                ret.setCharAt(i, 'Ｏ');
                break;
            case 'ｐ':
                ret.setCharAt(i, 'Ｐ');
                break;
            case 'ｑ':
                ret.setCharAt(i, 'Ｑ');
                break;
            case 'ｒ':
                ret.setCharAt(i, 'Ｒ');
                break;
            case 'ｓ':
                ret.setCharAt(i, 'Ｓ');
                break;
            case 'ｔ':
                ret.setCharAt(i, 'Ｔ');
                break;
            case 'ｕ':
                ret.setCharAt(i, 'Ｕ');
                break;
            case 'ｖ':
                ret.setCharAt(i, 'Ｖ');
                break;
            case 'ｗ':
                ret.setCharAt(i, 'Ｗ');
                break;
            case 'ｘ':
                ret.setCharAt(i, 'Ｘ');
                break;
            case 'ｙ':
                ret.setCharAt(i, 'Ｙ');
                break;
            case 'ｚ':
                ret.setCharAt(i, 'Ｚ');
                break;

            // Each kanji numeral becomes one full-width digit by position, with no place-value
            // handling: 十 is not listed, so "十二" becomes "十２".
            case'〇':
                ret.setCharAt(i, '０');
                break;
            case'一':
                ret.setCharAt(i, '１');
                break;
            case'二':
                ret.setCharAt(i, '２');
                break;
            case'三':
                ret.setCharAt(i, '３');
                break;
            case'四':
                ret.setCharAt(i, '４');
                break;
            case'五':
                ret.setCharAt(i, '５');
                break;
            case'六':
                ret.setCharAt(i, '６');
                break;
            case'七':
                ret.setCharAt(i, '７');
                break;
            case'八':
                ret.setCharAt(i, '８');
                break;
            case'九':
                ret.setCharAt(i, '９');
                break;

            // The hiragana cases match hirakana2Katakana's table one for one, so "すし・一" becomes
            // "スシ１" after the middle dot is deleted and 一 is folded.
            case 'あ':
                ret.setCharAt(i, 'ア');
                break;
            case 'い':
                ret.setCharAt(i, 'イ');
                break;
            case 'う':
                ret.setCharAt(i, 'ウ');
                break;
            case 'え':
                ret.setCharAt(i, 'エ');
                break;
            case 'お':
                ret.setCharAt(i, 'オ');
                break;

            case 'か':
                ret.setCharAt(i, 'カ');
                break;
            case 'き':
                ret.setCharAt(i, 'キ');
                break;
            case 'く':
                ret.setCharAt(i, 'ク');
                break;
            case 'け':
                ret.setCharAt(i, 'ケ');
                break;
            case 'こ':
                ret.setCharAt(i, 'コ');
                break;

            case 'さ':
                ret.setCharAt(i, 'サ');
                break;
            case 'し':
                ret.setCharAt(i, 'シ');
                break;
            case 'す':
                ret.setCharAt(i, 'ス');
                break;
            case 'せ':
                ret.setCharAt(i, 'セ');
                break;
            case 'そ':
                ret.setCharAt(i, 'ソ');
                break;

            case 'た':
                ret.setCharAt(i, 'タ');
                break;
            case 'ち':
                ret.setCharAt(i, 'チ');
                break;
            case 'つ':
                ret.setCharAt(i, 'ツ');
                break;
            case 'て':
                ret.setCharAt(i, 'テ');
                break;
            case 'と':
                ret.setCharAt(i, 'ト');
                break;

            case 'な':
                ret.setCharAt(i, 'ナ');
                break;
            case 'に':
                ret.setCharAt(i, 'ニ');
                break;
            case 'ぬ':
                ret.setCharAt(i, 'ヌ');
                break;
            case 'ね':
                ret.setCharAt(i, 'ネ');
                break;
            case 'の':
                ret.setCharAt(i, 'ノ');
                break;

            case 'は':
                ret.setCharAt(i, 'ハ');
                break;
            case 'ひ':
                ret.setCharAt(i, 'ヒ');
                break;
            case 'ふ':
                ret.setCharAt(i, 'フ');
                break;
            case 'へ':
                ret.setCharAt(i, 'ヘ');
                break;
            case 'ほ':
                ret.setCharAt(i, 'ホ');
                break;

            case 'ま':
                ret.setCharAt(i, 'マ');
                break;
            case 'み':
                ret.setCharAt(i, 'ミ');
                break;
            case 'む':
                ret.setCharAt(i, 'ム');
                break;
            case 'め':
                ret.setCharAt(i, 'メ');
                break;
            case 'も':
                ret.setCharAt(i, 'モ');
                break;

            case 'や':
                ret.setCharAt(i, 'ヤ');
                break;
            case 'ゆ':
                ret.setCharAt(i, 'ユ');
                break;
            case 'よ':
                ret.setCharAt(i, 'ヨ');
                break;

            case 'ら':
                ret.setCharAt(i, 'ラ');
                break;
            case 'り':
                ret.setCharAt(i, 'リ');
                break;
            case 'る':
                ret.setCharAt(i, 'ル');
                break;
            case 'れ':
                ret.setCharAt(i, 'レ');
                break;
            case 'ろ':
                ret.setCharAt(i, 'ロ');
                break;

            case 'わ':
                ret.setCharAt(i, 'ワ');
                break;
            case 'を':
                ret.setCharAt(i, 'ヲ');
                break;
            case 'ん':
                ret.setCharAt(i, 'ン');
                break;

            // Small kana map to small katakana, so small and full-size forms stay distinct in the
            // normalized key.
            case 'ぁ':
                ret.setCharAt(i, 'ァ');
                break;
            case 'ぃ':
                ret.setCharAt(i, 'ィ');
                break;
            case 'ぅ':
                ret.setCharAt(i, 'ゥ');
                break;
            case 'ぇ':
                ret.setCharAt(i, 'ェ');
                break;
            case 'ぉ':
                ret.setCharAt(i, 'ォ');
                break;

            case 'っ':
                ret.setCharAt(i, 'ッ');
                break;
            case 'ゃ':
                ret.setCharAt(i, 'ャ');
                break;
            case 'ゅ':
                ret.setCharAt(i, 'ュ');
                break;
            case 'ょ':
                ret.setCharAt(i, 'ョ');
                break;

            case 'が':
                ret.setCharAt(i, 'ガ');
                break;
            case 'ぎ':
                ret.setCharAt(i, 'ギ');
                break;
            case 'ぐ':
                ret.setCharAt(i, 'グ');
                break;
            case 'げ':
                ret.setCharAt(i, 'ゲ');
                break;
            case 'ご':
                ret.setCharAt(i, 'ゴ');
                break;

            case 'ざ':
                ret.setCharAt(i, 'ザ');
                break;
            case 'じ':
                ret.setCharAt(i, 'ジ');
                break;
            case 'ず':
                ret.setCharAt(i, 'ズ');
                break;
            case 'ぜ':
                ret.setCharAt(i, 'ゼ');
                break;
            case 'ぞ':
                ret.setCharAt(i, 'ゾ');
                break;

            case 'だ':
                ret.setCharAt(i, 'ダ');
                break;
            case 'ぢ':
                ret.setCharAt(i, 'ヂ');
                break;
            case 'づ':
                ret.setCharAt(i, 'ヅ');
                break;
            case 'で':
                ret.setCharAt(i, 'デ');
                break;
            case 'ど':
                ret.setCharAt(i, 'ド');
                break;

            case 'ば':
                ret.setCharAt(i, 'バ');
                break;
            case 'び':
                ret.setCharAt(i, 'ビ');
                break;
            case 'ぶ':
                ret.setCharAt(i, 'ブ');
                break;
            case 'べ':
                ret.setCharAt(i, 'ベ');
                break;
            case 'ぼ':
                ret.setCharAt(i, 'ボ');
                break;

            case 'ぱ':
                ret.setCharAt(i, 'パ');
                break;
            case 'ぴ':
                ret.setCharAt(i, 'ピ');
                break;
            case 'ぷ':
                ret.setCharAt(i, 'プ');
                break;
            case 'ぺ':
                ret.setCharAt(i, 'ペ');
                break;
            case 'ぽ':
                ret.setCharAt(i, 'ポ');
                break;

            }
        }

        // Empty input stays empty.
        return ret.toString();
    }

    /**
     * Replaces each hiragana listed in the switch with the katakana at the same position and
     * leaves every other character as it is, so "ひらがなABC" becomes "ヒラガナABC". The output always has
     * the input's length.
     */
    public static String hirakana2Katakana(String source) {
        // A null source throws NullPointerException from the StringBuilder constructor.
        StringBuilder ret = new StringBuilder(source);
        int len = ret.length();
        for (int i = 0; i < len; i++) {
            char conv = ret.charAt(i);

            // Only the hiragana listed here are converted; hiragana with no case below, such as ゐ,
            // ゑ or ゔ, are left unchanged.
            switch (conv) {

            case 'あ':
                ret.setCharAt(i, 'ア');
                break;
            case 'い':
                ret.setCharAt(i, 'イ');
                break;
            case 'う':
                ret.setCharAt(i, 'ウ');
                break;
            case 'え':
                ret.setCharAt(i, 'エ');
                break;
            case 'お':
                ret.setCharAt(i, 'オ');
                break;

            case 'か':
                ret.setCharAt(i, 'カ');
                break;
            case 'き':
                ret.setCharAt(i, 'キ');
                break;
            case 'く':
                ret.setCharAt(i, 'ク');
                break;
            case 'け':
                ret.setCharAt(i, 'ケ');
                break;
            case 'こ':
                ret.setCharAt(i, 'コ');
                break;

            case 'さ':
                ret.setCharAt(i, 'サ');
                break;
            case 'し':
                ret.setCharAt(i, 'シ');
                break;
            case 'す':
                ret.setCharAt(i, 'ス');
                break;
            case 'せ':
                ret.setCharAt(i, 'セ');
                break;
            case 'そ':
                ret.setCharAt(i, 'ソ');
                break;

            case 'た':
                ret.setCharAt(i, 'タ');
                break;
            case 'ち':
                ret.setCharAt(i, 'チ');
                break;
            case 'つ':
                ret.setCharAt(i, 'ツ');
                break;
            case 'て':
                ret.setCharAt(i, 'テ');
                break;
            case 'と':
                ret.setCharAt(i, 'ト');
                break;

            case 'な':
                ret.setCharAt(i, 'ナ');
                break;
            case 'に':
                ret.setCharAt(i, 'ニ');
                break;
            case 'ぬ':
                ret.setCharAt(i, 'ヌ');
                break;
            case 'ね':
                ret.setCharAt(i, 'ネ');
                break;
            case 'の':
                ret.setCharAt(i, 'ノ');
                break;

            case 'は':
                ret.setCharAt(i, 'ハ');
                break;
            case 'ひ':
                ret.setCharAt(i, 'ヒ');
                break;
            case 'ふ':
                ret.setCharAt(i, 'フ');
                break;
            case 'へ':
                ret.setCharAt(i, 'ヘ');
                break;
            case 'ほ':
                ret.setCharAt(i, 'ホ');
                break;

            case 'ま':
                ret.setCharAt(i, 'マ');
                break;
            case 'み':
                ret.setCharAt(i, 'ミ');
                break;
            case 'む':
                ret.setCharAt(i, 'ム');
                break;
            case 'め':
                ret.setCharAt(i, 'メ');
                break;
            case 'も':
                ret.setCharAt(i, 'モ');
                break;

            case 'や':
                ret.setCharAt(i, 'ヤ');
                break;
            case 'ゆ':
                ret.setCharAt(i, 'ユ');
                break;
            case 'よ':
                ret.setCharAt(i, 'ヨ');
                break;

            case 'ら':
                ret.setCharAt(i, 'ラ');
                break;
            case 'り':
                ret.setCharAt(i, 'リ');
                break;
            case 'る':
                ret.setCharAt(i, 'ル');
                break;
            case 'れ':
                ret.setCharAt(i, 'レ');
                break;
            case 'ろ':
                ret.setCharAt(i, 'ロ');
                break;

            case 'わ':
                ret.setCharAt(i, 'ワ');
                break;
            case 'を':
                ret.setCharAt(i, 'ヲ');
                break;
            case 'ん':
                ret.setCharAt(i, 'ン');
                break;

            case 'ぁ':
                ret.setCharAt(i, 'ァ');
                break;
            case 'ぃ':
                ret.setCharAt(i, 'ィ');
                break;
            case 'ぅ':
                ret.setCharAt(i, 'ゥ');
                break;
            case 'ぇ':
                ret.setCharAt(i, 'ェ');
                break;
            case 'ぉ':
                ret.setCharAt(i, 'ォ');
                break;

            case 'っ':
                ret.setCharAt(i, 'ッ');
                break;
            case 'ゃ':
                ret.setCharAt(i, 'ャ');
                break;
            case 'ゅ':
                ret.setCharAt(i, 'ュ');
                break;
            case 'ょ':
                ret.setCharAt(i, 'ョ');
                break;

            case 'が':
                ret.setCharAt(i, 'ガ');
                break;
            case 'ぎ':
                ret.setCharAt(i, 'ギ');
                break;
            case 'ぐ':
                ret.setCharAt(i, 'グ');
                break;
            case 'げ':
                ret.setCharAt(i, 'ゲ');
                break;
            case 'ご':
                ret.setCharAt(i, 'ゴ');
                break;

            case 'ざ':
                ret.setCharAt(i, 'ザ');
                break;
            case 'じ':
                ret.setCharAt(i, 'ジ');
                break;
            case 'ず':
                ret.setCharAt(i, 'ズ');
                break;
            case 'ぜ':
                ret.setCharAt(i, 'ゼ');
                break;
            case 'ぞ':
                ret.setCharAt(i, 'ゾ');
                break;

            case 'だ':
                ret.setCharAt(i, 'ダ');
                break;
            case 'ぢ':
                ret.setCharAt(i, 'ヂ');
                break;
            case 'づ':
                ret.setCharAt(i, 'ヅ');
                break;
            case 'で':
                ret.setCharAt(i, 'デ');
                break;
            case 'ど':
                ret.setCharAt(i, 'ド');
                break;

            case 'ば':
                ret.setCharAt(i, 'バ');
                break;
            case 'び':
                ret.setCharAt(i, 'ビ');
                break;
            case 'ぶ':
                ret.setCharAt(i, 'ブ');
                break;
            case 'べ':
                ret.setCharAt(i, 'ベ');
                break;
            case 'ぼ':
                ret.setCharAt(i, 'ボ');
                break;

            case 'ぱ':
                ret.setCharAt(i, 'パ');
                break;
            case 'ぴ':
                ret.setCharAt(i, 'ピ');
                break;
            case 'ぷ':
                ret.setCharAt(i, 'プ');
                break;
            case 'ぺ':
                ret.setCharAt(i, 'ペ');
                break;
            case 'ぽ':
                ret.setCharAt(i, 'ポ');
                break;
            }
        }

        return ret.toString();
    }

    // アクセント付きラテン文字をASCIIに変換し、ハイフンは空白にする
    public static String latin2ascii(String str) {

        // Replaces each Latin-1 accented letter with one plain ASCII letter of the same case and
        // each ASCII hyphen with a space, character for character, so "Café-Noël" becomes "Cafe
        // Noel". Null input returns null.
        if (str == null) {
            return null;
        }

        // Each replacement is one character for one character, so the loop bound read from the
        // builder stays valid.
        StringBuilder ret = new StringBuilder(str);
        int len = ret.length();
        for (int i = 0; i < len; i++) {
            char cnv = ret.charAt(i);

            switch (cnv) {

            // Only the ASCII hyphen-minus is turned into a space; other dash characters are
            // outside this switch and are left as they are.
            case '-':
                ret.setCharAt(i, ' ');
                break;

            // Æ is folded into A along with the accented A forms, so one letter is kept rather
            // than expanding to two.
            case '\u00C0':
            case '\u00C1':
            case '\u00C2':
            case '\u00C3':
            case '\u00C4':
            case '\u00C5':
            case '\u00C6':
                ret.setCharAt(i, 'A');
                break;
            case '\u00E0':
            case '\u00E1':
            case '\u00E2':
            case '\u00E3':
            case '\u00E4':
            case '\u00E5':
            case '\u00E6':
                ret.setCharAt(i, 'a');
                break;
            case '\u00C7':
                ret.setCharAt(i, 'C');
                break;
            case '\u00E7':
                ret.setCharAt(i, 'c');
                break;
            case '\u00D0':
                ret.setCharAt(i, 'D');
                break;
            case '\u00F0':
                ret.setCharAt(i, 'd');
                break;
            case '\u00C8':
            case '\u00C9':
            case '\u00CA':
            case '\u00CB':
                ret.setCharAt(i, 'E');
                break;
            case '\u00E8':
            case '\u00E9':
            case '\u00EA':
            case '\u00EB':
                ret.setCharAt(i, 'e');
                break;
            case '\u00CC':
            case '\u00CD':
            case '\u00CE':
            case '\u00CF':
                ret.setCharAt(i, 'I');
                break;
            case '\u00EC':
            case '\u00ED':
            case '\u00EE':
            case '\u00EF':
                ret.setCharAt(i, 'i');
                break;
            case '\u00D1':
                ret.setCharAt(i, 'N');
                break;
            case '\u00F1':
                ret.setCharAt(i, 'n');
                break;
            case '\u00D2':
            case '\u00D3':
            case '\u00D4':
            case '\u00D5':
            case '\u00D6':
            // Ø is grouped with the O forms, and ø with the o forms below.
            case '\u00D8':
                ret.setCharAt(i, 'O');
                break;
            case '\u00F2':
            case '\u00F3':
            case '\u00F4':
            case '\u00F5':
            case '\u00F6':
            case '\u00F8':
                ret.setCharAt(i, 'o');
                break;
            case '\u00D7':
                ret.setCharAt(i, 'X');
                break;
            // ß becomes a single s, and Þ and þ below become P and p, again one character each so
            // the output length equals the input length.
            case '\u00DF':
                ret.setCharAt(i, 's');
                break;
            case '\u00DE':
                ret.setCharAt(i, 'P');
                break;
            case '\u00FE':
                ret.setCharAt(i, 'p');
                break;
            case '\u00D9':
            case '\u00DA':
            case '\u00DB':
            case '\u00DC':
                ret.setCharAt(i, 'U');
                break;
            case '\u00F9':
            case '\u00FA':
            case '\u00FB':
            case '\u00FC':
                ret.setCharAt(i, 'u');
                break;
            case '\u00DD':
                ret.setCharAt(i, 'Y');
                break;
            case '\u00FF':
            case '\u00FD':
                ret.setCharAt(i, 'y');
                break;
            }

        }

        return ret.toString();

    }

    /**
     * Applies normalizeSearchingText to each element and returns the results in a new array of the
     * same length, leaving the source array unchanged. A null array returns null; an empty array
     * returns an empty array.
     */
    public static String[] normalizeSearchingTexts(String[] source) {
        if (source == null) {
            return null;
        }

        String[] normalizeSearchingText = new String[source.length];
        for (int i = 0; i < normalizeSearchingText.length; i++) {
            // A null element makes normalizeSearchingText throw NullPointerException, which ends
            // the whole call.
            normalizeSearchingText[i] = StringConverter
                .normalizeSearchingText(source[i]);
        }
        return normalizeSearchingText;
    }

    /**
     * Romanizes kana with sCnvMap. At each position it tries the two-character key starting there,
     * then the single character, then the small-tsu rule, and otherwise copies the character
     * unchanged. For "キャット", キャ matches a pair and gives KYA, ッ takes the first letter of ト's
     * value to add T, and ト at the end gives TO, for KYATTO. Null input returns null.
     */
    public static String kana2roman(String kana) {
        StringBuilder buffer = new StringBuilder();

        if (kana != null) {
            for (int i = 0; i < kana.length(); i++) {
                // A two-character window exists only while at least two characters remain; at the
                // last index the else branch below does the single lookup.
                if (i <= kana.length() - 2) {
                    // Trying the pair first means a kana that also has its own single entry is
                    // consumed together with the next character whenever the pair is a key.
                    if (sCnvMap.containsKey(kana.substring(i, i + 2))) {
                        // 拗音処理
                        buffer.append(sCnvMap.get(kana.substring(i, i + 2)));
                        // Skips the second character of the matched pair; the loop's own increment
                        // then moves past it.
                        i++;
                    } else if (sCnvMap.containsKey(kana.substring(i, i + 1))) {
                        // 1文字変換
                        buffer.append(sCnvMap.get(kana.substring(i, i + 1)));
                    } else if (kana.charAt(i) == 'っ' || kana.charAt(i) == 'ッ') {
                        // 促音処理
                        String tsu = kana.substring(i + 1, i + 2);
                        // The small tsu has no entry of its own, so here it takes only the first
                        // letter of the next character's value and the next character is then
                        // handled normally; っか gives K then KA, for KKA. If the next character is
                        // not a key, nothing is written for the small tsu.
                        if (sCnvMap.containsKey(tsu))
                            buffer.append(sCnvMap.get(tsu).charAt(0));
                    } else {
                        // Characters not in the map, such as Latin letters, digits or kanji, are
                        // copied as they are.
                        buffer.append(kana.charAt(i));
                    }
                } else {
                    // Last character: no pair or small-tsu lookup is possible, so a small tsu here
                    // is not a key and is copied as itself.
                    if (sCnvMap.containsKey(kana.substring(i, i + 1))) {
                        buffer.append(sCnvMap.get(kana.substring(i, i + 1)));
                    } else {
                        buffer.append(kana.charAt(i));
                    }
                }
            }
        } else {
            return null;
        }

        return buffer.toString();
    }

    /**
     * 日本語Unicode間に空白があれば削除
     */
    public static String deleteSpaceBetweenJapanUnicode(String str) {
        // Removes an ASCII space that sits between two Japanese characters and keeps other spaces,
        // so "あ い" becomes "あい" while "あ b" and "a い" are unchanged. Japanese here means any
        // character in the hiragana, katakana, halfwidth and fullwidth forms, CJK unified
        // ideographs, or CJK symbols and punctuation blocks. Input that StringUtil.isEmpty accepts
        // is returned as it is.
        if (StringUtil.isEmpty(str)) {
            return str;
        }
        StringBuilder builder = new StringBuilder();
        // hasSpace means a space after a Japanese character is being held back; isEscape means the
        // previous character was Japanese.
        boolean hasSpace = false;
        boolean isEscape = false;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // The block is looked up per char, so a surrogate half falls into a surrogate block
            // and goes down the non-Japanese branch.
            Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
            if (Character.UnicodeBlock.HIRAGANA.equals(block)) {
                // A Japanese character after a held space drops that space by clearing the flag
                // without writing it.
                hasSpace = false;
                isEscape = true;
                builder.append(c);
            } else if (Character.UnicodeBlock.KATAKANA.equals(block)) {
                hasSpace = false;
                isEscape = true;
                builder.append(c);
            } else if (Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                .equals(block)) {
                // This block also holds full-width ASCII letters and half-width katakana, so "Ａ あ"
                // becomes "Ａあ".
                hasSpace = false;
                isEscape = true;
                builder.append(c);
            } else if (Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                .equals(block)) {
                hasSpace = false;
                isEscape = true;
                builder.append(c);
            } else if (Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                .equals(block)) {
                hasSpace = false;
                isEscape = true;
                builder.append(c);
            } else {
                // Only the ASCII space counts as a space; tabs and other whitespace take the other
                // branch and are copied.
                if (' ' == c) {
                    if (isEscape) {
                        // The space is held rather than written, and isEscape is cleared below, so
                        // in "あ  い" only the first space is held and the second is written at
                        // once, giving "あ い".
                        hasSpace = true;
                    } else {
                        builder.append(c);
                    }
                } else {
                    // A non-Japanese, non-space character after a held space writes the space back
                    // first, so the space survives when only one side is Japanese.
                    if (hasSpace) {
                        builder.append(' ');
                        hasSpace = false;
                    }
                    builder.append(c);
                }
                // Cleared for every character in this branch, spaces included, so a held space
                // only applies to the first space after a Japanese character.
                isEscape = false;
            }
        }

        // A space held at the end of the input is never written, so "あ " becomes "あ".
        return builder.toString();
    }

    /**
     * Converts half-width katakana to full-width with sKanaMap, pairing a base character with a
     * following voiced or semi-voiced mark into one character. For "ｶﾞｷ" the pair ｶﾞ gives ガ and ｷ
     * gives キ, for "ガキ". Characters that are not keys are copied unchanged, and null input returns
     * null.
     */
    public static String hankakuKana2ZenkakuKana(String hankakuKana) {
        StringBuilder buffer = new StringBuilder();

        if (hankakuKana != null) {
            for (int i = 0; i < hankakuKana.length(); i++) {
                if (i <= hankakuKana.length() - 2) {
                    // The pair is tried before the single character so that the mark is absorbed
                    // into the base instead of being left as a separate half-width mark.
                    if (sKanaMap.containsKey(hankakuKana.substring(i, i + 2))) {
                        // 濁点・半濁点処理
                        buffer.append(sKanaMap.get(hankakuKana.substring(i,
                            i + 2)));
                        // Skips the mark that was just combined; the loop increment then moves to
                        // the next base character.
                        i++;
                    } else if (sKanaMap.containsKey(hankakuKana.substring(i, i + 1))) {
                        // 1文字変換
                        buffer.append(sKanaMap.get(hankakuKana.substring(i,
                            i + 1)));
                    } else {
                        // Non-key characters, including a voiced mark with no pair key for its
                        // base, are copied as they are.
                        buffer.append(hankakuKana.charAt(i));
                    }
                } else {
                    // At the last index only a single-character lookup is possible, so a trailing
                    // base character converts on its own.
                    if (sKanaMap.containsKey(hankakuKana.substring(i, i + 1))) {
                        buffer.append(sKanaMap.get(hankakuKana.substring(i,
                            i + 1)));
                    } else {
                        buffer.append(hankakuKana.charAt(i));
                    }
                }
            }
        } else {
            return null;
        }

        return buffer.toString();
    }

    /**
     * Turns each ideographic space into one ASCII space, so the length is unchanged; null input
     * returns null.
     */
    public static String zenkakuSpace2hankaku(String str) {
        if (str == null)
            return null;
        // replaceAll treats the pattern as a regex; the ideographic space has no special meaning
        // in a regex, so it matches literally.
        return str.replaceAll("\u3000", " ");
    }
}

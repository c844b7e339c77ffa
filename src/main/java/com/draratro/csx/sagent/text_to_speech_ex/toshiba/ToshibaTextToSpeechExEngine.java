/*
 * Turns a Japanese headword and an accent position into an SSML phoneme element in three static
 * steps. createYomi copies the headword and inserts the yomi accent mark '＾' after the accented
 * character. createPhonetic converts that reading one character at a time through a shared lookup
 * table into katakana with the accent mark '’', and rejects malformed readings. createSsml wraps
 * the result in the ph attribute of a phoneme element. The only shared state is the static lookup
 * table, which is built on the first createPhonetic call; the abstract class's constructor just
 * forwards to the engine base.
 */
package com.draratro.csx.sagent.text_to_speech_ex.toshiba;

import android.content.Context;

import com.draratro.csx.sagent.text_to_speech_ex.TextToSpeechExEngineBase;
import com.draratro.csx.sagent.text_to_speech_ex.TextToSpeechExLanguageDataMissingException;

import java.util.HashMap;
import java.util.Map;

public abstract class ToshibaTextToSpeechExEngine extends TextToSpeechExEngineBase {
    // Accent mark in the yomi (reading) form
    private static final char YOMI_ACCENT = '＾';

    // Accent mark in the phonetic form
    private static final char PHONETIC_ACCENT = '\u2019';

    // Maps yomi characters (hiragana and accent) to phonetic characters (katakana and accent)
    private static Map<Character, Character> sYomiToPhoneticMap = null;

    /**
     * Passes the context and engine name to the base constructor unchanged, so any
     * TextToSpeechExLanguageDataMissingException from it reaches the subclass's caller.
     */
    protected ToshibaTextToSpeechExEngine(final Context context, final String engineName)
            throws TextToSpeechExLanguageDataMissingException
    {
        super(context, engineName);
    }

    ////////////////////////////////////////////////////////////////
    // Method
    ////////////////////////////////////////////////////////////////
    public static String createYomi(final String midashi, final int accentPosition)
            throws ToshibaTextToSpeechExInvalidMidashiException,
            ToshibaTextToSpeechExInvalidAccentIndexException {
        // The result is the headword with the accent mark appended right after index
        // accentPosition, e.g. "はし" with 0 gives "は＾し".
        final StringBuilder sb = new StringBuilder();

        if (midashi == null) {
            throw new ToshibaTextToSpeechExInvalidMidashiException(midashi);
        }

        // A non-negative position may point at any character except the last, so a mark never ends
        // the reading: for "はし" (length 2) only 0 passes and 1 throws. A negative position skips
        // this check and inserts no mark, so "" with -1 returns "", while "" with 0 throws.
        if (accentPosition >= 0 && midashi.length() - 2 < accentPosition) {
            throw new ToshibaTextToSpeechExInvalidAccentIndexException();
        }

        for (int i = 0; i < midashi.length(); i++) {
            sb.append(midashi.charAt(i));

            if (i == accentPosition) {
                sb.append(YOMI_ACCENT);
            }
        }

        return sb.toString();
    }

    /**
     * Synchronized because every call reads the shared static table and the first call builds it;
     * the table is filled before the null check, so even a rejected first call leaves it ready.
     */
    public synchronized static String createPhonetic(final String yomi)
            throws ToshibaTextToSpeechExInvalidYomiException {
        initYomiToPhoneticMap();

        if (yomi == null) {
            throw new ToshibaTextToSpeechExInvalidYomiException();
        }

        final StringBuilder sb = new StringBuilder();
        int accentCount = 0;

        // Each character goes through the table, e.g. "は＾し" becomes "ハ’シ".
        for (int i = 0; i < yomi.length(); i++) {
            Character key = yomi.charAt(i);
            Character c = sYomiToPhoneticMap.get(key);

            // Any character missing from the table is rejected, such as katakana, kanji, ASCII or
            // 'ゔ'.
            if (c == null) {
                throw new ToshibaTextToSpeechExInvalidYomiException();
            }
            // Because of short-circuit evaluation the counter only grows for accent marks, so a
            // second mark anywhere throws at once.
            if (PHONETIC_ACCENT == c && ++accentCount > 1) {
                throw new ToshibaTextToSpeechExInvalidYomiException();
            }

            sb.append(c);
        }

        // These checks run on the converted text: empty input is rejected, and so is an accent
        // mark in first or last position, e.g. "＾はし" or "はし＾".
        if (sb.length() <= 0) {
            throw new ToshibaTextToSpeechExInvalidYomiException();
        } else if (PHONETIC_ACCENT == sb.charAt(0)) {
            throw new ToshibaTextToSpeechExInvalidYomiException();
        } else if (PHONETIC_ACCENT == sb.charAt(sb.length() - 1)) {
            throw new ToshibaTextToSpeechExInvalidYomiException();
        }

        return sb.toString();
    }

    /**
     * Output from createPhonetic holds only katakana, the long-vowel mark and the accent mark,
     * none of which needs XML escaping; the argument is inserted unchanged, so "ハ’シ" gives
     * <phoneme ph="ハ’シ" /> and null gives ph="null".
     */
    public static String createSsml(final String phonetic) {
        final StringBuilder sb = new StringBuilder();

        sb.append("<phoneme ph=\"");
        sb.append(phonetic);
        sb.append("\" />");

        return sb.toString();
    }

    ////////////////////////////////////////////////////////////////
    // Internal
    ////////////////////////////////////////////////////////////////
    private static void initYomiToPhoneticMap() {
        // The only caller is the synchronized createPhonetic, so this check-and-fill runs under
        // the class lock and the table is filled exactly once.
        if (sYomiToPhoneticMap == null) {
            sYomiToPhoneticMap = new HashMap<Character, Character>();
            // This entry is how the accent mark inserted by createYomi survives conversion and
            // becomes the mark that createPhonetic counts and position-checks.
            sYomiToPhoneticMap.put(YOMI_ACCENT, PHONETIC_ACCENT);
            // 長音
            sYomiToPhoneticMap.put('ー', 'ー');
            // ひらがな基本文字
            sYomiToPhoneticMap.put('あ', 'ア');
            sYomiToPhoneticMap.put('い', 'イ');
            sYomiToPhoneticMap.put('う', 'ウ');
            sYomiToPhoneticMap.put('え', 'エ');
            sYomiToPhoneticMap.put('お', 'オ');
            sYomiToPhoneticMap.put('か', 'カ');
            sYomiToPhoneticMap.put('き', 'キ');
            sYomiToPhoneticMap.put('く', 'ク');
            sYomiToPhoneticMap.put('け', 'ケ');
            sYomiToPhoneticMap.put('こ', 'コ');
            sYomiToPhoneticMap.put('さ', 'サ');
            sYomiToPhoneticMap.put('し', 'シ');
            sYomiToPhoneticMap.put('す', 'ス');
            sYomiToPhoneticMap.put('せ', 'セ');
            sYomiToPhoneticMap.put('そ', 'ソ');
            sYomiToPhoneticMap.put('た', 'タ');
            sYomiToPhoneticMap.put('ち', 'チ');
            sYomiToPhoneticMap.put('つ', 'ツ');
            sYomiToPhoneticMap.put('て', 'テ');
            sYomiToPhoneticMap.put('と', 'ト');
            sYomiToPhoneticMap.put('な', 'ナ');
            sYomiToPhoneticMap.put('に', 'ニ');
            sYomiToPhoneticMap.put('ぬ', 'ヌ');
            sYomiToPhoneticMap.put('ね', 'ネ');
            sYomiToPhoneticMap.put('の', 'ノ');
            sYomiToPhoneticMap.put('は', 'ハ');
            sYomiToPhoneticMap.put('ひ', 'ヒ');
            sYomiToPhoneticMap.put('ふ', 'フ');
            sYomiToPhoneticMap.put('へ', 'ヘ');
            sYomiToPhoneticMap.put('ほ', 'ホ');
            sYomiToPhoneticMap.put('ま', 'マ');
            sYomiToPhoneticMap.put('み', 'ミ');
            sYomiToPhoneticMap.put('む', 'ム');
            sYomiToPhoneticMap.put('め', 'メ');
            sYomiToPhoneticMap.put('も', 'モ');
            sYomiToPhoneticMap.put('や', 'ヤ');
            sYomiToPhoneticMap.put('ゆ', 'ユ');
            sYomiToPhoneticMap.put('よ', 'ヨ');
            sYomiToPhoneticMap.put('ら', 'ラ');
            sYomiToPhoneticMap.put('り', 'リ');
            sYomiToPhoneticMap.put('る', 'ル');
            sYomiToPhoneticMap.put('れ', 'レ');
            sYomiToPhoneticMap.put('ろ', 'ロ');
            sYomiToPhoneticMap.put('わ', 'ワ');
            sYomiToPhoneticMap.put('を', 'ヲ');
            sYomiToPhoneticMap.put('ん', 'ン');
            // 濁音
            sYomiToPhoneticMap.put('が', 'ガ');
            sYomiToPhoneticMap.put('ぎ', 'ギ');
            sYomiToPhoneticMap.put('ぐ', 'グ');
            sYomiToPhoneticMap.put('げ', 'ゲ');
            sYomiToPhoneticMap.put('ご', 'ゴ');
            sYomiToPhoneticMap.put('ざ', 'ザ');
            sYomiToPhoneticMap.put('じ', 'ジ');
            sYomiToPhoneticMap.put('ず', 'ズ');
            sYomiToPhoneticMap.put('ぜ', 'ゼ');
            sYomiToPhoneticMap.put('ぞ', 'ゾ');
            sYomiToPhoneticMap.put('だ', 'ダ');
            sYomiToPhoneticMap.put('ぢ', 'ヂ');
            sYomiToPhoneticMap.put('づ', 'ヅ');
            sYomiToPhoneticMap.put('で', 'デ');
            sYomiToPhoneticMap.put('ど', 'ド');
            sYomiToPhoneticMap.put('ば', 'バ');
            sYomiToPhoneticMap.put('び', 'ビ');
            sYomiToPhoneticMap.put('ぶ', 'ブ');
            sYomiToPhoneticMap.put('べ', 'ベ');
            sYomiToPhoneticMap.put('ぼ', 'ボ');
            // 半濁音
            sYomiToPhoneticMap.put('ぱ', 'パ');
            sYomiToPhoneticMap.put('ぴ', 'ピ');
            sYomiToPhoneticMap.put('ぷ', 'プ');
            sYomiToPhoneticMap.put('ぺ', 'ペ');
            sYomiToPhoneticMap.put('ぽ', 'ポ');
            // 小文字
            sYomiToPhoneticMap.put('ぁ', 'ァ');
            sYomiToPhoneticMap.put('ぃ', 'ィ');
            sYomiToPhoneticMap.put('ぅ', 'ゥ');
            sYomiToPhoneticMap.put('ぇ', 'ェ');
            sYomiToPhoneticMap.put('ぉ', 'ォ');
            sYomiToPhoneticMap.put('っ', 'ッ');
            sYomiToPhoneticMap.put('ゃ', 'ャ');
            sYomiToPhoneticMap.put('ゅ', 'ュ');
            sYomiToPhoneticMap.put('ょ', 'ョ');
        }
    }
}

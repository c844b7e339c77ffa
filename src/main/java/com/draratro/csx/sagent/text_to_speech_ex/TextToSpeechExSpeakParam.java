package com.draratro.csx.sagent.text_to_speech_ex;

import com.draratro.csx.sagent.common.util.Permanent;

/**
 * 読み上げ設定インターフェースです
 * <p>
 * 各エンジン実装側で個別に定義します
 */
public interface TextToSpeechExSpeakParam extends Cloneable, Permanent {

}

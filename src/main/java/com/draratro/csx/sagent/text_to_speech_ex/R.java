package com.draratro.csx.sagent.text_to_speech_ex;

public final class R {

}

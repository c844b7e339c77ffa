// Stand-in for the CereProc CereVoice engine SDK (com.cereproc.cerevoice_eng), which cannot be had
// here. Loading an engine needs a valid licence file; this stand-in accepts none, so every load
// fails as it does for an unlicensed voice.
package com.cereproc.cerevoice_eng;

public class cerevoice_eng {

    /** null: the licence is refused */
    public static SWIGTYPE_p_CPRCEN_engine CPRCEN_engine_load(String licensePath, String voicePath) {
        return null;
    }

    /** 0: nothing spoken (no engine can be loaded) */
    public static int CPRCEN_engine_speak_to_file(SWIGTYPE_p_CPRCEN_engine engine, String text, String path) {
        return 0;
    }

    public static void CPRCEN_engine_delete(SWIGTYPE_p_CPRCEN_engine engine) {
    }
}

// Stand-in for the CereProc CereVoice engine SDK (com.cereproc.cerevoice_eng), which cannot be had
// here: the opaque engine handle.
package com.cereproc.cerevoice_eng;

public class SWIGTYPE_p_CPRCEN_engine {

}

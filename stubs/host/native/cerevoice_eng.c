/* Stand-in for CereProc's native engine library libcerevoice_eng.so, loaded by CereprocTextToSpeechExEngine.
 * The Java stand-in (stubs/lib/com/cereproc/cerevoice_eng/) declares no native
 * methods, so this library only has to load. */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    (void) vm;
    (void) reserved;
    return JNI_VERSION_1_6;
}

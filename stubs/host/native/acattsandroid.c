/* Stand-in for Acapela's native TTS library libacattsandroid.so, loaded by AcapelaTextToSpeechExEngine.
 * The Java stand-in (stubs/lib/com/acapelagroup/android/tts/acattsandroid.java) declares no native
 * methods, so this library only has to load. */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    (void) vm;
    (void) reserved;
    return JNI_VERSION_1_6;
}

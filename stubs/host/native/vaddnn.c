/*
 * Stand-in for the native voice-activity-detection library (libvaddnn.so) that
 * com.draratro.csx.sagent.speech_recognizer_ex.sony.SonySpeechRecognizerExEngine loads; the library
 * itself (a neural-network VAD with a FLAC encoder) is not available.
 * Voice activity is a plain energy rule over 30 ms chunks (480 samples) of 16-bit little-endian mono
 * PCM at 16 kHz: a chunk whose mean energy (mean square of the samples) reaches THRESHOLD is speech. The decision (vad[0]) is 1 from the
 * first speech chunk until more than HANGOVER non-speech chunks follow; vsad[0] is the count of
 * trailing non-speech chunks and vadprob[0] the chunk's speech probability energy / (energy + THRESHOLD).
 * There is no FLAC encoder: FlacInitialize gives no handle (0) and the other Flac functions fail.
 */
#include <jni.h>

#define MAX_HANDLES 16
#define CHUNK_SAMPLES 480
#define THRESHOLD 250000.0 /* an RMS of 500 */
#define HANGOVER 25

#define OK 0
#define ERR_HANDLE (-1)
#define ERR_ARGS (-2)

typedef struct {
    int in_use;
    int initialized;
    int speech_seen;
    int silent_run;
} Vad;

static Vad vads[MAX_HANDLES];

static Vad *vad_of(jint handle, int need_init)
{
    if (handle < 1 || handle > MAX_HANDLES || !vads[handle - 1].in_use) {
        return NULL;
    }
    if (need_init && !vads[handle - 1].initialized) {
        return NULL;
    }
    return &vads[handle - 1];
}

JNIEXPORT jint JNICALL
Java_com_draratro_csx_sagent_speech_1recognizer_1ex_sony_SonySpeechRecognizerExEngine_VadDnnGetHandle(
        JNIEnv *env, jobject self)
{
    for (int i = 0; i < MAX_HANDLES; i++) {
        if (!vads[i].in_use) {
            vads[i] = (Vad) {1, 0, 0, 0};
            return i + 1;
        }
    }
    return 0;
}

/* dir would name the model folder; the energy rule needs none. */
JNIEXPORT jint JNICALL
Java_com_draratro_csx_sagent_speech_1recognizer_1ex_sony_SonySpeechRecognizerExEngine_VadDnnInitialize(
        JNIEnv *env, jobject self, jint handle, jstring dir)
{
    Vad *v = vad_of(handle, 0);
    if (v == NULL) {
        return ERR_HANDLE;
    }
    *v = (Vad) {1, 1, 0, 0};
    return OK;
}

/* The energy rule uses no feature statistics, so there is nothing to load. */
JNIEXPORT jint JNICALL
Java_com_draratro_csx_sagent_speech_1recognizer_1ex_sony_SonySpeechRecognizerExEngine_VadDnnLoadStats(
        JNIEnv *env, jobject self, jint handle, jstring path)
{
    return vad_of(handle, 0) == NULL ? ERR_HANDLE : OK;
}

/* size[0]: samples per chunk */
JNIEXPORT jint JNICALL
Java_com_draratro_csx_sagent_speech_1recognizer_1ex_sony_SonySpeechRecognizerExEngine_VadDnnGetBufferSize(
        JNIEnv *env, jobject self, jint handle, jintArray size)
{
    if (vad_of(handle, 1) == NULL) {
        return ERR_HANDLE;
    }
    if (size == NULL || (*env)->GetArrayLength(env, size) < 1) {
        return ERR_ARGS;
    }
    jint n = CHUNK_SAMPLES;
    (*env)->SetIntArrayRegion(env, size, 0, 1, &n);
    return OK;
}

/* mode is not used. */
JNIEXPORT jint JNICALL
Java_com_draratro_csx_sagent_speech_1recognizer_1ex_sony_SonySpeechRecognizerExEngine_VadDnnProcess(
        JNIEnv *env, jobject self, jint handle, jbyteArray in, jint mode, jfloatArray vadprob,
        jintArray vad, jintArray vsad)
{
    Vad *v = vad_of(handle, 1);
    if (v == NULL) {
        return ERR_HANDLE;
    }
    if (in == NULL) {
        return ERR_ARGS;
    }
    jsize samples = (*env)->GetArrayLength(env, in) / 2;
    if (samples > CHUNK_SAMPLES) {
        samples = CHUNK_SAMPLES;
    }
    jbyte *pcm = (*env)->GetByteArrayElements(env, in, NULL);
    if (pcm == NULL) {
        return ERR_ARGS;
    }
    double sum = 0;
    for (jsize i = 0; i < samples; i++) {
        short s = (short) (((unsigned char) pcm[2 * i]) | (((unsigned char) pcm[2 * i + 1]) << 8));
        sum += (double) s * s;
    }
    (*env)->ReleaseByteArrayElements(env, in, pcm, JNI_ABORT);
    double energy = samples > 0 ? sum / samples : 0;

    if (energy >= THRESHOLD) {
        v->speech_seen = 1;
        v->silent_run = 0;
    } else {
        v->silent_run++;
    }
    jint decision = v->speech_seen && v->silent_run <= HANGOVER;
    jint trailing = v->silent_run;
    jfloat prob = (jfloat) (energy / (energy + THRESHOLD));

    if (vadprob != NULL && (*env)->GetArrayLength(env, vadprob) > 0) {
        (*env)->SetFloatArrayRegion(env, vadprob, 0, 1, &prob);
    }
    if (vad != NULL && (*env)->GetArrayLength(env, vad) > 0) {
        (*env)->SetIntArrayRegion(env, vad, 0, 1, &decision);
    }
    if (vsad != NULL && (*env)->GetArrayLength(env, vsad) > 0) {
        (*env)->SetIntArrayRegion(env, vsad, 0, 1, &trailing);
    }
    return OK;
}

JNIEXPORT jint JNICALL
Java_com_draratro_csx_sagent_speech_1recognizer_1ex_sony_SonySpeechRecognizerExEngine_VadDnnFinalize(
        JNIEnv *env, jobject self, jint handle)
{
    Vad *v = vad_of(handle, 0);
    if (v == NULL) {
        return ERR_HANDLE;
    }
    *v = (Vad) {0, 0, 0, 0};
    return OK;
}

/* out[0]: the unsmoothed decision (1 or 0) for the probability vadprob[0], without the hangover */
JNIEXPORT jint JNICALL
Java_com_draratro_csx_sagent_speech_1recognizer_1ex_sony_SonySpeechRecognizerExEngine_VadDnnGetRawVad(
        JNIEnv *env, jobject self, jint handle, jfloatArray vadprob, jfloatArray out)
{
    if (vad_of(handle, 1) == NULL) {
        return ERR_HANDLE;
    }
    if (vadprob == NULL || out == NULL || (*env)->GetArrayLength(env, vadprob) < 1
            || (*env)->GetArrayLength(env, out) < 1) {
        return ERR_ARGS;
    }
    jfloat prob;
    (*env)->GetFloatArrayRegion(env, vadprob, 0, 1, &prob);
    jfloat raw = prob >= 0.5f ? 1.0f : 0.0f;
    (*env)->SetFloatArrayRegion(env, out, 0, 1, &raw);
    return OK;
}

JNIEXPORT jint JNICALL
Java_com_draratro_csx_sagent_speech_1recognizer_1ex_sony_SonySpeechRecognizerExEngine_FlacInitialize(
        JNIEnv *env, jobject self)
{
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_draratro_csx_sagent_speech_1recognizer_1ex_sony_SonySpeechRecognizerExEngine_FlacFinalize(
        JNIEnv *env, jobject self, jint handle)
{
    return ERR_HANDLE;
}

JNIEXPORT jint JNICALL
Java_com_draratro_csx_sagent_speech_1recognizer_1ex_sony_SonySpeechRecognizerExEngine_FlacPutData(
        JNIEnv *env, jobject self, jint handle, jbyteArray pcm, jint length)
{
    return ERR_HANDLE;
}

JNIEXPORT jint JNICALL
Java_com_draratro_csx_sagent_speech_1recognizer_1ex_sony_SonySpeechRecognizerExEngine_FlacGetOutDataSize(
        JNIEnv *env, jobject self, jint handle)
{
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_draratro_csx_sagent_speech_1recognizer_1ex_sony_SonySpeechRecognizerExEngine_FlacGetData(
        JNIEnv *env, jobject self, jint handle, jbyteArray out, jintArray outLength)
{
    return ERR_HANDLE;
}

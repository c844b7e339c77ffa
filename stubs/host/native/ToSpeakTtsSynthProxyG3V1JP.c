/* Stand-in for the ToSpeak G3 (Japanese) synthesizer proxy libToSpeakTtsSynthProxyG3V1JP.so, whose
 * JNI functions jp.co.selletor.tospeakg3v1.jp.exts.SynthProxy declares. The real library cannot be
 * had here. This one keeps the settings it is given but accepts no use-limit (licence) data: every
 * setLibInfo is refused, so voices cannot be opened, the language reports its data missing and
 * nothing is synthesized, as with an unlicensed engine. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define FN(name) Java_jp_co_selletor_tospeakg3v1_jp_exts_SynthProxy_native_1##name

#define ERR_UNLICENSED (-1)
#define LANG_MISSING_DATA (-1)
#define LANG_NOT_SUPPORTED (-3)

typedef struct {
    int licensed;
    int shut_down;
    int rate, pitch, volume, depth, reading_mode, auto_punctuation;
    char lang[8], country[8], variant[16];
} synth_t;

static synth_t *S(jlong data) { return (synth_t *) (intptr_t) data; }

static void copy_string(JNIEnv *env, jstring s, char *dst, size_t size) {
    dst[0] = 0;
    if (s != NULL) {
        const char *c = (*env)->GetStringUTFChars(env, s, NULL);
        strncpy(dst, c, size - 1);
        dst[size - 1] = 0;
        (*env)->ReleaseStringUTFChars(env, s, c);
    }
}

static int is_japanese(JNIEnv *env, jstring lang) {
    char l[8];
    copy_string(env, lang, l, sizeof l);
    return strcmp(l, "ja") == 0 || strcmp(l, "jpn") == 0;
}

JNIEXPORT jint JNICALL FN(setup)(JNIEnv *env, jobject thiz, jobject weak_this, jstring data_dir, jstring files_dir) {
    synth_t *s = calloc(1, sizeof(synth_t));
    jclass cls;
    jfieldID fid;
    if (s == NULL) return -1;
    s->rate = s->pitch = 100;
    s->volume = 50;
    strcpy(s->lang, "ja");
    strcpy(s->country, "JP");
    cls = (*env)->GetObjectClass(env, thiz);
    fid = (*env)->GetFieldID(env, cls, "mJniData", "J");
    (*env)->SetLongField(env, thiz, fid, (jlong) (intptr_t) s);
    return 0;
}

JNIEXPORT void JNICALL FN(finalize)(JNIEnv *env, jobject thiz, jlong data) { free(S(data)); }

JNIEXPORT void JNICALL FN(shutdown)(JNIEnv *env, jobject thiz, jlong data) { if (S(data)) S(data)->shut_down = 1; }

/* use-limit data and dictionary keys: always refused */
JNIEXPORT jint JNICALL FN(setLibInfo)(JNIEnv *env, jobject thiz, jlong data, jbyteArray command, jstring d0, jstring d1,
        jstring d2, jstring d3, jstring d4, jstring d5, jstring d6, jstring d7) {
    if (S(data)) S(data)->licensed = 0;
    return ERR_UNLICENSED;
}

JNIEXPORT jstring JNICALL FN(getLibInfo)(JNIEnv *env, jobject thiz, jlong data, jbyteArray command) {
    return (*env)->NewStringUTF(env, S(data) && S(data)->licensed ? "licensed" : "unlicensed");
}

JNIEXPORT jstring JNICALL FN(getVoiceInfo)(JNIEnv *env, jobject thiz, jlong data, jstring lang, jstring param) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jint JNICALL FN(isLanguageAvailable)(JNIEnv *env, jobject thiz, jlong data, jstring lang, jstring country, jstring variant) {
    if (!is_japanese(env, lang)) return LANG_NOT_SUPPORTED;
    return S(data) && S(data)->licensed ? 0 : LANG_MISSING_DATA;
}

JNIEXPORT jint JNICALL FN(loadLanguage)(JNIEnv *env, jobject thiz, jlong data, jstring lang, jstring country, jstring variant) {
    return FN(isLanguageAvailable)(env, thiz, data, lang, country, variant);
}

JNIEXPORT jint JNICALL FN(setLanguage)(JNIEnv *env, jobject thiz, jlong data, jstring lang, jstring country, jstring variant) {
    synth_t *s = S(data);
    if (s == NULL || !is_japanese(env, lang)) return -1;
    copy_string(env, lang, s->lang, sizeof s->lang);
    copy_string(env, country, s->country, sizeof s->country);
    copy_string(env, variant, s->variant, sizeof s->variant);
    return 0;
}

JNIEXPORT jobjectArray JNICALL FN(getLanguage)(JNIEnv *env, jobject thiz, jlong data) {
    synth_t *s = S(data);
    jobjectArray a = (*env)->NewObjectArray(env, 3, (*env)->FindClass(env, "java/lang/String"), NULL);
    if (s != NULL) {
        (*env)->SetObjectArrayElement(env, a, 0, (*env)->NewStringUTF(env, s->lang));
        (*env)->SetObjectArrayElement(env, a, 1, (*env)->NewStringUTF(env, s->country));
        (*env)->SetObjectArrayElement(env, a, 2, (*env)->NewStringUTF(env, s->variant));
    }
    return a;
}

#define SETTER(name, field) \
    JNIEXPORT jint JNICALL FN(name)(JNIEnv *env, jobject thiz, jlong data, jint value) { \
        if (S(data) == NULL) return -1; \
        S(data)->field = value; \
        return 0; \
    }
SETTER(setSpeechRate, rate)
SETTER(setPitch, pitch)
SETTER(setVolume, volume)
SETTER(setDepth, depth)

JNIEXPORT jint JNICALL FN(setReadingMode)(JNIEnv *env, jobject thiz, jlong data, jint mode, jint auto_punctuation) {
    if (S(data) == NULL) return -1;
    S(data)->reading_mode = mode;
    S(data)->auto_punctuation = auto_punctuation;
    return 0;
}

JNIEXPORT jint JNICALL FN(getRate)(JNIEnv *env, jobject thiz, jlong data) { return S(data) ? S(data)->rate : 0; }

/* nothing is ever playing, so these have nothing to do */
JNIEXPORT jint JNICALL FN(stop)(JNIEnv *env, jobject thiz, jlong data) { return 0; }
JNIEXPORT jint JNICALL FN(pause)(JNIEnv *env, jobject thiz, jlong data) { return 0; }
JNIEXPORT jint JNICALL FN(stopSync)(JNIEnv *env, jobject thiz, jlong data) { return 0; }
JNIEXPORT jint JNICALL FN(resetAbortFlag)(JNIEnv *env, jobject thiz, jlong data) { return 0; }
JNIEXPORT jint JNICALL FN(restart)(JNIEnv *env, jobject thiz, jlong data, jint pos, jstring prefer_lang) { return 0; }

static int licensed(jlong data) { return S(data) != NULL && S(data)->licensed && !S(data)->shut_down; }

JNIEXPORT jint JNICALL FN(speak)(JNIEnv *env, jobject thiz, jlong data, jstring text, jint buffering, jstring user_lex, jstring prefer_lang) {
    return licensed(data) ? 0 : ERR_UNLICENSED;
}

JNIEXPORT jint JNICALL FN(synthesizeToFile)(JNIEnv *env, jobject thiz, jlong data, jstring text, jstring path, jstring prefer_lang, jstring user_lex) {
    return licensed(data) ? 0 : ERR_UNLICENSED;
}

JNIEXPORT jint JNICALL FN(generatePhoneticText)(JNIEnv *env, jobject thiz, jlong data, jstring text, jstring lang_dir, jstring prefer_lang) {
    return licensed(data) ? 0 : ERR_UNLICENSED;
}

JNIEXPORT jint JNICALL FN(setVoice)(JNIEnv *env, jobject thiz, jlong data, jstring data_dir, jstring prefer_lang,
        jstring n0, jstring n1, jstring n2, jstring n3, jstring n4, jstring n5, jstring n6, jstring n7,
        jstring f0, jstring f1, jstring f2, jstring f3, jstring f4, jstring f5, jstring f6, jstring f7) {
    return licensed(data) ? 0 : ERR_UNLICENSED;
}

JNIEXPORT jint JNICALL FN(isVoiceAvailable)(JNIEnv *env, jobject thiz, jlong data, jstring data_dir, jstring prefer_lang,
        jstring n0, jstring n1, jstring n2, jstring n3, jstring n4, jstring n5, jstring n6, jstring n7,
        jstring f0, jstring f1, jstring f2, jstring f3, jstring f4, jstring f5, jstring f6, jstring f7) {
    return licensed(data) ? 0 : ERR_UNLICENSED;
}

/* a user dictionary that is used cannot be decoded without the licence */
JNIEXPORT jint JNICALL FN(setUserLex)(JNIEnv *env, jobject thiz, jlong data, jint index, jboolean use, jstring prefer_lang, jboolean keep) {
    return (!use || licensed(data)) ? 0 : ERR_UNLICENSED;
}

/*
 * Stand-in for the native head-gesture engine (libhead_gesture.so) that
 * com.velnenor.gesturemonitor.DeepDetector loads; the engine itself is not available.
 * A plain rule over the 20-row ring of six-axis samples (gyroscope in rad/s):
 * a swing of the pitch rate (gy) both ways past the threshold is a NOD, of the yaw rate (gz)
 * a SWING; with the left/right engine a yaw turn one way only is LEFT (positive) or RIGHT
 * (negative). Anything else is NOT_DETECTED.
 */
#include <jni.h>

#define ROWS 20
#define COLUMNS 6
#define COLUMN_GY 4
#define COLUMN_GZ 5
#define THRESHOLD 1.5f

#define NOT_DETECTED 0
#define NOD 1
#define SWING 2
#define LEFT 3
#define RIGHT 4
#define DETECT_NOD_SWING_LEFT_RIGHT 1

static int engine_type = -1;

JNIEXPORT void JNICALL
Java_com_velnenor_gesturemonitor_DeepDetector_initEngine(JNIEnv *env, jobject self, jint type)
{
    engine_type = type;
}

JNIEXPORT void JNICALL
Java_com_velnenor_gesturemonitor_DeepDetector_deinitEngine(JNIEnv *env, jobject self)
{
    engine_type = -1;
}

JNIEXPORT jint JNICALL
Java_com_velnenor_gesturemonitor_DeepDetector_getGesture(JNIEnv *env, jobject self,
                                                          jfloatArray data, jint tail)
{
    if (engine_type < 0 || data == NULL || (*env)->GetArrayLength(env, data) < ROWS * COLUMNS) {
        return NOT_DETECTED;
    }
    jfloat *d = (*env)->GetFloatArrayElements(env, data, NULL);
    if (d == NULL) {
        return NOT_DETECTED;
    }
    float gy_max = 0, gy_min = 0, gz_max = 0, gz_min = 0;
    for (int i = 0; i < ROWS; i++) {
        int row = (tail + i) % ROWS;
        float gy = d[row * COLUMNS + COLUMN_GY];
        float gz = d[row * COLUMNS + COLUMN_GZ];
        if (gy > gy_max) gy_max = gy;
        if (gy < gy_min) gy_min = gy;
        if (gz > gz_max) gz_max = gz;
        if (gz < gz_min) gz_min = gz;
    }
    (*env)->ReleaseFloatArrayElements(env, data, d, JNI_ABORT);

    int nod = gy_max > THRESHOLD && gy_min < -THRESHOLD;
    int swing = gz_max > THRESHOLD && gz_min < -THRESHOLD;
    if (nod && (!swing || gy_max - gy_min >= gz_max - gz_min)) {
        return NOD;
    }
    if (swing) {
        return SWING;
    }
    if (engine_type == DETECT_NOD_SWING_LEFT_RIGHT) {
        if (gz_max > THRESHOLD) {
            return LEFT;
        }
        if (gz_min < -THRESHOLD) {
            return RIGHT;
        }
    }
    return NOT_DETECTED;
}

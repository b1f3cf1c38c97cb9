/*
 * Stand-in for the photofilters library's native part (libNativeImageProcessor): the pixel work of
 * the stand-in com.zomato.photofilters.imageprocessors.NativeImageProcessor. Each function changes
 * an array of ARGB pixels in place and keeps each pixel's alpha. Built by src/build/android-res.sh.
 */
#include <jni.h>

static int clamp(float v) {
    if (v < 0) {
        return 0;
    }
    if (v > 255) {
        return 255;
    }
    return (int) (v + 0.5f);
}

static jint pack(jint argb, float r, float g, float b) {
    return (argb & 0xFF000000) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
}

#define RED(p) (((p) >> 16) & 0xFF)
#define GREEN(p) (((p) >> 8) & 0xFF)
#define BLUE(p) ((p) & 0xFF)

JNIEXPORT void JNICALL Java_com_zomato_photofilters_imageprocessors_NativeImageProcessor_brightness(
        JNIEnv *env, jclass cls, jintArray pixels, jint value) {
    jsize n = (*env)->GetArrayLength(env, pixels);
    jint *p = (*env)->GetPrimitiveArrayCritical(env, pixels, NULL);
    for (jsize i = 0; i < n; i++) {
        p[i] = pack(p[i], RED(p[i]) + value, GREEN(p[i]) + value, BLUE(p[i]) + value);
    }
    (*env)->ReleasePrimitiveArrayCritical(env, pixels, p, 0);
}

JNIEXPORT void JNICALL Java_com_zomato_photofilters_imageprocessors_NativeImageProcessor_contrast(
        JNIEnv *env, jclass cls, jintArray pixels, jfloat contrast) {
    jsize n = (*env)->GetArrayLength(env, pixels);
    jint *p = (*env)->GetPrimitiveArrayCritical(env, pixels, NULL);
    for (jsize i = 0; i < n; i++) {
        p[i] = pack(p[i], (RED(p[i]) - 128) * contrast + 128, (GREEN(p[i]) - 128) * contrast + 128,
                (BLUE(p[i]) - 128) * contrast + 128);
    }
    (*env)->ReleasePrimitiveArrayCritical(env, pixels, p, 0);
}

JNIEXPORT void JNICALL Java_com_zomato_photofilters_imageprocessors_NativeImageProcessor_saturation(
        JNIEnv *env, jclass cls, jintArray pixels, jfloat level) {
    jsize n = (*env)->GetArrayLength(env, pixels);
    jint *p = (*env)->GetPrimitiveArrayCritical(env, pixels, NULL);
    for (jsize i = 0; i < n; i++) {
        /* Rec. 601 luma as the pixel's grey level. */
        float grey = 0.299f * RED(p[i]) + 0.587f * GREEN(p[i]) + 0.114f * BLUE(p[i]);
        p[i] = pack(p[i], grey + (RED(p[i]) - grey) * level, grey + (GREEN(p[i]) - grey) * level,
                grey + (BLUE(p[i]) - grey) * level);
    }
    (*env)->ReleasePrimitiveArrayCritical(env, pixels, p, 0);
}

JNIEXPORT void JNICALL Java_com_zomato_photofilters_imageprocessors_NativeImageProcessor_colorOverlay(
        JNIEnv *env, jclass cls, jintArray pixels, jint color, jfloat strength) {
    jsize n = (*env)->GetArrayLength(env, pixels);
    jint *p = (*env)->GetPrimitiveArrayCritical(env, pixels, NULL);
    float keep = 1 - strength;
    float r = RED(color) * strength, g = GREEN(color) * strength, b = BLUE(color) * strength;
    for (jsize i = 0; i < n; i++) {
        p[i] = pack(p[i], RED(p[i]) * keep + r, GREEN(p[i]) * keep + g, BLUE(p[i]) * keep + b);
    }
    (*env)->ReleasePrimitiveArrayCritical(env, pixels, p, 0);
}

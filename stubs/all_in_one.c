/* Stand-in for the engine's native library all_in_one, which can't be had here: the three
 * SophonTextureView notifications, each printing what it got to stderr. */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_org_webrtc_sdk_SophonTextureView_nativeNotifySurfaceCreated(
        JNIEnv *env, jobject view, jlong nativePtr, jobject surface) {
    fprintf(stderr, "all_in_one: created native=%lld surface=%p\n", (long long) nativePtr, (void *) surface);
}

JNIEXPORT void JNICALL Java_org_webrtc_sdk_SophonTextureView_nativeNotifySurfaceChanged(
        JNIEnv *env, jobject view, jlong nativePtr, jobject surface, jint width, jint height) {
    fprintf(stderr, "all_in_one: changed native=%lld surface=%p size=%dx%d\n", (long long) nativePtr,
            (void *) surface, width, height);
}

JNIEXPORT void JNICALL Java_org_webrtc_sdk_SophonTextureView_nativeNotifySurfaceDestroyed(
        JNIEnv *env, jobject view, jlong nativePtr, jobject surface) {
    fprintf(stderr, "all_in_one: destroyed native=%lld surface=%p\n", (long long) nativePtr, (void *) surface);
}

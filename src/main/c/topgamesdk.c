/* The app's native library: keeps what Platform tells it (the apk and obb/aab paths and the
 * platform variable) and answers Platform's questions from that. */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static char apk_path[4096];
static char obb_path[4096];
static int platform_variable;

static void keep(JNIEnv *env, jstring from, char *to, size_t size) {
    to[0] = '\0';
    if (from == NULL) return;
    const char *chars = (*env)->GetStringUTFChars(env, from, NULL);
    if (chars == NULL) return;
    strncpy(to, chars, size - 1);
    to[size - 1] = '\0';
    (*env)->ReleaseStringUTFChars(env, from, chars);
}

JNIEXPORT void JNICALL Java_com_lorrotor_platformsdk_Platform_nativeSetApkPath(JNIEnv *env, jclass cls, jstring apk, jstring obb) {
    keep(env, apk, apk_path, sizeof apk_path);
    keep(env, obb, obb_path, sizeof obb_path);
}

JNIEXPORT void JNICALL Java_com_lorrotor_platformsdk_Platform_nativeSetPlatformVariable(JNIEnv *env, jclass cls, jint value) {
    platform_variable = value;
}

JNIEXPORT jstring JNICALL Java_com_lorrotor_platformsdk_Platform_nativeGetPlatformVariable(JNIEnv *env, jclass cls) {
    char text[16];
    snprintf(text, sizeof text, "%d", platform_variable);
    return (*env)->NewStringUTF(env, text);
}

/* The game data comes from the obb "main.<version>.<package>.obb" when one is in use: its
 * version is the data version. Without one the data is inside the apk: "apk". */
JNIEXPORT jstring JNICALL Java_com_lorrotor_platformsdk_Platform_nativeGetAppDataVersion(JNIEnv *env, jclass cls) {
    const char *name = strrchr(obb_path, '/');
    name = name ? name + 1 : obb_path;
    char version[32] = "";
    if (strncmp(name, "main.", 5) == 0) {
        size_t n = strspn(name + 5, "0123456789");
        if (n > 0 && n < sizeof version && name[5 + n] == '.') {
            memcpy(version, name + 5, n);
            version[n] = '\0';
        }
    }
    if (version[0] == '\0') {
        snprintf(version, sizeof version, "%s", apk_path[0] ? "apk" : "");
    }
    return (*env)->NewStringUTF(env, version);
}

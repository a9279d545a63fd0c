/*
 * Stand-in for libnative-lib, the app's own native device-id derivation behind
 * com.belsalix.module.util.deviceinfo (getV3DeviceIDFromJNI, getDeviceSignFromJNI,
 * getV2DeviceIDFromJNI). Each result is derived from the arguments only: a 64-bit FNV-1a hash,
 * written as 16 lowercase hex digits, over a label naming the function, the id type and the ids,
 * so the same arguments always give the same result. The device ids carry their version as a
 * prefix ("v3", "v2"); the device sign has none. The debug flag does not change the result.
 * A null string counts as "".
 */
#include <jni.h>
#include <stdio.h>
#include <stdint.h>

#define FNV_OFFSET 14695981039346656037ULL
#define FNV_PRIME 1099511628211ULL

static uint64_t fnv1a(uint64_t hash, const char *text)
{
    for (; *text != '\0'; text++) {
        hash ^= (unsigned char) *text;
        hash *= FNV_PRIME;
    }
    return hash;
}

/* Adds a Java string (as modified UTF-8) followed by a '|' separator. */
static uint64_t fnv1a_jstring(JNIEnv *env, uint64_t hash, jstring str)
{
    if (str != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, str, NULL);
        if (chars != NULL) {
            hash = fnv1a(hash, chars);
            (*env)->ReleaseStringUTFChars(env, str, chars);
        }
    }
    return fnv1a(hash, "|");
}

static jstring to_result(JNIEnv *env, const char *prefix, uint64_t hash)
{
    char out[40];
    snprintf(out, sizeof(out), "%s%016llx", prefix, (unsigned long long) hash);
    return (*env)->NewStringUTF(env, out);
}

static uint64_t hash_typed(JNIEnv *env, const char *label, jint type, jstring id)
{
    char typeText[16];
    snprintf(typeText, sizeof(typeText), "%d|", (int) type);
    uint64_t hash = fnv1a(FNV_OFFSET, label);
    hash = fnv1a(hash, typeText);
    return fnv1a_jstring(env, hash, id);
}

JNIEXPORT jstring JNICALL
Java_com_belsalix_module_util_deviceinfo_getV3DeviceIDFromJNI(JNIEnv *env, jobject thiz,
                                                              jint type, jstring id,
                                                              jboolean debug)
{
    (void) thiz;
    (void) debug;
    return to_result(env, "v3", hash_typed(env, "v3|", type, id));
}

JNIEXPORT jstring JNICALL
Java_com_belsalix_module_util_deviceinfo_getDeviceSignFromJNI(JNIEnv *env, jobject thiz,
                                                              jint type, jstring id,
                                                              jboolean debug)
{
    (void) thiz;
    (void) debug;
    return to_result(env, "", hash_typed(env, "sign|", type, id));
}

JNIEXPORT jstring JNICALL
Java_com_belsalix_module_util_deviceinfo_getV2DeviceIDFromJNI(JNIEnv *env, jobject thiz,
                                                              jstring appID, jstring utdid,
                                                              jboolean debug)
{
    (void) thiz;
    (void) debug;
    uint64_t hash = fnv1a(FNV_OFFSET, "v2|");
    hash = fnv1a_jstring(env, hash, appID);
    hash = fnv1a_jstring(env, hash, utdid);
    return to_result(env, "v2", hash);
}

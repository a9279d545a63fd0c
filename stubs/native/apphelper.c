/*
 * Stand-in for libapphelper, the app's own native licence check behind
 * com.belsalix.helper.AppHelper (checkActivityInvalid, checkAppSignInvalid). The real library
 * decides whether the running activity and the app's signing certificate are genuine; this
 * stand-in has no list to compare with and ALWAYS refuses: both checks answer "invalid"
 * (JNI_TRUE), whatever they are given, so AppHelper ends the app.
 */
#include <jni.h>

JNIEXPORT jboolean JNICALL
Java_com_belsalix_helper_AppHelper_checkActivityInvalid(JNIEnv *env, jobject thiz, jstring str)
{
    (void) env;
    (void) thiz;
    (void) str;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL
Java_com_belsalix_helper_AppHelper_checkAppSignInvalid(JNIEnv *env, jobject thiz, jstring str)
{
    (void) env;
    (void) thiz;
    (void) str;
    return JNI_TRUE;
}

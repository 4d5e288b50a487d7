/*
 * Stand-in for the native game (libnative.so: the cocos2d-x engine and the game logic, not part of
 * this project). It implements GameActivity's native methods with no game logic: each logs its call
 * and arguments through android.util.Log under the tag "native"; nativePlayer returns a new Player.
 */
#include <jni.h>
#include <stdio.h>

#define LOG_TAG "native"

static void log_call(JNIEnv *env, const char *text)
{
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring tag = (*env)->NewStringUTF(env, LOG_TAG);
	jstring msg = (*env)->NewStringUTF(env, text);
	(*env)->CallStaticIntMethod(env, log, info, tag, msg);
	(*env)->DeleteLocalRef(env, msg);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, log);
}

/* Logs name(arg1=value1, ...) for up to three string arguments. */
static void log_strings(JNIEnv *env, const char *name, const char *names[], jstring values[], int count)
{
	char text[1024];
	int len = snprintf(text, sizeof(text), "%s(", name);
	for (int i = 0; i < count && len < (int)sizeof(text); ++i) {
		const char *value = values[i] ? (*env)->GetStringUTFChars(env, values[i], NULL) : NULL;
		len += snprintf(text + len, sizeof(text) - len, "%s%s=%s", i ? ", " : "", names[i], value ? value : "null");
		if (value)
			(*env)->ReleaseStringUTFChars(env, values[i], value);
	}
	if (len < (int)sizeof(text))
		snprintf(text + len, sizeof(text) - len, ")");
	log_call(env, text);
}

JNIEXPORT void JNICALL Java_com_dalvevel_qc_base_GameActivity_nativeInit(JNIEnv *env, jclass cls, jobject activity)
{
	jclass objectClass = (*env)->FindClass(env, "java/lang/Object");
	jmethodID toString = (*env)->GetMethodID(env, objectClass, "toString", "()Ljava/lang/String;");
	jstring text = activity ? (jstring)(*env)->CallObjectMethod(env, activity, toString) : NULL;
	const char *names[] = { "activity" };
	jstring values[] = { text };
	log_strings(env, "nativeInit", names, values, 1);
}

JNIEXPORT void JNICALL Java_com_dalvevel_qc_base_GameActivity_doNativeGameLogin(JNIEnv *env, jclass cls,
		jstring accountId, jstring accountCredential, jstring param)
{
	const char *names[] = { "accountId", "accountCredential", "param" };
	jstring values[] = { accountId, accountCredential, param };
	log_strings(env, "doNativeGameLogin", names, values, 3);
}

JNIEXPORT void JNICALL Java_com_dalvevel_qc_base_GameActivity_doNativePaySucc(JNIEnv *env, jclass cls, jstring orderId)
{
	const char *names[] = { "orderId" };
	jstring values[] = { orderId };
	log_strings(env, "doNativePaySucc", names, values, 1);
}

JNIEXPORT void JNICALL Java_com_dalvevel_qc_base_GameActivity_doNativeBingAccountSucc(JNIEnv *env, jclass cls, jstring sid)
{
	const char *names[] = { "sid" };
	jstring values[] = { sid };
	log_strings(env, "doNativeBingAccountSucc", names, values, 1);
}

JNIEXPORT void JNICALL Java_com_dalvevel_qc_base_GameActivity_onNativeLowMemory(JNIEnv *env, jclass cls)
{
	log_call(env, "onNativeLowMemory()");
}

JNIEXPORT void JNICALL Java_com_dalvevel_qc_base_GameActivity_notifyNativeExit(JNIEnv *env, jclass cls)
{
	log_call(env, "notifyNativeExit()");
}

JNIEXPORT jobject JNICALL Java_com_dalvevel_qc_base_GameActivity_nativePlayer(JNIEnv *env, jclass cls)
{
	log_call(env, "nativePlayer()");
	jclass player = (*env)->FindClass(env, "com/dalvevel/qc/base/Player");
	jmethodID init = (*env)->GetMethodID(env, player, "<init>", "()V");
	return (*env)->NewObject(env, player, init);
}

/*
 * Stand-in for the game's native layer (libcocos2dcpp): no game is here. It implements only the
 * payment result callback, printing its three values on one line through Java's System.out.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL
Java_com_sydero_game_dotaAlliance_sms_SMSPurchaseManager_smsPurchaseCallBackC(
		JNIEnv *env, jclass cls, jstring result, jstring paycode, jstring tradeid) {
	const char *r = (*env)->GetStringUTFChars(env, result, NULL);
	const char *p = (*env)->GetStringUTFChars(env, paycode, NULL);
	const char *t = (*env)->GetStringUTFChars(env, tradeid, NULL);
	char line[512];
	snprintf(line, sizeof line, "smsPurchaseCallBackC result=%s paycode=%s tradeid=%s", r, p, t);
	(*env)->ReleaseStringUTFChars(env, result, r);
	(*env)->ReleaseStringUTFChars(env, paycode, p);
	(*env)->ReleaseStringUTFChars(env, tradeid, t);

	jclass system = (*env)->FindClass(env, "java/lang/System");
	jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
	jobject out = (*env)->GetStaticObjectField(env, system, outField);
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println",
			"(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

/*
 * Stand-in for the native audio codec library "DongAudioDecoder" that
 * com.welmenia.ddyssdk.audiodecoder.AudioDecoder loads. The real codec is not to be had: this one only keeps the
 * initialised state in AudioDecoder.jniHandle, and decoderFrame/encoderFrame produce no output (0 bytes).
 * Built by the Maven build with the machine's gcc into target/native/libDongAudioDecoder.so.
 */
#include <jni.h>

static void setHandle(JNIEnv *env, jobject self, jlong value) {
	jfieldID id = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "jniHandle", "J");
	(*env)->SetLongField(env, self, id, value);
}

JNIEXPORT jboolean JNICALL Java_com_welmenia_ddyssdk_audiodecoder_AudioDecoder_initialize(JNIEnv *env, jobject self,
		jint type) {
	setHandle(env, self, 1);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_welmenia_ddyssdk_audiodecoder_AudioDecoder_isInitialize(JNIEnv *env,
		jobject self) {
	jfieldID id = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "jniHandle", "J");
	return (*env)->GetLongField(env, self, id) != 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_welmenia_ddyssdk_audiodecoder_AudioDecoder_release(JNIEnv *env, jobject self) {
	setHandle(env, self, 0);
	return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_welmenia_ddyssdk_audiodecoder_AudioDecoder_decoderFrame(JNIEnv *env, jobject self,
		jbyteArray in, jint inLen, jbyteArray out) {
	return 0;
}

JNIEXPORT jint JNICALL Java_com_welmenia_ddyssdk_audiodecoder_AudioDecoder_encoderFrame(JNIEnv *env, jobject self,
		jbyteArray in, jint inLen, jbyteArray out) {
	return 0;
}

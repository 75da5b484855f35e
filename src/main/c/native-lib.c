/* The "native-lib" library that MainActivity loads. No native method is declared, so it is empty. */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}

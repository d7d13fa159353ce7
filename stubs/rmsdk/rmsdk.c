/*
 * Stand-in for librmsdk, the native library of the reading/DRM SDK (stubs/; the pom builds it with gcc into
 * target/native). It holds no behaviour: each native method of com.talmetix.android.adobe.rmsdk that the app
 * calls forwards to the static method of the same name, <Class>_<method>, of the Java stand-in
 * rmsdk.standin.RmsdkStandIn, with the Java object as first argument for an instance method.
 */
#include <jni.h>

static jclass standIn;
static jmethodID lookup;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    jclass c;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
    /* from JNI_OnLoad, FindClass uses the class loader of the class that loads this library */
    c = (*env)->FindClass(env, "rmsdk/standin/RmsdkStandIn");
    if (c == NULL) return JNI_ERR;
    standIn = (*env)->NewGlobalRef(env, c);
    lookup = (*env)->GetStaticMethodID(env, standIn, "method", "(Ljava/lang/String;)Ljava/lang/reflect/Method;");
    return lookup == NULL ? JNI_ERR : JNI_VERSION_1_6;
}

static jmethodID method(JNIEnv *env, const char *name) {
    jobject m = (*env)->CallStaticObjectMethod(env, standIn, lookup, (*env)->NewStringUTF(env, name));
    return m == NULL ? NULL : (*env)->FromReflectedMethod(env, m);
}

#define E JNIEnv *env, jobject self
#define J(x) {.j = (x)}
#define I(x) {.i = (x)}
#define Z(x) {.z = (x)}
#define D(x) {.d = (x)}
#define L(x) {.l = (x)}
#define NAME(P, C, N) Java_com_talmetix_android_adobe_rmsdk_##P##C##_##N
/* R: return type, T: its JNI call kind, P: sub-package with '_' (empty for rmsdk itself), C: class, N: method */
#define NATIVE(R, T, P, C, N, PARAMS, ...) JNIEXPORT R JNICALL NAME(P, C, N) PARAMS { \
    static jmethodID id_; jvalue args_[] = {{0}, __VA_ARGS__}; \
    if (id_ == NULL && (id_ = method(env, #C "_" #N)) == NULL) return (R) 0; \
    return (R) (*env)->CallStatic##T##MethodA(env, standIn, id_, args_ + 1); }
#define VOID(P, C, N, PARAMS, ...) JNIEXPORT void JNICALL NAME(P, C, N) PARAMS { \
    static jmethodID id_; jvalue args_[] = {{0}, __VA_ARGS__}; \
    if (id_ == NULL && (id_ = method(env, #C "_" #N)) == NULL) return; \
    (*env)->CallStaticVoidMethodA(env, standIn, id_, args_ + 1); }

VOID(, RMSDKAndroidBridge, nativeCreate, (E), L(self))
VOID(, RMSDKAndroidBridge, nativeInitialize, (E))
VOID(, RMSDKAndroidBridge, nativeSetVerbose, (E, jboolean debug), Z(debug))
VOID(, RMSDKAndroidBridge, nativeRelease, (E))
VOID(dp_, dp, nativeSetVersionInfo, (E, jstring key, jstring value), L(key), L(value))

NATIVE(jlong, Long, dpdoc_, Document, nativeCreate, (E, jstring mime, jlong client), L(self), L(mime), J(client))
VOID(dpdoc_, Document, nativeRelease, (E, jlong h), J(h))
VOID(dpdoc_, Document, nativeSetURL, (E, jlong h, jstring url), J(h), L(url))
VOID(dpdoc_, Document, nativeSetReadiumDocumentEnabled, (E, jboolean enabled), Z(enabled))
VOID(dpdoc_, Document, nativeSetDocumentPassword, (E, jlong h, jstring password), J(h), L(password))
NATIVE(jobjectArray, Object, dpdoc_, Document, nativeGetLocationFromBookmark, (E, jlong h, jstring b), J(h), L(b))
NATIVE(jstring, Object, dpdoc_, Document, nativeGetText, (E, jlong h, jstring from, jstring to), J(h), L(from), L(to))
NATIVE(jobjectArray, Object, dpdoc_, Document, nativeGetBeginning, (E, jlong h), J(h))
NATIVE(jobjectArray, Object, dpdoc_, Document, nativeGetEnd, (E, jlong h), J(h))
NATIVE(jobjectArray, Object, dpdoc_, Document, nativeFindText, (E, jlong h, jstring from, jstring to, jint flags,
        jstring text), J(h), L(from), L(to), I(flags), L(text))
NATIVE(jobjectArray, Object, dpdoc_, Document, nativeGetLocationFromPagePosition, (E, jlong h, jdouble p), J(h), D(p))
NATIVE(jobjectArray, Object, dpdoc_, Document, nativeGetMetadata, (E, jlong h, jstring name, jint i), J(h), L(name), I(i))
NATIVE(jobjectArray, Object, dpdoc_, Document, nativeGetTocRoot, (E, jlong h), J(h))
NATIVE(jdouble, Double, dpdoc_, Document, nativeGetPageCount, (E, jlong h), J(h))
NATIVE(jint, Int, dpdoc_, Document, nativeGetContentIterator, (E, jlong h, jint variety, jstring b), J(h), I(variety), L(b))
NATIVE(jboolean, Boolean, dpdoc_, Document, nativeIsReadiumBasedDocument, (E, jlong h), J(h))
NATIVE(jobjectArray, Object, dpdoc_, Document, nativeGetErrorList, (E, jlong h), J(h))
NATIVE(jlong, Long, dpdoc_, DocumentClient, nativeCreate, (E), L(self))
VOID(dpdoc_, DocumentClient, nativeRelease, (E, jlong h), J(h))
NATIVE(jint, Int, dpdoc_, Location, nativeCompare, (E, jlong h, jstring a, jstring b), J(h), L(a), L(b))
NATIVE(jobjectArray, Object, dpdoc_, TOCItem, nativeGetChild, (E, jlong h, jint i, jintArray path), J(h), I(i), L(path))
VOID(dpdoc_, ContentIterator, nativeRelease, (E, jlong h), J(h))
NATIVE(jstring, Object, dpdoc_, ContentIterator, nativeNext, (E, jlong h, jint flags), J(h), I(flags))
NATIVE(jstring, Object, dpdoc_, ContentIterator, nativePrevious, (E, jlong h, jint flags), J(h), I(flags))
NATIVE(jobjectArray, Object, dpdoc_, ContentIterator, nativeGetCurentPosition, (E, jlong h), J(h))

/* Renderer overloads nativeCreate, so its JNI name carries the signature */
NATIVE(jlong, Long, dpdoc_, Renderer, nativeCreate__JJ, (E, jlong doc, jlong client), J(doc), J(client))
VOID(dpdoc_, Renderer, nativeRelease, (E, jlong h), J(h))
NATIVE(jboolean, Boolean, dpdoc_, Renderer, nativeNextScreen, (E, jlong h), J(h))
NATIVE(jboolean, Boolean, dpdoc_, Renderer, nativePreviousScreen, (E, jlong h), J(h))
VOID(dpdoc_, Renderer, nativeNavigateToLocation, (E, jlong h, jstring b), J(h), L(b))
NATIVE(jboolean, Boolean, dpdoc_, Renderer, nativeIsAtEnd, (E, jlong h), J(h))
NATIVE(jboolean, Boolean, dpdoc_, Renderer, nativeIsAtBeginning, (E, jlong h), J(h))
VOID(dpdoc_, Renderer, nativePaint, (E, jlong h, jint x, jint y, jint w, jint ht, jobject bitmap),
        J(h), I(x), I(y), I(w), I(ht), L(bitmap))
VOID(dpdoc_, Renderer, nativeSetPlayMode, (E, jlong h, jint mode), J(h), I(mode))
NATIVE(jobjectArray, Object, dpdoc_, Renderer, nativeGetCurrentLocation, (E, jlong h), J(h))
NATIVE(jobjectArray, Object, dpdoc_, Renderer, nativeHitTest, (E, jlong h, jdouble x, jdouble y, jint flags),
        J(h), D(x), D(y), I(flags))
VOID(dpdoc_, Renderer, nativeHandleMouseEvent, (E, jlong h, jint x, jint y, jint type, jint button, jint mods),
        J(h), I(x), I(y), I(type), I(button), I(mods))
VOID(dpdoc_, Renderer, nativeSetEnvironmentMatrix, (E, jlong h, jdoubleArray m), J(h), L(m))
NATIVE(jint, Int, dpdoc_, Renderer, nativeGetPagingMode, (E, jlong h), J(h))
VOID(dpdoc_, Renderer, nativeSetPagingMode, (E, jlong h, jint mode), J(h), I(mode))
VOID(dpdoc_, Renderer, nativeSetViewport, (E, jlong h, jdouble w, jdouble ht, jboolean big), J(h), D(w), D(ht), Z(big))
VOID(dpdoc_, Renderer, nativeSetMargins, (E, jlong h, jdouble l, jdouble t, jdouble r, jdouble b),
        J(h), D(l), D(t), D(r), D(b))
VOID(dpdoc_, Renderer, nativeAllowExternalLinks, (E, jlong h, jboolean state), J(h), Z(state))
NATIVE(jobjectArray, Object, dpdoc_, Renderer, nativeGetNaturalSize, (E, jlong h), J(h))
NATIVE(jobjectArray, Object, dpdoc_, Renderer, nativeGetScreenBeginning, (E, jlong h), J(h))
NATIVE(jobjectArray, Object, dpdoc_, Renderer, nativeGetScreenEnd, (E, jlong h), J(h))
VOID(dpdoc_, Renderer, nativeSetDefaultFontSize, (E, jlong h, jdouble size), J(h), D(size))
NATIVE(jobjectArray, Object, dpdoc_, Renderer, nativeGetWordBoundary, (E, jlong h, jdouble x, jdouble y, jint flags,
        jint words, jboolean whole), J(h), D(x), D(y), I(flags), I(words), Z(whole))
NATIVE(jobjectArray, Object, dpdoc_, Renderer, nativeGetRangeInfo, (E, jlong h, jstring a, jstring b), J(h), L(a), L(b))
NATIVE(jboolean, Boolean, dpdoc_, Renderer, nativeHibernate, (E, jlong h), J(h))
VOID(dpdoc_, Renderer, nativeWakeUp, (E, jlong h), J(h))
NATIVE(jlong, Long, dpdoc_, RendererClient, nativeCreate, (E), L(self))
VOID(dpdoc_, RendererClient, nativeRelease, (E, jlong h), J(h))

NATIVE(jlong, Long, dpdrm_, DRMProcessor, nativeCreate, (E, jlong client), L(self), J(client))
VOID(dpdrm_, DRMProcessor, nativeRelease, (E, jlong h), J(h))
NATIVE(jint, Int, dpdrm_, DRMProcessor, nativeInitWorkflows, (E, jlong h, jint flags, jbyteArray data), J(h), I(flags), L(data))
VOID(dpdrm_, DRMProcessor, nativeStartWorkflows, (E, jlong h, jint flags), J(h), I(flags))
NATIVE(jint, Int, dpdrm_, DRMProcessor, nativeInitSignInWorkflow, (E, jlong h, jint flags, jstring user, jstring password,
        jstring authority), J(h), I(flags), L(user), L(password), L(authority))
NATIVE(jint, Int, dpdrm_, DRMProcessor, nativeInitSyncToDeviceWorkflow, (E, jlong h, jint flags, jstring from, jstring to,
        jboolean flush), J(h), I(flags), L(from), L(to), Z(flush))
VOID(dpdrm_, DRMProcessor, nativeSetUser, (E, jlong h, jstring user), J(h), L(user))
VOID(dpdrm_, DRMProcessor, nativeReset, (E, jlong h), J(h))
NATIVE(jobjectArray, Object, dpdrm_, DRMProcessor, nativeGetActivations, (E, jlong h), J(h))
NATIVE(jint, Int, dpdrm_, DRMProcessor, nativeInitDeactivateWorkflow, (E, jlong h, jint flags, jint activation,
        jstring user, jstring password), J(h), I(flags), I(activation), L(user), L(password))
NATIVE(jlong, Long, dpdrm_, DRMProcessorClient, nativeCreate, (E), L(self))
VOID(dpdrm_, DRMProcessorClient, nativeRelease, (E, jlong h), J(h))

NATIVE(jlong, Long, dplib_, Library, nativeCreate, (E))
VOID(dplib_, Library, nativeAddListener, (E, jlong h, jlong listener), J(h), J(listener))
VOID(dplib_, Library, nativeRemoveListener, (E, jlong h, jlong listener), J(h), J(listener))
NATIVE(jlong, Long, dplib_, LibraryListenerClient, nativeCreate, (E), L(self))
VOID(dplib_, LibraryListenerClient, nativeRelease, (E, jlong h), J(h))

NATIVE(jlong, Long, dpnet_, NetProvider, nativeCreate, (E), L(self))
VOID(dpnet_, NetProvider, nativeRelease, (E, jlong h), J(h))
VOID(dpnet_, NetProvider, nativeSetProvider, (E, jlong h), J(h))
NATIVE(jlong, Long, dpres_, ResourceProvider, nativeCreate, (E), L(self))
VOID(dpres_, ResourceProvider, nativeRelease, (E, jlong h), J(h))
VOID(dpres_, ResourceProvider, nativeSetProvider, (E, jlong h), J(h))

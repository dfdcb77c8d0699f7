/*
 * The SDK's native layer, libSkylineSDK: keeps what Skyline.init gives, loads the channel's plugins
 * through PluginWrapper, forwards the Java API's calls to them and routes their results back to the
 * SkylineUser and SkylineIAP listeners.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define TAG "SkylineSDK"
#define LOG_INFO 4
#define LOG_ERROR 6
#define MAX_PLUGINS 16
#define MAX_ARGS 16
#define PLUGIN_TYPE_USER 1 /* Constants.PLUGIN_TYPE_USER */
#define PLUGIN_TYPE_PAY 2  /* Constants.PLUGIN_TYPE_PAY */
#define PAYRESULT_FAIL 1   /* SkylineStatusCode.PAYRESULT_FAIL */
#define STRING_SIG "Ljava/lang/String;"
#define USER_CLASS "com/lorravel/sdk/SkylineUser"
#define IAP_CLASS "com/lorravel/sdk/SkylineIAP"
#define WRAPPER_CLASS "com/lorravel/framework/PluginWrapper"

/* SkylineParam.PARAM_TYPE_*, and the JNI types of their values */
enum { PARAM_TYPE_INT = 1, PARAM_TYPE_FLOAT, PARAM_TYPE_BOOL, PARAM_TYPE_STRING, PARAM_TYPE_MAP, PARAM_TYPE_JSON };
static const char *PARAM_SIGS[] = {"", "I", "F", "Z", STRING_SIG, "Ljava/util/Hashtable;", "Lorg/json/JSONObject;"};

typedef struct {
    char *id;     /* the class name as the settings list it, e.g. com/lorravel/plugin/PayUC */
    jobject obj;  /* global reference to the plugin */
    int type;     /* its PluginType */
} Plugin;

static Plugin sPlugins[MAX_PLUGINS];
static int sPluginCount = 0;
static jstring sAppId, sAppKey, sServerPubKey, sCustomParam;
static int sPaying = 0; /* a payment is in progress */

static void logPrint(JNIEnv *env, int level, jstring tag, jstring msg) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    (*env)->CallStaticIntMethod(env, log,
        (*env)->GetStaticMethodID(env, log, "println", "(I" STRING_SIG STRING_SIG ")I"), level, tag, msg);
}

static void logFormat(JNIEnv *env, int level, const char *format, ...) {
    char text[8192];
    va_list args;
    va_start(args, format);
    vsnprintf(text, sizeof text, format, args);
    va_end(args);
    logPrint(env, level, (*env)->NewStringUTF(env, TAG), (*env)->NewStringUTF(env, text));
}

/* a malloc'd copy of the string, or NULL for null */
static char *copyString(JNIEnv *env, jstring value) {
    if (value == NULL) {
        return NULL;
    }
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return copy;
}

static jstring channelInfo(JNIEnv *env, const char *key) {
    jclass wrapper = (*env)->FindClass(env, "com/lorravel/framework/Wrapper");
    jobject info = (*env)->CallStaticObjectMethod(env, wrapper,
        (*env)->GetStaticMethodID(env, wrapper, "getChannelInfo", "()Ljava/util/Hashtable;"));
    jclass map = (*env)->FindClass(env, "java/util/Map");
    return (*env)->CallObjectMethod(env, info,
        (*env)->GetMethodID(env, map, "get", "(Ljava/lang/Object;)Ljava/lang/Object;"), (*env)->NewStringUTF(env, key));
}

static void callBack(JNIEnv *env, const char *className, int code, jstring msg) {
    jclass cls = (*env)->FindClass(env, className);
    (*env)->CallStaticVoidMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "onCallBack", "(I" STRING_SIG ")V"), code, msg);
}

static Plugin *findPlugin(int type, const char *id) {
    for (int i = 0; i < sPluginCount; i++) {
        if (sPlugins[i].type == type && (id == NULL || strcmp(id, sPlugins[i].id) == 0)) {
            return &sPlugins[i];
        }
    }
    return NULL;
}

/* the loaded plugin of that type (and id, unless it is null); logs an error when there is none */
static Plugin *usePlugin(JNIEnv *env, int type, jstring id) {
    char *cid = copyString(env, id);
    Plugin *plugin = findPlugin(type, cid);
    if (plugin == NULL) {
        logFormat(env, LOG_ERROR, "no %s plugin %s is loaded", type == PLUGIN_TYPE_USER ? "user" : "pay", cid ? cid : "");
    }
    free(cid);
    return plugin;
}

static void unloadPlugins(JNIEnv *env) {
    for (int i = 0; i < sPluginCount; i++) {
        free(sPlugins[i].id);
        (*env)->DeleteGlobalRef(env, sPlugins[i].obj);
    }
    sPluginCount = 0;
    sPaying = 0;
}

/*
 * Calls the plugin's public method of that name, whose arguments have the JNI types argSig and
 * whose result has the JNI type ret. No plugin, or no such method, gives the type's empty value.
 */
static jvalue callPlugin(JNIEnv *env, Plugin *plugin, const char *name, const char *argSig, const jvalue *args,
                         const char *ret) {
    jvalue result;
    memset(&result, 0, sizeof result);
    if (plugin == NULL) {
        return result;
    }
    char sig[1024];
    snprintf(sig, sizeof sig, "(%s)%s", argSig, ret);
    jmethodID method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, plugin->obj), name, sig);
    if (method == NULL) {
        (*env)->ExceptionClear(env);
        logFormat(env, LOG_ERROR, "plugin %s has no method %s%s", plugin->id, name, sig);
        return result;
    }
    switch (ret[0]) {
    case 'V': (*env)->CallVoidMethodA(env, plugin->obj, method, args); break;
    case 'Z': result.z = (*env)->CallBooleanMethodA(env, plugin->obj, method, args); break;
    case 'I': result.i = (*env)->CallIntMethodA(env, plugin->obj, method, args); break;
    case 'F': result.f = (*env)->CallFloatMethodA(env, plugin->obj, method, args); break;
    default: result.l = (*env)->CallObjectMethodA(env, plugin->obj, method, args); break;
    }
    return result;
}

static jobject paramValue(JNIEnv *env, jobject param) {
    jclass cls = (*env)->GetObjectClass(env, param);
    return (*env)->GetObjectField(env, param, (*env)->GetFieldID(env, cls, "mValue", "Ljava/lang/Object;"));
}

/* appends the SkylineParam's JNI type to sig and stores its value, unboxed, in *value */
static void readParam(JNIEnv *env, jobject param, char *sig, jvalue *value) {
    int type = (*env)->GetIntField(env, param, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, param), "mType", "I"));
    jobject boxed = paramValue(env, param);
    strcat(sig, PARAM_SIGS[type]);
    if (type == PARAM_TYPE_INT) {
        value->i = (*env)->CallIntMethod(env, boxed, (*env)->GetMethodID(env, (*env)->FindClass(env, "java/lang/Number"), "intValue", "()I"));
    } else if (type == PARAM_TYPE_FLOAT) {
        value->f = (*env)->CallFloatMethod(env, boxed, (*env)->GetMethodID(env, (*env)->FindClass(env, "java/lang/Number"), "floatValue", "()F"));
    } else if (type == PARAM_TYPE_BOOL) {
        value->z = (*env)->CallBooleanMethod(env, boxed, (*env)->GetMethodID(env, (*env)->FindClass(env, "java/lang/Boolean"), "booleanValue", "()Z"));
    } else {
        value->l = boxed;
    }
}

/* calls the plugin's method by its Java name, with params: a SkylineParam, a List of them, or null */
static jvalue callNamed(JNIEnv *env, Plugin *plugin, jstring name, jobject params, const char *ret) {
    char sig[1024] = "";
    jvalue args[MAX_ARGS];
    jclass list = (*env)->FindClass(env, "java/util/List");
    if (params != NULL && (*env)->IsInstanceOf(env, params, list)) {
        int count = (*env)->CallIntMethod(env, params, (*env)->GetMethodID(env, list, "size", "()I"));
        jmethodID get = (*env)->GetMethodID(env, list, "get", "(I)Ljava/lang/Object;");
        for (int i = 0; i < count && i < MAX_ARGS; i++) {
            readParam(env, (*env)->CallObjectMethod(env, params, get, i), sig, &args[i]);
        }
    } else if (params != NULL) {
        readParam(env, params, sig, &args[0]);
    }
    char *cname = copyString(env, name);
    jvalue result = callPlugin(env, plugin, cname, sig, args, ret);
    free(cname);
    return result;
}

/* ---- Skyline ---- */

static void keep(JNIEnv *env, jstring *slot, jstring value) {
    if (*slot != NULL) {
        (*env)->DeleteGlobalRef(env, *slot);
    }
    *slot = value ? (*env)->NewGlobalRef(env, value) : NULL;
}

JNIEXPORT void JNICALL Java_com_lorravel_sdk_Skyline_nativeInit(JNIEnv *env, jclass cls, jstring appId, jstring appKey,
                                                                jstring serverPubKey, jstring customParam) {
    keep(env, &sAppId, appId);
    keep(env, &sAppKey, appKey);
    keep(env, &sServerPubKey, serverPubKey);
    keep(env, &sCustomParam, customParam);
}

JNIEXPORT void JNICALL Java_com_lorravel_sdk_Skyline_nativeLoadPlugins(JNIEnv *env, jclass cls) {
    unloadPlugins(env);
    char *names = copyString(env, channelInfo(env, "plugins"));
    if (names == NULL) {
        logFormat(env, LOG_ERROR, "the settings list no plugins");
        return;
    }
    jclass wrapper = (*env)->FindClass(env, WRAPPER_CLASS);
    jmethodID initPlugin = (*env)->GetStaticMethodID(env, wrapper, "initPlugin", "(" STRING_SIG ")Ljava/lang/Object;");
    jmethodID getPluginType = (*env)->GetStaticMethodID(env, wrapper, "getPluginType", "(Ljava/lang/Object;)I");
    char *save = NULL;
    for (char *name = strtok_r(names, ",", &save); name != NULL && sPluginCount < MAX_PLUGINS; name = strtok_r(NULL, ",", &save)) {
        jobject obj = (*env)->CallStaticObjectMethod(env, wrapper, initPlugin, (*env)->NewStringUTF(env, name));
        if (obj == NULL) {
            logFormat(env, LOG_ERROR, "plugin %s was not loaded", name);
            continue;
        }
        Plugin *plugin = &sPlugins[sPluginCount++];
        plugin->id = strdup(name);
        plugin->obj = (*env)->NewGlobalRef(env, obj);
        plugin->type = (*env)->CallStaticIntMethod(env, wrapper, getPluginType, obj);
        logFormat(env, LOG_INFO, "plugin %s loaded, type %d", name, plugin->type);
    }
    free(names);
}

JNIEXPORT void JNICALL Java_com_lorravel_sdk_Skyline_nativeUnLoadPlugins(JNIEnv *env, jclass cls) {
    unloadPlugins(env);
}

JNIEXPORT jboolean JNICALL Java_com_lorravel_sdk_Skyline_nativeIsUserPluginExist(JNIEnv *env, jclass cls) {
    return findPlugin(PLUGIN_TYPE_USER, NULL) != NULL;
}

JNIEXPORT jboolean JNICALL Java_com_lorravel_sdk_Skyline_nativeIsIAPPluginExist(JNIEnv *env, jclass cls) {
    return findPlugin(PLUGIN_TYPE_PAY, NULL) != NULL;
}

JNIEXPORT jstring JNICALL Java_com_lorravel_sdk_Skyline_nativeGetChannelId(JNIEnv *env, jclass cls) {
    return channelInfo(env, "channelId");
}

JNIEXPORT jstring JNICALL Java_com_lorravel_sdk_Skyline_nativeGetVersion(JNIEnv *env, jclass cls) {
    jclass wrapper = (*env)->FindClass(env, WRAPPER_CLASS);
    return (*env)->GetStaticObjectField(env, wrapper, (*env)->GetStaticFieldID(env, wrapper, "SKYLINE_SDK_VERSION", STRING_SIG));
}

JNIEXPORT jstring JNICALL Java_com_lorravel_sdk_Skyline_nativeGetCustomParam(JNIEnv *env, jclass cls) {
    return sCustomParam ? (*env)->NewLocalRef(env, sCustomParam) : NULL;
}

/* ---- SkylineUser ---- */

JNIEXPORT void JNICALL Java_com_lorravel_sdk_SkylineUser_nativeLogin(JNIEnv *env, jclass cls) {
    callPlugin(env, usePlugin(env, PLUGIN_TYPE_USER, NULL), "login", "", NULL, "V");
}

JNIEXPORT jboolean JNICALL Java_com_lorravel_sdk_SkylineUser_nativeIsFunctionSupported(JNIEnv *env, jclass cls, jstring name) {
    jvalue arg = {.l = name};
    return callPlugin(env, usePlugin(env, PLUGIN_TYPE_USER, NULL), "isSupportFunction", STRING_SIG, &arg, "Z").z;
}

JNIEXPORT void JNICALL Java_com_lorravel_sdk_SkylineUser_nativeCallFunction(JNIEnv *env, jclass cls, jstring name) {
    callNamed(env, usePlugin(env, PLUGIN_TYPE_USER, NULL), name, NULL, "V");
}

JNIEXPORT void JNICALL Java_com_lorravel_sdk_SkylineUser_nativeCallFunctionWithParam(JNIEnv *env, jclass cls, jstring name,
                                                                                     jobject param) {
    callNamed(env, usePlugin(env, PLUGIN_TYPE_USER, NULL), name, param, "V");
}

/* ---- SkylineIAP ---- */

JNIEXPORT void JNICALL Java_com_lorravel_sdk_SkylineIAP_nativePayForProduct(JNIEnv *env, jclass cls, jstring productId,
                                                                            jobject productInfo) {
    Plugin *plugin = usePlugin(env, PLUGIN_TYPE_PAY, NULL);
    if (plugin == NULL) {
        return;
    }
    if (sPaying) {
        logFormat(env, LOG_ERROR, "a payment is in progress");
        callBack(env, IAP_CLASS, PAYRESULT_FAIL, (*env)->NewStringUTF(env, "a payment is in progress"));
        return;
    }
    jvalue info = {.l = paramValue(env, productInfo)};
    jclass map = (*env)->FindClass(env, "java/util/Map");
    (*env)->CallObjectMethod(env, info.l, (*env)->GetMethodID(env, map, "put", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;"),
                             (*env)->NewStringUTF(env, "Product_Id"), productId);
    sPaying = 1;
    callPlugin(env, plugin, "payForProduct", PARAM_SIGS[PARAM_TYPE_MAP], &info, "V");
}

JNIEXPORT jstring JNICALL Java_com_lorravel_sdk_SkylineIAP_nativeGetOrderId(JNIEnv *env, jclass cls, jstring productId) {
    return callPlugin(env, usePlugin(env, PLUGIN_TYPE_PAY, NULL), "getOrderId", "", NULL, STRING_SIG).l;
}

JNIEXPORT void JNICALL Java_com_lorravel_sdk_SkylineIAP_nativeResetPayState(JNIEnv *env, jclass cls) {
    sPaying = 0;
}

JNIEXPORT jobject JNICALL Java_com_lorravel_sdk_SkylineIAP_nativeGetPluginId(JNIEnv *env, jclass cls) {
    jclass arrayList = (*env)->FindClass(env, "java/util/ArrayList");
    jobject ids = (*env)->NewObject(env, arrayList, (*env)->GetMethodID(env, arrayList, "<init>", "()V"));
    jmethodID add = (*env)->GetMethodID(env, arrayList, "add", "(Ljava/lang/Object;)Z");
    for (int i = 0; i < sPluginCount; i++) {
        if (sPlugins[i].type == PLUGIN_TYPE_PAY) {
            (*env)->CallBooleanMethod(env, ids, add, (*env)->NewStringUTF(env, sPlugins[i].id));
        }
    }
    return ids;
}

JNIEXPORT jstring JNICALL Java_com_lorravel_sdk_SkylineIAP_nativeGetPluginVersion(JNIEnv *env, jclass cls, jstring id) {
    return callPlugin(env, usePlugin(env, PLUGIN_TYPE_PAY, id), "getPluginVersion", "", NULL, STRING_SIG).l;
}

JNIEXPORT jstring JNICALL Java_com_lorravel_sdk_SkylineIAP_nativeGetSDKVersion(JNIEnv *env, jclass cls, jstring id) {
    return callPlugin(env, usePlugin(env, PLUGIN_TYPE_PAY, id), "getSDKVersion", "", NULL, STRING_SIG).l;
}

JNIEXPORT void JNICALL Java_com_lorravel_sdk_SkylineIAP_nativeCallFunction(JNIEnv *env, jclass cls, jstring id, jstring name) {
    callNamed(env, usePlugin(env, PLUGIN_TYPE_PAY, id), name, NULL, "V");
}

JNIEXPORT void JNICALL Java_com_lorravel_sdk_SkylineIAP_nativeCallFunctionWithParam(JNIEnv *env, jclass cls, jstring id,
                                                                                    jstring name, jobject params) {
    callNamed(env, usePlugin(env, PLUGIN_TYPE_PAY, id), name, params, "V");
}

/* the pay-plugin calls that answer a value, with and without an argument list */
#define IAP_CALL(kind, type, ret, field)                                                                            \
    JNIEXPORT type JNICALL Java_com_lorravel_sdk_SkylineIAP_nativeCall##kind##Function(JNIEnv *env, jclass cls,  \
                                                                                        jstring id, jstring name) { \
        return (type) callNamed(env, usePlugin(env, PLUGIN_TYPE_PAY, id), name, NULL, ret).field;                \
    }                                                                                                               \
    JNIEXPORT type JNICALL Java_com_lorravel_sdk_SkylineIAP_nativeCall##kind##FunctionWithParam(                   \
        JNIEnv *env, jclass cls, jstring id, jstring name, jobject params) {                                       \
        return (type) callNamed(env, usePlugin(env, PLUGIN_TYPE_PAY, id), name, params, ret).field;              \
    }

IAP_CALL(Bool, jboolean, "Z", z)
IAP_CALL(Int, jint, "I", i)
IAP_CALL(Float, jfloat, "F", f)
IAP_CALL(String, jstring, STRING_SIG, l)

/* ---- results and logs from the Java side ---- */

JNIEXPORT void JNICALL Java_com_lorravel_framework_IAPWrapper_nativeOnPayResult(JNIEnv *env, jclass cls, jstring pluginName,
                                                                                jint ret, jstring msg) {
    sPaying = 0;
    callBack(env, IAP_CLASS, ret, msg);
}

JNIEXPORT void JNICALL Java_com_lorravel_framework_UserWrapper_nativeOnActionResult(JNIEnv *env, jclass cls,
                                                                                    jstring pluginName, jint ret, jstring msg) {
    callBack(env, USER_CLASS, ret, msg);
}

JNIEXPORT void JNICALL Java_com_lorravel_framework_PluginHelper_nativeOutputLog(JNIEnv *env, jclass cls, jint level,
                                                                                jstring tag, jstring content) {
    logPrint(env, level, tag, content);
}

/* The game's side of a server answer: the cid, the code and each key with its value, logged. */
JNIEXPORT void JNICALL Java_com_lorravel_framework_SkylineHelper_nativeOnHttpCallback(JNIEnv *env, jclass cls, jint cid,
                                                                                      jint code, jobject result) {
    logFormat(env, LOG_INFO, "http callback cid:%d code:%d", cid, code);
    jclass map = (*env)->FindClass(env, "java/util/Map");
    jclass set = (*env)->FindClass(env, "java/util/Set");
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jobjectArray keys = (*env)->CallObjectMethod(env,
        (*env)->CallObjectMethod(env, result, (*env)->GetMethodID(env, map, "keySet", "()Ljava/util/Set;")),
        (*env)->GetMethodID(env, set, "toArray", "()[Ljava/lang/Object;"));
    jmethodID get = (*env)->GetMethodID(env, map, "get", "(Ljava/lang/Object;)Ljava/lang/Object;");
    jmethodID valueOf = (*env)->GetStaticMethodID(env, string, "valueOf", "(Ljava/lang/Object;)" STRING_SIG);
    for (int i = 0; i < (*env)->GetArrayLength(env, keys); i++) {
        (*env)->PushLocalFrame(env, 8);
        jstring key = (*env)->GetObjectArrayElement(env, keys, i);
        jobject value = paramValue(env, (*env)->CallObjectMethod(env, result, get, key));
        char *ckey = copyString(env, key);
        char *cvalue = copyString(env, (*env)->CallStaticObjectMethod(env, string, valueOf, value));
        logFormat(env, LOG_INFO, "http callback cid:%d %s = %s", cid, ckey, cvalue);
        free(ckey);
        free(cvalue);
        (*env)->PopLocalFrame(env, NULL);
    }
}

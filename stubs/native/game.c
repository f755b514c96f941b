/* Stand-in for the cocos2d-x game library libgame.so: every nine.sky.wzol.WzolJni native prints and logs
   its call; role queries answer nativegame.GameStub.setRole's values, getUseridFromGame the last login's openid. */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* game state the queries answer from */
static int role_id = 0, zone_id = 0, server_id = 0;
static char *role_name = NULL;
static char *user_id = NULL;

/* a growing text buffer */
typedef struct { char *s; size_t len, cap; } buf_t;

/* call log "name(arg,arg)\n"... */
static buf_t call_log = {0};

static void buf_add(buf_t *b, const char *text, size_t n) {
    if (b->len + n + 1 > b->cap) {
        size_t cap = b->cap ? b->cap : 64;
        while (b->len + n + 1 > cap) cap *= 2;
        char *s = realloc(b->s, cap);
        if (s == NULL) return; /* out of memory: drop the text */
        b->s = s;
        b->cap = cap;
    }
    memcpy(b->s + b->len, text, n);
    b->len += n;
    b->s[b->len] = '\0';
}

static void buf_str(buf_t *b, const char *text) { buf_add(b, text, strlen(text)); }

static void buf_int(buf_t *b, long v) {
    char tmp[32];
    snprintf(tmp, sizeof tmp, "%ld", v);
    buf_str(b, tmp);
}

/* appends a Java string (modified UTF-8), or "null" */
static void buf_jstr(JNIEnv *env, buf_t *b, jstring js) {
    if (js == NULL) { buf_str(b, "null"); return; }
    const char *c = (*env)->GetStringUTFChars(env, js, NULL);
    if (c == NULL) { buf_str(b, "null"); return; }
    buf_str(b, c);
    (*env)->ReleaseStringUTFChars(env, js, c);
}

static char *dup_jstr(JNIEnv *env, jstring js) {
    if (js == NULL) return strdup("");
    const char *c = (*env)->GetStringUTFChars(env, js, NULL);
    char *r = strdup(c != NULL ? c : "");
    if (c != NULL) (*env)->ReleaseStringUTFChars(env, js, c);
    return r;
}

/* prints "WzolJni native: <call>" and appends "<call>\n" to the log; call is "name(args)". Caller holds lock. */
static void record_locked(buf_t *call) {
    const char *c = call->s != NULL ? call->s : "";
    printf("WzolJni native: %s\n", c);
    fflush(stdout);
    buf_str(&call_log, c);
    buf_add(&call_log, "\n", 1);
}

static void record(buf_t *call) {
    pthread_mutex_lock(&lock);
    record_locked(call);
    pthread_mutex_unlock(&lock);
    free(call->s);
}

/* "name()" for the calls without arguments */
static void record0(const char *name) {
    buf_t b = {0};
    buf_str(&b, name);
    buf_str(&b, "()");
    record(&b);
}

/* login calls: the id becomes the game's user id and the call is logged, under one lock */
static void record_login(buf_t *call, char *id) {
    pthread_mutex_lock(&lock);
    free(user_id);
    user_id = id;
    record_locked(call);
    pthread_mutex_unlock(&lock);
    free(call->s);
}

/* a Java copy of a text the lock guards, "" when unset */
static jstring new_string_locked(JNIEnv *env, char *const *text) {
    pthread_mutex_lock(&lock);
    jstring r = (*env)->NewStringUTF(env, *text != NULL ? *text : "");
    pthread_mutex_unlock(&lock);
    return r;
}

/* ---- nine.sky.wzol.WzolJni ---- */

JNIEXPORT void JNICALL Java_nine_sky_wzol_WzolJni_loginCallback(JNIEnv *env, jclass cls, jint status, jstring avatar, jstring token) {
    buf_t b = {0};
    buf_str(&b, "loginCallback("); buf_int(&b, status);
    buf_str(&b, ","); buf_jstr(env, &b, avatar);
    buf_str(&b, ","); buf_jstr(env, &b, token);
    buf_str(&b, ")");
    record(&b);
}

JNIEXPORT jstring JNICALL Java_nine_sky_wzol_WzolJni_getPublicKey(JNIEnv *env, jclass cls) {
    record0("getPublicKey");
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_nine_sky_wzol_WzolJni_getUseridFromGame(JNIEnv *env, jclass cls) {
    record0("getUseridFromGame");
    return new_string_locked(env, &user_id);
}

JNIEXPORT void JNICALL Java_nine_sky_wzol_WzolJni_loginSDKSuc(JNIEnv *env, jclass cls, jstring arg) {
    buf_t b = {0};
    buf_str(&b, "loginSDKSuc("); buf_jstr(env, &b, arg); buf_str(&b, ")");
    record_login(&b, dup_jstr(env, arg));
}

JNIEXPORT void JNICALL Java_nine_sky_wzol_WzolJni_loginSDKSucTX(JNIEnv *env, jclass cls, jstring openid, jstring token, jint pf) {
    buf_t b = {0};
    buf_str(&b, "loginSDKSucTX("); buf_jstr(env, &b, openid);
    buf_str(&b, ","); buf_jstr(env, &b, token);
    buf_str(&b, ","); buf_int(&b, pf);
    buf_str(&b, ")");
    record_login(&b, dup_jstr(env, openid));
}

JNIEXPORT void JNICALL Java_nine_sky_wzol_WzolJni_openServerList(JNIEnv *env, jclass cls) { record0("openServerList"); }
JNIEXPORT void JNICALL Java_nine_sky_wzol_WzolJni_openServerList2(JNIEnv *env, jclass cls) { record0("openServerList2"); }
JNIEXPORT void JNICALL Java_nine_sky_wzol_WzolJni_setSDKInitSuccess(JNIEnv *env, jclass cls) { record0("setSDKInitSuccess"); }
JNIEXPORT void JNICALL Java_nine_sky_wzol_WzolJni_removeTXPlatformView(JNIEnv *env, jclass cls) { record0("removeTXPlatformView"); }

JNIEXPORT void JNICALL Java_nine_sky_wzol_WzolJni_takeEffectTencentButton(JNIEnv *env, jclass cls, jint v) {
    buf_t b = {0};
    buf_str(&b, "takeEffectTencentButton("); buf_int(&b, v); buf_str(&b, ")");
    record(&b);
}

JNIEXPORT jint JNICALL Java_nine_sky_wzol_WzolJni_getCountOfYuanbao(JNIEnv *env, jclass cls) {
    record0("getCountOfYuanbao");
    return 0;
}

/* The role, zone and server setRole last set, read under the lock. */
static jint read_locked(const int *value) {
    pthread_mutex_lock(&lock);
    jint r = *value;
    pthread_mutex_unlock(&lock);
    return r;
}

JNIEXPORT jint JNICALL Java_nine_sky_wzol_WzolJni_getRoleID(JNIEnv *env, jclass cls) {
    record0("getRoleID");
    return read_locked(&role_id);
}

JNIEXPORT jstring JNICALL Java_nine_sky_wzol_WzolJni_getRoleName(JNIEnv *env, jclass cls) {
    record0("getRoleName");
    return new_string_locked(env, &role_name);
}

JNIEXPORT jint JNICALL Java_nine_sky_wzol_WzolJni_getZoneId(JNIEnv *env, jclass cls) {
    record0("getZoneId");
    return read_locked(&zone_id);
}

JNIEXPORT jint JNICALL Java_nine_sky_wzol_WzolJni_getServerId(JNIEnv *env, jclass cls) {
    record0("getServerId");
    return read_locked(&server_id);
}

JNIEXPORT void JNICALL Java_nine_sky_wzol_WzolJni_cgEndCallback(JNIEnv *env, jclass cls) { record0("cgEndCallback"); }
JNIEXPORT void JNICALL Java_nine_sky_wzol_WzolJni_doGameSelfExit(JNIEnv *env, jclass cls) { record0("doGameSelfExit"); }
JNIEXPORT void JNICALL Java_nine_sky_wzol_WzolJni_doGameStop(JNIEnv *env, jclass cls) { record0("doGameStop"); }
JNIEXPORT void JNICALL Java_nine_sky_wzol_WzolJni_doGamePause(JNIEnv *env, jclass cls) { record0("doGamePause"); }
JNIEXPORT void JNICALL Java_nine_sky_wzol_WzolJni_doSDKInitFailed(JNIEnv *env, jclass cls) { record0("doSDKInitFailed"); }
JNIEXPORT void JNICALL Java_nine_sky_wzol_WzolJni_gotoSelectServer(JNIEnv *env, jclass cls) { record0("gotoSelectServer"); }

/* ---- nativegame.GameStub: what tests and the start use to see and steer the game ---- */

JNIEXPORT jstring JNICALL Java_nativegame_GameStub_calls(JNIEnv *env, jclass cls) {
    return new_string_locked(env, &call_log.s);
}

JNIEXPORT void JNICALL Java_nativegame_GameStub_clearCalls(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    call_log.len = 0;
    if (call_log.s != NULL) call_log.s[0] = '\0';
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_nativegame_GameStub_setRole(JNIEnv *env, jclass cls, jint rid, jstring rname, jint zid, jint sid) {
    char *name = dup_jstr(env, rname);
    pthread_mutex_lock(&lock);
    role_id = rid;
    free(role_name);
    role_name = name;
    zone_id = zid;
    server_id = sid;
    pthread_mutex_unlock(&lock);
}

/*
 * Stand-in for libdiag-lib.so, the per-vehicle diagnosis engine that a module carries in
 * <module>/diag/armeabi-v7a/ and that DiagService loads through DiagJni (built here for the
 * machine, not for ARM). It implements ComJni's natives (the GUI and COM buffers) and DiagJni.run,
 * and drives the app's diagnosis screens through ComJni's GUI-buffer protocol: SendMessage and
 * PostMessage with the screen records in the GUI buffer, the screen's answers polled from the
 * buffer's reply slots ([6] list/menu commands, [3] box answers, [0xFFFB] actuator buttons,
 * [0xFFFE] stream back, [0xFFFD] stream page change).
 *
 * The screens come from a plain data file in the module folder, <module>/diag/diag-lib.txt
 * (see diag-lib.txt beside this file): a first screen "main", as a rule a top menu whose items open
 * the screens it lists.
 * The file is UTF-8; its texts go to the screen in the app's data charset (ComJni.utf2gbk when the
 * file is read, gbk2utf for a file name), and texts the screen writes back (input, paths,
 * calibration values, UTF-8) are turned into that charset before they are shown again.
 * Live values (data stream, actuator rows) are pin voltages read from the VCI over ComJni's COM
 * path: frame A5 A5 00 02 E6 <pin> 55, answer A5 A5 00 03 E6 <volts> <hundredths> 55.
 * Back on a screen returns to the screen above it; back on the top menu ends the session.
 */
#include <jni.h>
#include <pthread.h>
#include <setjmp.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>

#define GUI_SIZE 0x10000
#define COM_SIZE 0x10000
#define MAX_ITEMS 250
#define MAX_CLEARED 32
#define POLL_MS 30

/* ------------------------------------------------------------------ buffers (shared by threads) */

static unsigned char gui[GUI_SIZE];
static unsigned char com[COM_SIZE];
static pthread_mutex_t gui_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_mutex_t com_lock = PTHREAD_MUTEX_INITIALIZER;
/* bumped by every nativeSetup: an engine of an older session stops */
static volatile int session_no;
/* set when the screen has passed the task id (setGUIBuf at 0 with 8 bytes) */
static volatile int task_id_seen;
/* answers of the screen to boxes ([3]) and its commands ([6]), counted as they are written: a box
 * can be answered before the engine is back from posting it */
static volatile unsigned box_answers, commands;
static volatile int box_answer;
/* Back (0xFF) written to the stream's [0xFFFE] or the actuator's [0xFFFB], counted: ComJni puts the
 * Show results into the same slots right after, which would hide a Back that lands meanwhile */
static volatile unsigned stream_backs, act_backs;

static jboolean get_buf(JNIEnv *env, jobject thiz, const unsigned char *buf, int size,
                        pthread_mutex_t *lock, const char *deliver, jint off, jint len)
{
    if (off < 0 || len < 0 || off > size - len) {
        return JNI_FALSE;
    }
    jbyteArray arr = (*env)->NewByteArray(env, len);
    if (arr == NULL) {
        return JNI_FALSE;
    }
    pthread_mutex_lock(lock);
    (*env)->SetByteArrayRegion(env, arr, 0, len, (const jbyte *) (buf + off));
    pthread_mutex_unlock(lock);
    /* the data goes back through ComJni.genGUIBuf/genCOMBuf(byte[]) */
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID mid = (*env)->GetMethodID(env, cls, deliver, "([B)Z");
    jboolean ok = JNI_FALSE;
    if (mid != NULL) {
        ok = (*env)->CallBooleanMethod(env, thiz, mid, arr);
        if ((*env)->ExceptionCheck(env)) {
            ok = JNI_FALSE;
        }
    }
    (*env)->DeleteLocalRef(env, cls);
    (*env)->DeleteLocalRef(env, arr);
    return ok;
}

static jboolean set_buf(JNIEnv *env, unsigned char *buf, int size, pthread_mutex_t *lock,
                        jint off, jbyteArray src, jint len)
{
    if (src == NULL || off < 0 || off >= size || len < 0) {
        return JNI_FALSE;
    }
    /* callers pass a length larger than the array (blanked task id, flag bytes): copy what is there */
    jsize have = (*env)->GetArrayLength(env, src);
    if (len > have) {
        len = have;
    }
    if (len > size - off) {
        len = size - off;
    }
    pthread_mutex_lock(lock);
    (*env)->GetByteArrayRegion(env, src, 0, len, (jbyte *) (buf + off));
    pthread_mutex_unlock(lock);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_obvefen_gui_ComJni_getGUIBuf(JNIEnv *env, jobject thiz, jint off, jint len)
{
    return get_buf(env, thiz, gui, GUI_SIZE, &gui_lock, "genGUIBuf", off, len);
}

JNIEXPORT jboolean JNICALL Java_com_obvefen_gui_ComJni_setGUIBuf(JNIEnv *env, jobject thiz, jint off, jbyteArray buf, jint len)
{
    if (off == 0 && len == 8) {
        task_id_seen = 1;
    }
    jboolean ok = set_buf(env, gui, GUI_SIZE, &gui_lock, off, buf, len);
    if (ok && (off == 3 || off == 6 || off == 0xFFFB || off == 0xFFFE) && (*env)->GetArrayLength(env, buf) > 0) {
        pthread_mutex_lock(&gui_lock);
        if (off == 3) {
            box_answer = gui[3];
            box_answers++;
        } else if (off == 6) {
            commands++;
        } else if (gui[off] == 0xFF) {
            if (off == 0xFFFE) {
                stream_backs++;
            } else {
                act_backs++;
            }
        }
        pthread_mutex_unlock(&gui_lock);
    }
    return ok;
}

JNIEXPORT jboolean JNICALL Java_com_obvefen_gui_ComJni_getCOMBuf(JNIEnv *env, jobject thiz, jint off, jint len)
{
    return get_buf(env, thiz, com, COM_SIZE, &com_lock, "genCOMBuf", off, len);
}

JNIEXPORT jboolean JNICALL Java_com_obvefen_gui_ComJni_setCOMBuf(JNIEnv *env, jobject thiz, jint off, jbyteArray buf, jint len)
{
    return set_buf(env, com, COM_SIZE, &com_lock, off, buf, len);
}

/* ------------------------------------------------------------------ the engine's link to ComJni */

static jobject comjni;          /* global ref to the ComJni that nativeSetup was called on */
static jmethodID m_send, m_post, m_progress, m_reflash, m_purge, m_senddata, m_readframe,
        m_curpath, m_logdiag, m_utf2gbk, m_gbk2utf, m_finish;

JNIEXPORT void JNICALL Java_com_obvefen_gui_ComJni_nativeSetup(JNIEnv *env, jobject thiz)
{
    session_no++;
    /* ComJni is a singleton; an engine of an older session may still hold the old reference */
    if (comjni == NULL || !(*env)->IsSameObject(env, comjni, thiz)) {
        comjni = (*env)->NewGlobalRef(env, thiz);
    }
    jclass cls = (*env)->GetObjectClass(env, thiz);
    m_send = (*env)->GetMethodID(env, cls, "SendMessage", "(JJJ)J");
    m_post = (*env)->GetMethodID(env, cls, "PostMessage", "(JJJ)J");
    m_progress = (*env)->GetMethodID(env, cls, "MsgReflashProgress", "([B)V");
    m_reflash = (*env)->GetMethodID(env, cls, "ReflashDataDownload", "([B[B)[B");
    m_purge = (*env)->GetMethodID(env, cls, "PurgeComm", "()V");
    m_senddata = (*env)->GetMethodID(env, cls, "sendData", "([BI)I");
    m_readframe = (*env)->GetMethodID(env, cls, "readFrame", "(I)[B");
    m_curpath = (*env)->GetMethodID(env, cls, "getCurrentPath", "()[B");
    m_logdiag = (*env)->GetMethodID(env, cls, "logdiag", "(Ljava/lang/String;)V");
    m_utf2gbk = (*env)->GetMethodID(env, cls, "utf2gbk", "([B)[B");
    m_gbk2utf = (*env)->GetMethodID(env, cls, "gbk2utf", "([B)[B");
    m_finish = (*env)->GetMethodID(env, cls, "FileHandleFinish", "([B[B)B");
    (*env)->DeleteLocalRef(env, cls);
    pthread_mutex_lock(&gui_lock);
    memset(gui, 0, sizeof gui);
    pthread_mutex_unlock(&gui_lock);
    pthread_mutex_lock(&com_lock);
    memset(com, 0, sizeof com);
    pthread_mutex_unlock(&com_lock);
}

/* Everything below runs on the engine thread, inside DiagJni.run. The engine's state is per
 * thread: an engine of an older session may still be running until its next step. */
static __thread JNIEnv *E;
static __thread int my_session;
static __thread jmp_buf session_over;   /* a newer session started: leave run() at once */

static void check_exception(void)
{
    if ((*E)->ExceptionCheck(E)) {
        /* e.g. NumberFormatException from ComJni parsing a blank text: show it, go on */
        (*E)->ExceptionDescribe(E);
        (*E)->ExceptionClear(E);
    }
}

static void log_line(const char *msg)
{
    fprintf(stderr, "diag-lib: %s\n", msg);
    if (m_logdiag == NULL) {
        return;
    }
    jstring s = (*E)->NewStringUTF(E, msg);
    if (s != NULL) {
        (*E)->CallVoidMethod(E, comjni, m_logdiag, s);
        (*E)->DeleteLocalRef(E, s);
    }
    check_exception();
}

static jbyteArray new_bytes(const void *data, int len)
{
    jbyteArray arr = (*E)->NewByteArray(E, len);
    if (arr != NULL && len > 0) {
        (*E)->SetByteArrayRegion(E, arr, 0, len, (const jbyte *) data);
    }
    return arr;
}

/* copies a byte[] into a new NUL-terminated C string (free it); NULL for null */
static char *bytes_to_cstr(jbyteArray arr)
{
    if (arr == NULL) {
        return NULL;
    }
    jsize n = (*E)->GetArrayLength(E, arr);
    char *s = malloc(n + 1);
    (*E)->GetByteArrayRegion(E, arr, 0, n, (jbyte *) s);
    s[n] = 0;
    return s;
}

/* text in the other charset through ComJni.utf2gbk / gbk2utf (a new string, free it); the text
 * itself when the conversion gives nothing */
static char *convert(jmethodID m, const char *s)
{
    jbyteArray a = new_bytes(s, (int) strlen(s));
    jbyteArray r = m != NULL && a != NULL ? (*E)->CallObjectMethod(E, comjni, m, a) : NULL;
    check_exception();
    if (a != NULL) {
        (*E)->DeleteLocalRef(E, a);
    }
    char *out = bytes_to_cstr(r);
    if (r != NULL) {
        (*E)->DeleteLocalRef(E, r);
    }
    return out != NULL ? out : strdup(s);
}

/* the screen's texts (input, paths, values) come as UTF-8; the engine's texts are in the
 * screen's data charset */
static char *from_screen(const char *s)
{
    return convert(m_utf2gbk, s);
}

static jlong send_message(jlong wparam)
{
    if (my_session != session_no) {
        longjmp(session_over, 1);
    }
    jlong r = (*E)->CallLongMethod(E, comjni, m_send, (jlong) 0, wparam, (jlong) 0);
    check_exception();
    return r;
}

static jlong post_message(jlong wparam)
{
    if (my_session != session_no) {
        longjmp(session_over, 1);
    }
    jlong r = (*E)->CallLongMethod(E, comjni, m_post, (jlong) 0, wparam, (jlong) 0);
    check_exception();
    return r;
}

#define PARAM_GUI 0x10000001LL
#define PARAM_COM 0x10000002LL
#define MSG_WAIT_WINDOW_CLOSE 0x10000002LL
#define TASK_END 0xFFFF0002LL

static void sleep_ms(int ms)
{
    struct timespec ts = {ms / 1000, (ms % 1000) * 1000000L};
    nanosleep(&ts, NULL);
}

/* one polling step: stops the engine when a newer session has started */
static void poll_pause(void)
{
    if (my_session != session_no) {
        longjmp(session_over, 1);
    }
    sleep_ms(POLL_MS);
}

static int gui_byte(int off)
{
    pthread_mutex_lock(&gui_lock);
    int v = gui[off];
    pthread_mutex_unlock(&gui_lock);
    return v;
}

static void gui_set(int off, int v)
{
    pthread_mutex_lock(&gui_lock);
    gui[off] = (unsigned char) v;
    pthread_mutex_unlock(&gui_lock);
}

/* ------------------------------------------------------------------ screen records */

/* A record is built in rec[] from offset 4 on (after type and subtype) and copied into the GUI
 * buffer, with the type at [2] and the subtype at [3], just before the message goes out. */
static __thread unsigned char rec[GUI_SIZE];

static void put16(int off, int v)
{
    rec[off] = (unsigned char) (v >> 8);
    rec[off + 1] = (unsigned char) v;
}

static void put32(int off, int v)
{
    rec[off] = (unsigned char) (v >> 24);
    rec[off + 1] = (unsigned char) (v >> 16);
    rec[off + 2] = (unsigned char) (v >> 8);
    rec[off + 3] = (unsigned char) v;
}

/* text of at most max bytes at off; returns its length */
static int put_text(int off, const char *s, int max)
{
    int n = (int) strlen(s);
    if (n > max) {
        n = max;
    }
    memcpy(rec + off, s, n);
    return n;
}

/* [len16 at p][text][0] ... : the usual chain of texts, each followed by one NUL byte */
static int put_texts(int p, const char **texts, int count)
{
    for (int i = 0; i < count; i++) {
        int n = put_text(p + 2, texts[i], 1500);
        put16(p, n);
        p += 2 + n;
        rec[p++] = 0;
    }
    return p;
}

static void out(int type, int stype, int end)
{
    pthread_mutex_lock(&gui_lock);
    if (end > 4) {
        memcpy(gui + 4, rec + 4, end - 4);
    }
    gui[2] = (unsigned char) type;
    gui[3] = (unsigned char) stype;
    pthread_mutex_unlock(&gui_lock);
}

static void gui_send(int type, int stype, int end)
{
    out(type, stype, end);
    send_message(PARAM_GUI);
}

static void gui_post(int type, int stype, int end)
{
    out(type, stype, end);
    post_message(PARAM_GUI);
}

/* list screens: sentinel 0xFE in [6] (the screen never writes it), then the Show message */
static void show_and_arm(int type)
{
    pthread_mutex_lock(&gui_lock);
    gui[6] = 0xFE;
    gui[2] = (unsigned char) type;
    gui[3] = 3;
    pthread_mutex_unlock(&gui_lock);
    send_message(PARAM_GUI);
}

/* waits for one of the given answers in [6] */
static int wait_command(const int *accept, int n)
{
    for (;;) {
        int v = gui_byte(6);
        for (int i = 0; i < n; i++) {
            if (v == accept[i]) {
                return v;
            }
        }
        poll_pause();
    }
}

#define BOX_OK 0x7E
#define BOX_CANCEL 0x7F
#define BACK 0xFF

static __thread unsigned box_mark, command_mark;

/* before a box goes out: answers from here on are for it */
static void arm_box(void)
{
    pthread_mutex_lock(&gui_lock);
    box_mark = box_answers;
    command_mark = commands;
    pthread_mutex_unlock(&gui_lock);
}

/* the box's answer: 0x7E (OK) or 0x7F (cancel) in [3]; a Back of the screen below ([6] = 0xFF,
 * the box closed without an answer) cancels */
static int wait_box(void)
{
    for (;;) {
        pthread_mutex_lock(&gui_lock);
        int answered = box_answers != box_mark, a = box_answer;
        int back = commands != command_mark && gui[6] == BACK;
        box_mark = box_answers;
        command_mark = commands;
        pthread_mutex_unlock(&gui_lock);
        if (answered && (a == BOX_OK || a == BOX_CANCEL)) {
            return a;
        }
        if (back) {
            return BOX_CANCEL;
        }
        poll_pause();
    }
}

static int message_box(const char *text, int mode)
{
    int n = put_text(6, text, 1990);
    put16(4, n);
    rec[6 + n] = 0;
    memset(rec + 7 + n, 0, 4);      /* colour */
    arm_box();
    gui_post(0x40, mode, 11 + n);
    return wait_box();
}

static void close_wait_box(void)
{
    post_message(MSG_WAIT_WINDOW_CLOSE);
}

/* ------------------------------------------------------------------ the data file */

typedef struct {
    char *id;           /* screen id */
    char *key;          /* record key */
    int n;              /* number of fields after the key */
    char **f;
} record_t;

static __thread record_t *recs;
static __thread int nrecs;
static __thread char module_dir[4096];
static __thread char root_dir[4096];     /* the app's base folder, from ComJni (ends with '/') */

static void free_data(void)
{
    for (int i = 0; i < nrecs; i++) {
        free(recs[i].id);
        free(recs[i].key);
        for (int j = 0; j < recs[i].n; j++) {
            free(recs[i].f[j]);
        }
        free(recs[i].f);
    }
    free(recs);
    recs = NULL;
    nrecs = 0;
}

/* lines "<screen id> TAB <key> TAB <field> TAB ..."; '#' lines and empty lines are skipped */
static int load_data(const char *path)
{
    FILE *fp = fopen(path, "rb");
    if (fp == NULL) {
        return 0;
    }
    char *line = NULL;
    size_t cap = 0;
    ssize_t len;
    int cap_recs = 0;
    while ((len = getline(&line, &cap, fp)) >= 0) {
        while (len > 0 && (line[len - 1] == '\n' || line[len - 1] == '\r')) {
            line[--len] = 0;
        }
        if (len == 0 || line[0] == '#') {
            continue;
        }
        char *fields[64];
        int nf = 0;
        char *p = line;
        for (;;) {
            char *t = strchr(p, '\t');
            if (nf < 64) {
                fields[nf++] = p;
            }
            if (t == NULL) {
                break;
            }
            *t = 0;
            p = t + 1;
        }
        if (nf < 2) {
            continue;
        }
        if (nrecs == cap_recs) {
            cap_recs = cap_recs ? cap_recs * 2 : 64;
            recs = realloc(recs, cap_recs * sizeof *recs);
        }
        record_t *r = &recs[nrecs++];
        r->id = strdup(fields[0]);
        r->key = strdup(fields[1]);
        r->n = nf - 2;
        r->f = malloc((r->n ? r->n : 1) * sizeof(char *));
        for (int i = 0; i < r->n; i++) {
            r->f[i] = convert(m_utf2gbk, fields[i + 2]);
        }
    }
    free(line);
    fclose(fp);
    return 1;
}

/* the k-th record (from 0) of a screen with this key, or NULL */
static record_t *find(const char *id, const char *key, int k)
{
    for (int i = 0; i < nrecs; i++) {
        if (strcmp(recs[i].id, id) == 0 && strcmp(recs[i].key, key) == 0 && k-- == 0) {
            return &recs[i];
        }
    }
    return NULL;
}

static int count(const char *id, const char *key)
{
    int n = 0;
    while (find(id, key, n) != NULL) {
        n++;
    }
    return n;
}

/* field i of the first record with this key, or def */
static const char *field(const char *id, const char *key, int i, const char *def)
{
    record_t *r = find(id, key, 0);
    return r != NULL && i < r->n ? r->f[i] : def;
}

static const char *rf(record_t *r, int i)
{
    return r != NULL && i < r->n ? r->f[i] : "";
}

static const char *kind_of(const char *id)
{
    return field(id, "kind", 0, "");
}

/* ------------------------------------------------------------------ engine state of the session */

static __thread char *cleared[MAX_CLEARED];    /* DTC screens whose codes were cleared */
static __thread int ncleared;

static int is_cleared(const char *id)
{
    for (int i = 0; i < ncleared; i++) {
        if (strcmp(cleared[i], id) == 0) {
            return 1;
        }
    }
    return 0;
}

static void reset_state(void)
{
    for (int i = 0; i < ncleared; i++) {
        free(cleared[i]);
    }
    ncleared = 0;
}

/* text buffer helper */
typedef struct {
    char *s;
    size_t len, cap;
} sbuf_t;

static void sb_add(sbuf_t *b, const char *s)
{
    size_t n = strlen(s);
    if (b->len + n + 1 > b->cap) {
        b->cap = (b->len + n + 1) * 2;
        b->s = realloc(b->s, b->cap);
    }
    memcpy(b->s + b->len, s, n + 1);
    b->len += n;
}

/* the record's "done" text and a text the screen sent back (in the screen's charset), in a message box */
static void done_box(const char *id, const char *screen_text)
{
    char *shown = from_screen(screen_text);
    sbuf_t msg = {0};
    sb_add(&msg, field(id, "done", 0, ""));
    sb_add(&msg, shown);
    message_box(msg.s, 1);
    free(msg.s);
    free(shown);
}

/* ------------------------------------------------------------------ the VCI over ComJni's COM path */

/* hands a frame to ComJni's COM buffer (0x01 sent / 0x02 received, then the frame) */
static void com_trace(int dir, const unsigned char *frame, int len)
{
    if (len + 1 > COM_SIZE) {
        return;
    }
    pthread_mutex_lock(&com_lock);
    com[0] = (unsigned char) dir;
    memcpy(com + 1, frame, len);
    pthread_mutex_unlock(&com_lock);
    send_message(PARAM_COM);
}

/* voltage of an OBD pin, or -1 when the VCI does not answer */
static double read_pin(int pin)
{
    unsigned char req[7] = {0xA5, 0xA5, 0x00, 0x02, 0xE6, (unsigned char) pin, 0x55};
    (*E)->CallVoidMethod(E, comjni, m_purge);
    check_exception();
    jbyteArray a = new_bytes(req, sizeof req);
    (*E)->CallIntMethod(E, comjni, m_senddata, a, (jint) sizeof req);
    check_exception();
    (*E)->DeleteLocalRef(E, a);
    com_trace(0x01, req, sizeof req);
    jbyteArray r = (*E)->CallObjectMethod(E, comjni, m_readframe, (jint) 1000);
    check_exception();
    double v = -1;
    if (r != NULL) {
        jsize n = (*E)->GetArrayLength(E, r);
        unsigned char f[64];
        if (n > (jsize) sizeof f) {
            n = sizeof f;
        }
        (*E)->GetByteArrayRegion(E, r, 0, n, (jbyte *) f);
        (*E)->DeleteLocalRef(E, r);
        if (n > 0) {
            com_trace(0x02, f, n);
        }
        if (n >= 7 && f[0] == 0xA5 && f[1] == 0xA5 && f[4] == 0xE6) {
            v = f[5] + f[6] / 100.0;
        }
    }
    return v;
}

/* value text of a live item: volts * scale + offset with the given decimals */
static void live_value(const char *pin, const char *scale, const char *offset, const char *decimals,
                       char *outv, size_t outlen)
{
    double volts = read_pin(atoi(pin));
    if (volts < 0) {
        snprintf(outv, outlen, "--");
        return;
    }
    double s = *scale ? atof(scale) : 1.0;
    double o = *offset ? atof(offset) : 0.0;
    int d = *decimals ? atoi(decimals) : 2;
    snprintf(outv, outlen, "%.*f", d, volts * s + o);
}

/* ------------------------------------------------------------------ screens */

static void run_screen(const char *id);

/* type 1: menu of "item <target screen> <label>" records; back returns */
static void screen_menu(const char *id, int top)
{
    int n = count(id, "item");
    if (n > MAX_ITEMS) {
        n = MAX_ITEMS;
    }
    for (;;) {
        gui_send(0x01, 1, 4);
        for (int i = 0; i < n; i++) {
            record_t *r = find(id, "item", i);
            int len = put_text(6, rf(r, 1), 4000);
            put16(4, len);
            gui_send(0x01, 2, 6 + len);
        }
        show_and_arm(0x01);
        if (top) {
            /* the first screen is up: take the "loading" box away */
            close_wait_box();
            top = 0;
        }
        int sel;
        for (;;) {
            sel = gui_byte(6);
            if (sel == BACK || sel < n) {
                break;
            }
            poll_pause();
        }
        if (sel == BACK) {
            return;
        }
        run_screen(rf(find(id, "item", sel), 0));
    }
}

static const int ACCEPT_BACK[] = {BACK};

/* type 2: "dtc <code> <description> <state>"; no codes (or cleared): the "none" message */
static void screen_dtc(const char *id)
{
    int n = is_cleared(id) ? 0 : count(id, "dtc");
    if (n == 0) {
        message_box(field(id, "none", 0, ""), 1);
        return;
    }
    rec[5] = 0;
    gui_send(0x02, 1, 6);
    for (int i = 0; i < n; i++) {
        record_t *r = find(id, "dtc", i);
        const char *t[3] = {rf(r, 0), rf(r, 1), rf(r, 2)};
        gui_send(0x02, 2, put_texts(4, t, 3));
    }
    show_and_arm(0x02);
    wait_command(ACCEPT_BACK, 1);
}

/* type 0x33: DTC grid, "cols <n>", "head <cell>...", "row <cell>..." */
static void screen_dtcgrid(const char *id)
{
    int cols = atoi(field(id, "cols", 0, "2"));
    if (cols < 1 || cols > 16) {
        cols = 2;
    }
    rec[4] = 1;                     /* column widths follow */
    rec[5] = (unsigned char) cols;
    for (int c = 0; c < cols; c++) {
        rec[6 + c] = (unsigned char) (100 / cols);
    }
    gui_send(0x33, 1, 6 + cols);
    int rows = count(id, "head") + count(id, "row");
    for (int i = 0; i < rows; i++) {
        int head = i < count(id, "head");
        record_t *r = head ? find(id, "head", i) : find(id, "row", i - count(id, "head"));
        for (int c = 0; c < cols; c++) {
            const char *cell = rf(r, c);
            if (head) {
                rec[5] = 0;             /* title cell: L@6 text@8 */
                int len = put_text(8, cell, 4000);
                put16(6, len);
                gui_send(0x33, 2, 8 + len);
            } else {
                rec[5] = 2;             /* one cell: L@6 id@8, NUL, L@9+L (empty second text) */
                int len = put_text(8, cell, 4000);
                put16(6, len);
                rec[8 + len] = 0;
                put16(9 + len, 0);
                gui_send(0x33, 2, 11 + len);
            }
        }
    }
    show_and_arm(0x33);
    wait_command(ACCEPT_BACK, 1);
}

/* clear DTCs: "ask" (OK/cancel), then "done" for the screen in "target" */
static void screen_cleardtc(const char *id)
{
    if (message_box(field(id, "ask", 0, ""), 2) != BOX_OK) {
        return;
    }
    const char *target = field(id, "target", 0, "");
    if (!is_cleared(target) && ncleared < MAX_CLEARED) {
        cleared[ncleared++] = strdup(target);
    }
    message_box(field(id, "done", 0, ""), 1);
}

/* type 5: version list, "row <name> <value>" */
static void screen_ver(const char *id)
{
    int n = count(id, "row");
    gui_send(0x05, 1, 4);
    for (int i = 0; i < n; i++) {
        record_t *r = find(id, "row", i);
        const char *t[2] = {rf(r, 0), rf(r, 1)};
        gui_send(0x05, 2, put_texts(4, t, 2));
    }
    show_and_arm(0x05);
    wait_command(ACCEPT_BACK, 1);
}

/* type 0x0D: version popup, "row <name> <value>", answered OK/cancel in [3] */
static void screen_verpop(const char *id)
{
    int n = count(id, "row");
    gui_send(0x0D, 1, 4);
    for (int i = 0; i < n; i++) {
        record_t *r = find(id, "row", i);
        const char *t[2] = {rf(r, 0), rf(r, 1)};
        gui_send(0x0D, 2, put_texts(4, t, 2));
    }
    arm_box();
    gui_send(0x0D, 3, 4);
    wait_box();
}

/* the item indices the screen wants values for: GUI[0] = count, GUI[1..] = indices */
static int fetch_items(int *idx)
{
    gui_send(0x03, 4, 4);
    pthread_mutex_lock(&gui_lock);
    int n = gui[0];
    for (int i = 0; i < n; i++) {
        idx[i] = gui[1 + i];
    }
    pthread_mutex_unlock(&gui_lock);
    return n;
}

static __thread unsigned stream_mark, act_mark;

/* Back on the stream or actuator screen since it was opened */
static int stream_back(void)
{
    return stream_backs != stream_mark;
}

static int act_back(void)
{
    return act_backs != act_mark;
}

static int wait_stream(int ms)
{
    for (int t = 0; t < ms; t += POLL_MS) {
        if (stream_back()) {
            return BACK;
        }
        if (gui_byte(0xFFFD) == 0xFC) {
            return 0xFC;
        }
        poll_pause();
    }
    return 0;
}

/* types 3 and 4: "item <name> <unit> <pin> [scale] [offset] [decimals]"; select, then live values */
static void screen_cds(const char *id)
{
    int n = count(id, "item");
    if (n > MAX_ITEMS) {
        n = MAX_ITEMS;
    }
    int period = atoi(field(id, "period", 0, "300"));
    for (;;) {
        rec[5] = 0;
        rec[6] = 0;
        gui_send(0x03, 1, 7);
        for (int i = 0; i < n; i++) {
            record_t *r = find(id, "item", i);
            const char *t[2] = {rf(r, 0), rf(r, 1)};
            gui_send(0x03, 2, put_texts(4, t, 2));
        }
        show_and_arm(0x03);
        static const int accept[] = {0xFD, BACK};
        if (wait_command(accept, 2) == BACK) {
            return;
        }
        /* live stream of the chosen items, page by page */
        int idx[256];
        gui_set(0xFFFE, 0);
        gui_set(0xFFFD, 0);
        stream_mark = stream_backs;
        int m = fetch_items(idx);
        rec[5] = 0;
        gui_send(0x04, 1, 6);
        for (;;) {
            for (int i = 0; i < m; i++) {
                if (idx[i] >= n) {
                    continue;
                }
                record_t *r = find(id, "item", idx[i]);
                char value[64];
                live_value(rf(r, 2), rf(r, 3), rf(r, 4), rf(r, 5), value, sizeof value);
                rec[4] = (unsigned char) idx[i];
                int l0 = put_text(7, value, 60);
                put16(5, l0);
                int l1 = put_text(9 + l0, rf(r, 1), 1000);
                put16(7 + l0, l1);
                gui_send(0x04, 2, 9 + l0 + l1);
            }
            if (stream_back()) {
                break;
            }
            gui_send(0x04, 3, 4);
            int w = wait_stream(period);
            if (w == BACK) {
                break;
            }
            if (w == 0xFC) {
                gui_set(0xFFFD, 0);
                m = fetch_items(idx);
            }
        }
    }
}

/* type 6: actuator test, "prompt <text>", "row <name> <unit> <pin> [scale] [offset] [decimals]",
 * "state <name>" (shows the last button's label), "button <label> [exit]" */
static void screen_act(const char *id)
{
    int nrows = count(id, "row");
    int nbuttons = count(id, "button");
    if (nbuttons > 8) {
        nbuttons = 8;
    }
    int period = atoi(field(id, "period", 0, "300"));
    const char *state = "";
    act_mark = act_backs;
    /* the screen clears the menu's rows at its first Show and adds rows after it, so a Show comes first */
    gui_send(0x06, 1, 4);
    gui_send(0x06, 3, 4);
    gui_set(0xFFFB, 0xFE);
    for (;;) {
        gui_send(0x06, 1, 4);
        for (int i = 0; i < nrows; i++) {
            record_t *r = find(id, "row", i);
            char value[64];
            live_value(rf(r, 2), rf(r, 3), rf(r, 4), rf(r, 5), value, sizeof value);
            const char *t[3] = {rf(r, 0), value, rf(r, 1)};
            gui_send(0x06, 2, put_texts(4, t, 3));
        }
        if (find(id, "state", 0) != NULL) {
            const char *t[3] = {field(id, "state", 0, ""), state, ""};
            gui_send(0x06, 2, put_texts(4, t, 3));
        }
        int len = put_text(6, field(id, "prompt", 0, ""), 4000);
        put16(4, len);
        gui_send(0x06, 5, 6 + len);
        for (int i = 0; i < nbuttons; i++) {
            rec[4] = 1;
            len = put_text(7, rf(find(id, "button", i), 0), 1000);
            put16(5, len);
            gui_send(0x06, 4, 7 + len);
        }
        if (act_back()) {
            return;
        }
        gui_send(0x06, 3, 4);       /* the screen answers the last pressed button in [0xFFFB] */
        int b = gui_byte(0xFFFB);
        if (b < nbuttons) {
            record_t *r = find(id, "button", b);
            if (strcmp(rf(r, 1), "exit") == 0) {
                return;
            }
            state = rf(r, 0);
        }
        for (int t = 0; t < period; t += POLL_MS) {
            if (act_back()) {
                return;
            }
            poll_pause();
        }
    }
}

/* type 0x0F: special functions, "row <label> <option>...", execute gives "done" and the choices */
static void screen_menuex(const char *id)
{
    int n = count(id, "row");
    for (;;) {
        put16(4, n);
        gui_send(0x0F, 1, 6);
        for (int i = 0; i < n; i++) {
            record_t *r = find(id, "row", i);
            /* tag 1: a row with its label */
            rec[8] = '1';
            int len = put_text(9, rf(r, 0), 4000);
            put16(4, 1);
            put16(6, len);
            gui_send(0x0F, 2, 9 + len);
            /* tag 2: the row's options, "@*@"-joined */
            sbuf_t opts = {0};
            for (int k = 1; k < r->n; k++) {
                if (k > 1) {
                    sb_add(&opts, "@*@");
                }
                sb_add(&opts, r->f[k]);
            }
            rec[8] = '2';
            len = put_text(9, opts.s ? opts.s : "", 4000);
            free(opts.s);
            put16(4, 1);
            put16(6, len);
            gui_send(0x0F, 2, 9 + len);
        }
        show_and_arm(0x0F);
        static const int accept[] = {0x7F, BACK};
        if (wait_command(accept, 2) == BACK) {
            return;
        }
        /* GUI[0] = rows, GUI[7..] = the chosen option of each row as a digit */
        sbuf_t msg = {0};
        sb_add(&msg, field(id, "done", 0, ""));
        pthread_mutex_lock(&gui_lock);
        int m = gui[0];
        unsigned char choice[256];
        memcpy(choice, gui + 7, m);
        pthread_mutex_unlock(&gui_lock);
        for (int i = 0; i < m && i < n; i++) {
            record_t *r = find(id, "row", i);
            int k = choice[i] - '0';
            sb_add(&msg, "\\n");
            sb_add(&msg, rf(r, 0));
            sb_add(&msg, ": ");
            sb_add(&msg, k >= 0 && k + 1 < r->n ? r->f[k + 1] : "");
        }
        message_box(msg.s, 1);
        free(msg.s);
    }
}

/* type 0x34: calibration, "ctrl <label> <control type> <value> <text>..."; calibrate stores the
 * screen's values and shows "done" with them */
static void screen_menuctrl(const char *id)
{
    int n = count(id, "ctrl");
    if (n > MAX_ITEMS) {
        n = MAX_ITEMS;
    }
    char **values = calloc(n ? n : 1, sizeof(char *));
    for (int i = 0; i < n; i++) {
        values[i] = strdup(rf(find(id, "ctrl", i), 2));
    }
    for (;;) {
        gui_send(0x34, 1, 4);
        for (int i = 0; i < n; i++) {
            record_t *r = find(id, "ctrl", i);
            char row[16];
            snprintf(row, sizeof row, "%d", i);
            /* state 1: the row's label */
            rec[18] = '1';
            put16(6, 1);
            int len = put_text(19, rf(r, 0), 4000);
            put16(8, len);
            gui_send(0x34, 2, 19 + len);
            /* state 2: row, column, control type, column widths, texts */
            sbuf_t texts = {0};
            for (int k = 3; k < r->n; k++) {
                if (k > 3) {
                    sb_add(&texts, "@*@");
                }
                sb_add(&texts, r->f[k]);
            }
            const char *parts[5] = {row, "1", rf(r, 1), "40@*@60", texts.s ? texts.s : ""};
            rec[18] = '2';
            put16(6, 1);
            int p = 19;
            for (int k = 0; k < 5; k++) {
                len = put_text(p, parts[k], 4000);
                put16(8 + 2 * k, len);
                p += len;
            }
            free(texts.s);
            gui_send(0x34, 2, p);
            /* state 3: row, column, the current value */
            const char *cur[3] = {row, "1", values[i]};
            rec[18] = '3';
            put16(6, 1);
            p = 19;
            for (int k = 0; k < 3; k++) {
                len = put_text(p, cur[k], 4000);
                put16(8 + 2 * k, len);
                p += len;
            }
            gui_send(0x34, 2, p);
        }
        show_and_arm(0x34);
        static const int accept[] = {0x7F, BACK};
        if (wait_command(accept, 2) == BACK) {
            break;
        }
        /* GUI[0] = count, [10+2i] = length of value i, the values ("<value>@*@") from 10+2*count */
        sbuf_t msg = {0};
        sb_add(&msg, field(id, "done", 0, ""));
        pthread_mutex_lock(&gui_lock);
        int m = gui[0];
        int pos = 10 + 2 * m;
        char **raw = calloc(m ? m : 1, sizeof(char *));
        for (int i = 0; i < m; i++) {
            int len = gui[10 + 2 * i] << 8 | gui[11 + 2 * i];
            if (pos + len > GUI_SIZE) {
                break;
            }
            char *v = malloc(len + 1);
            memcpy(v, gui + pos, len);
            v[len] = 0;
            pos += len;
            char *sep = strstr(v, "@*@");
            if (sep != NULL) {
                *sep = 0;
            }
            raw[i] = v;
        }
        pthread_mutex_unlock(&gui_lock);
        for (int i = 0; i < m; i++) {
            if (raw[i] != NULL && i < n) {
                free(values[i]);
                values[i] = from_screen(raw[i]);
            }
            free(raw[i]);
        }
        free(raw);
        for (int i = 0; i < n && i < m; i++) {
            sb_add(&msg, "\\n");
            sb_add(&msg, rf(find(id, "ctrl", i), 0));
            sb_add(&msg, ": ");
            sb_add(&msg, values[i]);
        }
        message_box(msg.s, 1);
        free(msg.s);
    }
    for (int i = 0; i < n; i++) {
        free(values[i]);
    }
    free(values);
}

/* PostMessage 0x40: "text <text>", "mode <1|2|126|127>" */
static void screen_msg(const char *id)
{
    message_box(field(id, "text", 0, ""), atoi(field(id, "mode", 0, "1")));
}

/* PostMessage 0x40 mode 18: "text <text>", "image <picture in the module's bmp folder>" */
static void screen_pic(const char *id)
{
    int n = put_text(6, field(id, "text", 0, ""), 1990);
    put16(4, n);
    rec[6 + n] = 0;
    int t = put_text(2002, field(id, "image", 0, ""), 1990);
    put16(2000, t);
    arm_box();
    gui_post(0x40, 18, 2002 + t);
    wait_box();
}

/* reads the NUL-terminated text the screen left at off */
static char *gui_text(int off, int max)
{
    char *s = malloc(max + 1);
    pthread_mutex_lock(&gui_lock);
    memcpy(s, gui + off, max);
    pthread_mutex_unlock(&gui_lock);
    s[max] = 0;
    return s;
}

/* PostMessage 0x41: "caption", "tip", "mode" (1 digits, 2 hex, 3 VIN), "default", "label";
 * OK shows "done" with the text */
static void screen_input(const char *id)
{
    int n = put_text(6, field(id, "caption", 0, ""), 1990);
    put16(4, n);
    n = put_text(2002, field(id, "tip", 0, ""), 1990);
    put16(2000, n);
    n = put_text(4002, field(id, "default", 0, ""), 1990);
    put16(4000, n);
    n = put_text(6002, field(id, "label", 0, ""), 1990);
    put16(6000, n);
    arm_box();
    gui_post(0x41, atoi(field(id, "mode", 0, "0")), 6002 + n);
    if (wait_box() != BOX_OK) {
        return;
    }
    char *got = gui_text(6, 1000);
    done_box(id, got);
    free(got);
}

/* PostMessage 0x60: "filter", "path" (a relative path is in the app's base folder); the chosen
 * path comes back at [2000..] */
static char *file_box(const char *id, int open)
{
    int n = put_text(6, field(id, "filter", 0, ""), 990);
    put16(4, n);
    const char *dir = field(id, "path", 0, "");
    char where[8192];
    snprintf(where, sizeof where, "%s%s", dir[0] == '/' ? "" : root_dir, dir);
    n = put_text(1002, where, 990);
    put16(1000, n);
    arm_box();
    gui_post(0x60, open ? 1 : 0, 1002 + n);
    if (wait_box() != BOX_OK) {
        return NULL;
    }
    return gui_text(2000, 2000);
}

/* open: the chosen file's size and a checksum, after "done" */
static void screen_open(const char *id)
{
    char *path = file_box(id, 1);
    if (path == NULL) {
        return;
    }
    FILE *fp = fopen(path, "rb");
    char line[256];
    if (fp == NULL) {
        snprintf(line, sizeof line, "%s", field(id, "fail", 0, ""));
    } else {
        unsigned long size = 0, sum = 0;
        int c;
        while ((c = fgetc(fp)) != EOF) {
            size++;
            sum = (sum + (unsigned) c) & 0xFFFFFFFFUL;
        }
        fclose(fp);
        snprintf(line, sizeof line, "%s%lu / %08lX", field(id, "done", 0, ""), size, sum);
    }
    char *shown = from_screen(path);
    sbuf_t msg = {0};
    sb_add(&msg, line);
    sb_add(&msg, "\\n");
    sb_add(&msg, shown);
    message_box(msg.s, 1);
    free(msg.s);
    free(shown);
    free(path);
}

/* save: writes the screens named in "source" records (DTCs, versions, live values) to the file */
static void screen_save(const char *id)
{
    char *path = file_box(id, 0);
    if (path == NULL) {
        return;
    }
    FILE *fp = fopen(path, "w");
    if (fp == NULL) {
        message_box(field(id, "fail", 0, ""), 1);
        free(path);
        return;
    }
    if (find(id, "title", 0) != NULL) {
        fprintf(fp, "%s\n", field(id, "title", 0, ""));
    }
    for (int s = 0; s < count(id, "source"); s++) {
        const char *src = rf(find(id, "source", s), 0);
        const char *kind = kind_of(src);
        if (strcmp(kind, "dtc") == 0) {
            int n = is_cleared(src) ? 0 : count(src, "dtc");
            for (int i = 0; i < n; i++) {
                record_t *r = find(src, "dtc", i);
                fprintf(fp, "%s\t%s\t%s\n", rf(r, 0), rf(r, 1), rf(r, 2));
            }
        } else if (strcmp(kind, "ver") == 0 || strcmp(kind, "verpop") == 0) {
            for (int i = 0; i < count(src, "row"); i++) {
                record_t *r = find(src, "row", i);
                fprintf(fp, "%s\t%s\n", rf(r, 0), rf(r, 1));
            }
        } else if (strcmp(kind, "cds") == 0) {
            for (int i = 0; i < count(src, "item"); i++) {
                record_t *r = find(src, "item", i);
                char value[64];
                live_value(rf(r, 2), rf(r, 3), rf(r, 4), rf(r, 5), value, sizeof value);
                fprintf(fp, "%s\t%s\t%s\n", rf(r, 0), value, rf(r, 1));
            }
        }
    }
    fclose(fp);
    done_box(id, path);
    free(path);
}

/* type 0x31: reflash data from the server, "type", "file", "local"; the answer comes in [6]:
 * 0x7F with the local path at [7..], 0x75 failed; Back of the menu gives up */
static void screen_download(const char *id)
{
    const char *type = field(id, "type", 0, "");
    const char *file = field(id, "file", 0, "");
    const char *local = field(id, "local", 0, "");
    int lt = put_text(11, type, 1000);
    put32(7, lt);
    int lf = put_text(15 + lt, file, 1000);
    put32(11 + lt, lf);
    int ll = put_text(19 + lt + lf, local, 1000);
    put32(15 + lt + lf, ll);
    gui_set(6, 0xFE);
    gui_send(0x31, 0, 19 + lt + lf + ll);
    /* the record is read: clear it so the path written at [7..] ends with a NUL */
    pthread_mutex_lock(&gui_lock);
    memset(gui + 7, 0, 19 + lt + lf + ll + 1024);
    pthread_mutex_unlock(&gui_lock);
    static const int accept[] = {0x7F, 0x75, BACK};
    int a = wait_command(accept, 3);
    if (a == BACK) {
        return;
    }
    if (a == 0x75) {
        message_box(field(id, "fail", 0, ""), 1);
        return;
    }
    char *got = gui_text(7, 2000);
    done_box(id, got);
    free(got);
}

/* keyword download (ComJni.ReflashDataDownload, blocking): "keyword", "path" on the server */
static void screen_download_keyword(const char *id)
{
    const char *kw = field(id, "keyword", 0, "");
    const char *path = field(id, "path", 0, "");
    jbyteArray a = new_bytes(kw, (int) strlen(kw));
    jbyteArray b = new_bytes(path, (int) strlen(path));
    jbyteArray r = (*E)->CallObjectMethod(E, comjni, m_reflash, a, b);
    check_exception();
    (*E)->DeleteLocalRef(E, a);
    (*E)->DeleteLocalRef(E, b);
    char *local = bytes_to_cstr(r);
    if (r != NULL) {
        (*E)->DeleteLocalRef(E, r);
    }
    if (local == NULL || local[0] == 0) {
        message_box(field(id, "fail", 0, ""), 1);
    } else {
        done_box(id, local);
    }
    free(local);
}

/* writes the flash's result (file, size, checksum) to "result" (a relative path is in the app's
 * base folder) and hands it with its server path "upload" to the app (ComJni.FileHandleFinish,
 * UTF-8 paths): 127 uploaded or kept for the next start, 118 not */
static int hand_over_result(const char *id, long size, unsigned long sum)
{
    const char *result = field(id, "result", 0, "");
    char where[8192];
    snprintf(where, sizeof where, "%s%s", result[0] == '/' ? "" : root_dir, result);
    char *local = convert(m_gbk2utf, where);
    char *server = convert(m_gbk2utf, field(id, "upload", 0, ""));
    char *slash = strrchr(local, '/');
    if (slash != NULL) {
        *slash = 0;
        mkdir(local, 0777);
        *slash = '/';
    }
    int code = 118;
    FILE *fp = fopen(local, "w");
    if (fp != NULL) {
        fprintf(fp, "%s\t%ld\t%08lX\n", field(id, "file", 0, ""), size, sum);
        fclose(fp);
        jbyteArray a = new_bytes(local, (int) strlen(local));
        jbyteArray b = new_bytes(server, (int) strlen(server));
        code = (*E)->CallByteMethod(E, comjni, m_finish, a, b) & 0xFF;
        check_exception();
        (*E)->DeleteLocalRef(E, a);
        (*E)->DeleteLocalRef(E, b);
    }
    free(local);
    free(server);
    return code;
}

/* reflash with progress: goes through "file" (in the module folder) block by block, showing
 * "text NN%" (ComJni.MsgReflashProgress), then "done" with its size and checksum; with a "result"
 * file, also "handed" and the code of its hand-over */
static void screen_flash(const char *id)
{
    char path[8192];
    char *name = convert(m_gbk2utf, field(id, "file", 0, ""));
    snprintf(path, sizeof path, "%s/%s", module_dir, name);
    free(name);
    FILE *fp = fopen(path, "rb");
    if (fp == NULL) {
        message_box(field(id, "fail", 0, ""), 1);
        return;
    }
    fseek(fp, 0, SEEK_END);
    long size = ftell(fp);
    fseek(fp, 0, SEEK_SET);
    const char *text = field(id, "text", 0, "");
    int step_ms = atoi(field(id, "step", 0, "100"));
    unsigned char block[1024];
    unsigned long sum = 0;
    long done = 0;
    int last = -1;
    for (;;) {
        size_t got = fread(block, 1, sizeof block, fp);
        for (size_t i = 0; i < got; i++) {
            sum = (sum + block[i]) & 0xFFFFFFFFUL;
        }
        done += (long) got;
        int pct = size > 0 ? (int) (done * 100 / size) : 100;
        if (pct / 5 != last / 5 || got == 0) {
            last = pct;
            char line[2048];
            snprintf(line, sizeof line, "%s %d%%", text, pct);
            jbyteArray a = new_bytes(line, (int) strlen(line));
            (*E)->CallVoidMethod(E, comjni, m_progress, a);
            check_exception();
            (*E)->DeleteLocalRef(E, a);
            for (int t = 0; t < step_ms; t += POLL_MS) {
                poll_pause();
            }
        }
        if (got == 0) {
            break;
        }
    }
    fclose(fp);
    close_wait_box();
    char line[2048];
    int n = snprintf(line, sizeof line, "%s%ld / %08lX", field(id, "done", 0, ""), size, sum);
    if (find(id, "result", 0) != NULL) {
        int code = hand_over_result(id, size, sum);
        snprintf(line + n, sizeof line - n, "\\n%s%d", field(id, "handed", 0, ""), code);
    }
    message_box(line, 1);
}

static void run_screen(const char *id)
{
    const char *kind = kind_of(id);
    if (strcmp(kind, "menu") == 0) {
        screen_menu(id, 0);
    } else if (strcmp(kind, "dtc") == 0) {
        screen_dtc(id);
    } else if (strcmp(kind, "dtcgrid") == 0) {
        screen_dtcgrid(id);
    } else if (strcmp(kind, "cleardtc") == 0) {
        screen_cleardtc(id);
    } else if (strcmp(kind, "ver") == 0) {
        screen_ver(id);
    } else if (strcmp(kind, "verpop") == 0) {
        screen_verpop(id);
    } else if (strcmp(kind, "cds") == 0) {
        screen_cds(id);
    } else if (strcmp(kind, "act") == 0) {
        screen_act(id);
    } else if (strcmp(kind, "menuex") == 0) {
        screen_menuex(id);
    } else if (strcmp(kind, "menuctrl") == 0) {
        screen_menuctrl(id);
    } else if (strcmp(kind, "msg") == 0) {
        screen_msg(id);
    } else if (strcmp(kind, "pic") == 0) {
        screen_pic(id);
    } else if (strcmp(kind, "input") == 0) {
        screen_input(id);
    } else if (strcmp(kind, "open") == 0) {
        screen_open(id);
    } else if (strcmp(kind, "save") == 0) {
        screen_save(id);
    } else if (strcmp(kind, "download") == 0) {
        screen_download(id);
    } else if (strcmp(kind, "download_keyword") == 0) {
        screen_download_keyword(id);
    } else if (strcmp(kind, "flash") == 0) {
        screen_flash(id);
    } else {
        char line[512];
        snprintf(line, sizeof line, "no screen '%s' (kind '%s') in the data file", id, kind);
        log_line(line);
    }
}

/* ------------------------------------------------------------------ DiagJni.run */

JNIEXPORT void JNICALL Java_com_obvefen_diag_DiagJni_run(JNIEnv *env, jobject thiz)
{
    E = env;
    my_session = session_no;
    if (comjni == NULL || m_send == NULL) {
        fprintf(stderr, "diag-lib: nativeSetup was not called\n");
        return;
    }
    if (setjmp(session_over)) {
        /* a newer session took over the GUI buffer: leave without touching it */
        free_data();
        reset_state();
        return;
    }
    reset_state();
    free_data();

    /* module folder (ComJni.getCurrentPath) and its data file */
    jbyteArray p = (*E)->CallObjectMethod(E, comjni, m_curpath);
    check_exception();
    char *dir = bytes_to_cstr(p);
    snprintf(module_dir, sizeof module_dir, "%s", dir ? dir : "");
    free(dir);
    if (p != NULL) {
        (*E)->DeleteLocalRef(E, p);
    }
    char path[8192];
    snprintf(path, sizeof path, "%s/diag/diag-lib.txt", module_dir);
    if (!load_data(path) || kind_of("main")[0] == 0) {
        char line[8300];
        snprintf(line, sizeof line, "no first screen 'main' in %s", path);
        log_line(line);
        post_message(TASK_END);
        return;
    }

    /* the app's base folder: SendMessage 0xFFFF0010 leaves it NUL-terminated at GUI[0] */
    send_message(0xFFFF0010LL);
    char *root = gui_text(0, 1024);
    snprintf(root_dir, sizeof root_dir, "%s", root);
    free(root);

    /* the screen passes the task id about a second after run(); start when it is there */
    for (int t = 0; t < 3000 && !task_id_seen; t += POLL_MS) {
        poll_pause();
    }
    task_id_seen = 0;

    if (strcmp(kind_of("main"), "menu") == 0) {
        screen_menu("main", 1);
    } else {
        run_screen("main");
    }

    post_message(TASK_END);
    free_data();
    reset_state();
}

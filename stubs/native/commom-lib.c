/*
 * Stand-in for libcommom-lib.so, the vendor's native firmware updater behind com.obvefen.comm.CommomNative
 * (System.loadLibrary("commom-lib")). The real library and its wire protocol can't be had; this one sends the
 * given file to the box through CommomNative's up-calls (onSendData, onReadOneFrame), reports progress through
 * onUpdateProgressing and returns what the box answered. It speaks the update frames of the stand-in VCI
 * (stubs/java/com/obvefen/stub/vci/StandInVci.java), each framed A5 A5 LEN_HI LEN_LO <payload> 55:
 *   FA 01 target model SIZE(4)      start        -> FA 01 status
 *   FA 02 INDEX(2) data             one block    -> FA 02 INDEX(2) status
 *   FA 03 SUM(4) version-text       end          -> FA 03 status      (SUM: sum of the image bytes mod 2^32)
 * Targets: 0 VCI firmware, 1 Bluetooth module, 2 AI-scan identification config. The version text is the first
 * line of the .txt beside the file (the version CommomNative compared before asking for the update).
 * When an update fails, the box's error is reported through onUpdateFaild before returning false (saveBlueTooth
 * returns the error text instead, which its caller shows).
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define TARGET_VCI 0
#define TARGET_BLUETOOTH 1
#define TARGET_IDENTIFY 2
#define REPLY_TIMEOUT 5000

static unsigned char *read_file(const char *path, long *size) {
    FILE *f = fopen(path, "rb");
    if (f == NULL) return NULL;
    fseek(f, 0, SEEK_END);
    *size = ftell(f);
    fseek(f, 0, SEEK_SET);
    unsigned char *data = malloc(*size > 0 ? *size : 1);
    if (data != NULL && fread(data, 1, *size, f) != (size_t) *size) {
        free(data);
        data = NULL;
    }
    fclose(f);
    return data;
}

/* first line of <path without extension>.txt into out; "" when there is none */
static void version_beside(const char *path, char *out, size_t n) {
    char txt[4096];
    out[0] = 0;
    snprintf(txt, sizeof txt, "%s", path);
    char *dot = strrchr(txt, '.');
    char *slash = strrchr(txt, '/');
    if (dot == NULL || (slash != NULL && dot < slash)) return;
    strcpy(dot, ".txt");
    FILE *f = fopen(txt, "r");
    if (f == NULL) return;
    if (fgets(out, (int) n, f) == NULL) out[0] = 0;
    fclose(f);
    out[strcspn(out, "\r\n")] = 0;
}

static void progress(JNIEnv *env, jclass cls, const char *text) {
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "onUpdateProgressing", "(Ljava/lang/String;)V");
    if (m == NULL) return;
    (*env)->CallStaticVoidMethod(env, cls, m, (*env)->NewStringUTF(env, text));
}

/* sends one frame with the payload, reads the reply frame; returns the reply's status byte (at payload offset
 * status_at), or -1 when the link fails or the reply is not an FA frame of the same step */
static int exchange(JNIEnv *env, jclass cls, const unsigned char *payload, int len, int status_at) {
    jmethodID send = (*env)->GetStaticMethodID(env, cls, "onSendData", "([B)Z");
    jmethodID read = (*env)->GetStaticMethodID(env, cls, "onReadOneFrame", "(I)[B");
    if (send == NULL || read == NULL) return -1;
    jbyteArray frame = (*env)->NewByteArray(env, len + 5);
    unsigned char head[4] = {0xA5, 0xA5, (unsigned char) (len >> 8), (unsigned char) len};
    unsigned char tail = 0x55;
    (*env)->SetByteArrayRegion(env, frame, 0, 4, (const jbyte *) head);
    (*env)->SetByteArrayRegion(env, frame, 4, len, (const jbyte *) payload);
    (*env)->SetByteArrayRegion(env, frame, len + 4, 1, (const jbyte *) &tail);
    jboolean sent = (*env)->CallStaticBooleanMethod(env, cls, send, frame);
    (*env)->DeleteLocalRef(env, frame);
    if ((*env)->ExceptionCheck(env) || !sent) return -1;
    jbyteArray reply = (jbyteArray) (*env)->CallStaticObjectMethod(env, cls, read, (jint) REPLY_TIMEOUT);
    if ((*env)->ExceptionCheck(env) || reply == NULL) return -1;
    jsize n = (*env)->GetArrayLength(env, reply);
    int status = -1;
    if (n > 4 + status_at) {
        jbyte *r = (*env)->GetByteArrayElements(env, reply, NULL);
        if ((r[4] & 0xFF) == 0xFA && r[5] == payload[1]) status = r[4 + status_at] & 0xFF;
        (*env)->ReleaseByteArrayElements(env, reply, r, JNI_ABORT);
    }
    (*env)->DeleteLocalRef(env, reply);
    return status;
}

/* sends the image to the target in blocks of block bytes; 0 on success, else the box's status (or -1) */
static int send_image(JNIEnv *env, jclass cls, int target, int model, const unsigned char *image, long size,
                      int block, const char *version, const char *what) {
    unsigned char start[8] = {0xFA, 0x01, (unsigned char) target, (unsigned char) model,
                              (unsigned char) (size >> 24), (unsigned char) (size >> 16),
                              (unsigned char) (size >> 8), (unsigned char) size};
    int status = exchange(env, cls, start, sizeof start, 2);
    if (status != 0) return status;
    if (block <= 0 || block > 0xFFF0) block = 0x200;
    unsigned char *payload = malloc(block + 4);
    unsigned long sum = 0;
    int last = -1;
    for (long off = 0, index = 0; off < size; off += block, index++) {
        int n = size - off < block ? (int) (size - off) : block;
        payload[0] = 0xFA;
        payload[1] = 0x02;
        payload[2] = (unsigned char) (index >> 8);
        payload[3] = (unsigned char) index;
        memcpy(payload + 4, image + off, n);
        for (int i = 0; i < n; i++) sum += image[off + i];
        status = exchange(env, cls, payload, n + 4, 4);
        if (status != 0) {
            free(payload);
            return status;
        }
        int percent = (int) ((off + n) * 100 / size);
        if (percent / 10 != last / 10) {
            char text[128];
            snprintf(text, sizeof text, "正在升级%s，请勿操作 %d%%", what, percent);
            progress(env, cls, text);
            last = percent;
        }
    }
    free(payload);
    size_t vlen = strlen(version);
    unsigned char *end = malloc(6 + vlen);
    end[0] = 0xFA;
    end[1] = 0x03;
    end[2] = (unsigned char) (sum >> 24);
    end[3] = (unsigned char) (sum >> 16);
    end[4] = (unsigned char) (sum >> 8);
    end[5] = (unsigned char) sum;
    memcpy(end + 6, version, vlen);
    status = exchange(env, cls, end, (int) (6 + vlen), 2);
    free(end);
    return status;
}

/* the box's answer to a failed update, as the user reads it */
static void report_failure(JNIEnv *env, jclass cls, int status, const char *what) {
    static const char *reasons[] = {"", "升级请求无效", "数据块顺序错误", "数据超出声明长度", "数据不完整",
                                    "校验和错误", "未开始升级", "固件型号与下位机不符"};
    char text[256];
    if (status < 0) snprintf(text, sizeof text, "%s升级失败，下位机无应答或升级文件无法读取", what);
    else if (status < (int) (sizeof reasons / sizeof reasons[0])) snprintf(text, sizeof text, "%s升级失败，%s (错误码 %02X)", what, reasons[status], status);
    else snprintf(text, sizeof text, "%s升级失败，错误码 %02X", what, status);
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "onUpdateFaild", "(Ljava/lang/String;)V");
    if (m == NULL) return;
    (*env)->CallStaticVoidMethod(env, cls, m, (*env)->NewStringUTF(env, text));
}

static int update_file(JNIEnv *env, jclass cls, jstring jfile, int target, int model, int block, const char *what) {
    const char *file = (*env)->GetStringUTFChars(env, jfile, NULL);
    long size = 0;
    unsigned char *image = read_file(file, &size);
    char version[256];
    version_beside(file, version, sizeof version);
    (*env)->ReleaseStringUTFChars(env, jfile, file);
    if (image == NULL || size <= 0) {
        free(image);
        report_failure(env, cls, -1, what);
        return -1;
    }
    int status = send_image(env, cls, target, model, image, size, block, version, what);
    free(image);
    if (status != 0) report_failure(env, cls, status, what);
    return status;
}

JNIEXPORT jboolean JNICALL Java_com_obvefen_comm_CommomNative_updateVciNew(JNIEnv *env, jclass cls, jstring file,
        jstring vci, jbyte model, jint len, jboolean closedialog) {
    return update_file(env, cls, file, TARGET_VCI, model & 0xFF, len, "下位机") == 0;
}

JNIEXPORT jboolean JNICALL Java_com_obvefen_comm_CommomNative_updateVci1018(JNIEnv *env, jclass cls, jstring file,
        jstring vci, jbyte model, jint len, jboolean closedialog) {
    return update_file(env, cls, file, TARGET_VCI, model & 0xFF, len, "下位机") == 0;
}

JNIEXPORT jboolean JNICALL Java_com_obvefen_comm_CommomNative_updateVci(JNIEnv *env, jclass cls, jstring file,
        jstring vci, jint wait, jboolean closedialog) {
    return update_file(env, cls, file, TARGET_VCI, 0, 0x200, "下位机") == 0;
}

JNIEXPORT jboolean JNICALL Java_com_obvefen_comm_CommomNative_updateBluetooth(JNIEnv *env, jclass cls, jstring file,
        jint len) {
    return update_file(env, cls, file, TARGET_BLUETOOTH, 0, len, "蓝牙") == 0;
}

/* the rescue flash: bootloader, partition table and application as one image; "" on success, else the error */
JNIEXPORT jstring JNICALL Java_com_obvefen_comm_CommomNative_saveBlueTooth(JNIEnv *env, jclass cls, jstring bl,
        jstring pt, jstring bt) {
    jstring parts[3] = {bl, pt, bt};
    unsigned char *image = NULL;
    long size = 0;
    char version[256] = "";
    for (int i = 0; i < 3; i++) {
        const char *path = (*env)->GetStringUTFChars(env, parts[i], NULL);
        long n = 0;
        unsigned char *data = read_file(path, &n);
        if (i == 2) version_beside(path, version, sizeof version);
        (*env)->ReleaseStringUTFChars(env, parts[i], path);
        if (data == NULL) {
            free(image);
            return (*env)->NewStringUTF(env, "蓝牙救活文件不存在");
        }
        image = realloc(image, size + n + 1);
        memcpy(image + size, data, n);
        size += n;
        free(data);
    }
    int status = size > 0 ? send_image(env, cls, TARGET_BLUETOOTH, 0, image, size, 0x1000, version, "蓝牙") : -1;
    free(image);
    if (status == 0) return (*env)->NewStringUTF(env, "");
    char text[64];
    if (status < 0) snprintf(text, sizeof text, "蓝牙救活失败，下位机无应答");
    else snprintf(text, sizeof text, "蓝牙救活失败，错误码 %02X", status);
    return (*env)->NewStringUTF(env, text);
}

JNIEXPORT jboolean JNICALL Java_com_obvefen_comm_CommomNative_updateVciIdentify(JNIEnv *env, jclass cls,
        jstring iniPath, jint version) {
    const char *path = (*env)->GetStringUTFChars(env, iniPath, NULL);
    long size = 0;
    unsigned char *image = read_file(path, &size);
    (*env)->ReleaseStringUTFChars(env, iniPath, path);
    if (image == NULL || size <= 0) {
        free(image);
        report_failure(env, cls, -1, "识别配置");
        return JNI_FALSE;
    }
    char text[32];
    snprintf(text, sizeof text, "%d", version);
    int status = send_image(env, cls, TARGET_IDENTIFY, 0, image, size, 0x400, text, "识别配置");
    free(image);
    if (status != 0) report_failure(env, cls, status, "识别配置");
    return status == 0;
}

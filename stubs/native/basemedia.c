/*
 * Stand-in for the camera/P2P media engine (libbasemedia.so) behind
 * com.galsania.avlib.basemedia.MediaNative: the device side of the app's cameras.
 *
 * It takes the XML requests MediaXml writes (<request cmd="NAME"><key>value</key>...</request>,
 * data type 2 = XML text, 1 = path of an XML file) and answers as one connected camera would:
 * a link request returns a link handle and reports the link state and "linked" (8193, 8195),
 * a stream request returns a stream handle and reports frame rate and playing progress
 * (12305, 330), a TF-card query reports the card and its recordings (770, 12308, 12309),
 * talk, mute, record and push switch state, and MQTT messages published to a subscribed topic
 * come back to the subscriber. Every answer is computed from the request and the state earlier
 * requests left; nothing is decoded or sent over a network.
 *
 * Events are sent to the Java methods the app registered with Set*Callback, by name, as
 * <event_data><device_id/><play_id/><event>CODE</event>...</event_data> documents. Like the real
 * engine they arrive from the engine's own thread, shortly after the call that caused them has
 * returned (so a link handle is stored before its "linked" event is seen).
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define OK 0
#define FAIL 2
#define LATENCY_MS 20
#define AG_RTMP 2
#define AG_P2P 4
/* the TF card: a 5-minute clip every 3 hours, kept 30 days, recorded at 700 kbit/s */
#define CLIP_SECONDS 300
#define CLIP_EVERY 10800
#define KEEP_DAYS 30
#define CARD_MB 30436
#define KBIT_RATE 700

/*------------------------------------------ text buffers ------------------------------------------*/

typedef struct { char *p; size_t n, cap; } sb;

static void sb_add(sb *b, const char *s, size_t n) {
    if (b->n + n + 1 > b->cap) {
        b->cap = (b->n + n + 1) * 2;
        b->p = realloc(b->p, b->cap);
    }
    memcpy(b->p + b->n, s, n);
    b->n += n;
    b->p[b->n] = 0;
}

static void sb_str(sb *b, const char *s) { sb_add(b, s, strlen(s)); }

static void sb_fmt(sb *b, const char *fmt, ...) {
    char tmp[512];
    va_list ap;
    va_start(ap, fmt);
    int n = vsnprintf(tmp, sizeof tmp, fmt, ap);
    va_end(ap);
    sb_add(b, tmp, n < (int) sizeof tmp ? (size_t) n : sizeof tmp - 1);
}

static void sb_xml(sb *b, const char *s) {
    for (; *s; s++) {
        switch (*s) {
            case '<': sb_str(b, "&lt;"); break;
            case '>': sb_str(b, "&gt;"); break;
            case '&': sb_str(b, "&amp;"); break;
            case '"': sb_str(b, "&quot;"); break;
            default: sb_add(b, s, 1);
        }
    }
}

static void sb_json(sb *b, const char *s) {
    sb_str(b, "\"");
    for (; *s; s++) {
        if (*s == '"' || *s == '\\') sb_add(b, "\\", 1);
        if ((unsigned char) *s < 0x20) sb_fmt(b, "\\u%04x", *s); else sb_add(b, s, 1);
    }
    sb_str(b, "\"");
}

/*------------------------------------------ reading requests ------------------------------------------*/

/* The text of <key>...</key> in xml, unescaped, into out; "" when absent. */
static const char *xml_get(const char *xml, const char *key, char *out, size_t size) {
    char open[80], close[80];
    snprintf(open, sizeof open, "<%s>", key);
    snprintf(close, sizeof close, "</%s>", key);
    out[0] = 0;
    const char *s = xml ? strstr(xml, open) : NULL;
    const char *e = s ? strstr(s += strlen(open), close) : NULL;
    size_t n = 0;
    static const char *ent[][2] = {{"&lt;", "<"}, {"&gt;", ">"}, {"&amp;", "&"}, {"&quot;", "\""}, {"&apos;", "'"}};
    while (e && s < e && n + 1 < size) {
        int hit = 0;
        for (int i = 0; i < 5 && *s == '&'; i++) {
            size_t l = strlen(ent[i][0]);
            if (strncmp(s, ent[i][0], l) == 0) { out[n++] = ent[i][1][0]; s += l; hit = 1; break; }
        }
        if (!hit) out[n++] = *s++;
    }
    out[n] = 0;
    return out;
}

static long long xml_num(const char *xml, const char *key) {
    char v[64];
    return atoll(xml_get(xml, key, v, sizeof v));
}

/* The string or number under "key" in a flat-enough JSON text, into out; "" when absent. */
static const char *json_get(const char *json, const char *key, char *out, size_t size) {
    char pat[80];
    snprintf(pat, sizeof pat, "\"%s\"", key);
    out[0] = 0;
    const char *s = json ? strstr(json, pat) : NULL;
    if (!s) return out;
    s += strlen(pat);
    while (*s == ' ' || *s == ':') s++;
    size_t n = 0;
    if (*s != '"') {
        while (*s && strchr(",}] ", *s) == NULL && n + 1 < size) out[n++] = *s++;
    } else {
        for (s++; *s && *s != '"' && n + 4 < size; s++) {
            if (*s != '\\') { out[n++] = *s; continue; }
            s++;
            if (*s == 'u') {
                unsigned c = 0;
                if (sscanf(s + 1, "%4x", &c) != 1) break;
                s += 4;
                if (c < 0x80) out[n++] = (char) c;
                else if (c < 0x800) { out[n++] = (char) (0xC0 | c >> 6); out[n++] = (char) (0x80 | (c & 0x3F)); }
                else { out[n++] = (char) (0xE0 | c >> 12); out[n++] = (char) (0x80 | (c >> 6 & 0x3F)); out[n++] = (char) (0x80 | (c & 0x3F)); }
            } else if (*s) {
                out[n++] = *s == 'n' ? '\n' : *s == 't' ? '\t' : *s;
            }
        }
    }
    out[n] = 0;
    return out;
}

/*------------------------------------------ engine state ------------------------------------------*/

typedef struct {
    long long handle;
    char dev[128];
    int talk, record;
    char file[128];         /* TF file being played back, "" when none */
    long long file_len, file_pos;
} link_t;

typedef struct { long long handle; char dev[128]; int channel, mode; } stream_t;
typedef struct { int on, paused, live; long long pos; } rtmp_t;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int inited, p2p_inited, log_on, muted[2], rtmp_talk;
static int media_login, pushing, recording, record_paused;
static char client_id[64];
static link_t links[16];
static stream_t streams[32];
static rtmp_t rtmp[8];
static char topics[16][128];
static long long last_handle;
/* A player's local recording, per channel: the file asked for, the stream's device, the start. */
typedef struct { int on; char path[512]; char dev[128]; long long start; } clip_t;
static clip_t clips[8];

enum { CB_EVENT, CB_PLAY, CB_TF, CB_SELF };
static char cb_name[4][64];
static jclass cb_class;
static JavaVM *vm;

static void note(const char *what, const char *xml) {
    if (log_on) fprintf(stderr, "[media-engine] %s %s\n", what, xml ? xml : "");
}

static long long now_ms(void) {
    struct timespec t;
    clock_gettime(CLOCK_REALTIME, &t);
    return (long long) t.tv_sec * 1000 + t.tv_nsec / 1000000;
}

/* A new handle: the current time in ms, kept unique. */
static long long new_handle(void) {
    long long h = now_ms();
    last_handle = h > last_handle ? h : last_handle + 1;
    return last_handle;
}

static link_t *link_of(const char *dev) {
    for (int i = 0; i < 16; i++) if (links[i].handle && dev[0] && strcmp(links[i].dev, dev) == 0) return &links[i];
    return NULL;
}

/*------------------------------------------ events ------------------------------------------*/

typedef struct ev { int cb; char *text; int a, b, c; long long due; struct ev *next; } ev_t;
static ev_t *queue_head, *queue_tail;
static pthread_cond_t queue_cond = PTHREAD_COND_INITIALIZER;
static int worker_started;

static void deliver(JNIEnv *env, ev_t *e) {
    char name[64];
    pthread_mutex_lock(&lock);
    strcpy(name, cb_name[e->cb]);
    jclass cls = cb_class;
    pthread_mutex_unlock(&lock);
    if (!name[0] || !cls) return;  /* nobody registered: the engine drops it */
    const char *sig = e->cb == CB_EVENT ? "(Ljava/lang/String;ILjava/lang/String;III)Z" : "(Ljava/lang/String;III)V";
    jmethodID m = (*env)->GetStaticMethodID(env, cls, name, sig);
    if (m) {
        jstring text = (*env)->NewStringUTF(env, e->text);
        if (e->cb == CB_EVENT) {
            jstring msg = (*env)->NewStringUTF(env, "event");
            (*env)->CallStaticBooleanMethod(env, cls, m, text, e->a, msg, e->b, e->c, 0);
            (*env)->DeleteLocalRef(env, msg);
        } else {
            (*env)->CallStaticVoidMethod(env, cls, m, text, e->a, e->b, e->c);
        }
        (*env)->DeleteLocalRef(env, text);
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

/* The engine's thread: sends queued events in order, each LATENCY_MS after it was queued. */
static void *worker(void *unused) {
    (void) unused;
    JNIEnv *env;
    JavaVMAttachArgs args = {JNI_VERSION_1_6, "media-engine", NULL};
    if ((*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, &args) != JNI_OK) return NULL;
    for (;;) {
        pthread_mutex_lock(&lock);
        while (!queue_head) pthread_cond_wait(&queue_cond, &lock);
        ev_t *e = queue_head;
        long long wait = e->due - now_ms();
        if (wait > 0) {
            pthread_mutex_unlock(&lock);
            struct timespec t = {wait / 1000, (wait % 1000) * 1000000};
            nanosleep(&t, NULL);
            continue;
        }
        queue_head = e->next;
        if (!queue_head) queue_tail = NULL;
        pthread_mutex_unlock(&lock);
        deliver(env, e);
        free(e->text);
        free(e);
    }
    return NULL;
}

/* Queues text for callback cb (lock held). */
static void post(int cb, sb *text, int a, int b, int c) {
    ev_t *e = calloc(1, sizeof *e);
    e->cb = cb; e->text = text->p ? text->p : strdup(""); e->a = a; e->b = b; e->c = c;
    e->due = now_ms() + LATENCY_MS;
    text->p = NULL; text->n = text->cap = 0;
    if (queue_tail) queue_tail->next = e; else queue_head = e;
    queue_tail = e;
    if (!worker_started) {
        pthread_t t;
        worker_started = pthread_create(&t, NULL, worker, NULL) == 0;
        if (worker_started) pthread_detach(t);
    }
    pthread_cond_signal(&queue_cond);
}

static void ev_begin(sb *b, const char *dev, int play_id, int code) {
    sb_str(b, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><event_data><device_id>");
    sb_xml(b, dev);
    sb_fmt(b, "</device_id><play_id>%d</play_id><event>%d</event>", play_id, code);
}

static void ev_num(sb *b, const char *key, long long v) { sb_fmt(b, "<%s>%lld</%s>", key, v, key); }

/* A plain event CODE about dev (lock held). */
static void post_event(const char *dev, int play_id, int code, int agreement) {
    sb b = {0};
    ev_begin(&b, dev, play_id, code);
    sb_str(&b, "</event_data>");
    post(CB_EVENT, &b, agreement, 0, 0);
}

/* Playing progress (330 on the Java side): P2P time in ms, RTMP times in s (lock held). */
static void post_progress(const char *dev, int play_id, int agreement, long long pos, long long duration) {
    sb b = {0};
    ev_begin(&b, dev, play_id, 330);
    if (agreement == AG_RTMP) {
        ev_num(&b, "position", pos);
        ev_num(&b, "duration", duration);
        ev_num(&b, "playTime", pos);
    } else {
        ev_num(&b, "playTime", pos);
    }
    sb_str(&b, "</event_data>");
    post(CB_PLAY, &b, agreement, agreement == AG_RTMP ? 0 : 1, 0);
}

/*------------------------------------------ pictures ------------------------------------------*/

/*
 * Writes the current picture of a stream to path as a small 24-bit BMP (64x36), as the real
 * engine saves a decoded frame; parent folders must exist. The picture is a colour field worked
 * out from the stream's device and the time, so two shots differ. Returns 0 when written.
 */
static int write_picture(const char *path, const char *dev) {
    enum { W = 64, H = 36, ROW = W * 3, SIZE = 54 + ROW * H };
    unsigned char *img = calloc(1, SIZE);
    if (!img) return -1;
    unsigned seed = (unsigned) now_ms();
    for (const char *c = dev; *c; c++) seed = seed * 31 + (unsigned char) *c;
    unsigned char hdr[54] = {'B', 'M'};
    #define LE32(off, v) do { unsigned x_ = (unsigned) (v); hdr[off] = x_; hdr[off + 1] = x_ >> 8; hdr[off + 2] = x_ >> 16; hdr[off + 3] = x_ >> 24; } while (0)
    LE32(2, SIZE); LE32(10, 54); LE32(14, 40); LE32(18, W); LE32(22, H);
    hdr[26] = 1; hdr[28] = 24; LE32(34, ROW * H);
    #undef LE32
    memcpy(img, hdr, 54);
    for (int y = 0; y < H; y++) {
        for (int x = 0; x < W; x++) {
            unsigned char *px = img + 54 + y * ROW + x * 3;
            px[0] = (unsigned char) (seed + x * 4);          /* blue  */
            px[1] = (unsigned char) ((seed >> 8) + y * 7);   /* green */
            px[2] = (unsigned char) ((seed >> 16) + x + y);  /* red   */
        }
    }
    FILE *f = fopen(path, "wb");
    int ok = f && fwrite(img, 1, SIZE, f) == SIZE;
    if (f && fclose(f) != 0) ok = 0;
    free(img);
    return ok ? 0 : -1;
}

/*
 * Ends a local recording: writes the clip to its path. The stand-in has no encoder, so the file
 * holds an MP4 file-type box ("ftyp", isom) and a "free" box noting the device, the start (epoch
 * ms) and the length in ms; enough for the album to list a recording. Returns 0 when written.
 */
static int write_clip(const clip_t *c) {
    char note_text[256];
    int n = snprintf(note_text, sizeof note_text, "recorded by media engine stand-in: device=%s start=%lld ms=%lld",
                     c->dev, c->start, now_ms() - c->start);
    if (n < 0) return -1;
    if (n >= (int) sizeof note_text) n = sizeof note_text - 1;
    unsigned char ftyp[24] = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
                              'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
    unsigned size = 8 + (unsigned) n;
    unsigned char free_hdr[8] = {size >> 24, size >> 16, size >> 8, size, 'f', 'r', 'e', 'e'};
    FILE *f = fopen(c->path, "wb");
    int ok = f && fwrite(ftyp, 1, sizeof ftyp, f) == sizeof ftyp && fwrite(free_hdr, 1, 8, f) == 8
             && fwrite(note_text, 1, (size_t) n, f) == (size_t) n;
    if (f && fclose(f) != 0) ok = 0;
    return ok ? 0 : -1;
}

/*------------------------------------------ the TF card ------------------------------------------*/

/* Clips on the card: every CLIP_EVERY seconds, finished, within the last KEEP_DAYS days. */
static long long first_clip(long long from) {
    long long oldest = time(NULL) - KEEP_DAYS * 86400LL;
    if (from < oldest) from = oldest;
    return (from + CLIP_EVERY - 1) / CLIP_EVERY * CLIP_EVERY;
}

static int clip_exists(long long start, long long end) {
    return start % CLIP_EVERY == 0 && end == start + CLIP_SECONDS && start >= first_clip(start)
           && end <= time(NULL);
}

static int clip_type(long long start) { return (int) (start / CLIP_EVERY % 2) + 1; }  /* 1 timed, 2 alarm */

static void tf_info(const char *dev) {
    long long clips = KEEP_DAYS * 86400LL / CLIP_EVERY;
    long long used = clips * CLIP_SECONDS * KBIT_RATE / 8 / 1024;
    sb j = {0};
    sb_str(&j, "{\"device_id\":");
    sb_json(&j, dev);
    sb_fmt(&j, ",\"tf_list\":[{\"tf_status\":\"1\",\"tf_file_system\":\"FAT32\",\"tf_total_size\":\"%d\","
               "\"tf_use_size\":\"%lld\",\"tf_free_size\":\"%lld\"}]}", CARD_MB, used, CARD_MB - used);
    post(CB_TF, &j, 0, 0, 0);
}

static void tf_files(const char *dev, const char *value) {
    char v[64];
    int channel = atoi(json_get(value, "channel", v, sizeof v));
    int type = atoi(json_get(value, "file_type", v, sizeof v));
    long long from = atoll(json_get(value, "start_time", v, sizeof v));
    long long to = atoll(json_get(value, "end_time", v, sizeof v));
    int page = atoi(json_get(value, "page", v, sizeof v));
    int per_page = atoi(json_get(value, "page_num", v, sizeof v));
    if (page < 1) page = 1;
    if (per_page < 1) per_page = 10;
    long long skip = (long long) (page - 1) * per_page, now = time(NULL);
    int count = 0;
    sb j = {0};
    sb_str(&j, "{\"device_id\":");
    sb_json(&j, dev);
    sb_fmt(&j, ",\"current_page\":\"%d\",\"channel\":\"%d\",\"tf_file_list\":[", page, channel);
    for (long long s = first_clip(from); s < to && s + CLIP_SECONDS <= now && count < per_page; s += CLIP_EVERY) {
        if (type != 0 && clip_type(s) != type) continue;
        if (skip > 0) { skip--; continue; }
        sb_fmt(&j, "%s{\"file_name\":\"%d_%lld_%lld.mp4\",\"file_start_time\":\"%lld\",\"file_end_time\":\"%lld\","
                   "\"file_type\":\"%d\"}", count++ ? "," : "", channel, s, s + CLIP_SECONDS, s, s + CLIP_SECONDS, clip_type(s));
    }
    sb_str(&j, "]}");
    sb b = {0};
    ev_begin(&b, dev, channel, 12308);
    sb_str(&b, "<JSON>");
    sb_xml(&b, j.p);
    sb_str(&b, "</JSON></event_data>");
    free(j.p);
    post(CB_EVENT, &b, AG_P2P, 0, 0);
}

/* The days (as the start time of their first clip) between start_time and end_time with clips. */
static void tf_days(const char *dev, const char *value) {
    char v[64];
    long long from = atoll(json_get(value, "start_time", v, sizeof v));
    long long to = atoll(json_get(value, "end_time", v, sizeof v));
    int last_day = -1, count = 0;
    sb j = {0};
    sb_str(&j, "{\"device_id\":");
    sb_json(&j, dev);
    sb_str(&j, ",\"have_file_list\":[");
    for (long long s = first_clip(from); s < to && s + CLIP_SECONDS <= time(NULL); s += CLIP_EVERY) {
        time_t t = (time_t) s;
        struct tm tm;
        localtime_r(&t, &tm);
        int day = tm.tm_year * 400 + tm.tm_yday;
        if (day == last_day) continue;
        last_day = day;
        sb_fmt(&j, "%s\"%lld\"", count++ ? "," : "", s);
    }
    sb_str(&j, "]}");
    sb b = {0};
    ev_begin(&b, dev, 0, 12309);
    sb_str(&b, "<JSON>");
    sb_xml(&b, j.p);
    sb_str(&b, "</JSON></event_data>");
    free(j.p);
    post(CB_EVENT, &b, AG_P2P, 0, 0);
}

/*------------------------------------------ requests ------------------------------------------*/

/* The request text of a call: XML text (type 2) or the XML file it names (type 1); NULL otherwise. */
static char *request(JNIEnv *env, jstring data, jint type) {
    if (!data) return NULL;
    const char *s = (*env)->GetStringUTFChars(env, data, NULL);
    if (!s) return NULL;
    char *out = NULL;
    if (type == 2) {
        out = strdup(s);
    } else if (type == 1) {
        FILE *f = fopen(s, "rb");
        if (f) {
            sb b = {0};
            char buf[4096];
            size_t n;
            while ((n = fread(buf, 1, sizeof buf, f)) > 0) sb_add(&b, buf, n);
            fclose(f);
            out = b.p ? b.p : strdup("");
        }
    }
    (*env)->ReleaseStringUTFChars(env, data, s);
    return out;
}

static int is_cmd(const char *xml, const char *cmd) {
    char pat[80];
    snprintf(pat, sizeof pat, "cmd=\"%s\"", cmd);
    return strstr(xml, pat) != NULL;
}

static void keep_class(JNIEnv *env, jclass cls) {
    if (!vm) (*env)->GetJavaVM(env, &vm);
    if (!cb_class || !(*env)->IsSameObject(env, cb_class, cls)) cb_class = (*env)->NewGlobalRef(env, cls);
}

/* Declares one MediaNative method taking (String xmlData, int dataType); the body sees xml. */
#define REQUEST_METHOD(name) \
    static jlong do_##name(JNIEnv *env, const char *xml); \
    JNIEXPORT jlong JNICALL Java_com_galsania_avlib_basemedia_MediaNative_##name(JNIEnv *env, jclass cls, jstring data, jint type) { \
        char *xml = request(env, data, type); \
        if (!xml) return FAIL; \
        pthread_mutex_lock(&lock); \
        keep_class(env, cls); \
        note(#name, xml); \
        jlong r = do_##name(env, xml); \
        pthread_mutex_unlock(&lock); \
        free(xml); \
        return r; \
    } \
    static jlong do_##name(JNIEnv *env, const char *xml)

#define VAL(key) xml_get(xml, #key, key##_v, sizeof key##_v)

REQUEST_METHOD(Initialize) {
    (void) env; (void) xml;
    inited = 1;
    return OK;
}

JNIEXPORT jlong JNICALL Java_com_galsania_avlib_basemedia_MediaNative_Uninitialize(JNIEnv *env, jclass cls) {
    (void) env; (void) cls;
    pthread_mutex_lock(&lock);
    note("Uninitialize", NULL);
    inited = p2p_inited = media_login = pushing = recording = rtmp_talk = 0;
    memset(cb_name, 0, sizeof cb_name);
    memset(links, 0, sizeof links);
    memset(streams, 0, sizeof streams);
    memset(rtmp, 0, sizeof rtmp);
    memset(clips, 0, sizeof clips);
    memset(topics, 0, sizeof topics);
    pthread_mutex_unlock(&lock);
    return OK;
}

JNIEXPORT jstring JNICALL Java_com_galsania_avlib_basemedia_MediaNative_GetVersion(JNIEnv *env, jclass cls) {
    (void) cls;
    int n_links = 0, n_streams = 0;
    char text[160];
    pthread_mutex_lock(&lock);
    for (int i = 0; i < 16; i++) n_links += links[i].handle != 0;
    for (int i = 0; i < 32; i++) n_streams += streams[i].handle != 0;
    snprintf(text, sizeof text, "media engine stand-in 1.0; initialized=%d p2p=%d links=%d streams=%d",
             inited, p2p_inited, n_links, n_streams);
    pthread_mutex_unlock(&lock);
    return (*env)->NewStringUTF(env, text);
}

/* Plays an RTMP url (live or recorded) on a channel. */
REQUEST_METHOD(Play) {
    (void) env;
    char url_v[1024];
    int ch = (int) xml_num(xml, "surface");
    if (!inited || !VAL(url)[0] || ch < 0 || ch >= 8) return FAIL;
    rtmp[ch] = (rtmp_t) {1, 0, xml_num(xml, "play_type") == 1, 0};
    post_progress("", ch, AG_RTMP, 0, 0);
    return OK;
}

/* Player-side controls: stop/pause/continue/seek, local record, screenshot, media server, push. */
REQUEST_METHOD(PlayControl) {
    (void) env;
    int ch = (int) xml_num(xml, "channel");
    rtmp_t *r = ch >= 0 && ch < 8 ? &rtmp[ch] : &rtmp[0];
    if (is_cmd(xml, "playStop")) { r->on = 0; return OK; }
    if (is_cmd(xml, "playPause")) { if (!r->on) return FAIL; r->paused = 1; return OK; }
    if (is_cmd(xml, "continuePlay")) {
        if (!r->on) return FAIL;
        r->paused = 0;
        post_progress("", ch, AG_RTMP, r->pos, 0);
        return OK;
    }
    if (is_cmd(xml, "changePlayPosition")) {
        for (ch = 0; ch < 8 && !rtmp[ch].on; ch++) {}
        if (ch == 8 || rtmp[ch].live) return FAIL;
        rtmp[ch].pos = xml_num(xml, "minute") * 60 + xml_num(xml, "second");
        post_progress("", ch, AG_RTMP, rtmp[ch].pos, 0);
        return OK;
    }
    if (is_cmd(xml, "playRecordOnOff")) {
        /* command 1 starts recording what plays on the channel (an RTMP play or a P2P stream) to
           path; command 0 ends it and writes the clip. */
        char path_v[512];
        clip_t *c = ch >= 0 && ch < 8 ? &clips[ch] : NULL;
        if (!c) return FAIL;
        if (!xml_num(xml, "command")) {
            if (!c->on) return OK;
            c->on = 0;
            return write_clip(c) == 0 ? OK : FAIL;
        }
        const char *dev = r->on ? "rtmp" : NULL;
        for (int i = 0; !dev && i < 32; i++) if (streams[i].handle && streams[i].channel == ch) dev = streams[i].dev;
        if (!dev || !VAL(path)[0]) return FAIL;
        *c = (clip_t) {1, "", "", now_ms()};
        snprintf(c->path, sizeof c->path, "%s", path_v);
        snprintf(c->dev, sizeof c->dev, "%s", dev);
        return OK;
    }
    if (is_cmd(xml, "playVideoCapture")) {
        char path_v[512];
        post_event("", ch, r->on && VAL(path)[0] && write_picture(path_v, "rtmp") == 0 ? 4117 : 4118, AG_RTMP);
        return OK;
    }
    if (is_cmd(xml, "loginMediaServer")) { char connect_id_v[128]; media_login = VAL(connect_id)[0] != 0; return media_login ? OK : FAIL; }
    if (is_cmd(xml, "logoutMediaServer")) { media_login = pushing = 0; return OK; }
    if (is_cmd(xml, "pushOnOff")) {
        int on = (int) xml_num(xml, "on");
        if (on && !media_login) return FAIL;
        pushing = on;
        return OK;
    }
    if (is_cmd(xml, "recordOnOff")) { recording = (int) xml_num(xml, "on"); record_paused = 0; return OK; }
    if (is_cmd(xml, "recordPause")) { if (!recording) return FAIL; record_paused = (int) xml_num(xml, "pause"); return OK; }
    return FAIL;
}

static int set_callback(JNIEnv *env, jclass cls, int which, jstring method) {
    if (!method) return FAIL;
    const char *s = (*env)->GetStringUTFChars(env, method, NULL);
    if (!s) return FAIL;
    pthread_mutex_lock(&lock);
    keep_class(env, cls);
    snprintf(cb_name[which], sizeof cb_name[which], "%s", s);
    note("callback", s);
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, method, s);
    return OK;
}

#define CALLBACK_METHOD(name, which) \
    JNIEXPORT jlong JNICALL Java_com_galsania_avlib_basemedia_MediaNative_##name(JNIEnv *env, jclass cls, jstring method, jint fun_type, jint obj_class) { \
        (void) fun_type; (void) obj_class; \
        return set_callback(env, cls, which, method); \
    }

CALLBACK_METHOD(SetEventCallback, CB_EVENT)
CALLBACK_METHOD(SetPlayCallback, CB_PLAY)
CALLBACK_METHOD(SetTFCardInfoCallback, CB_TF)
CALLBACK_METHOD(SetSelfProcCallBack, CB_SELF)

/* Talk on/off: over a P2P link (agreement 4) or the RTMP session (2). */
REQUEST_METHOD(IntercomEnable) {
    (void) env;
    char device_id_v[128];
    int on = (int) xml_num(xml, "on");
    if (xml_num(xml, "agreement") == AG_RTMP) { rtmp_talk = on; return OK; }
    link_t *l = link_of(VAL(device_id));
    if (!l) return FAIL;
    l->talk = on;
    return OK;
}

REQUEST_METHOD(MuteCtr) {
    (void) env;
    muted[xml_num(xml, "agreement") == AG_P2P] = (int) xml_num(xml, "mute");
    return OK;
}

/* Data into the engine: talk audio, or a camera frame (NV21) to push/record or to picture. */
JNIEXPORT jlong JNICALL Java_com_galsania_avlib_basemedia_MediaNative_InputAudioData(JNIEnv *env, jclass cls, jstring data, jint type, jbyteArray bytes, jint channel) {
    (void) channel;
    char *xml = request(env, data, type);
    if (!xml) return FAIL;
    jsize size = bytes ? (*env)->GetArrayLength(env, bytes) : 0;
    jlong r = FAIL;
    pthread_mutex_lock(&lock);
    keep_class(env, cls);
    if (is_cmd(xml, "audioData")) {
        int talking = rtmp_talk;
        if (xml_num(xml, "agreement") == AG_P2P) {
            talking = 0;
            for (int i = 0; i < 16; i++) talking |= links[i].handle && links[i].talk;
        }
        r = talking && size > 0 ? OK : FAIL;
    } else if (is_cmd(xml, "videoData")) {
        long long length = xml_num(xml, "length");
        r = (pushing || (recording && !record_paused)) && length > 0 && length <= size ? OK : FAIL;
    } else if (is_cmd(xml, "videoScreenshot")) {
        post_event("", 0, 4118, AG_RTMP);  /* no encoder here: no picture to save */
        r = OK;
    }
    pthread_mutex_unlock(&lock);
    free(xml);
    return r;
}

JNIEXPORT jlong JNICALL Java_com_galsania_avlib_basemedia_MediaNative_SetSurface(JNIEnv *env, jclass cls, jstring data, jint type, jobject surface) {
    (void) surface;
    char *xml = request(env, data, type);
    if (!xml) return FAIL;
    pthread_mutex_lock(&lock);
    keep_class(env, cls);
    note("SetSurface", xml);
    pthread_mutex_unlock(&lock);
    free(xml);
    return OK;
}

REQUEST_METHOD(P2PLiveRecordCtr) {
    (void) env;
    char device_id_v[128];
    link_t *l = link_of(VAL(device_id));
    if (!l) return FAIL;
    l->record = (int) xml_num(xml, "open");
    return OK;
}

REQUEST_METHOD(jclink_1mobile_1Init) {
    (void) env;
    if (!inited || !xml_get(xml, "client_id", client_id, sizeof client_id)[0]) return FAIL;
    p2p_inited = 1;
    return OK;
}

REQUEST_METHOD(jclink_1mobile_1UnInit) {
    (void) env; (void) xml;
    p2p_inited = 0;
    memset(links, 0, sizeof links);
    memset(streams, 0, sizeof streams);
    return OK;
}

/* Links a device: returns the link handle (0 = refused) and reports state (8193) and linked (8195). */
REQUEST_METHOD(jclink_1mobile_1link) {
    (void) env;
    char device_id_v[128], token_v[256], access_key_v[128], secret_key_v[128];
    if (!p2p_inited || !VAL(device_id)[0] || (!VAL(token)[0] && (!VAL(access_key)[0] || !VAL(secret_key)[0]))) return 0;
    link_t *l = link_of(device_id_v);
    for (int i = 0; !l && i < 16; i++) if (!links[i].handle) l = &links[i];
    if (!l) return 0;
    memset(l, 0, sizeof *l);
    l->handle = new_handle();
    snprintf(l->dev, sizeof l->dev, "%s", device_id_v);
    sb b = {0};
    ev_begin(&b, l->dev, 0, 8193);
    sb_str(&b, "<type>1</type></event_data>");  /* 1: direct link; 4: closed */
    post(CB_EVENT, &b, AG_P2P, 0, 0);
    post_event(l->dev, 0, 8195, AG_P2P);
    return l->handle;
}

REQUEST_METHOD(jclink_1mobile_1Unlink) {
    (void) env;
    long long h = xml_num(xml, "timestamp");
    for (int i = 0; h && i < 16; i++) {
        if (links[i].handle != h) continue;
        for (int k = 0; k < 32; k++) if (strcmp(streams[k].dev, links[i].dev) == 0) memset(&streams[k], 0, sizeof streams[k]);
        sb b = {0};
        ev_begin(&b, links[i].dev, 0, 8193);
        sb_str(&b, "<type>4</type></event_data>");
        post(CB_EVENT, &b, AG_P2P, 0, 0);
        memset(&links[i], 0, sizeof links[i]);
        return OK;
    }
    return FAIL;
}

/* Opens a device stream: returns the stream handle (0 = refused), reports fps and playing. */
REQUEST_METHOD(jclink_1mobile_1add_1stream) {
    (void) env;
    char device_id_v[128];
    link_t *l = link_of(VAL(device_id));
    if (!l) return 0;
    int channel = (int) xml_num(xml, "channel"), mode = (int) xml_num(xml, "device_status");
    for (int i = 0; i < 32; i++) {
        if (streams[i].handle) continue;
        streams[i] = (stream_t) {new_handle(), "", channel, mode};
        snprintf(streams[i].dev, sizeof streams[i].dev, "%s", l->dev);
        int fps = mode == 4 ? 15 : 25;  /* sub stream 15, main stream 25 */
        sb b = {0};
        ev_begin(&b, l->dev, channel, 12305);
        sb_fmt(&b, "<orgin_fps>%d</orgin_fps><current_fps>%d</current_fps></event_data>", fps, fps);
        post(CB_EVENT, &b, AG_P2P, 0, 0);
        post_progress(l->dev, channel, AG_P2P, 0, 0);
        return streams[i].handle;
    }
    return 0;
}

REQUEST_METHOD(jclink_1mobile_1del_1stream) {
    (void) env;
    long long h = xml_num(xml, "timestamp");
    for (int i = 0; h && i < 32; i++) {
        if (streams[i].handle == h) { memset(&streams[i], 0, sizeof streams[i]); return OK; }
    }
    return FAIL;
}

/* Custom data to a device: the TF-card queries ({"ACTION":..., "VALUE":{...}}). */
REQUEST_METHOD(jclink_1mobile_1p2p_1set_1data) {
    (void) env;
    char device_id_v[128], action[64], password[128];
    link_t *l = link_of(VAL(device_id));
    if (!l) return FAIL;
    char *data = malloc(strlen(xml) + 1);
    xml_get(xml, "data", data, strlen(xml) + 1);
    json_get(data, "ACTION", action, sizeof action);
    jlong r = OK;
    if (!json_get(data, "password", password, sizeof password)[0]) post_event(l->dev, 0, 12306, AG_P2P);  /* password refused */
    else if (strcmp(action, "GET_TF_INFO_LIST") == 0) tf_info(l->dev);
    else if (strcmp(action, "GET_TF_FILE_LIST") == 0) tf_files(l->dev, data);
    else if (strcmp(action, "GET_WHICH_DAY_STORAGE_FILE") == 0) tf_days(l->dev, data);
    else r = FAIL;
    free(data);
    return r;
}

REQUEST_METHOD(jclink_1mobile_1p2p_1iot_1topic_1set) {
    (void) env;
    char topic_v[128];
    if (!VAL(topic)[0]) return FAIL;
    for (int i = 0; i < 16; i++) if (strcmp(topics[i], topic_v) == 0) return OK;
    for (int i = 0; i < 16; i++) if (!topics[i][0]) { strcpy(topics[i], topic_v); return OK; }
    return FAIL;
}

REQUEST_METHOD(jclink_1mobile_1p2p_1iot_1topic_1unsubcribe) {
    (void) env;
    char topic_v[128];
    VAL(topic);
    for (int i = 0; i < 16; i++) if (topic_v[0] && strcmp(topics[i], topic_v) == 0) { topics[i][0] = 0; return OK; }
    return FAIL;
}

/* A message published to a topic reaches this client if it subscribed to it. */
REQUEST_METHOD(jclink_1mobile_1p2p_1iot_1publish) {
    (void) env;
    char topic_v[128];
    VAL(topic);
    for (int i = 0; i < 16; i++) {
        if (topic_v[0] && strcmp(topics[i], topic_v) == 0) {
            sb b = {0};
            b.p = malloc(b.cap = strlen(xml) + 1);
            xml_get(xml, "message", b.p, b.cap);
            post(CB_SELF, &b, 0, 0, 0);
        }
    }
    return OK;
}

REQUEST_METHOD(jclink_1mobile_1close_1voice) {
    (void) env;
    char device_id_v[128];
    link_t *l = link_of(VAL(device_id));
    if (!l) return FAIL;
    l->talk = 0;
    return OK;
}

/* Saves the picture of the live stream on channel to path: 4117 when saved, 4118 when not. */
REQUEST_METHOD(jclink_1mobile_1playCapture) {
    (void) env;
    char path_v[512];
    int channel = (int) xml_num(xml, "channel");
    if (!VAL(path)[0]) return FAIL;
    for (int i = 0; i < 32; i++) {
        if (streams[i].handle && streams[i].channel == channel) {
            post_event(streams[i].dev, channel, write_picture(path_v, streams[i].dev) == 0 ? 4117 : 4118, AG_P2P);
            return OK;
        }
    }
    post_event("", channel, 4118, AG_P2P);   /* nothing plays there: no picture */
    return OK;
}

/* Plays a TF-card file: reports its length (12290, s) and playing from its start. */
REQUEST_METHOD(jclink_1mobile_1remoteFileRequest) {
    (void) env;
    char device_id_v[128], file_name_v[128];
    int channel;
    long long start, end;
    link_t *l = link_of(VAL(device_id));
    if (!l || sscanf(VAL(file_name), "%d_%lld_%lld", &channel, &start, &end) != 3 || !clip_exists(start, end)) return FAIL;
    snprintf(l->file, sizeof l->file, "%s", file_name_v);
    l->file_len = end - start;
    l->file_pos = 0;
    sb b = {0};
    ev_begin(&b, l->dev, channel, 12290);
    ev_num(&b, "totalTime", l->file_len);
    sb_str(&b, "</event_data>");
    post(CB_EVENT, &b, AG_P2P, 0, 0);
    post_progress(l->dev, channel, AG_P2P, 0, 0);
    return OK;
}

/* TF playback control: kind 1 play, 2 pause, 3 seek to size s, 4 stop, 7 speed. */
REQUEST_METHOD(jclink_1mobile_1remoteFileCtrlRequest) {
    (void) env;
    char device_id_v[128];
    link_t *l = link_of(VAL(device_id));
    if (!l || !l->file[0]) return FAIL;
    switch ((int) xml_num(xml, "kind")) {
        case 1: post_progress(l->dev, 0, AG_P2P, l->file_pos * 1000, 0); return OK;
        case 2: case 7: return OK;
        case 3:
            l->file_pos = xml_num(xml, "size");
            if (l->file_pos >= l->file_len) {
                l->file[0] = 0;
                post_event(l->dev, 0, 12293, AG_P2P);  /* past the end: file finished */
            } else {
                post_progress(l->dev, 0, AG_P2P, l->file_pos * 1000, 0);
            }
            return OK;
        case 4: l->file[0] = 0; return OK;
        default: return FAIL;
    }
}

JNIEXPORT jint JNICALL Java_com_galsania_avlib_basemedia_MediaNative_set_1log_1status(JNIEnv *env, jclass cls, jboolean status) {
    (void) env; (void) cls;
    pthread_mutex_lock(&lock);
    log_on = status == JNI_TRUE;
    pthread_mutex_unlock(&lock);
    return 0;
}

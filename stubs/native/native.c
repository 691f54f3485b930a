/*
 * Stand-in for the native library that com.lorromex.Native loads (libSOMNative*.so): the device
 * layer of the machine (pointer, global hooks, webcam, mic volume) is not here. Plain behaviour:
 * the pointer position is read from the X display, the listener loop grabs the hotkeys it is given
 * on the X display and reports each press to Native.hotKeyPressed until killed, one generated test
 * camera delivers frames through Native.webCamPic, the mic volume is unknown, and RGB-to-YUV is a
 * real conversion. Built by stubs/pom.xml with the machine's gcc, linked with libX11.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <ctype.h>
#include <sys/time.h>
#include <X11/Xlib.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t wake = PTHREAD_COND_INITIALIZER;
static int listenerKilled = 0;
static int webCamStopped = 0;

/* Pointer position: from the default X display, opened once. */
static Display *display = NULL;
static int displayTried = 0;

JNIEXPORT void JNICALL Java_com_lorromex_Native_grabMousePosition(JNIEnv *env, jclass cls, jintArray coords)
{
    jint xy[2] = {0, 0};
    pthread_mutex_lock(&lock);
    if (!displayTried) {
        // Tried once; with no display the position stays 0,0.
        displayTried = 1;
        display = XOpenDisplay(NULL);
    }
    if (display) {
        Window root, child;
        int rootX, rootY, winX, winY;
        unsigned int mask;
        if (XQueryPointer(display, DefaultRootWindow(display), &root, &child, &rootX, &rootY, &winX, &winY,
                          &mask)) {
            xy[0] = rootX;
            xy[1] = rootY;
        }
    }
    pthread_mutex_unlock(&lock);
    (*env)->SetIntArrayRegion(env, coords, 0, 2, xy);
}

static long long nowMs(void)
{
    struct timeval tv;
    gettimeofday(&tv, NULL);
    return tv.tv_sec * 1000LL + tv.tv_usec / 1000;
}

/* Hands a line to Native.logToJava. */
static void logToJava(JNIEnv *env, jclass cls, const char *text)
{
    jmethodID log = (*env)->GetStaticMethodID(env, cls, "logToJava", "(Ljava/lang/String;)V");
    jstring line = (*env)->NewStringUTF(env, text);
    (*env)->CallStaticVoidMethod(env, cls, log, line);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
    }
    (*env)->DeleteLocalRef(env, line);
}

/* One grabbed hotkey: the string as Java gave it, its key code and its modifiers. */
typedef struct {
    char *name;
    KeyCode code;
    unsigned int modifiers;
} HotKey;

/* The modifiers a hotkey names; Caps Lock and Num Lock (Mod2) are not part of it. */
#define HOTKEY_MODIFIERS (ShiftMask | ControlMask | Mod1Mask)

/*
 * Reads a hotkey written as modifiers and a key joined by '-', e.g. "SHIFT-ALT-D" or "CTRL-F5":
 * modifiers SHIFT, CTRL, ALT, in any case; the key is an X key name, as written or
 * in lower case or capitalised ("D", "F5", "SPACE", "ESCAPE"). Returns 0 for a string it cannot
 * read.
 */
static int parseHotKey(Display *dpy, const char *text, HotKey *key)
{
    char buf[128];
    if (strlen(text) >= sizeof(buf)) {
        return 0;
    }
    strcpy(buf, text);
    key->modifiers = 0;
    char *token = buf;
    char *dash;
    while ((dash = strchr(token, '-')) != NULL && dash[1] != '\0') {
        *dash = '\0';
        if (strcasecmp(token, "SHIFT") == 0) {
            key->modifiers |= ShiftMask;
        } else if (strcasecmp(token, "CTRL") == 0) {
            key->modifiers |= ControlMask;
        } else if (strcasecmp(token, "ALT") == 0) {
            key->modifiers |= Mod1Mask;
        } else {
            return 0;
        }
        token = dash + 1;
    }
    if (*token == '\0') {
        return 0;
    }
    KeySym sym = XStringToKeysym(token);
    for (int form = 0; sym == NoSymbol && form < 2; form++) {
        for (char *c = token; *c; c++) {
            *c = (char) (form == 1 && c == token ? toupper((unsigned char) *c) : tolower((unsigned char) *c));
        }
        sym = XStringToKeysym(token);
    }
    key->code = sym == NoSymbol ? 0 : XKeysymToKeycode(dpy, sym);
    return key->code != 0;
}

/* X errors of the grabs (a key another client holds) are counted here, not fatal. */
static Display *grabDisplay = NULL;
static int grabErrors = 0;
static int (*previousErrorHandler)(Display *, XErrorEvent *) = NULL;

static int onGrabError(Display *dpy, XErrorEvent *error)
{
    if (dpy == grabDisplay) {
        grabErrors++;
        return 0;
    }
    return previousErrorHandler ? previousErrorHandler(dpy, error) : 0;
}

/* Each hotkey is grabbed with and without Caps Lock and Num Lock. */
static const unsigned int lockMasks[] = {0, LockMask, Mod2Mask, LockMask | Mod2Mask};

/*
 * The global key hook: grabs the given hotkeys on the root window of the X display and, until
 * killListener, calls Native.hotKeyPressed(String) with the hotkey's string as given for each
 * press. A string that cannot be read or grabbed is logged and left out. With no display it only
 * blocks until killed. Reports success.
 */
JNIEXPORT jboolean JNICALL Java_com_lorromex_Native_runListener(JNIEnv *env, jclass cls, jobjectArray hotKeys)
{
    Display *dpy = XOpenDisplay(NULL);
    jsize count = hotKeys ? (*env)->GetArrayLength(env, hotKeys) : 0;
    HotKey *keys = calloc(count > 0 ? count : 1, sizeof(HotKey));
    int grabbed = 0;
    char message[256];
    if (dpy == NULL) {
        logToJava(env, cls, "No X display: hotkeys are not grabbed.");
    }
    for (jsize i = 0; dpy != NULL && i < count; i++) {
        jstring name = (*env)->GetObjectArrayElement(env, hotKeys, i);
        if (name == NULL) {
            continue;
        }
        const char *text = (*env)->GetStringUTFChars(env, name, NULL);
        HotKey key = {NULL, 0, 0};
        if (parseHotKey(dpy, text, &key)) {
            Window root = DefaultRootWindow(dpy);
            grabDisplay = dpy;
            grabErrors = 0;
            previousErrorHandler = XSetErrorHandler(onGrabError);
            for (int m = 0; m < 4; m++) {
                XGrabKey(dpy, key.code, key.modifiers | lockMasks[m], root, True, GrabModeAsync, GrabModeAsync);
            }
            XSync(dpy, False);
            XSetErrorHandler(previousErrorHandler);
            if (grabErrors == 0) {
                key.name = strdup(text);
                keys[grabbed++] = key;
                snprintf(message, sizeof(message), "Grabbed hotkey: %s", text);
            } else {
                for (int m = 0; m < 4; m++) {
                    XUngrabKey(dpy, key.code, key.modifiers | lockMasks[m], root);
                }
                snprintf(message, sizeof(message), "Hotkey held by another program: %s", text);
            }
        } else {
            snprintf(message, sizeof(message), "Hotkey not understood: %s", text);
        }
        logToJava(env, cls, message);
        (*env)->ReleaseStringUTFChars(env, name, text);
        (*env)->DeleteLocalRef(env, name);
    }

    jmethodID pressed = (*env)->GetStaticMethodID(env, cls, "hotKeyPressed", "(Ljava/lang/String;)V");
    pthread_mutex_lock(&lock);
    while (!listenerKilled) {
        pthread_mutex_unlock(&lock);
        while (dpy != NULL && XPending(dpy) > 0) {
            XEvent event;
            XNextEvent(dpy, &event);
            if (event.type != KeyPress) {
                continue;
            }
            for (int k = 0; k < grabbed; k++) {
                if (keys[k].code == event.xkey.keycode
                    && keys[k].modifiers == (event.xkey.state & HOTKEY_MODIFIERS)) {
                    jstring name = (*env)->NewStringUTF(env, keys[k].name);
                    (*env)->CallStaticVoidMethod(env, cls, pressed, name);
                    if ((*env)->ExceptionCheck(env)) {
                        (*env)->ExceptionDescribe(env);
                    }
                    (*env)->DeleteLocalRef(env, name);
                }
            }
        }
        // Events are looked for every 20 ms; killListener wakes the wait at once.
        long long next = nowMs() + 20;
        struct timespec until = {next / 1000, (next % 1000) * 1000000};
        pthread_mutex_lock(&lock);
        if (!listenerKilled) {
            pthread_cond_timedwait(&wake, &lock, &until);
        }
    }
    // Native calls kill once per started listener, so the flag is spent here.
    listenerKilled = 0;
    pthread_mutex_unlock(&lock);

    for (int k = 0; k < grabbed; k++) {
        for (int m = 0; m < 4; m++) {
            XUngrabKey(dpy, keys[k].code, keys[k].modifiers | lockMasks[m], DefaultRootWindow(dpy));
        }
        free(keys[k].name);
    }
    free(keys);
    if (dpy != NULL) {
        XCloseDisplay(dpy);
    }
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_lorromex_Native_killListener(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&lock);
    listenerKilled = 1;
    pthread_cond_broadcast(&wake);
    pthread_mutex_unlock(&lock);
}

/* Webcam: one generated test camera. */
JNIEXPORT jobjectArray JNICALL Java_com_lorromex_Native_getWebCams(JNIEnv *env, jclass cls)
{
    jclass stringClass = (*env)->FindClass(env, "java/lang/String");
    jobjectArray names = (*env)->NewObjectArray(env, 1, stringClass, NULL);
    (*env)->SetObjectArrayElement(env, names, 0, (*env)->NewStringUTF(env, "Test Camera"));
    return names;
}

JNIEXPORT void JNICALL Java_com_lorromex_Native_findWebCamSizes(JNIEnv *env, jclass cls, jint index)
{
    jmethodID found = (*env)->GetStaticMethodID(env, cls, "foundWebCamSize", "(II)V");
    (*env)->CallStaticVoidMethod(env, cls, found, 320, 240);
    if (!(*env)->ExceptionCheck(env)) {
        (*env)->CallStaticVoidMethod(env, cls, found, 640, 480);
    }
}

/* Colour bars that slide by a few pixels each frame, so frames differ. */
static void paintFrame(unsigned char *rgb, int width, int height, int frame)
{
    static const unsigned char bars[8][3] = {
        {255, 255, 255}, {255, 255, 0}, {0, 255, 255}, {0, 255, 0},
        {255, 0, 255}, {255, 0, 0}, {0, 0, 255}, {0, 0, 0}};
    for (int y = 0; y < height; y++) {
        for (int x = 0; x < width; x++) {
            const unsigned char *c = bars[((x + frame * 4) * 8 / width) % 8];
            unsigned char *p = rgb + (y * width + x) * 3;
            p[0] = c[0];
            p[1] = c[1];
            p[2] = c[2];
        }
    }
}

/*
 * Called as startWebCam(index, frameRate, width, height) by the thread Native starts for the
 * webcam (PopupResultHandler). Runs in that thread, handing frames to Native.webCamPic as packed
 * R,G,B bytes (3 per pixel, no row padding) until stopWebCam.
 */
JNIEXPORT jboolean JNICALL Java_com_lorromex_Native_startWebCam(JNIEnv *env, jclass cls, jint index,
                                                                jint frameRate, jint width, jint height)
{
    if (width <= 0 || height <= 0) {
        width = 320;
        height = 240;
    }
    long long intervalMs = frameRate > 0 ? 1000 / frameRate : 66;
    jlong size = (jlong) width * height * 3;
    unsigned char *pixels = malloc(size);
    if (pixels == NULL) {
        return JNI_FALSE;
    }
    jobject buffer = (*env)->NewDirectByteBuffer(env, pixels, size);
    jmethodID pic = (*env)->GetStaticMethodID(env, cls, "webCamPic", "(Ljava/nio/ByteBuffer;IIII)V");
    long long start = nowMs();

    pthread_mutex_lock(&lock);
    for (int frame = 0; !webCamStopped; frame++) {
        pthread_mutex_unlock(&lock);
        paintFrame(pixels, width, height, frame);
        /* The last argument is the frame's age in ms (WebCamFrameTask): it was painted just now. */
        (*env)->CallStaticVoidMethod(env, cls, pic, buffer, 0, width, height, 0);
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionDescribe(env);
        }
        long long next = start + (frame + 1) * intervalMs;
        struct timespec until = {next / 1000, (next % 1000) * 1000000};
        pthread_mutex_lock(&lock);
        while (!webCamStopped && nowMs() < next) {
            pthread_cond_timedwait(&wake, &lock, &until);
        }
    }
    // Native calls stop once per started camera, so the flag is spent here.
    webCamStopped = 0;
    pthread_mutex_unlock(&lock);

    (*env)->DeleteLocalRef(env, buffer);
    free(pixels);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_lorromex_Native_stopWebCam(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&lock);
    webCamStopped = 1;
    pthread_cond_broadcast(&wake);
    pthread_mutex_unlock(&lock);
}

/*
 * Packed R,G,B bytes (3 per pixel) to planar YUV 4:2:0 (I420) in BT.601 studio range: the Y plane
 * (width x height), then U and V planes of (width / 2) x (height / 2), as ImageFrameReader reads
 * them.
 */
JNIEXPORT void JNICALL Java_com_lorromex_Native_convertRGBBytesToYUVBytes(JNIEnv *env, jclass cls,
                                                                          jobject source, jobject dest,
                                                                          jint width, jint height)
{
    const unsigned char *rgb = (*env)->GetDirectBufferAddress(env, source);
    unsigned char *yuv = (*env)->GetDirectBufferAddress(env, dest);
    long pixelCount = (long) width * height;
    if (rgb == NULL || yuv == NULL || width <= 0 || height <= 0
        || (*env)->GetDirectBufferCapacity(env, source) < pixelCount * 3
        || (*env)->GetDirectBufferCapacity(env, dest) < pixelCount + 2 * (pixelCount / 4)) {
        jclass iae = (*env)->FindClass(env, "java/lang/IllegalArgumentException");
        (*env)->ThrowNew(env, iae, "Buffers do not hold the frame size given.");
        return;
    }
    unsigned char *uPlane = yuv + pixelCount;
    unsigned char *vPlane = uPlane + pixelCount / 4;
    for (int y = 0; y < height; y++) {
        for (int x = 0; x < width; x++) {
            const unsigned char *p = rgb + (y * width + x) * 3;
            yuv[y * width + x] = (unsigned char) (((66 * p[0] + 129 * p[1] + 25 * p[2] + 128) >> 8) + 16);
        }
    }
    int chromaWidth = width / 2;
    for (int y = 0; y < height / 2; y++) {
        for (int x = 0; x < chromaWidth; x++) {
            // Average the 2x2 block, then convert.
            int r = 0, g = 0, b = 0;
            for (int i = 0; i < 4; i++) {
                const unsigned char *p = rgb + ((2 * y + i / 2) * width + 2 * x + i % 2) * 3;
                r += p[0];
                g += p[1];
                b += p[2];
            }
            r >>= 2;
            g >>= 2;
            b >>= 2;
            uPlane[y * chromaWidth + x] = (unsigned char) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
            vPlane[y * chromaWidth + x] = (unsigned char) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
        }
    }
}

/* Mic volume: no mixer control here, so no mic is known (-1) and no volume is known (-1). */
JNIEXPORT jlong JNICALL Java_com_lorromex_Native_getMicNativeId(JNIEnv *env, jclass cls, jstring name)
{
    return -1;
}

JNIEXPORT jint JNICALL Java_com_lorromex_Native_getMicVolumeLevel(JNIEnv *env, jclass cls, jlong micId)
{
    return -1;
}

JNIEXPORT jboolean JNICALL Java_com_lorromex_Native_setMicVolumeLevel(JNIEnv *env, jclass cls, jlong micId,
                                                                      jint level)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_lorromex_Native_getMicVolumeBoost(JNIEnv *env, jclass cls, jlong micId)
{
    return JNI_FALSE;
}

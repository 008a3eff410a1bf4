/*
 * Stand-in for libgnustl_shared.so, the C++ runtime the camera/P2P media engine (libbasemedia.so,
 * a device) was linked against on Android. MediaNative loads it before the engine; the engine's
 * stand-in (basemedia.c) is plain C and needs nothing from it, so this library only has to load.
 */
int gnustl_shared_stand_in = 1;

/*
 * Stand-in for the native libraries the programs load by name from <install>/external/jnilibs
 * (pjsua2, openh264): the Java stand-ins in stubs/libs do the work, so the library only has to load.
 */
int dalnovan_native_stand_in(void) { return 0; }

/* Stand-in for the Yunva voice SDK's native library libYvImSdk.so: MainActivity only loads it,
   so one exported function is all it holds. */
const char *yvim_sdk_version(void) {
    return "yvimsdk-stub 1.0";
}

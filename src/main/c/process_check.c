/*
 * process_check: the native library that EvriLinIntro loads at start. The Java code declares no
 * native method, so the library exports none.
 */
static const char process_check_name[] __attribute__((unused)) = "process_check";

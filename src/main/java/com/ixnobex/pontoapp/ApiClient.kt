package com.ixnobex.pontoapp

/**
 * Endpoint file names are appended directly, so this must end with a slash.
 */
const val BASE_URL = "https://app-host.example/ponto/"

package com.ixnobex.pontoapp

import android.os.Looper
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/**
 * Runs the main looper until [condicao] holds: the app's calls run on Dispatchers.IO against
 * the server stand-in and come back to the main thread.
 */
fun esperar(descricao: String, timeoutMs: Long = 15000, condicao: () -> Boolean) {
    val fim = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condicao()) return
        if (System.currentTimeMillis() > fim) fail("Timed out waiting for: $descricao")
        Thread.sleep(20)
    }
}

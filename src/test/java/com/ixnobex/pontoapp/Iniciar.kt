/*
 * Launches the app by hand rather than asserting anything. It starts ServidorPonto, builds the
 * splash and prints its visible texts, then taps skip. Next it builds whichever activity the
 * splash started, loading its class by name from the intent, and prints that screen's texts one
 * per line. The server is stopped in finally, so it is released even if building a screen throws.
 */
package com.ixnobex.pontoapp

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import servidor.ServidorPonto

/**
 * The start command (README): the app from its launcher, against the server stand-in, printing
 * what the screen after the splash shows. Not part of the test run.
 */
@RunWith(PontoTestRunner::class)
class Iniciar {

    @Test
    fun iniciar() {
        val servidor = ServidorPonto.iniciar()
        try {
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            println("== ${splash.javaClass.simpleName}: ${textos(splash)}")
            splash.findViewById<View>(R.id.btnPular).performClick()
            val proxima = shadowOf(splash).nextStartedActivity
            val tela = Robolectric.buildActivity(Class.forName(proxima.component!!.className) as Class<out Activity>, proxima)
                .setup().get()
            println("== ${tela.javaClass.simpleName}:")
            textos(tela).forEach { println("   $it") }
        } finally {
            servidor.parar()
        }
    }

    /**
     * Collects the text of every shown TextView depth-first from the decor view. It skips hidden
     * subtrees and blank texts and turns line breaks into spaces, so each text prints on one line.
     */
    private fun textos(activity: Activity): List<String> {
        val saida = mutableListOf<String>()
        fun visitar(v: View) {
            if (!v.isShown) return
            if (v is TextView && v.text.isNotBlank()) saida += v.text.toString().replace("\n", " ")
            if (v is ViewGroup) for (i in 0 until v.childCount) visitar(v.getChildAt(i))
        }
        visitar(activity.window.decorView)
        return saida
    }
}

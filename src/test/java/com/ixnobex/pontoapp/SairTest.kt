/*
 * Two tests of leaving the punch screen; both expect the activity to finish, FaceLoginActivity to
 * start and the stored session owner to be cleared. The first presses Sair and also checks that
 * the WebView cookies are gone and that a later status request fails as an expired session. The
 * second links the phone to a manager, punches, and then advances the main looper clock to show
 * the return happens at 15 s, not at 14.
 */
package com.ixnobex.pontoapp

import android.os.Looper
import android.view.View
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** J12: "Sair" ends the session; a shared phone returns to face login 15 s after a punch. */
@RunWith(PontoTestRunner::class)
class SairTest : ComServidor() {

    /**
     * Robolectric's nextStartedActivity takes the queued intent off the queue, so each call sees
     * the next one, and null means none is left.
     */
    private fun proximaTela(tela: PontoActivity) = shadowOf(tela).nextStartedActivity?.component?.className

    @Test
    fun sairLimpaASessaoEVoltaAoReconhecimento() {
        entrarComoAna()
        val tela = abrirPonto()
        esperar("status") { tela.texto(R.id.textProximoTipo) == "Entrada" }
        tela.findViewById<View>(R.id.btnSair).performClick()
        esperar("logout") { tela.isFinishing }
        assertEquals(FaceLoginActivity::class.java.name, proximaTela(tela))
        assertNull(SessaoAtual.estagiarioId(app))
        assertTrue(ApiClient(app).cookiesParaWebView().isEmpty())
        assertEquals("Sessão expirada. Faça login novamente.",
            runBlocking { ApiClient(app).buscarStatus() }.exceptionOrNull()?.message)
    }

    @Test
    fun celularDoGestorVoltaAoReconhecimento15sDepoisDoPonto() {
        GestorDeviceManager(app).salvarVinculo("Marta Ribeiro")
        entrarComoAna()
        val tela = abrirPonto()
        esperar("status") { tela.texto(R.id.textProximoTipo) == "Entrada" }
        tela.fotografar(R.id.btnCamera, "ponto_")
        esperar("GPS and photo") { tela.prontoParaRegistrar() }
        tela.findViewById<View>(R.id.btnRegistrar).performClick()
        esperar("punch") { tela.texto(R.id.textMensagem).endsWith("— voltando para o reconhecimento em instantes…") }
        // Drains the intents already started, such as the camera request, so the later null check
        // only sees what the timer starts.
        while (proximaTela(tela) != null) Unit // the camera request

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14))
        assertNull(proximaTela(tela))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        esperar("back to face login") { tela.isFinishing }
        assertEquals(FaceLoginActivity::class.java.name, proximaTela(tela))
        assertNull(SessaoAtual.estagiarioId(app))
    }
}

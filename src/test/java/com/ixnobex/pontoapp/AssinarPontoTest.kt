/*
 * Drives the monthly signature from the punch screen in two cases. Online, a photo on the sign
 * button shows the signed notice and hides the button. With the server stopped, the signature is
 * counted as pending; once the server resumes, SincronizadorPonto.sincronizar empties the
 * signature queue for id 1, and the server's status reports the month signed with no sign button.
 */
package com.ixnobex.pontoapp

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** J10: the month is signed with a selfie; offline the signature waits in its queue. */
@RunWith(PontoTestRunner::class)
class AssinarPontoTest : ComServidor() {

    /**
     * Returns the punch screen only after the sign button shows and its label starts with the
     * month prompt; rosto is passed on to entrarComoAna unchanged.
     */
    private fun telaComBotaoAssinar(rosto: Boolean): PontoActivity {
        entrarComoAna(rosto)
        val tela = abrirPonto()
        esperar("sign button") { tela.visivel(R.id.btnAssinarPonto) }
        assertTrue(tela.texto(R.id.btnAssinarPonto).startsWith("✍️ Assinar o ponto do mês de "))
        return tela
    }

    @Test
    fun assinaOPontoDoMes() {
        val tela = telaComBotaoAssinar(rosto = false)
        tela.fotografar(R.id.btnAssinarPonto, "assinatura_")
        esperar("signed") { tela.visivel(R.id.textJaAssinado) }
        assertEquals("Assinatura registrada com sucesso!", tela.texto(R.id.textMensagem))
        assertTrue(tela.texto(R.id.textJaAssinado).matches(Regex("✅ Ponto do mês de \\p{L}+ já assinado digitalmente")))
        assertFalse(tela.visivel(R.id.btnAssinarPonto))
    }

    @Test
    fun assinaturaSemRedeVaiParaAFilaEDepoisAoServidor() {
        val tela = telaComBotaoAssinar(rosto = true)
        // Stopping the server before the photo is what sends the signature to the queue instead of
        // the network.
        servidor.parar()
        tela.fotografar(R.id.btnAssinarPonto, "assinatura_")
        esperar("queued") { tela.texto(R.id.textPendentes) == "📤 1 pendente" }
        assertTrue(tela.texto(R.id.textJaAssinado).startsWith("📤 Assinatura do mês de "))
        assertFalse(tela.visivel(R.id.btnAssinarPonto))

        servidor.retomar()
        runBlocking { SincronizadorPonto.sincronizar(app) }
        assertEquals(0, FilaAssinaturaManager(app, "1").contar())
        val status = runBlocking { ApiClient(app).buscarStatus() }.getOrThrow()
        assertTrue(status.jaAssinouHoje)
        assertFalse(status.mostrarBotaoAssinar)
    }
}

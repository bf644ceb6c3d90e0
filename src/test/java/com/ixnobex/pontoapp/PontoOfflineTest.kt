/*
 * Tests the offline punch queue. A punch made with the server stopped is queued, advances the next
 * punch type on the phone and is listed as pending. SincronizadorPonto.sincronizar sends it once
 * the server resumes. A first visit with no status ever loaded blocks registering. A queued punch
 * the server already holds is dropped, while the next one is still sent. statusNoServidor reads
 * the server's own view after syncing.
 */
package com.ixnobex.pontoapp

import android.view.View
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** J9: punches made without network wait in the queue and are sent when it is back. */
@RunWith(PontoTestRunner::class)
class PontoOfflineTest : ComServidor() {

    private fun statusNoServidor() = runBlocking { ApiClient(app).buscarStatus() }.getOrThrow()

    @Test
    fun pontoSemRedeVaiParaAFilaEDepoisAoServidor() {
        entrarComoAna(rosto = true)
        val tela = abrirPonto()
        esperar("status online") { tela.texto(R.id.textProximoTipo) == "Entrada" }

        servidor.parar()
        tela.fotografar(R.id.btnCamera, "ponto_")
        esperar("GPS and photo") { tela.prontoParaRegistrar() }
        tela.findViewById<View>(R.id.btnRegistrar).performClick()
        esperar("queued") { tela.texto(R.id.textPendentes) == "📤 1 pendente" }
        assertEquals("Saída para Almoço", tela.texto(R.id.textProximoTipo))
        assertEquals(listOf("Entrada ⏳ pendente de envio"), tela.registrosHoje())
        assertTrue(tela.texto(R.id.textMensagem).startsWith("📴 Sem internet — registro salvo no celular"))

        servidor.retomar()
        runBlocking { SincronizadorPonto.sincronizar(app) }
        // An empty queue for id 1, plus a server listing entrada with saida_almoco next, shows the
        // queued punch reached the server exactly once.
        assertEquals(0, FilaOfflineManager(app, "1").contar())
        val status = statusNoServidor()
        assertEquals(listOf("entrada"), status.registrosHoje.map { it.tipo })
        assertEquals("saida_almoco", status.proximoTipo)
    }

    /** Rule: with no status ever loaded on this phone, an offline screen blocks registering. */
    @Test
    fun semRedeNaPrimeiraVezNaoDeixaRegistrar() {
        // The session is set directly instead of through login, so no status was ever loaded on
        // this phone before the server stops.
        SessaoAtual.definir(app, "1", "Ana Clara Souza", "CIEE")
        servidor.parar()
        val tela = abrirPonto()
        esperar("offline message") { tela.texto(R.id.textMensagem).startsWith("📴 Sem internet, e você ainda não usou este celular") }
        assertEquals("—", tela.texto(R.id.textProximoTipo))
        assertFalse(tela.findViewById<View>(R.id.btnRegistrar).isEnabled)
        assertFalse(tela.findViewById<View>(R.id.btnCamera).isEnabled)
    }

    /**
     * Rule: a queued punch the server already holds ("já registrou", e.g. sent from another
     * phone) leaves the queue, and the one queued after it is still sent.
     */
    @Test
    fun duplicadoSaiDaFilaEOSeguinteEEnviado() {
        entrarComoAna(rosto = true)
        val foto = "/9j/4AAQSkZJRg=="
        // A second ApiClient built with another name logs in and registers entrada first, so the
        // queued entrada below is already on the server.
        assertTrue(runBlocking { ApiClient(app, "outro_celular").apply { login("ana.souza@example.org", "ana123") }
            .registrarPonto("entrada", -23.5, -46.6, foto) }.getOrThrow().sucesso)
        FilaOfflineManager(app, "1").apply {
            adicionar("entrada", -23.5, -46.6, byteArrayOf(1, 2, 3))
            adicionar("saida_almoco", -23.5, -46.6, byteArrayOf(1, 2, 3))
        }

        // sincronizar must return true even though one queued item was already on the server; the
        // queue must end empty, with both types on the server once each.
        assertTrue(runBlocking { SincronizadorPonto.sincronizar(app) })
        assertEquals(0, FilaOfflineManager(app, "1").contar())
        assertEquals(listOf("entrada", "saida_almoco"), statusNoServidor().registrosHoje.map { it.tipo })
    }
}

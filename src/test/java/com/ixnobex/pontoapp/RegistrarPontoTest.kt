/*
 * Signs in against the shared test server, opens the punch screen and checks it both in the normal
 * flow and during a holiday period. Each assertion follows an esperar on the value it reads, so
 * the screen is not inspected before its status, photo and location are in place.
 */
package com.ixnobex.pontoapp

import android.view.View
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import servidor.ServidorPonto

/** J8: the punch screen shows the session owner's status and sends the next punch. */
@RunWith(PontoTestRunner::class)
class RegistrarPontoTest : ComServidor() {

    @Test
    fun registraAEntradaEAvancaParaOAlmoco() {
        entrarComoAna()
        val tela = abrirPonto()
        esperar("status") { tela.texto(R.id.textProximoTipo) == "Entrada" }
        assertEquals("Olá, Ana Clara Souza", tela.texto(R.id.textNomeEstagiario))
        assertTrue(tela.registrosHoje().isEmpty())

        tela.fotografar(R.id.btnCamera, "ponto_")
        esperar("GPS and photo") { tela.prontoParaRegistrar() }
        tela.findViewById<View>(R.id.btnRegistrar).performClick()

        esperar("next type") { tela.texto(R.id.textProximoTipo) == "Saída para Almoço" }
        // The message doubles as the failure text, and the pattern accepts only a two-digit hour
        // and minute after the fixed wording.
        assertTrue(tela.texto(R.id.textMensagem), tela.texto(R.id.textMensagem).matches(Regex("Entrada registrada às \\d\\d:\\d\\d")))
        // takeLast(5) cuts the HH:MM from the message, so "Entrada registrada às 08:05" must yield
        // exactly one entry, "Entrada 08:05".
        assertEquals(listOf("Entrada " + tela.texto(R.id.textMensagem).takeLast(5)), tela.registrosHoje())
        assertFalse(tela.visivel(R.id.imagePreview))
    }

    /** Rule: a holiday period covering today (server data) shows the banner instead of the punch form. */
    @Test
    fun feriasHojeMostraOAvisoNoLugarDoRegistro() {
        // The default server is replaced by one whose only beneficiary has a holiday from
        // yesterday to three days ahead, so today falls inside it on any run.
        servidor.parar()
        val hoje = LocalDate.now()
        servidor = ServidorPonto.iniciar(
            """{"gestores": [], "beneficiarios": [{"id": 1, "nome": "Ana Clara Souza", "email": "ana.souza@example.org",
               "senha": "ana123", "tipo": "CIEE", "ferias": [{"inicio": "${hoje.minusDays(1)}", "fim": "${hoje.plusDays(3)}"}]}]}"""
        )
        entrarComoAna()
        val tela = abrirPonto()
        esperar("banner") { tela.visivel(R.id.cardFeriasAtestado) }
        assertEquals("Marcação não permitida, período de férias", tela.texto(R.id.textTituloFeriasAtestado))
        assertFalse(tela.visivel(R.id.containerRegistroPendente))
        assertEquals("Nenhum registro pendente", tela.texto(R.id.textProximoTipo))
        assertFalse(tela.findViewById<View>(R.id.btnRegistrar).isEnabled)
    }
}

/*
 * Exercises FaceLoginActivity on a manager-linked phone. A face registered through the manager
 * screen is recognised and opens PontoActivity with a saved photo and the session for id 1. An
 * unknown face is refused and counted, without showing the override. A face list cleared while
 * paused is fetched again on resume, and matching carries on. A phone whose stored secret the
 * server does not know is sent back to linking, with the secret erased.
 */
package com.ixnobex.pontoapp

import android.view.View
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** J5: face login on a shared phone. */
@RunWith(PontoTestRunner::class)
class LoginFacialTest : ComCamera() {

    private fun abrirLogin() = Robolectric.buildActivity(FaceLoginActivity::class.java).setup().get()

    @Test
    fun reconheceORostoEAbreOPonto() {
        vincularGestor()
        mostrarRosto(1)
        // The registration screen is run through to destroy once its upload succeeds, so only the
        // login screen is active afterwards.
        cadastrarPeloGestor("Ana").apply {
            esperar("upload", 30000) { get().texto(R.id.textMsgCadastro).startsWith("✅") }
        }.pause().stop().destroy()
        rostoNoServidor("2", 7)
        FacesAparelho(ctx).limpar() // the login screen fetches the list itself

        val tela = abrirLogin()
        esperar("PontoActivity", 30000) { shadowOf(tela).peekNextStartedActivity() != null }
        val ponto = shadowOf(tela).nextStartedActivity
        assertEquals(PontoActivity::class.java.name, ponto.component!!.className)
        assertTrue(File(ponto.getStringExtra("foto_facial_caminho")!!).length() > 0)
        assertEquals("1", SessaoAtual.estagiarioId(ctx))
        assertEquals("Ana Clara Souza", SessaoAtual.nome(ctx))
        // The list the login screen fetched itself holds both registered ids, in this order.
        assertEquals(listOf("1", "2"), FacesAparelho(ctx).carregar()!!.pessoas.map { it.id })
    }

    @Test
    fun rostoDesconhecidoNaoEntraEContaAFalha() {
        vincularGestor()
        rostoNoServidor("1", 7)
        mostrarRosto(2)
        val tela = abrirLogin()
        esperar("refusal", 30000) { tela.texto(R.id.textStatusFacial) == "❌ Rosto não reconhecido" }
        assertTrue(tela.texto(R.id.textDetalheFacial).endsWith("(1)"))
        assertEquals(View.GONE, tela.findViewById<View>(R.id.btnAutorizacaoGestor).visibility)
        assertNull(shadowOf(tela).peekNextStartedActivity())
        assertNull(SessaoAtual.estagiarioId(ctx))
    }

    @Test
    fun listaQueChegaDepoisDeVoltarSemListaReligaACamera() {
        vincularGestor()
        rostoNoServidor("1", 7)
        val c = Robolectric.buildActivity(FaceLoginActivity::class.java).setup()
        esperar("camera") { c.get().texto(R.id.textStatusFacial) == CapturaFacial.SEM_ROSTO }
        // Pausing, clearing the stored list and resuming means the list disappears while the
        // screen is away; the test expects the list to return and the next face to be checked
        // against it.
        c.pause()
        FacesAparelho(ctx).limpar()
        c.resume()
        esperar("list") { !c.get().visivel(R.id.layoutSemConfiguracao) }
        mostrarRosto(2)
        esperar("refusal", 30000) { c.get().texto(R.id.textStatusFacial) == "❌ Rosto não reconhecido" }
    }

    @Test
    fun celularQueOServidorNaoConhecePedeNovoVinculo() {
        GestorDeviceManager(ctx).salvarVinculo("Marta Ribeiro")
        DispositivoFacial(ctx).salvarSegredo("ab".repeat(32))
        val tela = abrirLogin()
        esperar("link again") { tela.texto(R.id.textSemConfiguracao).contains("vinculado antes da atualização") }
        assertEquals(View.VISIBLE, tela.findViewById<View>(R.id.layoutSemConfiguracao).visibility)
        assertNull(DispositivoFacial(ctx).segredo())
    }
}

/*
 * Covers the personal face registration screen in two cases. An accepted login completes the
 * upload, stores a device secret and personal owner id 1, and leaves the phone's face list holding
 * only id 1. The screen then closes after a delay. A login refused for this mode keeps the
 * credentials step visible and stores no secret.
 */
package com.ixnobex.pontoapp

import android.os.Looper
import android.view.View
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** J4: a beneficiary registers their own face on their own phone, which becomes theirs. */
@RunWith(PontoTestRunner::class)
class CadastroRostoPessoalTest : ComCamera() {

    @Test
    fun pessoaCadastraOProprioRosto() {
        mostrarRosto(1)
        val tela = abrirCadastro("pessoal").get()
        entrarNoCadastro(tela, "ana.souza@example.org", "ana123")
        aceitarTermoEIniciar(tela)

        esperar("upload", 30000) { tela.texto(R.id.textMsgCadastro).startsWith("✅ Rosto cadastrado!") }
        val dispositivo = DispositivoFacial(tela)
        assertNotNull(dispositivo.segredo())
        assertEquals("1", dispositivo.donoPessoal())
        assertEquals(listOf("1"), comRosto())
        // The kept secret is the one the server knows: the phone's signed face list is Ana's.
        assertEquals(listOf("1"), FacesAparelho(tela).carregar()!!.pessoas.map { it.id })
        assertFalse(tela.isFinishing)
        // The screen must still be open right after success and be finishing once 2.5 seconds of
        // main-looper time have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500))
        assertTrue(tela.isFinishing)
    }

    @Test
    fun recomecarNaoCadastraNoProprioCelular() {
        val tela = abrirCadastro("pessoal").get()
        entrarNoCadastro(tela, "bruno.carvalho@example.org", "bruno123")
        esperar("refusal") { tela.texto(R.id.textMsgCadastro).isNotEmpty() }
        assertTrue(tela.texto(R.id.textMsgCadastro).startsWith("Beneficiários do Recomeçar batem o ponto no celular do gestor."))
        assertEquals(View.VISIBLE, tela.findViewById<View>(R.id.etapaCredenciais).visibility)
        // A refused login must leave no secret behind, so the phone is not tied to that person.
        assertNull(DispositivoFacial(tela).segredo())
    }
}

/*
 * Each test builds VincularGestorActivity with Robolectric, fills in the manager's user and
 * password, taps the link button and reads the outcome from the message view. A successful link
 * must store the manager's name and a device secret and mark the phone as a manager's; a wrong
 * password must store no name.
 */
package com.ixnobex.pontoapp

import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

/** J2: a shared phone is linked to a manager through the server. */
@RunWith(PontoTestRunner::class)
class VincularGestorTest : ComServidor() {

    private fun vincular(usuario: String, senha: String): VincularGestorActivity {
        val tela = Robolectric.buildActivity(VincularGestorActivity::class.java).setup().get()
        tela.findViewById<EditText>(R.id.editUsuarioGestor).setText(usuario)
        tela.findViewById<EditText>(R.id.editSenhaGestor).setText(senha)
        tela.findViewById<View>(R.id.btnVincularGestor).performClick()
        return tela
    }

    private fun mensagem(tela: VincularGestorActivity) = tela.findViewById<TextView>(R.id.textMsgVincular).text.toString()

    @Test
    fun vinculaOCelularAoGestor() {
        val tela = vincular("marta.gestora", "gestora123")
        esperar("link") { mensagem(tela).startsWith("✅ Celular vinculado") }
        assertEquals("Marta Ribeiro", GestorDeviceManager(tela).nomeGestorSalvo())
        assertNotNull(DispositivoFacial(tela).segredo())
        assertTrue(DispositivoFacial(tela).ehCelularDeGestor())
    }

    @Test
    fun senhaErradaECamposVazios() {
        val errada = vincular("marta.gestora", "errada")
        esperar("refusal") { mensagem(errada).startsWith("❌") }
        assertEquals(null, GestorDeviceManager(errada).nomeGestorSalvo())

        // The message is read without esperar, so the refusal of a blank user has to be shown
        // during the click itself.
        val vazia = vincular("   ", "x")
        assertEquals("Preencha usuário e senha.", mensagem(vazia))
    }
}

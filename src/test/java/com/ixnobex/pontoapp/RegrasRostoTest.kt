package com.ixnobex.pontoapp

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import java.io.File
import java.time.Duration
import kotlin.math.sqrt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The rules the face jobs rest on: who is recognised, which captures are kept, consent. */
@RunWith(PontoTestRunner::class)
class RegrasRostoTest : ComCamera() {

    @Test
    fun reconhecerExigeLimiarEMargemSobreOSegundo() {
        val rosto = FloatArray(FaceEmbedder.DIMENSAO).also { it[0] = 1f }
        // A sample whose similarity to rosto is c.
        fun amostra(c: Float) = FloatArray(FaceEmbedder.DIMENSAO).also { it[0] = c; it[1] = sqrt(1 - c * c) }
        fun p(id: String, vararg cs: Float) = PessoaFacial(id, id, id, "CIEE", "gestor", cs.map { amostra(it) })
        fun quem(vararg ps: PessoaFacial) =
            FacesAparelho(ctx).reconhecer(ListaFacesAparelho(true, false, ps.toList()), rosto).pessoa?.id

        assertEquals(null, quem(p("a", 0.55f)))                          // under the threshold
        assertEquals("a", quem(p("a", 0.20f, 0.70f)))                   // a person's best sample counts
        assertEquals(null, quem(p("a", 0.75f), p("b", 0.80f)))          // best found second, 0.05 ahead
        assertEquals("b", quem(p("a", 0.70f), p("b", 0.80f), p("c")))   // 0.10 ahead; c has no face
        assertEquals(null, quem(p("a", 0.90f), p("b", 0.90f)))          // a tie
    }

    @Test
    fun capturaInstavelNaoEnviaNemRecomecaForaDaCamera() {
        // The camera cycles through four frames of one face and one of another: any 5 samples
        // hold one odd one out (its 4 pairs fail; the 10 pairs' mean would pass).
        for (n in 1..4) mostrarRosto(1, "a$n.png")
        mostrarRosto(2, "b.png")
        val tela = cadastrarPeloGestor("Ana").get()
        esperar("verdict", 30000) { tela.texto(R.id.textStatusCadastro).let { it.startsWith("Captura instável") || it == "Enviando…" } }
        assertTrue(tela.texto(R.id.textStatusCadastro).startsWith("Captura instável"))

        // Back to the term before the retry (3 s later), now with a steady face: no capture
        // runs behind the unaccepted term.
        tela.findViewById<View>(R.id.btnVoltarCadastro).performClick()
        File(pasta.root, "b.png").delete()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val fim = System.currentTimeMillis() + 3000
        while (System.currentTimeMillis() < fim) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        assertEquals(View.VISIBLE, tela.findViewById<View>(R.id.etapaTermo).visibility)
        assertEquals(emptyList<String>(), comRosto())
    }

    @Test
    fun recadastroPedeConfirmacaoEOTermoEDadoACadaVez() {
        rostoNoServidor("2", 7)
        val tela = abrirCadastro("gestor").get()
        entrarNoCadastro(tela, "marta.gestora", "gestora123")
        esperar("list") { itens(tela).size == 2 }
        fun escolherBruno() {
            tela.findViewById<ListView>(R.id.listaBeneficiarios).performItemClick(null, 1, 1)
            assertEquals(View.VISIBLE, tela.findViewById<View>(R.id.etapaLista).visibility)
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(View.VISIBLE, tela.findViewById<View>(R.id.etapaTermo).visibility)
        }
        val termo = tela.findViewById<CheckBox>(R.id.checkTermo)
        escolherBruno()
        termo.isChecked = true
        tela.findViewById<View>(R.id.btnVoltarCadastro).performClick()
        escolherBruno()
        assertFalse(termo.isChecked)
        assertFalse(tela.findViewById<View>(R.id.btnIniciarCaptura).isEnabled)
    }
}

/*
 * Checks the manager override on the face login screen. The server has faces for ids 1 and 2, and
 * the camera shows a face matching neither. The override button stays hidden after the first and
 * second failures and appears on the third. autorizar then fills the manager dialog, first with an
 * empty password, which is rejected in the status detail, then with full credentials, after which
 * the screen starts PontoActivity with the session for id 2.
 */
package com.ixnobex.pontoapp

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J6: after three unknown faces on a shared phone the manager lets a beneficiary in. */
@RunWith(PontoTestRunner::class)
class AutorizacaoGestorTest : ComCamera() {

    /**
     * Finds the dialog's spinner and fields by walking the whole view tree from the decor view, so
     * no ids inside the dialog layout are needed. The destructuring takes the first two EditText
     * in tree order as user, then password. Idling the main looper lets work posted by the click
     * run before the caller asserts.
     */
    private fun autorizar(tela: FaceLoginActivity, indice: Int, usuario: String, senha: String) {
        tela.findViewById<View>(R.id.btnAutorizacaoGestor).performClick()
        val dialogo = ShadowDialog.getLatestDialog() as AlertDialog
        val campos = mutableListOf<View>()
        fun visitar(v: View) { campos += v; if (v is ViewGroup) for (i in 0 until v.childCount) visitar(v.getChildAt(i)) }
        visitar(dialogo.window!!.decorView)
        campos.filterIsInstance<Spinner>().single().setSelection(indice)
        val (u, s) = campos.filterIsInstance<EditText>()
        u.setText(usuario)
        s.setText(senha)
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun gestorAutorizaDepoisDeTresFalhas() {
        vincularGestor()
        rostoNoServidor("1", 7)
        rostoNoServidor("2", 8)
        mostrarRosto(3)
        val tela = Robolectric.buildActivity(FaceLoginActivity::class.java).setup().get()
        val botao = tela.findViewById<View>(R.id.btnAutorizacaoGestor)
        for (n in 1..3) {
            esperar("failure $n", 30000) { tela.texto(R.id.textDetalheFacial).endsWith("($n)") }
            assertEquals(if (n == 3) View.VISIBLE else View.GONE, botao.visibility)
            // The main-looper clock moves three seconds after the first and second failures only,
            // before the next count in parentheses is awaited.
            if (n < 3) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        }

        autorizar(tela, 1, "marta.gestora", "")
        assertEquals("Preencha usuário e senha do gestor.", tela.texto(R.id.textDetalheFacial))

        autorizar(tela, 1, "marta.gestora", "gestora123")
        esperar("PontoActivity") { shadowOf(tela).peekNextStartedActivity() != null }
        assertEquals(PontoActivity::class.java.name, shadowOf(tela).nextStartedActivity.component!!.className)
        assertEquals("2", SessaoAtual.estagiarioId(ctx))
        assertEquals("Bruno Lima Carvalho", SessaoAtual.nome(ctx))
    }
}

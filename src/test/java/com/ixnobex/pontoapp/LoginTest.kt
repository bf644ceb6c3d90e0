/*
 * Tests LoginActivity with e-mail and password against the running server. A normal login sets
 * session id 1, and the punch screen greets that person. The second beneficiary must take a
 * confirmation photo before Entrar proceeds. A saved password refills the form and, with the
 * server stopped, is the only password accepted. An extra cookie for the same host keeps the
 * session valid, and empty fields or wrong credentials show their errors and set no session.
 */
package com.ixnobex.pontoapp

import android.Manifest
import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import kotlinx.coroutines.runBlocking
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrl

/** J7: the e-mail login opens the punch screen for the person who logged in. */
@RunWith(PontoTestRunner::class)
class LoginTest : ComServidor() {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * The camera permission is granted before every test, ahead of any photo step.
     */
    @Before fun iniciar() { shadowOf(app).grantPermissions(Manifest.permission.CAMERA) }

    private fun abrir() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    /**
     * Sets both fields and the save-password box on every call, so its default of false clears a
     * box left ticked by an earlier call, then clicks Entrar.
     */
    private fun entrar(tela: LoginActivity, email: String, senha: String, salvar: Boolean = false) {
        tela.findViewById<EditText>(R.id.editEmail).setText(email)
        tela.findViewById<EditText>(R.id.editSenha).setText(senha)
        tela.findViewById<android.widget.CheckBox>(R.id.checkSalvarSenha).isChecked = salvar
        tela.findViewById<View>(R.id.btnEntrar).performClick()
    }

    private fun erro(tela: LoginActivity) = tela.findViewById<TextView>(R.id.textErroLogin)

    /**
     * Peeks rather than takes the next started activity, so a later nextStartedActivity can still
     * read the same intent.
     */
    private fun abriuPonto(tela: LoginActivity): Boolean =
        shadowOf(tela).peekNextStartedActivity()?.component?.className == PontoActivity::class.java.name

    @Test
    fun loginAbreOPontoDaPessoa() {
        val tela = abrir()
        entrar(tela, "ana.souza@example.org", "ana123")
        esperar("punch screen") { abriuPonto(tela) }
        assertEquals("1", SessaoAtual.estagiarioId(app))

        val ponto = Robolectric.buildActivity(PontoActivity::class.java, shadowOf(tela).nextStartedActivity).setup().get()
        esperar("status") { ponto.findViewById<TextView>(R.id.textProximoTipo).text == "Entrada" }
        assertEquals("Olá, Ana Clara Souza", ponto.findViewById<TextView>(R.id.textNomeEstagiario).text.toString())
    }

    @Test
    fun recomecarEntraDepoisDaFotoDeConfirmacao() {
        val tela = abrir()
        entrar(tela, "bruno.carvalho@example.org", "bruno123")
        val bloco = tela.findViewById<View>(R.id.layoutFotoLogin)
        esperar("photo request") { bloco.visibility == View.VISIBLE }
        assertEquals(true, tela.findViewById<TextView>(R.id.textAvisoFotoLogin).text.startsWith("Olá, Bruno! "))

        // Pressing Entrar while the photo block shows but no photo is taken only shows the
        // reminder error; the login goes through after the photo.
        tela.findViewById<View>(R.id.btnEntrar).performClick()
        assertEquals("Tire a foto de confirmação antes de continuar.", erro(tela).text.toString())

        tela.fotografar(R.id.btnTirarFotoLogin, "login_")
        assertEquals(View.VISIBLE, tela.findViewById<View>(R.id.imagePreviewLogin).visibility)

        tela.findViewById<View>(R.id.btnEntrar).performClick()
        esperar("punch screen") { abriuPonto(tela) }
        assertEquals("2", SessaoAtual.estagiarioId(app))
    }

    @Test
    fun senhaSalvaPreencheAProximaAberturaEValeSemInternet() {
        val primeira = abrir()
        entrar(primeira, "ana.souza@example.org", "ana123", salvar = true)
        esperar("punch screen") { abriuPonto(primeira) }

        val segunda = abrir()
        val email = segunda.findViewById<MaterialAutoCompleteTextView>(R.id.editEmail)
        assertEquals("ana.souza@example.org", email.text.toString())
        assertEquals("ana123", segunda.findViewById<EditText>(R.id.editSenha).text.toString())
        // The saved address is also the first suggestion in the e-mail field's list.
        assertEquals("ana.souza@example.org", email.adapter.getItem(0))

        // With the server down, a wrong password is refused by checking against the last saved
        // login, and the right one enters offline with a toast saying so.
        servidor.parar()
        entrar(segunda, "ana.souza@example.org", "outra", salvar = true)
        esperar("offline refusal") { erro(segunda).visibility == View.VISIBLE }
        assertEquals("Sem internet, e esses dados não conferem com o último login salvo neste aparelho.", erro(segunda).text.toString())
        entrar(segunda, "ana.souza@example.org", "ana123", salvar = true)
        esperar("offline entry") { abriuPonto(segunda) }
        assertEquals("📴 Sem internet — entrando com o último login salvo neste aparelho.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun cookieNovoDoMesmoHostNaoDerrubaASessao() = runBlocking<Unit> {
        ApiClient(app).login("ana.souza@example.org", "ana123").getOrThrow()
        val url = BASE_URL.toHttpUrl()
        // Saving a second cookie for the same host must not replace the login's session cookie;
        // the status call returning the person's name shows the session survived.
        PersistentCookieJar(app).saveFromResponse(url, listOf(Cookie.parse(url, "tema=escuro")!!))
        assertEquals("Ana Clara Souza", ApiClient(app).buscarStatus().getOrThrow().nome)
    }

    @Test
    fun camposVaziosECredenciaisErradas() {
        val tela = abrir()
        // An empty e-mail fails on the spot, so the message is checked without waiting; the wrong
        // password needs the server's answer, hence the wait.
        entrar(tela, "", "x")
        assertEquals("Preencha email e senha.", erro(tela).text.toString())
        entrar(tela, "ana.souza@example.org", "errada")
        esperar("refusal") { erro(tela).visibility == View.VISIBLE }
        assertEquals("Email ou senha inválidos.", erro(tela).text.toString())
        assertNull(SessaoAtual.estagiarioId(app))
    }
}

package com.ixnobex.pontoapp

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import java.awt.image.BufferedImage
import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.Random
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.android.controller.ActivityController
import servidor.ServidorPonto

/**
 * Runs the main looper until [condicao] holds: the app's calls run on Dispatchers.IO against
 * the server stand-in and come back to the main thread.
 */
fun esperar(descricao: String, timeoutMs: Long = 15000, condicao: () -> Boolean) {
    val fim = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condicao()) return
        if (System.currentTimeMillis() > fim) fail("Timed out waiting for: $descricao")
        Thread.sleep(20)
    }
}

val app: Application get() = RuntimeEnvironment.getApplication()

/**
 * Opens Ana's session on the server as the e-mail login does. With [rosto], this phone first
 * holds her face as a personal phone (J4), so the sync's loginFacial("renovar") can renew it.
 */
fun entrarComoAna(rosto: Boolean = false) = runBlocking {
    if (rosto) {
        val amostras = List(5) { FloatArray(192) { i -> (i % 7) / 7f } }
        val r = ApiClient(app).salvarFacePessoal("ana.souza@example.org", "ana123", "", "teste", amostras, "AAAA").getOrThrow()
        DispositivoFacial(app).salvarSegredo(r.segredo)
        DispositivoFacial(app).salvarDonoPessoal(r.estagiarioId)
    }
    ApiClient(app).login("ana.souza@example.org", "ana123").getOrThrow()
    SessaoAtual.definir(app, "1", "Ana Clara Souza", "CIEE")
}

/** PontoActivity with location and camera granted and a GPS fix. */
fun abrirPonto(): PontoActivity {
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA)
    val gps = LocationManager.GPS_PROVIDER
    shadowOf(app.getSystemService(LocationManager::class.java))
        .setLastKnownLocation(gps, Location(gps).apply { latitude = -23.55; longitude = -46.63 })
    return Robolectric.buildActivity(PontoActivity::class.java).setup().get()
}

fun Activity.texto(id: Int) = findViewById<TextView>(id).text.toString()

fun Activity.visivel(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

/** Today's punches as the screen lists them: "label hora". */
fun PontoActivity.registrosHoje(): List<String> {
    val lista = findViewById<ViewGroup>(R.id.listaRegistrosHoje)
    return (0 until lista.childCount).map { lista.getChildAt(it) }
        .filter { it.findViewById<TextView>(android.R.id.text1) != null }
        .map { "${it.findViewById<TextView>(android.R.id.text1).text} ${it.findViewById<TextView>(android.R.id.text2).text}" }
}

/**
 * Clicks [botao], which launches TakePicture; as the camera app would, writes a real JPEG to the
 * cache/camera file ([prefixo]*.jpg) that the request's EXTRA_OUTPUT names, and answers OK.
 */
fun Activity.fotografar(botao: Int, prefixo: String) {
    findViewById<View>(botao).performClick()
    val pedido = shadowOf(this).nextStartedActivityForResult.intent
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pedido.action)
    val nome = pedido.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.lastPathSegment!!
    assertTrue(nome, nome.startsWith(prefixo))
    File(File(cacheDir, "camera"), nome).outputStream().use {
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(200, 150, 120)) }
            .compress(Bitmap.CompressFormat.JPEG, 90, it)
    }
    shadowOf(this).receiveResult(pedido, Activity.RESULT_OK, null)
}

/** GPS fix and photo taken: the screen is ready to register. */
fun PontoActivity.prontoParaRegistrar() = texto(R.id.textStatusGps) == "✅ Localização obtida" &&
    visivel(R.id.imagePreview) && findViewById<View>(R.id.btnRegistrar).isEnabled

/** Tests against the server stand-in, started with its data file before each test and stopped after. */
abstract class ComServidor {
    lateinit var servidor: ServidorPonto

    @Before fun iniciarServidor() { servidor = ServidorPonto.iniciar() }
    @After fun pararServidor() { servidor.parar() }
}

/**
 * The face screens' tests: the server stand-in, the camera permission and the stand-in camera's
 * frame folder ([pasta]). Native graphics: the app draws and measures the camera's pictures.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class ComCamera : ComServidor() {
    @get:Rule val pasta = TemporaryFolder()
    val ctx: Application get() = app

    @Before fun prepararCamera() {
        System.setProperty("camera.pasta", pasta.root.path)
        shadowOf(ctx).grantPermissions(Manifest.permission.CAMERA)
    }

    @After fun limparCamera() { System.clearProperty("camera.pasta") }

    /**
     * Puts a 320x240 mid-brightness noise picture in front of the camera: one seed, one person.
     * Written beside and renamed, so the camera never reads half a file.
     */
    fun mostrarRosto(semente: Long, nome: String = "rosto.png") {
        val r = Random(semente)
        val img = BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB)
        for (y in 0 until 240) for (x in 0 until 320)
            img.setRGB(x, y, (64 + r.nextInt(128) shl 16) or (64 + r.nextInt(128) shl 8) or (64 + r.nextInt(128)))
        val tmp = File(pasta.root, "$nome.tmp")
        ImageIO.write(img, "png", tmp)
        Files.move(tmp.toPath(), File(pasta.root, nome).toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
    }

    /** Links this phone to the manager with the server call VincularGestorActivity makes, keeping what it keeps. */
    fun vincularGestor(usuario: String = "marta.gestora", senha: String = "gestora123") = runBlocking {
        val gestor = GestorDeviceManager(ctx)
        val v = ApiClient(ctx).vincularCelularGestor(usuario, senha, gestor.obterOuCriarToken(), "teste").getOrThrow()
        gestor.salvarVinculo(v.nomeGestor)
        DispositivoFacial(ctx).salvarSegredo(v.segredo!!)
    }

    /** Gives beneficiary [id] (Marta's) a random face on the server, by the manager's upload call. */
    fun rostoNoServidor(id: String, semente: Long) = runBlocking {
        val r = Random(semente)
        val v = FaceEmbedder.normalizar(FloatArray(FaceEmbedder.DIMENSAO) { r.nextGaussian().toFloat() })
        ApiClient(ctx, "teste").salvarFaceGestor("marta.gestora", "gestora123", id, listOf(v), "AAAA").getOrThrow()
    }

    fun comRosto(): List<String> = runBlocking {
        ApiClient(ctx, "teste").listarBeneficiariosGestor("marta.gestora", "gestora123").getOrThrow()
            .second.filter { it.temRosto }.map { it.id }
    }

    fun itens(tela: Activity): List<String> {
        val a = tela.findViewById<ListView>(R.id.listaBeneficiarios).adapter ?: return emptyList()
        return (0 until a.count).map { a.getItem(it).toString() }
    }

    fun abrirCadastro(modo: String): ActivityController<CadastroFaceActivity> =
        Robolectric.buildActivity(CadastroFaceActivity::class.java,
            Intent(ctx, CadastroFaceActivity::class.java).putExtra("modo", modo)).setup()

    fun entrarNoCadastro(tela: CadastroFaceActivity, usuario: String, senha: String) {
        tela.findViewById<EditText>(R.id.editUsuarioCadastro).setText(usuario)
        tela.findViewById<EditText>(R.id.editSenhaCadastro).setText(senha)
        tela.findViewById<View>(R.id.btnContinuarCadastro).performClick()
    }

    /** Accepts the term (the start button is off until then) and starts the camera. */
    fun aceitarTermoEIniciar(tela: CadastroFaceActivity) {
        esperar("term") { tela.findViewById<View>(R.id.etapaTermo).visibility == View.VISIBLE }
        val iniciar = tela.findViewById<View>(R.id.btnIniciarCaptura)
        assertFalse(iniciar.isEnabled)
        tela.findViewById<CheckBox>(R.id.checkTermo).isChecked = true
        assertTrue(iniciar.isEnabled)
        iniciar.performClick()
    }

    /** Manager mode up to the camera: Marta's login, search for [busca] (one match), pick it, accept the term. */
    fun cadastrarPeloGestor(busca: String, aoListar: (CadastroFaceActivity) -> Unit = {}): ActivityController<CadastroFaceActivity> {
        val c = abrirCadastro("gestor")
        val tela = c.get()
        entrarNoCadastro(tela, "marta.gestora", "gestora123")
        esperar("list") { tela.findViewById<View>(R.id.etapaLista).visibility == View.VISIBLE }
        aoListar(tela)
        tela.findViewById<EditText>(R.id.editBuscaBeneficiario).setText(busca)
        assertEquals(1, itens(tela).size)
        tela.findViewById<ListView>(R.id.listaBeneficiarios).performItemClick(null, 0, 0)
        aceitarTermoEIniciar(tela)
        return c
    }
}

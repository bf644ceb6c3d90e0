package com.ixnobex.pontoapp

import android.Manifest
import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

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
fun PontoActivity.fotografar(botao: Int, prefixo: String) {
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

package com.ixnobex.pontoapp

import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** J11: the month's timesheet opens in a WebView with the session; sharing waits for the page. */
@RunWith(PontoTestRunner::class)
class FolhaPontoTest : ComServidor() {

    @Test
    fun folhaDoMesAbreComASessaoECompartilharEsperaAPagina() {
        entrarComoAna()
        val ponto = abrirPonto()
        esperar("status") { ponto.texto(R.id.textProximoTipo) == "Entrada" }
        ponto.findViewById<View>(R.id.btnFolhaPonto).performClick()
        val pedido = shadowOf(ponto).nextStartedActivity
        assertEquals(FolhaPontoActivity::class.java.name, pedido.component!!.className)
        val hoje = LocalDate.now()
        assertEquals(hoje.monthValue, pedido.getIntExtra("mes", 0))
        assertEquals(hoje.year, pedido.getIntExtra("ano", 0))

        val folha = Robolectric.buildActivity(FolhaPontoActivity::class.java, pedido).setup().get()
        val web = folha.findViewById<WebView>(R.id.webViewFolha)
        val url = "${BASE_URL}gerar_folha_ponto.php?mes=${hoje.monthValue}&ano=${hoje.year}"
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        val sessao = ApiClient(app).cookiesParaWebView().single()
        assertTrue(sessao.startsWith("PHPSESSID="))
        assertEquals(sessao, CookieManager.getInstance().getCookie(BASE_URL))

        val compartilhar = folha.findViewById<View>(R.id.btnCompartilharFolha)
        compartilhar.performClick()
        assertEquals("Aguarde a página carregar completamente.", ShadowToast.getTextOfLatestToast())

        shadowOf(web).webViewClient.onPageFinished(web, url)
        assertFalse(folha.visivel(R.id.progressFolha))
        compartilhar.performClick()
        // The PDF itself cannot be made here: Robolectric's WebView is never laid out or drawn
        // (width 0) and its PdfDocument has no native document (startPage: "document is closed").
        assertEquals("Gerando PDF...", ShadowToast.getTextOfLatestToast())
    }
}

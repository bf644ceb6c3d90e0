package com.ixnobex.pontoapp

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.pdf.PdfDocument
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import kotlin.math.max

/**
 * Mostra a Folha de Ponto HTML do servidor dentro de uma WebView.
 * As credenciais de sessão do ApiClient são injetadas como cookies
 * para que a página carregue já autenticada. Os botões originais de
 * Imprimir/Baixar PDF são escondidos via JavaScript.
 *
 * O compartilhamento não usa a impressão nativa do Android. Em vez disso,
 * capturamos a página em bitmap e gravamos um arquivo PDF nosso no
 * cache, compartilhado via FileProvider.
 */
class FolhaPontoActivity : AppCompatActivity() {

    private lateinit var api: ApiClient
    private lateinit var webView: WebView
    private var mes = 0
    private var ano = 0
    private var paginaCarregada = false

    // Injetado após a página carregar: esconde elementos que parecem ser
    // os botões de impressão/download originais da folha de ponto.
    private val jsEsconderBotoesOriginais = """
        (function() {
            var termos = ['imprimir', 'print', 'baixar', 'download', 'pdf'];
            var elementos = document.querySelectorAll('button, a');
            elementos.forEach(function(el) {
                var texto = (el.innerText || el.textContent || '').toLowerCase();
                for (var i = 0; i < termos.length; i++) {
                    if (texto.indexOf(termos[i]) !== -1) {
                        el.style.display = 'none';
                        break;
                    }
                }
            });
        })();
    """.trimIndent()

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_folha_ponto)

        api = ApiClient(this)
        // Missing extras default to 0, so the URL then asks for mes=0&ano=0 and the file is named
        // folha_ponto_0_0.pdf.
        mes = intent.getIntExtra(EXTRA_MES, 0)
        ano = intent.getIntExtra(EXTRA_ANO, 0)
        val url = "${BASE_URL}gerar_folha_ponto.php?mes=$mes&ano=$ano"

        val progress = findViewById<View>(R.id.progressFolha)
        webView = findViewById(R.id.webViewFolha)

        // Injeta os cookies de sessão do servidor no CookieManager global
        // que a WebView usa, antes do primeiro carregamento.
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        // Cookies are set before loadUrl below so that the first request already carries the
        // session.
        for (cookie in api.cookiesParaWebView()) {
            cookieManager.setCookie(BASE_URL, cookie)
        }
        cookieManager.flush()

        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.builtInZoomControls = true
        webView.settings.displayZoomControls = false
        webView.settings.setSupportZoom(true)

        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, loadedUrl: String?) {
                super.onPageFinished(view, loadedUrl)
                progress.visibility = View.GONE
                view?.evaluateJavascript(jsEsconderBotoesOriginais, null)
                // This is the only place that sets the flag, and it never goes back to false, so
                // later reloads do not block sharing.
                paginaCarregada = true
            }
        }
        webView.loadUrl(url)

        findViewById<View>(R.id.btnFecharFolha).setOnClickListener { finish() }
        findViewById<View>(R.id.btnCompartilharFolha).setOnClickListener { gerarPdfECompartilhar() }
    }

    /**
     * Captura o conteúdo da página inteira em um bitmap (via Canvas) e
     * grava um arquivo PDF simples no cache, que é então compartilhado
     * via FileProvider.
     */
    private fun gerarPdfECompartilhar() {
        if (!paginaCarregada) {
            Toast.makeText(this, "Aguarde a página carregar completamente.", Toast.LENGTH_SHORT).show()
            return
        }

        Toast.makeText(this, "Gerando PDF...", Toast.LENGTH_SHORT).show()

        // Aguarda 200 ms antes de capturar a página.
        webView.postDelayed({
            try {
                val largura = webView.width
                val escala = if (webView.scale > 0) webView.scale else 1f
                // contentHeight is in CSS pixels and scale converts it to view pixels. For
                // example, 1500 × 2.0 gives 3000 px.
                val alturaConteudo = (webView.contentHeight * escala).toInt()
                // The larger of the two is used so that a page shorter than the view still fills
                // its visible height.
                val altura = max(alturaConteudo, webView.height)

                if (largura <= 0 || altura <= 0) {
                    Toast.makeText(this, "Não foi possível medir o conteúdo da página.", Toast.LENGTH_LONG).show()
                    return@postDelayed
                }

                // Ajusta temporariamente o tamanho da WebView para caber
                // o conteúdo completo antes do draw().
                val topoOriginal = webView.top
                val alturaVisivelOriginal = webView.height
                // Without stretching the view to the full height, draw() would render only the
                // visible area. The original bounds are restored right after the draw.
                webView.layout(webView.left, webView.top, webView.right, webView.top + altura)

                // ARGB_8888 takes 4 bytes per pixel, so 1080 × 3000 uses about 13 MB.
                val bitmap = Bitmap.createBitmap(largura, altura, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                canvas.drawColor(android.graphics.Color.WHITE)
                webView.draw(canvas)

                // Restaura o tamanho/posição originais da WebView na tela.
                webView.layout(webView.left, topoOriginal, webView.right, topoOriginal + alturaVisivelOriginal)

                // Escreve um PDF simples, uma página do tamanho exato do
                // bitmap capturado.
                val compartilharEm = File(cacheDir, "compartilhados")
                compartilharEm.mkdirs()
                // The same month and year overwrite the earlier file.
                val destino = File(compartilharEm, "folha_ponto_${mes}_${ano}.pdf")

                val pdfDocument = PdfDocument()
                // Page size is in PDF points, 1/72 inch each, so a 1080 px wide bitmap becomes a
                // 1080 point wide page.
                val pageInfo = PdfDocument.PageInfo.Builder(largura, altura, 1).create()
                val page = pdfDocument.startPage(pageInfo)
                page.canvas.drawBitmap(bitmap, 0f, 0f, null)
                pdfDocument.finishPage(page)
                FileOutputStream(destino).use { out -> pdfDocument.writeTo(out) }
                // close() comes only after writeTo, because a closed document can no longer be
                // written.
                pdfDocument.close()
                bitmap.recycle()

                compartilharArquivo(destino)
            } catch (e: Exception) {
                Toast.makeText(this, "Erro ao gerar PDF: ${e.message}", Toast.LENGTH_LONG).show()
            }
        }, 200)
    }

    private fun compartilharArquivo(arquivo: File) {
        // The authority must match the FileProvider declared for this package, and its paths must
        // cover cache/compartilhados, or getUriForFile throws IllegalArgumentException.
        val uri = FileProvider.getUriForFile(
            this,
            "${packageName}.fileprovider",
            arquivo
        )
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "application/pdf"
            putExtra(Intent.EXTRA_STREAM, uri)
            // Without this grant the receiving app cannot read the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        startActivity(Intent.createChooser(intent, "Compartilhar Folha de Ponto"))
    }

    companion object {
        const val EXTRA_MES = "mes"
        const val EXTRA_ANO = "ano"
    }
}

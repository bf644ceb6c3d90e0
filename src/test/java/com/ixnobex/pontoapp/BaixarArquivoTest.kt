/*
 * Checks ApiClient.baixarArquivo against two responses. A local HttpServer, started before and
 * stopped after each test, serves a fixed PDF body whose Content-Type carries an extra parameter;
 * the call must return exactly those bytes with the type reduced to application/pdf. The timesheet
 * page under BASE_URL is not a PDF and must instead fail with the PDF refusal message.
 */
package com.ixnobex.pontoapp

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

/** J13: ApiClient.baixarArquivo gives a PDF's bytes and type, and refuses anything else. */
@RunWith(PontoTestRunner::class)
class BaixarArquivoTest : ComServidor() {
    private val pdf = "%PDF-1.4\n1 0 obj << /Type /Catalog >> endobj\ntrailer << /Root 1 0 R >>\n%%EOF\n".toByteArray()
    // The server stand-in has no PDF endpoint: this test serves one itself, on BASE_URL's host.
    private val arquivos = HttpServer.create(InetSocketAddress(InetAddress.getByName("app-host.example"), 0), 0).apply {
        createContext("/folha.pdf") { troca ->
            troca.responseHeaders.set("Content-Type", "application/pdf; name=folha.pdf")
            troca.sendResponseHeaders(200, pdf.size.toLong())
            troca.responseBody.use { it.write(pdf) }
        }
    }

    @Before fun iniciar() { arquivos.start() }
    @After fun parar() { arquivos.stop(0) }

    @Test
    fun baixaOPdfERecusaAPaginaHtml() {
        entrarComoAna()
        val api = ApiClient(app)
        val (bytes, tipo) = runBlocking { api.baixarArquivo("http://app-host.example:${arquivos.address.port}/folha.pdf") }.getOrThrow()
        assertArrayEquals(pdf, bytes)
        assertEquals("application/pdf", tipo)

        val hoje = LocalDate.now()
        val html = runBlocking { api.baixarArquivo("${BASE_URL}gerar_folha_ponto.php?mes=${hoje.monthValue}&ano=${hoje.year}") }
        val erro = html.exceptionOrNull()?.message.orEmpty()
        assertTrue(erro, erro.startsWith("O servidor não devolveu um PDF válido."))
    }
}

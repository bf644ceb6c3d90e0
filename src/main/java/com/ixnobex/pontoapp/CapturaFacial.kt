package com.ixnobex.pontoapp

import android.graphics.Bitmap
import android.graphics.Matrix
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetectorOptions
import com.google.mlkit.vision.face.FaceLandmark
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException

/**
 * Abre a câmera FRONTAL, procura o rosto em cada quadro (ML Kit), alinha pelos olhos e gera o
 * embedding ([FaceEmbedder]) até juntar [amostras] amostras boas. Aí para de analisar e entrega
 * as amostras e a foto completa do último quadro ao [Ouvinte].
 *
 * Cada quadro é analisado num thread próprio; todas as chamadas ao [Ouvinte] acontecem no thread
 * principal. [pausar] descarta as amostras parciais, [reiniciar] começa uma captura nova e
 * [encerrar] libera câmera, detector e modelo (depois dele a instância não serve mais).
 */
class CapturaFacial(
    private val activity: AppCompatActivity,
    private val previewView: PreviewView,
    amostras: Int,
    private val ouvinte: Ouvinte,
) {

    interface Ouvinte {
        /** Orientação para a pessoa, por exemplo "Posicione o rosto na moldura". */
        fun onStatus(texto: String)
        /** A câmera (ou o modelo) não pôde ser aberta; a captura fica parada. */
        fun onErroCamera(mensagem: String)
        /** Captura completa: os embeddings (já normalizados) e a foto do último quadro. */
        fun onConcluido(embeddings: List<FloatArray>, fotoCompleta: Bitmap)
    }

    private val amostras = amostras.coerceAtLeast(1)
    private val principal: Executor = ContextCompat.getMainExecutor(activity)
    private val executorAnalise = Executors.newSingleThreadExecutor()
    /** Entrega ao thread de análise; depois de [encerrar] o trabalho é descartado em silêncio. */
    private val naAnalise = Executor { tarefa ->
        try { executorAnalise.execute(tarefa) } catch (e: RejectedExecutionException) { }
    }
    private val detector = FaceDetection.getClient(
        FaceDetectorOptions.Builder()
            .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
            .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
            .build()
    )

    // Só no thread principal.
    private var provedor: ProcessCameraProvider? = null
    private var preview: Preview? = null
    private var analise: ImageAnalysis? = null

    // Só no thread de análise.
    private var embedder: FaceEmbedder? = null
    private val coletadas = ArrayList<FloatArray>()
    private var geracaoColetadas = -1

    /** [geracao] muda a cada pausa/reinício: resultados de uma geração antiga são ignorados. */
    private val trava = Any()
    @Volatile private var ativa = false
    @Volatile private var geracao = 0
    @Volatile private var encerrada = false

    /** Abre a câmera frontal ligada ao ciclo de vida da activity e começa a analisar. */
    fun iniciar() {
        if (encerrada || provedor != null) return
        synchronized(trava) { geracao++; ativa = true }
        val futuro = ProcessCameraProvider.getInstance(activity)
        futuro.addListener({
            if (encerrada) return@addListener
            try {
                val p = futuro.get()
                val pv = Preview.Builder().build()
                pv.setSurfaceProvider(previewView.surfaceProvider)
                val an = ImageAnalysis.Builder()
                    .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                    .build()
                an.setAnalyzer(executorAnalise) { analisarQuadro(it) }
                p.bindToLifecycle(activity, CameraSelector.DEFAULT_FRONT_CAMERA, pv, an)
                provedor = p
                preview = pv
                analise = an
                status(SEM_ROSTO, geracao)
            } catch (e: Exception) {
                falhaCamera(e)
            }
        }, principal)
    }

    /** Para de analisar e descarta as amostras parciais (a câmera continua ligada). */
    fun pausar() {
        synchronized(trava) { geracao++; ativa = false }
    }

    /** Descarta as amostras e recomeça a captura do zero. */
    fun reiniciar() {
        if (encerrada) return
        synchronized(trava) { geracao++; ativa = true }
        if (provedor != null) status(SEM_ROSTO, geracao)
    }

    /** Desliga a câmera e libera detector, modelo e thread de análise. */
    fun encerrar() {
        if (encerrada) return
        encerrada = true
        pausar()
        // Só os casos de uso desta captura: outra tela pode estar usando a câmera.
        analise?.clearAnalyzer()
        runCatching { provedor?.unbind(*listOfNotNull(preview, analise).toTypedArray()) }
        provedor = null
        preview = null
        analise = null
        runCatching { detector.close() }
        naAnalise.execute { embedder?.close(); embedder = null }
        executorAnalise.shutdown()
    }

    // ----- Thread de análise -----

    private fun analisarQuadro(imagem: ImageProxy) {
        val gen = geracao
        if (!ativa || encerrada) {
            imagem.close()
            return
        }
        val foto = try {
            girar(imagem.toBitmap(), imagem.imageInfo.rotationDegrees)
        } catch (e: Exception) {
            Log.w(TAG, "Quadro ilegível", e)
            imagem.close()
            return
        }
        detector.process(InputImage.fromBitmap(foto, 0))
            .addOnCompleteListener(naAnalise) { tarefa ->
                try {
                    if (tarefa.isSuccessful && ativa && gen == geracao && !encerrada) {
                        avaliarRostos(tarefa.result, foto, gen)
                    }
                } catch (e: Exception) {
                    Log.w(TAG, "Falha ao analisar o quadro", e)
                } finally {
                    // Só agora a câmera entrega o próximo quadro.
                    imagem.close()
                }
            }
    }

    private fun avaliarRostos(rostos: List<Face>, foto: Bitmap, gen: Int) {
        if (gen != geracaoColetadas) {
            coletadas.clear()
            geracaoColetadas = gen
        }
        val rosto = when (rostos.size) {
            0 -> return status(SEM_ROSTO, gen)
            1 -> rostos[0]
            else -> return status(VARIOS_ROSTOS, gen)
        }
        val olhoEsquerdo = rosto.getLandmark(FaceLandmark.LEFT_EYE)?.position
        val olhoDireito = rosto.getLandmark(FaceLandmark.RIGHT_EYE)?.position
        if (olhoEsquerdo == null || olhoDireito == null) return status(OLHE_DE_FRENTE, gen)
        val alinhado = FaceEmbedder.alinharRosto(foto, olhoEsquerdo, olhoDireito)
            ?: return status(APROXIME_SE, gen)

        val emb = embedder ?: try {
            FaceEmbedder(activity.applicationContext).also { embedder = it }
        } catch (e: Exception) {
            falhaCamera(e)
            return
        }
        val luz = emb.brilho(alinhado)
        when {
            luz < BRILHO_MINIMO -> status(POUCA_LUZ, gen)
            luz > BRILHO_MAXIMO -> status(LUZ_DEMAIS, gen)
            else -> {
                coletadas.add(emb.gerar(alinhado))
                if (coletadas.size < amostras) {
                    status("Amostra ${coletadas.size} de $amostras… continue olhando para a câmera", gen)
                    return
                }
                val resultado = coletadas.toList()
                coletadas.clear()
                synchronized(trava) { if (gen == geracao) ativa = false }
                naPrincipal { if (gen == geracao && !encerrada) ouvinte.onConcluido(resultado, foto) }
            }
        }
    }

    // ----- Auxiliares -----

    /** Envia o texto ao ouvinte, a menos que a captura tenha sido pausada/reiniciada antes. */
    private fun status(texto: String, gen: Int) {
        naPrincipal { if (gen == geracao && !encerrada) ouvinte.onStatus(texto) }
    }

    private fun falhaCamera(e: Exception) {
        synchronized(trava) { ativa = false }
        val causa = (e as? ExecutionException)?.cause ?: e
        Log.e(TAG, "Falha na câmera", causa)
        val detalhe = causa.message ?: causa.javaClass.simpleName
        naPrincipal { if (!encerrada) ouvinte.onErroCamera("Não foi possível abrir a câmera: $detalhe") }
    }

    private fun naPrincipal(bloco: () -> Unit) = principal.execute { bloco() }

    /** Gira o quadro para a posição em pé (a câmera informa os graus no sentido horário). */
    private fun girar(quadro: Bitmap, graus: Int): Bitmap =
        if (graus % 360 == 0) quadro
        else Bitmap.createBitmap(
            quadro, 0, 0, quadro.width, quadro.height,
            Matrix().apply { postRotate(graus.toFloat()) }, true,
        )

    companion object {
        private const val TAG = "CapturaFacial"

        /** Brilho médio aceito para o rosto alinhado (0-255). */
        private const val BRILHO_MINIMO = 40f
        private const val BRILHO_MAXIMO = 220f

        const val SEM_ROSTO = "Posicione o rosto na moldura"
        const val VARIOS_ROSTOS = "Só uma pessoa por vez na frente da câmera"
        const val OLHE_DE_FRENTE = "Olhe de frente para a câmera"
        const val APROXIME_SE = "Aproxime-se um pouco da câmera"
        const val POUCA_LUZ = "Pouca luz — procure um lugar mais iluminado"
        const val LUZ_DEMAIS = "Luz forte demais — evite luz direta no rosto"
    }
}

package com.ixnobex.pontoapp

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import java.io.Closeable
import java.io.FileInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import kotlin.math.atan2
import kotlin.math.hypot
import kotlin.math.sqrt
import org.tensorflow.lite.Interpreter

/**
 * Gera um "rosto numérico" (embedding de 192 números) a partir do rosto recortado, usando o
 * modelo MobileFaceNet ("mobilefacenet.tflite" nos assets). Fotos do mesmo rosto geram
 * embeddings com similaridade alta; rostos diferentes geram embeddings distantes.
 *
 * O modelo espera o rosto em 112x112 e números normalizados de (pixel−127.5)/128, passados
 * um rosto por vez, com os canais na ordem R, G, B.
 */
class FaceEmbedder(context: Context) : Closeable {

    private val interpreter: Interpreter =
        Interpreter(carregarModelo(context), Interpreter.Options().setNumThreads(4))

    /** Buffer de ENTRADA reutilizado entre chamadas (1 rosto x 112 x 112 x 3 canais x 4 bytes). */
    private val entrada: ByteBuffer =
        ByteBuffer.allocateDirect(1 * TAMANHO * TAMANHO * 3 * 4).order(ByteOrder.nativeOrder())

    /** Buffer de PIXELS reutilizado entre chamadas (destino de `Bitmap.getPixels`). */
    private val pixels = IntArray(TAMANHO * TAMANHO)

    /**
     * Brilho MÉDIO do rosto (0-255), pela fórmula de luminância ITU-R BT.601.
     */
    fun brilho(rosto: Bitmap): Float {
        // Reads only the top-left 112x112 area, so the bitmap must be at least that size or
        // getPixels throws. It shares the pixels buffer with gerar, so the two calls must not
        // overlap.
        rosto.getPixels(pixels, 0, TAMANHO, 0, 0, TAMANHO, TAMANHO)
        var soma = 0L
        for (p in pixels) {
            val r = (p shr 16) and 0xFF
            val g = (p shr 8) and 0xFF
            val b = p and 0xFF
            // The weights add up to 1000, so each pixel stays in 0..255. For example, white gives
            // (299+587+114)*255/1000 = 255. Integer division drops the fraction per pixel.
            soma += (299 * r + 587 * g + 114 * b) / 1000
        }
        return soma.toFloat() / pixels.size
    }

    /**
     * Transforma o recorte (qualquer tamanho) no vetor de embedding (FloatArray de 192 números)
     * e o normaliza para tamanho 1 (cosseno = produto escalar).
     */
    fun gerar(rosto: Bitmap): FloatArray {
        val s = if (rosto.width == TAMANHO && rosto.height == TAMANHO) rosto
        else Bitmap.createScaledBitmap(rosto, TAMANHO, TAMANHO, true)

        s.getPixels(pixels, 0, TAMANHO, 0, 0, TAMANHO, TAMANHO)

        // Without rewinding, the second call would write past the 150528-byte buffer (112*112*3*4)
        // and throw.
        entrada.rewind()
        for (p in pixels) {
            // Maps 0..255 to about -0.996..0.996. For example, 255 becomes (255-127.5)/128 =
            // 0.996.
            val r = ((p shr 16) and 0xFF) - 127.5f
            val g = ((p shr 8) and 0xFF) - 127.5f
            val b = (p and 0xFF) - 127.5f
            // Os pixels do Bitmap vêm em ARGB; a entrada recebe R, depois G, depois B.
            entrada.putFloat(r / 128.0f)
            entrada.putFloat(g / 128.0f)
            entrada.putFloat(b / 128.0f)
        }

        // The output shape [1][192] must match the model's output tensor.
        val saida = Array(1) { FloatArray(DIMENSAO) }
        interpreter.run(entrada, saida)
        return normalizar(saida[0])
    }

    override fun close() {
        // Any failure while closing is ignored.
        runCatching { interpreter.close() }
    }

    companion object {
        const val TAMANHO = 112
        const val DIMENSAO = 192

        private fun carregarModelo(context: Context): MappedByteBuffer =
            context.assets.openFd("mobilefacenet.tflite").use { fd ->
                FileInputStream(fd.fileDescriptor).use { stream ->
                    stream.channel.map(FileChannel.MapMode.READ_ONLY, fd.startOffset, fd.declaredLength)
                }
            }

        /** Normaliza o vetor para tamanho 1 (cosseno fica um produto escalar simples). */
        fun normalizar(v: FloatArray): FloatArray {
            var soma = 0f
            for (x in v) soma += x * x
            val norma = sqrt(soma)
            // A near-zero vector is returned as the same instance, unscaled, which avoids dividing
            // by zero.
            if (norma < 1e-6f) return v
            val out = FloatArray(v.size)
            // Example: [3, 4] has norm 5 and becomes [0.6, 0.8].
            for (i in v.indices) out[i] = v[i] / norma
            return out
        }

        /** Similaridade de cosseno entre dois embeddings JÁ NORMALIZADOS = produto escalar (−1..1). */
        fun similaridade(a: FloatArray, b: FloatArray): Float {
            // Vectors of different sizes score -1, the lowest cosine, so they can never pass the
            // threshold.
            if (a.size != b.size) return -1f
            var dot = 0f
            for (i in a.indices) dot += a[i] * b[i]
            return dot
        }

        // Posições-alvo dos olhos na imagem 112x112 da rede.
        private const val OLHO_X_ESQ_IMG = 38.2946f
        /**
         * The target eye distance is 73.5318 - 38.2946 = 35.2372 px, and the midpoint x is
         * 55.9132.
         */
        private const val OLHO_X_DIR_IMG = 73.5318f
        private const val OLHO_Y = 51.5989f

        /**
         * Recorta o rosto e o ALINHA pelos olhos (rotação + escala + centralização). Devolve o
         * rosto alinhado 112x112 pronto para a rede, ou null se os olhos estiverem próximos
         * demais (menos de 20 px).
         */
        fun alinharRosto(foto: Bitmap, olhoEsquerdoPessoa: PointF, olhoDireitoPessoa: PointF): Bitmap? {
            // O olho esquerdo da pessoa costuma aparecer à DIREITA na imagem.
            var esq = olhoDireitoPessoa
            var dir = olhoEsquerdoPessoa
            // After this swap, esq is always the eye with the smaller x in the image.
            if (dir.x < esq.x) { // garante ordem esquerdo-à-esquerda
                val t = esq; esq = dir; dir = t
            }
            val dx = dir.x - esq.x
            val dy = dir.y - esq.y
            val distOlhos = hypot(dx, dy)
            // Below 20 px the scale factor would be large and the crop unreliable.
            if (distOlhos < 20f) return null
            // Matrix rotation takes degrees, and atan2 returns radians.
            val angulo = Math.toDegrees(atan2(dy, dx).toDouble()).toFloat()
            // Example: eyes 70.4744 px apart give a scale of 35.2372/70.4744 = 0.5.
            val escala = (OLHO_X_DIR_IMG - OLHO_X_ESQ_IMG) / distOlhos
            val meioX = (esq.x + dir.x) / 2f
            val meioY = (esq.y + dir.y) / 2f

            // The order matters. Translating first makes rotation and scale pivot on the eye
            // midpoint. The final translate then places that midpoint at (55.9132, OLHO_Y).
            val m = Matrix().apply {
                // Move o meio entre os olhos para a origem, gira o ângulo, escala e posiciona
                // o meio no ponto-alvo da imagem 112x112.
                postTranslate(-meioX, -meioY)
                // Rotating by the negative angle makes the eye line horizontal.
                postRotate(-angulo)
                postScale(escala, escala)
                postTranslate((OLHO_X_ESQ_IMG + OLHO_X_DIR_IMG) / 2f, OLHO_Y)
            }

            // Areas not covered by the photo stay transparent black, which becomes about -0.996
            // per channel in gerar.
            val resultado = Bitmap.createBitmap(TAMANHO, TAMANHO, Bitmap.Config.ARGB_8888)
            // FILTER_BITMAP_FLAG smooths the rotated and scaled pixels.
            Canvas(resultado).drawBitmap(foto, m, Paint(Paint.FILTER_BITMAP_FLAG))
            return resultado
        }
    }
}

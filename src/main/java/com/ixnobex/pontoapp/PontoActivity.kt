/*
 * Runs the clock-in screen for the logged-in session: it gathers a photo, a GPS fix and the next
 * punch type, then sends them through ApiClient, and on an IOException it queues them in
 * FilaOfflineManager instead. It also takes a selfie to sign the month's timesheet, hashes it, and
 * queues it in FilaAssinaturaManager when the network fails. carregarStatus fetches the server
 * status, caches it in filaOffline, drops queued items the server already has and derives
 * proximoTipo. Without internet, usarStatusOffline rebuilds the same screen from that cache plus
 * the queued items. Queues are flushed by SincronizadorPonto on resume, when a network appears and
 * before logout, with a WorkManager job scheduled whenever something is queued.
 */
package com.ixnobex.pontoapp

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.graphics.scale
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.lifecycleScope
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.ixnobex.pontoapp.databinding.ActivityPontoBinding
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.MessageDigest
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull

class PontoActivity : AppCompatActivity() {

    private lateinit var binding: ActivityPontoBinding
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private lateinit var api: ApiClient
    /**
     * Queue of punches saved offline, keyed by the session owner; it also caches the last known
     * status (next type, today's records, signature info) that the offline screens read back.
     */
    private lateinit var filaOffline: FilaOfflineManager

    /**
     * Queue of signatures saved offline; its count is added to the punch queue's count in the
     * pending badge and takes priority in atualizarUiAssinatura.
     */
    private lateinit var filaAssinatura: FilaAssinaturaManager

    private lateinit var connectivityManager: ConnectivityManager
    /**
     * Kept only so onDestroy can unregister the same callback object that
     * registrarMonitorDeConectividade registered.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    /**
     * JPEG of the punch photo as Base64 without line breaks; null means no photo yet, which keeps
     * the register button disabled.
     */
    private var fotoBase64: String? = null
    /**
     * Remembered here because the TakePicture result only reports a Boolean, not where the photo
     * was written.
     */
    private var fotoTempUri: Uri? = null
    /**
     * One of tiposOrdem, or null when nothing is pending or the state is unknown; it gates both
     * the camera button and the register button.
     */
    private var proximoTipo: String? = null
    private var latitudeAtual: Double? = null
    private var longitudeAtual: Double? = null
    /**
     * Zero means the status has not been loaded yet; abrirFolhaPonto then falls back to the
     * current calendar month and year.
     */
    private var mesFolha = 0
    private var anoFolha = 0
    /**
     * Starts as the session owner, then is overwritten by the server status or by the cached
     * signature info; it is the first part of the signature hash input.
     */
    private var estagiarioId = ""

    /**
     * Set in onCreate; when true, a punch that succeeds or is queued offline triggers an automatic
     * logout back to face recognition after 15 s.
     */
    private var celularCompartilhado: Boolean = false

    /**
     * Drops any pending automatic logout while the screen is not in front. The isInitialized check
     * is needed because onCreate can finish before inflating the binding when there is no session.
     */
    override fun onPause() {
        super.onPause()
        if (::binding.isInitialized) {
            binding.root.removeCallbacks(voltarAoReconhecimento)
        }
    }

    /**
     * Does nothing unless the phone is shared. Removing the callback before posting keeps at most
     * one timer pending, so a second punch restarts the 15 s wait instead of adding another
     * logout.
     */
    private fun agendarVoltaAoReconhecimento() {
        if (!celularCompartilhado) return
        binding.root.removeCallbacks(voltarAoReconhecimento)
        binding.root.postDelayed(voltarAoReconhecimento, 15000L)
    }

    /**
     * Held in a field so the exact same Runnable instance can be passed to removeCallbacks in
     * onPause, sair and agendarVoltaAoReconhecimento.
     */
    private val voltarAoReconhecimento = Runnable { sair() }

    /**
     * Month reference sent with the signature; it comes from the server status or, offline, from
     * the cached signature info.
     */
    private var assinaturaMesReferencia = ""

    /**
     * Target date sent with the signature, filled the same way as assinaturaMesReferencia.
     */
    private var dataAlvoAssinatura = ""

    /**
     * Where the camera app writes the signature selfie; it is read back in
     * cameraAssinaturaLauncher.
     */
    private var fotoAssinaturaTempUri: Uri? = null

    /**
     * Session owner id read in onCreate; it keys both queues and is the id used to renew the
     * session.
     */
    private var donoSessao: String = ""

    /**
     * Fixed order of the four daily punches; avancarTipoLocal uses index arithmetic on it and the
     * offline calculations pick the first entry not yet done, so the order matters.
     */
    private val tiposOrdem = listOf("entrada", "saida_almoco", "volta_almoco", "saida")
    /**
     * Display labels per punch type; lookups fall back to the raw type string where a label is
     * missing.
     */
    private val labelsPt = mapOf(
        "entrada" to "Entrada",
        "saida_almoco" to "Saída para Almoço",
        "volta_almoco" to "Volta do Almoço",
        "saida" to "Saída",
    )


    /**
     * Requests fine and coarse location together, but only a fine-location grant starts the fix,
     * so granting coarse alone shows the denial text.
     */
    private val permissoesLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { resultado ->
        if (resultado[Manifest.permission.ACCESS_FINE_LOCATION] == true) {
            buscarLocalizacao()
        } else {
            binding.textStatusGps.text = "❌ Permissão de localização negada"
        }
    }

    /**
     * Permission result for the punch photo; on a grant it goes straight on to the camera.
     */
    private val permissaoCameraLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { concedida ->
        if (concedida) {
            abrirCamera()
        } else {
            mostrarMensagem("Permissão de câmera negada.", erro = true)
        }
    }

    /**
     * On success the camera app has written the JPEG to fotoTempUri, which is then decoded and
     * compressed; a cancel or failure only shows a message and keeps any earlier photo.
     */
    private val cameraLauncher = registerForActivityResult(
        ActivityResultContracts.TakePicture()
    ) { sucesso: Boolean ->
        val uri = fotoTempUri
        if (sucesso && uri != null) {
            processarFotoCapturada(uri)
        } else {
            mostrarMensagem("Não foi possível capturar a foto.", erro = true)
        }
    }

    /**
     * Same permission flow as the punch photo, but it continues to the signature camera.
     */
    private val permissaoCameraAssinaturaLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { concedida ->
        if (concedida) {
            abrirCameraAssinatura()
        } else {
            mostrarMensagem("Permissão de câmera negada.", erro = true)
        }
    }

    /**
     * Mirrors cameraLauncher, but it reads fotoAssinaturaTempUri and starts the signature flow.
     */
    private val cameraAssinaturaLauncher = registerForActivityResult(
        ActivityResultContracts.TakePicture()
    ) { sucesso: Boolean ->
        val uri = fotoAssinaturaTempUri
        if (sucesso && uri != null) {
            processarSelfieAssinatura(uri)
        } else {
            mostrarMensagem("Não foi possível capturar a selfie.", erro = true)
        }
    }

    /**
     * Builds the screen in a fixed order: it checks the session, then inflates the layout, creates
     * the clients and queues, wires the buttons, and only then reads the queues and requests
     * location.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without a session id it redirects to face login and returns before the binding is
        // inflated; that is why onPause and onResume check binding.isInitialized.
        val dono = SessaoAtual.estagiarioId(this)
        if (dono.isNullOrBlank()) {
            startActivity(Intent(this, FaceLoginActivity::class.java))
            finish()
            return
        }
        donoSessao = dono

        binding = ActivityPontoBinding.inflate(layoutInflater)
        setContentView(binding.root)

        api = ApiClient(this)
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        // Both queues get the session owner id, so the pending items and the cache belong to the
        // person who logged in.
        filaOffline = FilaOfflineManager(context = this, estagiarioId = donoSessao)

        filaAssinatura = FilaAssinaturaManager(context = this, dono = donoSessao)
        connectivityManager =
            getSystemService(ConnectivityManager::class.java) as ConnectivityManager

        // Shared when FacesAparelho's saved data has aparelhoDeGestor set or
        // DispositivoFacial.ehCelularDeGestor() returns true; a null load counts as not set.
        celularCompartilhado = FacesAparelho(this).carregar()?.aparelhoDeGestor == true ||
            DispositivoFacial(this).ehCelularDeGestor()

        // Default until carregarStatus or the offline cache provides the id from the server.
        estagiarioId = donoSessao

        val nomeSessao = SessaoAtual.nome(this)
        if (!nomeSessao.isNullOrBlank()) {
            binding.textNomeEstagiario.text = "Olá, $nomeSessao"
        }

        binding.btnSair.setOnClickListener { sair() }
        binding.btnFolhaPonto.setOnClickListener { abrirFolhaPonto() }
        binding.btnAtualizarGps.setOnClickListener { solicitarLocalizacao() }
        binding.btnCamera.setOnClickListener { solicitarPermissaoCamera() }
        binding.btnRegistrar.setOnClickListener { registrarPonto() }

        binding.btnAssinarPonto.setOnClickListener { solicitarPermissaoCameraAssinatura() }

        registrarMonitorDeConectividade()

        atualizarBadgePendentes()
        // Schedules the background sync when either queue has items; the else-if makes sure only
        // one enqueue call happens, and both branches do the same thing.
        if (filaOffline.contar() > 0) {
            agendarSincronizacaoAssimQueVoltarInternet()
        } else if (filaAssinatura.contar() > 0) {
            agendarSincronizacaoAssimQueVoltarInternet()
        }
        // The status is not loaded here; onResume runs after onCreate and calls carregarStatus.
        solicitarLocalizacao()
        // Reuses the photo taken during face login, so the user may not need to take another.
        usarFotoDoReconhecimento()
    }

    /**
     * Reads the file path from the intent and decodes it only to check that it is an image. It
     * keeps the original file bytes as Base64 without compressing them again. The finally block
     * deletes the file whether decoding succeeds, returns null or throws, so it is used only once.
     * On any error the user simply takes a photo by hand.
     */
    private fun usarFotoDoReconhecimento() {
        val caminho = intent.getStringExtra(EXTRA_FOTO_FACIAL) ?: return
        val arquivo = File(caminho)
        if (!arquivo.exists()) return
        try {
            val bytes = arquivo.readBytes()
            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                ?: return
            fotoBase64 = Base64.encodeToString(
                bytes, Base64.NO_WRAP
            )
            binding.imagePreview.setImageBitmap(bitmap)
            binding.imagePreview.visibility = View.VISIBLE
            binding.btnCamera.text = "📷 Refazer Foto"
            // proximoTipo is usually still null here because the status loads in onResume, so the
            // button stays disabled until the status arrives.
            atualizarBotaoRegistrar()
        } catch (e: Exception) {
        } finally {
            arquivo.delete()
        }
    }

    companion object {
        /**
         * Intent extra key whose value is a file path to the face-login JPEG.
         */
        const val EXTRA_FOTO_FACIAL = "foto_facial_caminho"
    }

    /**
     * Each return to the screen refreshes the badge, reloads the status and tries to flush the
     * queues; the last two run as separate coroutines.
     */
    override fun onResume() {
        super.onResume()
        if (!::binding.isInitialized) return
        atualizarBadgePendentes()
        carregarStatus()
        sincronizarFilaPendente()
    }

    /**
     * Unregisters the connectivity callback; exceptions are ignored so that a callback which never
     * got registered does not crash onDestroy.
     */
    override fun onDestroy() {
        super.onDestroy()
        networkCallback?.let {
            try {
                connectivityManager.unregisterNetworkCallback(it)
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Listens for any network with internet capability so queued items are sent as soon as the
     * connection returns.
     */
    private fun registrarMonitorDeConectividade() {
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()

        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                // Connectivity callbacks do not run on the main thread, so this moves to the UI
                // thread before sincronizarFilaPendente touches views; it can fire once for each
                // network that becomes available.
                runOnUiThread { sincronizarFilaPendente() }
            }
        }
        networkCallback = callback
        try {
            connectivityManager.registerNetworkCallback(request, callback)
        } catch (_: Exception) {
        }
    }

    /**
     * Serializes the renew-then-fetch sequence of carregarStatus, which can be started from
     * onResume, after a sync and after a signature, so two renewals and fetches never interleave;
     * the UI update runs outside the lock.
     */
    private val travaStatus = Mutex()

    /**
     * Renews the server session with the owner id and the word "renovar"; any failure is ignored,
     * so the following status fetch decides what happens.
     */
    private suspend fun garantirSessaoOnline() {
        try {
            api.loginFacial(donoSessao, "renovar")
        } catch (_: Exception) {
        }
    }

    /**
     * The camera is only useful when a punch is pending; alpha 0.5 gives the disabled button a
     * dimmed look.
     */
    private fun atualizarDisponibilidadeCaptura() {
        binding.btnCamera.isEnabled = proximoTipo != null
        binding.btnCamera.alpha = if (proximoTipo != null) 1.0f else 0.5f
    }

    /**
     * Atualiza o botão e os avisos de assinatura do ponto.
     *
     * - com a fila de assinaturas NÃO vazia: esconde o botão de assinar e mostra o aviso
     *   de "assinatura salva no celular, será enviada quando a conexão voltar".
     * - com a fila vazia: mostra "já assinado", o botão de assinar, o aviso de status
     *   incerto (sem internet) ou esconde tudo, nessa ordem de prioridade.
     */
    private fun atualizarUiAssinatura(
        mostrarBotao: Boolean,
        jaAssinou: Boolean,
        mesNome: String,
        statusIncerto: Boolean = false,
    ) {
        // For example, "Março" becomes " do mês de Março", and a blank name adds nothing to the
        // texts.
        val sufixoMes = if (mesNome.isBlank()) "" else " do mês de $mesNome"
        // Read from the queue itself, not from a parameter, so a queued signature overrides even a
        // server answer that says it is already signed.
        val temPendente = filaAssinatura.contar() > 0

        // The label is set even in branches that hide the button, so it is already correct when
        // the button shows again.
        binding.btnAssinarPonto.text = "✍️ Assinar o ponto$sufixoMes"

        when {
            temPendente -> {
                binding.btnAssinarPonto.visibility = View.GONE
                binding.textAssinarSubtitulo.visibility = View.GONE
                binding.textJaAssinado.text =
                    "📤 Assinatura$sufixoMes salva no celular — será enviada quando a conexão voltar"
                binding.textJaAssinado.visibility = View.VISIBLE
            }

            jaAssinou -> {
                binding.btnAssinarPonto.visibility = View.GONE
                binding.textAssinarSubtitulo.visibility = View.GONE
                binding.textJaAssinado.text = "✅ Ponto$sufixoMes já assinado digitalmente"
                binding.textJaAssinado.visibility = View.VISIBLE
            }

            mostrarBotao -> {
                binding.btnAssinarPonto.visibility = View.VISIBLE
                binding.textAssinarSubtitulo.visibility = View.VISIBLE
                binding.textJaAssinado.visibility = View.GONE
            }

            statusIncerto -> {
                binding.btnAssinarPonto.visibility = View.GONE
                binding.textAssinarSubtitulo.visibility = View.GONE
                binding.textJaAssinado.text =
                    "🔄 Não foi possível checar a assinatura sem internet — isso é confirmado quando a conexão voltar"
                binding.textJaAssinado.visibility = View.VISIBLE
            }

            else -> {
                binding.btnAssinarPonto.visibility = View.GONE
                binding.textAssinarSubtitulo.visibility = View.GONE
                binding.textJaAssinado.visibility = View.GONE
            }
        }
    }

    /**
     * Fetches the status inside travaStatus: it renews the session, fetches, and if the error
     * message contains "Sessão expirada" it renews and fetches exactly once more. On success it
     * caches the status for offline use, reconciles the queues and redraws the screen. On an
     * IOException it falls back to usarStatusOffline, and any other error is shown as a message.
     */
    private fun carregarStatus() {
        lifecycleScope.launch {
            val resultado = travaStatus.withLock {
                garantirSessaoOnline()
                var resultado = api.buscarStatus()
                if (resultado.exceptionOrNull()?.message?.contains("Sessão expirada") == true) {
                    garantirSessaoOnline()
                    resultado = api.buscarStatus()
                }
                resultado
            }

            if (resultado.isSuccess) {
                val status = resultado.getOrThrow()

                // Cached before any UI work so that usarStatusOffline and mostrarConcluidoOffline
                // later show this status when the network is gone.
                filaOffline.salvarUltimoTipoConhecido(status.proximoTipo)
                filaOffline.salvarRegistrosHoje(status.registrosHoje)
                filaOffline.salvarInfoAssinatura(
                    mostrarBotao = status.mostrarBotaoAssinar,
                    jaAssinou = status.jaAssinouHoje,
                    mesNome = status.mesReferenciaNome,
                    mesRef = status.assinaturaMesReferencia,
                    dataAlvo = status.dataAlvoAssinatura,
                    estagiarioId = status.estagiarioId,
                )

                binding.textNomeEstagiario.text = "Olá, ${status.nome}"

                // Reconciliation errors are swallowed so the screen still updates with the server
                // status.
                try {
                    reconciliarFilaComServidor(status.registrosHoje)
                    // When the server reports the timesheet as signed, every queued signature is
                    // deleted, because they would only duplicate it.
                    if (status.jaAssinouHoje) {
                        val pendentesAssinatura = filaAssinatura.listar()
                        for (item in pendentesAssinatura) {
                            filaAssinatura.remover(item.id)
                        }
                        atualizarBadgePendentes()
                    }
                } catch (_: Exception) {
                }

                // Runs after reconciliation, so only queued punches the server has not seen
                // advance the server's next type.
                proximoTipo = avancarTipoLocal(status.proximoTipo)
                atualizarDisponibilidadeCaptura()
                mesFolha = status.mesFolha
                anoFolha = status.anoFolha
                estagiarioId = status.estagiarioId

                assinaturaMesReferencia = status.assinaturaMesReferencia
                dataAlvoAssinatura = status.dataAlvoAssinatura

                binding.textProximoTipo.text =
                    proximoTipo?.let { labelsPt[it] } ?: "Nenhum registro pendente"

                atualizarBotaoRegistrar()

                // Shows the done card only when the server says the day is done and no punches are
                // still queued.
                val tudoConcluido = status.concluido && filaOffline.contar() == 0
                binding.cardConcluido.visibility =
                    if (tudoConcluido) View.VISIBLE else View.GONE
                // The punch area is also hidden during holiday or leave, when the banner explains
                // why.
                binding.containerRegistroPendente.visibility =
                    if (tudoConcluido || status.emFerias || status.emAtestado) View.GONE else View.VISIBLE

                atualizarBannerFeriasAtestado(status)

                atualizarUiAssinatura(
                    mostrarBotao = status.mostrarBotaoAssinar,
                    jaAssinou = status.jaAssinouHoje,
                    mesNome = status.mesReferenciaNome,
                )

                popularRegistrosHoje(status.registrosHoje)
            }

            // Only reached on failure, since exceptionOrNull is null after a success.
            resultado.exceptionOrNull()?.let { erro ->
                if (erro is java.io.IOException) {
                    usarStatusOffline()
                } else {
                    mostrarMensagem(erro.message ?: "Erro ao carregar status.", erro = true)
                }
            }
        }
    }

    /**
     * Lists the cached confirmed records first, then one row per queued punch with its label and a
     * pending-sending marker in place of a time.
     */
    private fun popularRegistrosHojeOffline() {
        val registrosConfirmados = filaOffline.registrosHojeCache()
        val registrosPendentesLocais = filaOffline.listar().map { item ->
            RegistroHoje(
                tipo = item.tipoRegistro,
                label = labelsPt[item.tipoRegistro] ?: item.tipoRegistro,
                hora = "⏳ pendente de envio",
            )
        }
        popularRegistrosHoje(registrosConfirmados + registrosPendentesLocais)
    }

    /**
     * Builds the set of done types from cached records plus queued punches and returns the first
     * type in tiposOrdem not in that set. For example, cached {entrada} plus queued {saida_almoco}
     * gives volta_almoco. It works by membership, not position, so if only saida_almoco were done
     * it would return entrada.
     */
    private fun calcularProximoTipoOffline(): String? {
        val concluidosConfirmados = filaOffline.registrosHojeCache().map { it.tipo }.toSet()
        val concluidosPendentes = filaOffline.listar().map { it.tipoRegistro }.toSet()
        val concluidos = concluidosConfirmados + concluidosPendentes
        return tiposOrdem.firstOrNull { it !in concluidos }
    }

    /**
     * Counts the distinct types in the cache and the queue together; for example, four distinct
     * types reach tiposOrdem.size and mean the day is done.
     */
    private fun tudoConcluidoOffline(): Boolean {
        val concluidosConfirmados = filaOffline.registrosHojeCache().map { it.tipo }.toSet()
        val concluidosPendentes = filaOffline.listar().map { it.tipoRegistro }.toSet()
        return (concluidosConfirmados + concluidosPendentes).size >= tiposOrdem.size
    }

    /**
     * Rebuilds the screen from the cache and the queue when the status fetch failed with an
     * IOException. A device that has never synced has no cache to trust, so everything is
     * disabled. Otherwise it shows either the done state or the next type worked out locally.
     */
    private fun usarStatusOffline() {
        popularRegistrosHojeOffline()

        if (!filaOffline.jaSincronizouAlgumaVez()) {
            proximoTipo = null
            atualizarDisponibilidadeCaptura()
            binding.textProximoTipo.text = "—"
            binding.btnRegistrar.isEnabled = false
            binding.containerRegistroPendente.visibility = View.VISIBLE
            binding.cardConcluido.visibility = View.GONE
            binding.cardFeriasAtestado.visibility = View.GONE
            mostrarMensagem(
                "📴 Sem internet, e você ainda não usou este celular com internet " +
                        "nenhuma vez. Na primeira vez em cada celular é preciso estar " +
                        "conectado; depois dá pra registrar offline.",
                erro = true,
            )
            return
        }

        // The holiday/leave banner is hidden in offline mode whatever the last status said.
        binding.cardFeriasAtestado.visibility = View.GONE

        if (tudoConcluidoOffline()) {
            mostrarConcluidoOffline(
                "📴 Sem internet — mostrando a última situação conhecida: " +
                        "todos os registros de hoje já foram concluídos."
            )
            return
        }

        val calculado = calcularProximoTipoOffline()

        binding.cardConcluido.visibility = View.GONE
        proximoTipo = calculado
        atualizarDisponibilidadeCaptura()
        binding.textProximoTipo.text = calculado?.let { labelsPt[it] } ?: "—"
        atualizarBotaoRegistrar()
        binding.containerRegistroPendente.visibility = View.VISIBLE
        mostrarMensagem(
            "📴 Sem internet — mostrando a última situação conhecida. " +
                    "Você ainda pode registrar o ponto; será enviado quando a conexão voltar.",
            erro = false,
        )
    }

    /**
     * Shows the done state offline and rebuilds the signature area from the cached signature info.
     * The uncertain-status text is used only when the cache says neither "show button" nor
     * "already signed" and no signature is queued. The signature fields are restored from the
     * cache, and the id falls back to the session owner when the cached one is blank, so a selfie
     * can still be signed and queued offline.
     */
    private fun mostrarConcluidoOffline(mensagem: String) {
        proximoTipo = null
        atualizarDisponibilidadeCaptura()
        binding.textProximoTipo.text = "Concluído"
        binding.btnRegistrar.isEnabled = false
        binding.containerRegistroPendente.visibility = View.GONE
        binding.cardConcluido.visibility = View.VISIBLE

        val semInfoDeAssinatura = !filaOffline.assinMostrarBotao()
                && !filaOffline.assinJaAssinou()
                && filaAssinatura.contar() == 0
        atualizarUiAssinatura(
            mostrarBotao = filaOffline.assinMostrarBotao(),
            jaAssinou = filaOffline.assinJaAssinou(),
            mesNome = filaOffline.assinMesNome(),
            statusIncerto = semInfoDeAssinatura,
        )
        estagiarioId = filaOffline.assinEstagiarioId().ifBlank { donoSessao }
        assinaturaMesReferencia = filaOffline.assinMesReferencia()
        dataAlvoAssinatura = filaOffline.assinDataAlvo()
        mostrarMensagem(mensagem, erro = false)
    }

    /**
     * Drops queued punches whose type already appears in the server's records for today; matching
     * is by type only, then the badge is refreshed.
     */
    private fun reconciliarFilaComServidor(registrosServidor: List<RegistroHoje>) {
        val tiposConfirmados = registrosServidor.map { it.tipo }.toSet()
        val pendentes = filaOffline.listar()
        for (item in pendentes) {
            if (item.tipoRegistro in tiposConfirmados) {
                filaOffline.remover(item.id)
            }
        }
        atualizarBadgePendentes()
    }

    /**
     * Moves forward from the server's next type by the number of punches still queued. For
     * example, a base of saida_almoco (index 1) with one queued gives index 2, volta_almoco; with
     * three queued it gives index 4, which getOrNull turns into null. A null or unknown base also
     * gives null.
     */
    private fun avancarTipoLocal(tipoBase: String?): String? {
        if (tipoBase == null) return null
        val indiceBase = tiposOrdem.indexOf(tipoBase)
        if (indiceBase == -1) return null
        val indiceFinal = indiceBase + filaOffline.contar()
        return tiposOrdem.getOrNull(indiceFinal)
    }

    

    /**
     * Shows the banner for holiday or leave; holiday wins when both flags are set. The date uses a
     * fixed dd/MM/yyyy pattern in the device locale.
     */
    private fun atualizarBannerFeriasAtestado(status: StatusPonto) {
        if (!status.emFerias && !status.emAtestado) {
            binding.cardFeriasAtestado.visibility = View.GONE
            return
        }

        binding.cardFeriasAtestado.visibility = View.VISIBLE

        val hoje = java.text.SimpleDateFormat("dd/MM/yyyy", java.util.Locale.getDefault())
            .format(java.util.Date())

        if (status.emFerias) {
            binding.cardFeriasAtestado.setCardBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.teal_ferias
                )
            )
            binding.textIconeFeriasAtestado.text = "🏖️"
            binding.textTituloFeriasAtestado.text =
                "Marcação não permitida, período de férias"
            binding.textSubFeriasAtestado.text =
                "Hoje (" + hoje + ") está dentro de um período de férias cadastrado " +
                        "para você.\nEm caso de dúvidas, entre em contato com o seu " +
                        "gestor."
        } else {
            binding.cardFeriasAtestado.setCardBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.orange_atestado
                )
            )
            binding.textIconeFeriasAtestado.text = "🩺"
            binding.textTituloFeriasAtestado.text =
                "Marcação não permitida, período de atestado"
            binding.textSubFeriasAtestado.text =
                "Hoje (" + hoje + ") está dentro de um período de atestado " +
                        "registrado para você.\nEm caso de dúvidas, entre em contato com " +
                        "o seu gestor."
        }
    }


    /**
     * Clears and rebuilds the list on each call so repeated refreshes do not stack rows; an empty
     * list hides the whole section.
     */
    private fun popularRegistrosHoje(registros: List<RegistroHoje>) {
        binding.listaRegistrosHoje.removeAllViews()

        if (registros.isEmpty()) {
            binding.containerRegistrosHoje.visibility = View.GONE
            return
        }

        binding.containerRegistrosHoje.visibility = View.VISIBLE

        registros.forEach { registro ->
            val linha = layoutInflater.inflate(
                android.R.layout.simple_list_item_2,
                binding.listaRegistrosHoje,
                false,
            )
            linha.findViewById<android.widget.TextView>(android.R.id.text1).apply {
                text = registro.label
                setTextColor(
                    ContextCompat.getColor(
                        this@PontoActivity,
                        R.color.purple_500
                    )
                )
                setTypeface(typeface, android.graphics.Typeface.BOLD)
            }
            linha.findViewById<android.widget.TextView>(android.R.id.text2).apply {
                text = registro.hora
            }

            // Padding and the 8-unit spacer height below are raw pixels, not dp, so they look
            // smaller on dense screens.
            linha.setPadding(24, 16, 24, 16)
            linha.setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    android.R.color.white
                )
            )

            binding.listaRegistrosHoje.addView(linha)

            val espaco = View(this)
            espaco.layoutParams = android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT, 8
            )
            binding.listaRegistrosHoje.addView(espaco)
        }
    }

    /**
     * Calendar.MONTH is zero-based, hence the +1 when no month was loaded; for example, January
     * gives 0 + 1 = 1.
     */
    private fun abrirFolhaPonto() {
        val mes = if (mesFolha > 0) mesFolha
        else java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) + 1
        val ano = if (anoFolha > 0) anoFolha
        else java.util.Calendar.getInstance().get(java.util.Calendar.YEAR)
        startActivity(
            Intent(this, FolhaPontoActivity::class.java).apply {
                putExtra(FolhaPontoActivity.EXTRA_MES, mes)
                putExtra(FolhaPontoActivity.EXTRA_ANO, ano)
            }
        )
    }

    /**
     * Fetches the location straight away if fine location is already granted, otherwise asks for
     * it and lets permissoesLauncher continue.
     */
    private fun solicitarLocalizacao() {
        val temPermissao =
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED
        if (temPermissao) {
            buscarLocalizacao()
        } else {
            permissoesLauncher.launch(
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                )
            )
        }
    }

    /**
     * Asks for a fresh high-accuracy fix with no cancellation token; a null result or a failure
     * falls back to the last known location.
     */
    private fun buscarLocalizacao() {
        binding.textStatusGps.text = "📡 Buscando localização..."

        fusedLocationClient.getCurrentLocation(
            Priority.PRIORITY_HIGH_ACCURACY, null
        ).addOnSuccessListener { location ->
            if (location != null) {
                latitudeAtual = location.latitude
                longitudeAtual = location.longitude
                binding.textStatusGps.text = "✅ Localização obtida"
                atualizarBotaoRegistrar()
            } else {
                usarUltimaLocalizacaoConhecida()
            }
        }.addOnFailureListener {
            usarUltimaLocalizacaoConhecida()
        }
    }

    /**
     * When there is no last location, or reading it fails, the coordinates are cleared so
     * registering stays disabled rather than using an earlier value.
     */
    private fun usarUltimaLocalizacaoConhecida() {
        fusedLocationClient.lastLocation.addOnSuccessListener { location ->
            if (location != null) {
                latitudeAtual = location.latitude
                longitudeAtual = location.longitude
                binding.textStatusGps.text =
                    "⚠️ Sem sinal de GPS agora — usando última localização conhecida"
            } else {
                latitudeAtual = null
                longitudeAtual = null
                binding.textStatusGps.text =
                    "❌ Sem sinal de GPS e nenhuma localização anterior salva (toque em Atualizar)"
            }
            atualizarBotaoRegistrar()
        }.addOnFailureListener {
            latitudeAtual = null
            longitudeAtual = null
            binding.textStatusGps.text = "❌ Erro ao obter localização"
            atualizarBotaoRegistrar()
        }
    }

    /**
     * Same check-then-request pattern as solicitarLocalizacao, for the camera.
     */
    private fun solicitarPermissaoCamera() {
        val temPermissao =
            ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
                    PackageManager.PERMISSION_GRANTED
        if (temPermissao) {
            abrirCamera()
        } else {
            permissaoCameraLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    /**
     * Gives each capture a new timestamped file under cache/camera. The FileProvider authority
     * must match the provider declared for this package, otherwise getUriForFile throws.
     */
    private fun abrirCamera() {
        val pastaCache = File(cacheDir, "camera").apply { mkdirs() }
        val arquivo = File(pastaCache, "ponto_${System.currentTimeMillis()}.jpg")
        val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", arquivo)
        fotoTempUri = uri
        cameraLauncher.launch(uri)
    }

    /**
     * Decodes the photo, fixes its rotation from EXIF, shrinks it to at most 900 px wide and
     * stores it as JPEG quality 80 in Base64. It also hides any earlier message, and a null stream
     * just returns.
     */
    private fun processarFotoCapturada(uri: Uri) {
        val inputStream = contentResolver.openInputStream(uri) ?: return
        val bitmapOriginal = BitmapFactory.decodeStream(inputStream)
        inputStream.close()

        val bitmapCorrigido = corrigirRotacao(uri, bitmapOriginal)
        val bitmapReduzido = redimensionar(bitmapCorrigido, larguraMax = 900)

        val bytes = ByteArrayOutputStream()
        bitmapReduzido.compress(Bitmap.CompressFormat.JPEG, 80, bytes)
        fotoBase64 = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)

        binding.imagePreview.setImageBitmap(bitmapReduzido)
        binding.imagePreview.visibility = View.VISIBLE
        binding.btnCamera.text = "📷 Refazer Foto"
        binding.textMensagem.visibility = View.GONE

        atualizarBotaoRegistrar()
    }

    /**
     * Opens the URI a second time because the first stream was already used up by decoding. Only
     * the 90/180/270 rotations are applied; every other EXIF value, mirrored ones included, leaves
     * the bitmap as it is.
     */
    private fun corrigirRotacao(uri: Uri, bitmap: Bitmap): Bitmap {
        val inputStream = contentResolver.openInputStream(uri) ?: return bitmap
        val exif = inputStream.use { ExifInterface(it) }
        val orientacao = exif.getAttributeInt(
            ExifInterface.TAG_ORIENTATION,
            ExifInterface.ORIENTATION_NORMAL,
        )
        val graus = when (orientacao) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> 0f
        }
        return if (graus == 0f) bitmap else {
            val matriz = Matrix().apply { postRotate(graus) }
            Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matriz, true)
        }
    }

    /**
     * Only shrinks, keeping the aspect ratio. For example, 4000×3000 with a maximum of 900 gives a
     * ratio of 0.225 and a height of 675; a bitmap 900 px wide or less is returned unchanged.
     */
    private fun redimensionar(bitmap: Bitmap, larguraMax: Int): Bitmap {
        if (bitmap.width <= larguraMax) return bitmap
        val proporcao = larguraMax.toFloat() / bitmap.width
        val novaAltura = (bitmap.height * proporcao).toInt()
        return bitmap.scale(larguraMax, novaAltura)
    }

    /**
     * Camera permission check for the signature selfie; it continues in
     * permissaoCameraAssinaturaLauncher when permission must be asked for.
     */
    private fun solicitarPermissaoCameraAssinatura() {
        val temPermissao =
            ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
                    PackageManager.PERMISSION_GRANTED
        if (temPermissao) {
            abrirCameraAssinatura()
        } else {
            permissaoCameraAssinaturaLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    /**
     * Same as abrirCamera but with an "assinatura_" file name and the signature launcher.
     */
    private fun abrirCameraAssinatura() {
        val pastaCache = File(cacheDir, "camera").apply { mkdirs() }
        val arquivo = File(pastaCache, "assinatura_${System.currentTimeMillis()}.jpg")
        val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", arquivo)
        fotoAssinaturaTempUri = uri
        cameraAssinaturaLauncher.launch(uri)
    }

    /**
     * Shrinks the selfie to at most 700 px wide at JPEG quality 85. It sends it as a data URL
     * together with a SHA-256 hash to assinarPonto. An IOException queues the signature; other
     * failures re-enable the button.
     */
    private fun processarSelfieAssinatura(uri: Uri) {
        val inputStream = contentResolver.openInputStream(uri) ?: return
        val bitmapOriginal = BitmapFactory.decodeStream(inputStream)
        inputStream.close()

        val bitmapCorrigido = corrigirRotacao(uri, bitmapOriginal)
        val bitmapReduzido = redimensionar(bitmapCorrigido, larguraMax = 700)

        val bytes = ByteArrayOutputStream()
        bitmapReduzido.compress(Bitmap.CompressFormat.JPEG, 85, bytes)
        val base64Puro = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)
        val fotoDataUrl = "data:image/jpeg;base64,$base64Puro"

        // Instant.toString gives UTC ISO-8601, for example 2024-01-01T12:00:00Z-style text.
        val dataHora = java.time.Instant.now().toString()
        // The hash input is the intern id, the current UTC instant in ISO-8601, and the whole
        // image's Base64, joined by "|".
        val dados = "${estagiarioId}|${dataHora}|${base64Puro}"
        // Only the resulting hex digest is passed on; dataHora itself is not an argument of
        // assinarPonto or of the offline queue.
        val hash = sha256Hex(dados)

        // While the request runs, the button is disabled and shows progress. On the offline path
        // it stays disabled, but atualizarUiAssinatura hides it because the queue is then not
        // empty.
        binding.btnAssinarPonto.isEnabled = false
        binding.btnAssinarPonto.text = "Assinando..."

        lifecycleScope.launch {
            val resultado = api.assinarPonto(estagiarioId, dataAlvoAssinatura, assinaturaMesReferencia, fotoDataUrl, hash)
            resultado.onSuccess { resposta ->
                mostrarMensagem(resposta.mensagem, erro = !resposta.sucesso)
                binding.btnAssinarPonto.isEnabled = true
                if (resposta.sucesso) {
                    // Reloading the status lets the server's signed flag hide the button and show
                    // the "already signed" text.
                    carregarStatus()
                } else {
                    binding.btnAssinarPonto.text = "✍️ Assinar o ponto"
                }
            }
            resultado.onFailure { erro ->
                if (erro is java.io.IOException) {
                    // Decodes the Base64 back into the raw JPEG bytes so the queue stores bytes
                    // plus the same hash.
                    salvarAssinaturaOffline(base64ParaBytes(base64Puro), hash)
                } else {
                    mostrarMensagem(erro.message ?: "Erro ao assinar o ponto.", erro = true)
                    binding.btnAssinarPonto.isEnabled = true
                    binding.btnAssinarPonto.text = "✍️ Assinar o ponto"
                }
            }
        }
    }

    /**
     * Inverse of the NO_WRAP encoding used above.
     */
    private fun base64ParaBytes(base64: String): ByteArray =
        Base64.decode(base64, Base64.NO_WRAP)

    /**
     * Queues the signature, schedules the background sync and redraws the signature area, which
     * now shows the saved-on-phone text. If queueing throws, the button is re-enabled.
     */
    private fun salvarAssinaturaOffline(fotoBytes: ByteArray, hash: String) {
        try {
            filaAssinatura.adicionar(estagiarioId, dataAlvoAssinatura, assinaturaMesReferencia, hash, fotoBytes)
            agendarSincronizacaoAssimQueVoltarInternet()
            atualizarBadgePendentes()
            atualizarUiAssinatura(
                mostrarBotao = filaOffline.assinMostrarBotao(),
                jaAssinou = filaOffline.assinJaAssinou(),
                mesNome = filaOffline.assinMesNome(),
            )
            mostrarMensagem(
                "📴 Sem internet — assinatura salva no celular e será " +
                        "enviada automaticamente assim que a conexão voltar.",
                erro = false,
            )
        } catch (e: Exception) {
            mostrarMensagem(
                "Erro ao salvar assinatura localmente: ${e.message}",
                erro = true,
            )
            binding.btnAssinarPonto.isEnabled = true
            binding.btnAssinarPonto.text = "✍️ Assinar o ponto"
        }
    }

    /**
     * Each byte becomes two lowercase hex digits (Formatter treats negative Byte values as
     * unsigned), giving 64 characters for a UTF-8 SHA-256 digest.
     */
    private fun sha256Hex(texto: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
        val bytes = digest.digest(texto.toByteArray(Charsets.UTF_8))
        return bytes.joinToString("") { "%02x".format(it) }
    }

    /**
     * Register is enabled only when a type, both coordinates and a photo are all present.
     */
    private fun atualizarBotaoRegistrar() {
        binding.btnRegistrar.isEnabled =
            proximoTipo != null &&
                    latitudeAtual != null &&
                    longitudeAtual != null &&
                    fotoBase64 != null
    }


    /**
     * Copies the fields into locals so the request uses the values from the moment of the tap even
     * if GPS or the photo changes meanwhile. The null check repeats atualizarBotaoRegistrar's rule
     * for safety.
     */
    private fun registrarPonto() {
        val tipo = proximoTipo
        val lat = latitudeAtual
        val lng = longitudeAtual
        val foto = fotoBase64
        if (tipo == null || lat == null || lng == null || foto == null) {
            mostrarMensagem("Verifique se a localização e a foto estão prontas.", erro = true)
            return
        }

        // Disabled until a result arrives so a second tap cannot send the same punch twice.
        binding.btnRegistrar.isEnabled = false
        binding.progressPonto.visibility = View.VISIBLE

        lifecycleScope.launch {
            val resultado = api.registrarPonto(tipo, lat, lng, foto)

            binding.progressPonto.visibility = View.GONE

            // A response with sucesso false is a server rejection; it is shown as an error and the
            // button is re-enabled for another try.
            resultado.onSuccess { resposta ->
                mostrarMensagem(resposta.mensagem, erro = !resposta.sucesso)
                if (resposta.sucesso) {
                    limparCaptura()
                    carregarStatus()
                    if (celularCompartilhado) {
                        // Replaces the first message, because mostrarMensagem has a single text
                        // view.
                        mostrarMensagem(
                            "${resposta.mensagem} — voltando para o reconhecimento em instantes…",
                            erro = false,
                        )
                        agendarVoltaAoReconhecimento()
                    }
                } else {
                    binding.btnRegistrar.isEnabled = true
                }
            }
            // Only an IOException counts as being offline and goes to the queue; other errors are
            // shown and leave the photo in place.
            resultado.onFailure { erro ->
                if (erro is java.io.IOException) {
                    salvarRegistroOffline(tipo, lat, lng, foto)
                } else {
                    mostrarMensagem(erro.message ?: "Erro ao registrar ponto.", erro = true)
                    binding.btnRegistrar.isEnabled = true
                }
            }
        }
    }

    /**
     * Queues the punch as raw JPEG bytes, schedules the sync and clears the photo. It then works
     * out the next type from the cache plus the queue, just like the offline status. On shared
     * phones it also starts the 15 s return to face recognition.
     */
    private fun salvarRegistroOffline(
        tipo: String, latitude: Double, longitude: Double, fotoBase64Str: String,
    ) {
        try {
            val fotoBytes = Base64.decode(fotoBase64Str, Base64.NO_WRAP)
            filaOffline.adicionar(tipo, latitude, longitude, fotoBytes)

            agendarSincronizacaoAssimQueVoltarInternet()

            limparCaptura()
            atualizarBadgePendentes()

            popularRegistrosHojeOffline()
            val proximoCalculado = calcularProximoTipoOffline()
            proximoTipo = proximoCalculado
            atualizarDisponibilidadeCaptura()
            binding.textProximoTipo.text = proximoCalculado?.let { labelsPt[it] } ?: "—"
            atualizarBotaoRegistrar()

            mostrarMensagem(
                "📴 Sem internet — registro salvo no celular e será " +
                        "enviado automaticamente assim que a conexão voltar.",
                erro = false,
            )

            agendarVoltaAoReconhecimento()
        } catch (e: Exception) {
            mostrarMensagem("Erro ao salvar registro localmente: ${e.message}", erro = true)
            binding.btnRegistrar.isEnabled = true
        }
    }

    /**
     * Needs a connected network; the unique name with REPLACE keeps a single sync job and replaces
     * any earlier one (cancelling it if it is still pending or running).
     */
    private fun agendarSincronizacaoAssimQueVoltarInternet() {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        val request = OneTimeWorkRequestBuilder<SincronizacaoWorker>()
            .setConstraints(constraints)
            .build()

        WorkManager.getInstance(this).enqueueUniqueWork(
            "sincronizacao_ponto_imediata",
            ExistingWorkPolicy.REPLACE,
            request,
        )
    }

    /**
     * Does not redraw the register button itself; callers follow with atualizarBotaoRegistrar or
     * carregarStatus, which then disable it because the photo is gone.
     */
    private fun limparCaptura() {
        fotoBase64 = null
        binding.imagePreview.visibility = View.GONE
        binding.btnCamera.text = "📷 Tirar Foto"
    }

    /**
     * Counts both queues, for example 2 punches plus 1 signature gives "📤 3 pendentes"; a single
     * item uses the singular text.
     */
    private fun atualizarBadgePendentes() {
        val totalPendentes = filaOffline.contar() + filaAssinatura.contar()
        binding.textPendentes.visibility =
            if (totalPendentes > 0) View.VISIBLE else View.GONE
        binding.textPendentes.text =
            if (totalPendentes == 1) "📤 1 pendente" else "📤 $totalPendentes pendentes"
    }

    /**
     * Skips the call when both queues are empty. An exception from SincronizadorPonto counts as
     * not synced, and only a successful sync shows the confirmation and reloads the status.
     */
    private fun sincronizarFilaPendente() {
        if (filaOffline.contar() == 0 && filaAssinatura.contar() == 0) return
        lifecycleScope.launch {
            val sincronizou = try {
                SincronizadorPonto.sincronizar(this@PontoActivity)
            } catch (e: Exception) {
                false
            }
            atualizarBadgePendentes()
            if (sincronizou) {
                mostrarMensagem("✅ Registro(s) pendente(s) enviado(s) com sucesso!", erro = false)
                carregarStatus()
            }
        }
    }

    /**
     * Each call overwrites the one message line; the erro flag picks the red or green color.
     */
    private fun mostrarMensagem(texto: String, erro: Boolean) {
        binding.textMensagem.text = texto
        binding.textMensagem.setTextColor(
            ContextCompat.getColor(this, if (erro) R.color.red_error else R.color.green_ok)
        )
        binding.textMensagem.visibility = View.VISIBLE
    }

    /**
     * The isFinishing check stops a second run when the timer and the button both fire. Pending
     * items get up to 8 s to sync; withTimeoutOrNull cancels the sync at the limit and returns
     * null. Logout, clearing the session and going back to face login happen whether the sync
     * worked or not.
     */
    private fun sair() {
        if (isFinishing) return
        binding.root.removeCallbacks(voltarAoReconhecimento)
        binding.btnSair.isEnabled = false
        lifecycleScope.launch {
            val temPendencias = filaOffline.contar() > 0 || filaAssinatura.contar() > 0
            if (temPendencias) {
                try {
                    withTimeoutOrNull(8000L) { SincronizadorPonto.sincronizar(this@PontoActivity) }
                } catch (_: Exception) {
                }
            }

            api.logout()
            SessaoAtual.limpar(this@PontoActivity)
            startActivity(Intent(this@PontoActivity, FaceLoginActivity::class.java))
            finish()
        }
    }
}

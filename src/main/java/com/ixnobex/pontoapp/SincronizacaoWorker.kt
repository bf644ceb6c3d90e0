package com.ixnobex.pontoapp

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters

/**
 * Worker responsavel por drenar todas as filas offline (registro de ponto
 * e assinatura de frequencia).
 */
class SincronizacaoWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    /**
     * Any exception that escapes asks WorkManager to retry later. A run that sends nothing still
     * counts as success.
     */
    override suspend fun doWork(): ListenableWorker.Result {
        return try {
            SincronizadorPonto.sincronizar(applicationContext)
            ListenableWorker.Result.success()
        } catch (e: Exception) {
            // Erro temporario (rede, timeout, etc.) - tentara novamente depois.
            ListenableWorker.Result.retry()
        }
    }
}

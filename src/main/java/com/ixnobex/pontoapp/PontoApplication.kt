/*
 * Schedules, on each app start, a unique periodic SincronizacaoWorker job that WorkManager runs
 * only while a network connection is available.
 */
package com.ixnobex.pontoapp

import android.app.Application
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

class PontoApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        agendarSincronizacaoPeriodica()
    }

    private fun agendarSincronizacaoPeriodica() {
        // Only network connectivity is required; no battery or idle conditions are set.
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        // Fifteen minutes is the shortest interval WorkManager allows for periodic work; smaller
        // values are raised to it.
        val pedido = PeriodicWorkRequestBuilder<SincronizacaoWorker>(15, TimeUnit.MINUTES)
            .setConstraints(constraints)
            .build()

        // KEEP não duplica o trabalho periódico se onCreate rodar mais de uma vez
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(
            "sincronizacao_ponto_pendente",
            ExistingPeriodicWorkPolicy.KEEP,
            pedido
        )
    }
}

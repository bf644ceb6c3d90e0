/*
 * Tests the launch path. The unique periodic sync work is already enqueued when the test begins.
 * The splash plays the mascot video; once skipped, it opens FaceLoginActivity and finishes, and an
 * unconfigured phone sees the no-configuration panel. The second test fires video completion, skip
 * and video error in a row and requires exactly one navigation.
 */
package com.ixnobex.pontoapp

import android.view.View
import android.widget.TextView
import android.widget.VideoView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J1: the launcher's splash leads to face login, and the periodic sync is scheduled. */
@RunWith(PontoTestRunner::class)
class InicioTest {

    @Test
    fun splashAbreLoginFacialEAgendaSincronizacao() {
        // No activity has been built yet, so the enqueued work comes from application start-up;
        // the unique name here must match the one the app schedules under.
        val trabalho = WorkManager.getInstance(RuntimeEnvironment.getApplication())
            .getWorkInfosForUniqueWork("sincronizacao_ponto_pendente").get()
        assertEquals(WorkInfo.State.ENQUEUED, trabalho.single().state)

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val video = splash.findViewById<VideoView>(R.id.videoSplash)
        assertTrue(shadowOf(video).videoURIString.endsWith("/${R.raw.mascote_qualifica_oz}"))
        splash.findViewById<View>(R.id.btnPular).performClick()

        val proxima = shadowOf(splash).nextStartedActivity
        assertEquals(FaceLoginActivity::class.java.name, proxima.component!!.className)
        assertTrue(splash.isFinishing)

        val login = Robolectric.buildActivity(FaceLoginActivity::class.java, proxima).setup().get()
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.layoutSemConfiguracao).visibility)
        assertTrue(
            login.findViewById<TextView>(R.id.textSemConfiguracao).text
                .startsWith("Este celular ainda não está configurado")
        )
    }

    @Test
    fun fimDoVideoEPularSoNavegamUmaVez() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val video = shadowOf(splash.findViewById<VideoView>(R.id.videoSplash))
        video.onCompletionListener.onCompletion(null)
        splash.findViewById<View>(R.id.btnPular).performClick()
        // Completion has already navigated, so the skip click and the error callback must start
        // nothing more, which the null from the second read below confirms.
        video.onErrorListener.onError(null, 0, 0)

        assertEquals(FaceLoginActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertNull(shadowOf(splash).nextStartedActivity)
    }
}

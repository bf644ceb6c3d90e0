/*
 * Plays a video bundled with the app on a full-screen splash, then opens FaceLoginActivity and
 * closes itself. The video finishing, a playback error, or the skip button can each trigger
 * navigation, and a one-shot flag lets only the first of them act.
 */
package com.ixnobex.pontoapp

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import android.widget.VideoView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

class SplashActivity : AppCompatActivity() {

    private var jaNavegou = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ativarModoImersivo()
        setContentView(R.layout.activity_splash)

        val videoView = findViewById<VideoView>(R.id.videoSplash)
        // The URI built from the package name and raw resource ID lets VideoView play the file
        // packaged in the APK.
        val uri = Uri.parse("android.resource://$packageName/${R.raw.mascote_qualifica_oz}")
        videoView.setVideoURI(uri)

        videoView.setOnCompletionListener {
            irParaLogin()
        }
        // Returning true marks the error as handled, so VideoView shows no error dialog and the
        // splash moves on.
        videoView.setOnErrorListener { _, _, _ ->
            irParaLogin()
            true
        }
        videoView.start()

        findViewById<android.view.View>(R.id.btnPular).setOnClickListener {
            irParaLogin()
        }
    }

    private fun ativarModoImersivo() {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        controller.hide(WindowInsetsCompat.Type.systemBars())
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        // Below Android R, the deprecated fullscreen window flag is also set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            @Suppress("DEPRECATION")
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }
    }

    private fun irParaLogin() {
        // This guard stops a second trigger from starting the login screen twice.
        if (jaNavegou) return
        jaNavegou = true
        startActivity(Intent(this, FaceLoginActivity::class.java))
        finish()
    }
}

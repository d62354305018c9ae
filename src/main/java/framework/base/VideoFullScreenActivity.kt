package framework.base

import android.net.Uri
import android.os.Bundle
import android.view.WindowManager
import android.widget.MediaController
import android.widget.VideoView

import androidx.appcompat.app.AppCompatActivity

/**
 * Plays the video behind the "url" extra (a stream or file URL) full screen, with the standard
 * media controls. Playback starts as soon as the video is prepared.
 */
class VideoFullScreenActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_video_fullscreen)

        val videoView = findViewById<VideoView>(R.id.videoView)
        val mediaController = MediaController(this)
        mediaController.setAnchorView(videoView)
        videoView.setMediaController(mediaController)
        videoView.setOnPreparedListener { videoView.start() }
        videoView.setVideoURI(Uri.parse(intent.getStringExtra("url")))
    }
}

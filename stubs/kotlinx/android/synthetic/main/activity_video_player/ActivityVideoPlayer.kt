// Stand-in for the kotlin-android-extensions synthetic view properties of layout activity_video_player.xml,
// which the removed compiler plugin used to generate: each property looks its view up by id.
package kotlinx.android.synthetic.main.activity_video_player

import android.app.Activity
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import com.google.android.exoplayer2.ui.PlayerView
import com.lordator.red.trail.R

/**
 * Throws on a missing view, where the plugin gives null.
 */
val Activity.load_view: ProgressBar get() = findViewById(R.id.load_view)
val Activity.player_view: PlayerView get() = findViewById(R.id.player_view)
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)

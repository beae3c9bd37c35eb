package se.selnenia.player

import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.audiofx.AudioEffect
import android.os.Looper.getMainLooper
import android.os.Parcel
import android.view.View
import android.widget.TextView
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioEffect
import org.robolectric.shadows.ShadowMediaPlayer
import se.selnenia.player.databinding.ActivityMainBinding
import se.selnenia.player.databinding.ItemTrackBinding

// The host's part: Robolectric stands in for the phone, and its MediaPlayer for the streams.

const val SONG_MS = 180_000

/** Every data source plays as a three-minute song that takes 0.1 s to prepare. */
fun simulateSongs() = ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(SONG_MS, 100) }

/** Starts MainActivity as the launcher does and waits until its list has loaded. */
fun launchApp(): ActivityMainBinding {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    return ActivityMainBinding.bind(activity.findViewById<View>(R.id.rootContainer)!!).also(::awaitList)
}

/** The list is fetched on a background thread: wait for its result, then run the main looper. */
fun awaitList(binding: ActivityMainBinding) {
    repeat(500) {
        idle(10)
        if (binding.loadingBar.visibility == View.GONE) return
        Thread.sleep(10)
    }
    error("the track list never loaded")
}

fun idle(ms: Long) = shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms))

/** What the view draws, as a bitmap of its size. */
fun snapshot(view: View): Bitmap =
    Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }

/** What the list shows: "[folder]" for a folder row, "title / album" for a song, " *" for the playing one. */
fun visibleRows(binding: ActivityMainBinding): List<String> {
    idle(20)
    return (0 until binding.trackList.childCount).map { binding.trackList.getChildAt(it) }.map { row ->
        if (row is TextView) {
            "[${row.text}]"
        } else {
            val song = ItemTrackBinding.bind(row)
            "${song.title.text} / ${song.album.text}" + if (song.playingBadge.visibility == View.VISIBLE) " *" else ""
        }
    }
}

/**
 * Records each audio effect with the session it was created on: Robolectric's own AudioEffect
 * shadow does not see SDK 35's native_setup.
 */
@Implements(AudioEffect::class)
class RecordingAudioEffect : ShadowAudioEffect() {
    @RealObject
    private lateinit var effect: AudioEffect

    @Implementation
    protected fun native_setup(
        self: Any?, type: String?, uuid: String?, priority: Int, audioSession: Int, deviceType: Int,
        deviceAddress: String?, id: IntArray?, desc: Array<Any?>?, attributionSource: Parcel?, probe: Boolean
    ): Int {
        created += effect to audioSession
        return 0
    }

    companion object {
        val created = mutableListOf<Pair<AudioEffect, Int>>()
    }
}

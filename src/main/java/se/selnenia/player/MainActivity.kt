/*
 * Streams songs from a fetched list. loadTracks fetches the list on a worker thread and hands it
 * to tracks on the UI thread. showRows turns tracks, the search text and the collapsed folders
 * into adapter rows. playTrack releases any old MediaPlayer, builds a new one, prepares it
 * asynchronously and starts it once prepared. The volume, bass boost and progress ticker then
 * attach to that player. currentIndex, prepared and player are shared by every control, and
 * releasePlayer resets them before each new song and on destroy.
 */
package se.selnenia.player

import android.app.Activity
import android.media.MediaPlayer
import android.media.audiofx.BassBoost
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.SeekBar
import androidx.recyclerview.widget.LinearLayoutManager
import kotlin.concurrent.thread
import se.selnenia.player.databinding.ActivityMainBinding

class MainActivity : Activity() {
    private lateinit var binding: ActivityMainBinding
    private val repository = SelneniaRepository()
    /**
     * Both callbacks get values from the rows: a folder name for a folder tap, and an index into
     * tracks for a song tap.
     */
    private val adapter = TrackAdapter(::toggleFolder, ::playTrack)
    private val handler = Handler(Looper.getMainLooper())
    private var tracks: List<Track> = emptyList()
    /**
     * Holds albumRaw values. A folder is expanded unless it is listed here, so new folders start
     * expanded.
     */
    private val collapsedFolders = mutableSetOf<String>()
    private var player: MediaPlayer? = null
    /**
     * False from creation until the prepared callback fires. Seeking and resuming are ignored
     * while it is false.
     */
    private var prepared = false
    private var bassBoost: BassBoost? = null
    /**
     * An index into tracks, or -1 before any song. It survives releasePlayer, so play after an
     * error restarts the same song.
     */
    private var currentIndex = -1
    private var shuffle = false
    private var repeat = false
    private var bassOn = false

    /**
     * While playing, this copies the player's duration and position to the seek bar and label
     * every PROGRESS_INTERVAL_MS. It stops by itself once player is null.
     */
    private val progressTick = object : Runnable {
        override fun run() {
            val current = player ?: return
            binding.progressSeek.max = current.duration
            binding.progressSeek.progress = current.currentPosition
            binding.timeLabel.text = "${formatTime(current.currentPosition)} / ${formatTime(current.duration)}"
            handler.postDelayed(this, PROGRESS_INTERVAL_MS)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.trackList.layoutManager = LinearLayoutManager(this)
        binding.trackList.adapter = adapter

        binding.searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) = showRows()
        })
        binding.clearBtn.setOnClickListener { binding.searchInput.setText("") }
        binding.rescanBtn.setOnClickListener { loadTracks() }

        binding.playPauseBtn.setOnClickListener { togglePlayPause() }
        binding.prevBtn.setOnClickListener { playTrack(previousIndex()) }
        binding.nextBtn.setOnClickListener { playTrack(nextIndex()) }
        binding.shuffleBtn.setOnClickListener { shuffle = !shuffle; showToggles() }
        binding.repeatBtn.setOnClickListener { repeat = !repeat; showToggles() }
        binding.bassBtn.setOnClickListener { bassOn = !bassOn; applyBass() }
        // Only drags by the user seek. This keeps the ticker's own progress updates from seeking
        // back into the stream.
        binding.progressSeek.setOnSeekBarChangeListener(object : SeekBarListener() {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser && prepared) player?.seekTo(progress)
            }
        })
        binding.volumeSeek.setOnSeekBarChangeListener(object : SeekBarListener() {
            // Volume is applied whatever fromUser is, so a programmatic change to the bar also
            // reaches the player and the label.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) = applyVolume()
        })
        applyVolume()
        showToggles()
        loadTracks()
    }

    override fun onDestroy() {
        releasePlayer()
        super.onDestroy()
    }

    private fun loadTracks() {
        binding.loadingBar.visibility = View.VISIBLE
        binding.errorText.visibility = View.GONE
        // fetchTracks blocks on the network, so it runs off the main thread.
        thread {
            // runCatching turns any exception from the fetch into a failure result, which is shown
            // as an error instead of crashing the worker thread.
            val result = runCatching { repository.fetchTracks() }
            // Views may only be touched on the UI thread, so the result is applied there.
            runOnUiThread {
                binding.loadingBar.visibility = View.GONE
                result.onSuccess {
                    tracks = it
                    binding.trackCount.text = "Låtar: ${it.size}"
                    showRows()
                }.onFailure { showError(it.message ?: it.toString()) }
            }
        }
    }

    /** Folder rows in the order the list first names each folder, songs matching the search under them. */
    private fun showRows() {
        val query = binding.searchInput.text.toString()
        val rows = mutableListOf<TrackListItem>()
        tracks.withIndex()
            .filter { it.value.title.contains(query, ignoreCase = true) || it.value.album.contains(query, ignoreCase = true) }
            .groupBy { it.value.albumRaw }
            .forEach { (folder, songs) ->
                val expanded = folder !in collapsedFolders
                rows += TrackListItem.FolderRow(folder, expanded)
                // it.index is the position in the full tracks list, not in the filtered one, so
                // playing and highlighting still hit the right song.
                if (expanded) songs.mapTo(rows) { TrackListItem.SongRow(it.index, it.value) }
            }
        adapter.show(rows, currentIndex)
    }

    private fun toggleFolder(folderName: String) {
        // remove returns false when the folder was not collapsed, and then it is added. Each tap
        // therefore flips the folder's state.
        if (!collapsedFolders.remove(folderName)) collapsedFolders += folderName
        showRows()
    }

    private fun playTrack(index: Int) {
        // An out-of-range index, such as -1 from an empty list, does nothing and leaves the
        // current player alone.
        val track = tracks.getOrNull(index) ?: return
        // Only one player and one bass effect exist at a time; the old ones are released before
        // the new song is set up.
        releasePlayer()
        currentIndex = index
        binding.nowPlaying.text = track.title
        binding.albumLabel.text = track.album
        val newPlayer = MediaPlayer()
        player = newPlayer
        newPlayer.setOnPreparedListener {
            prepared = true
            it.start()
            showPlayState()
        }
        // With repeat on, the same index plays again on a fresh player; otherwise nextIndex picks
        // the next song.
        newPlayer.setOnCompletionListener { playTrack(if (repeat) currentIndex else nextIndex()) }
        newPlayer.setOnErrorListener { _, what, extra ->
            releasePlayer()
            showError("Kunde inte spela ${track.title} ($what, $extra)")
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener and skip to another song.
            true
        }
        newPlayer.setDataSource(track.url)
        newPlayer.prepareAsync()
        // The effect is bound to this player's audio session. It is created right after
        // prepareAsync and does not wait for preparation.
        bassBoost = BassBoost(0, newPlayer.audioSessionId).apply { setStrength(BASS_STRENGTH) }
        applyVolume()
        // A new player gets the current volume bar value and bass toggle, so these settings carry
        // over between songs.
        applyBass()
        // Rebuilds the rows so the mark moves to the new currentIndex.
        showRows()
    }

    private fun togglePlayPause() {
        val current = player
        when {
            // With no player, play starts the current song, or song 0 when none has been chosen
            // yet.
            current == null -> playTrack(maxOf(currentIndex, 0))
            // Taps while the player is preparing are ignored, because it starts by itself once
            // prepared.
            !prepared -> return
            current.isPlaying -> current.pause()
            else -> current.start()
        }
        showPlayState()
    }

    /**
     * Wraps from the first song to the last. With 3 songs and currentIndex 0 the result is 2.
     */
    private fun previousIndex() = if (currentIndex <= 0) tracks.lastIndex else currentIndex - 1

    private fun nextIndex(): Int {
        // Shuffle picks at random from every index except the current one, so the same song never
        // repeats. With a single song it falls through to plain order.
        if (shuffle && tracks.size > 1) return (tracks.indices - currentIndex).random()
        // Wraps to the start: with 3 songs, index 2 is followed by 0, and -1 is followed by 0.
        return if (tracks.isEmpty()) -1 else (currentIndex + 1) % tracks.size
    }

    private fun showPlayState() {
        val playing = player?.isPlaying == true
        binding.playPauseBtn.setImageResource(
            if (playing) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play
        )
        binding.audioBars.setPlaying(playing)
        // The pending tick is removed before a new one is posted, so repeated calls never run two
        // ticker loops at once.
        handler.removeCallbacks(progressTick)
        if (playing) handler.post(progressTick)
    }

    private fun applyVolume() {
        val volume = binding.volumeSeek.progress
        // The bar's 0 to 100 is mapped to MediaPlayer's 0.0 to 1.0 gain on both channels. 40
        // becomes 0.4.
        player?.setVolume(volume / 100f, volume / 100f)
        binding.volumeLabel.text = "$volume %"
    }

    private fun applyBass() {
        // Without a player there is no effect, and only the toggle colours change. The flag is
        // applied when the next song creates its effect.
        bassBoost?.enabled = bassOn
        showToggles()
    }

    private fun showToggles() {
        listOf(binding.shuffleBtn to shuffle, binding.repeatBtn to repeat, binding.bassBtn to bassOn)
            .forEach { (view, on) -> view.setBackgroundColor(getColor(if (on) R.color.accent_purple else R.color.inactive_card)) }
    }

    private fun showError(message: String) {
        binding.errorText.text = message
        binding.errorText.visibility = View.VISIBLE
    }

    private fun releasePlayer() {
        handler.removeCallbacks(progressTick)
        bassBoost?.release()
        bassBoost = null
        player?.release()
        player = null
        prepared = false
        // Resets the button, the bars and the ticker to the not-playing state.
        showPlayState()
    }

    /**
     * Empty drag start and stop handlers, so each listener above only needs onProgressChanged.
     */
    private abstract class SeekBarListener : SeekBar.OnSeekBarChangeListener {
        override fun onStartTrackingTouch(seekBar: SeekBar) = Unit
        override fun onStopTrackingTouch(seekBar: SeekBar) = Unit
    }

    private companion object {
        const val PROGRESS_INTERVAL_MS = 500L
        /**
         * The top of BassBoost's 0 to 1000 strength range.
         */
        const val BASS_STRENGTH: Short = 1000

        /**
         * Minutes and zero-padded seconds from milliseconds. 65600 becomes "1:05", and 180000
         * becomes "3:00".
         */
        fun formatTime(ms: Int) = "%d:%02d".format(ms / 60000, ms / 1000 % 60)
    }
}

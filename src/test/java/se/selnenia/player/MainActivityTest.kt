/*
 * Drives MainActivity end to end under Robolectric. Each test serves the song list from a
 * MockWebServer and collects every MediaPlayer that gets created. Rows are tapped by their
 * position on screen, and the tests check labels, row text, colours and player state. Playback
 * time is advanced by idling the main looper, so song ends, ticker updates and preparation all
 * happen on demand. Each test sets the list URL property in setUp and clears it in tearDown.
 */
package se.selnenia.player

import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.media.audiofx.BassBoost
import android.view.View
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import se.selnenia.player.databinding.ActivityMainBinding

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingAudioEffect::class])
class MainActivityTest {
    private val server = MockWebServer()
    /**
     * Filled in creation order, so last() is the current player and size counts how many songs
     * were started.
     */
    private val players = mutableListOf<MediaPlayer>()

    @Before
    fun setUp() {
        simulateSongs()
        // Every MediaPlayer made by the activity is recorded here, because the activity keeps its
        // player private.
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
        // Points the list URL property at the mock server before the activity is started.
        System.setProperty("selnenia.mp3ListUrl", server.url("/system/mp3.txt").toString())
    }

    @After
    fun tearDown() {
        System.clearProperty("selnenia.mp3ListUrl")
        server.shutdown()
    }

    private fun serve(vararg files: String) =
        server.enqueue(MockResponse().setBody(files.joinToString("\n") { server.url("/media/mp3/$it").toString() }))

    /** The list names Rock_1, Summer, Rock_2 in that order: indexes 0, 1 and 2. */
    private fun startWithSongs(): ActivityMainBinding {
        serve(ROCK_1, SUMMER, ROCK_2)
        return launchApp()
    }

    private fun ActivityMainBinding.tapRow(position: Int) {
        trackList.getChildAt(position).performClick()
        // Covers the 0.1 s preparation, so a tapped song is already playing when the test
        // continues.
        idle(200)
    }

    @Test
    fun startGroupsTheListByFolderAndShowsItsCount() {
        val screen = startWithSongs()

        assertEquals("Låtar: 3", screen.trackCount.text.toString())
        assertEquals(View.GONE, screen.errorText.visibility)
        // The Rock folder comes first because its first song is listed first. Both of its songs
        // sit under it even though Summer lies between them in the list.
        assertEquals(ALL_ROWS, visibleRows(screen))
    }

    @Test
    fun startShowsTheErrorForABadStatusAndForNoServer() {
        server.enqueue(MockResponse().setResponseCode(404))
        val screen = launchApp()
        assertEquals(View.VISIBLE, screen.errorText.visibility)
        // A non-2xx status turns into an error message that carries the code.
        assertEquals("Kunde inte hamta latlista (404)", screen.errorText.text.toString())

        val port = server.port
        // With the server gone, the rescan fails to connect. The error then comes from the
        // exception's message, which names the port.
        server.shutdown()
        screen.rescanBtn.performClick()
        awaitList(screen)
        assertEquals(View.GONE, screen.loadingBar.visibility)
        assertTrue(screen.errorText.text.toString(), screen.errorText.text.contains(port.toString()))
    }

    @Test
    fun tappingAFolderHidesAndShowsItsSongs() {
        val screen = startWithSongs()

        screen.tapRow(0)
        // Row 0 is the Rock folder. Collapsing it leaves only the Summer folder's rows visible.
        assertEquals(listOf("[Rock Klassiker]", "[Sommar Hits]", "Solen / Sommar Hits"), visibleRows(screen))
        screen.tapRow(0)
        assertEquals(ALL_ROWS, visibleRows(screen))
    }

    @Test
    fun searchShowsOnlyMatchingSongsAndClearBringsAllBack() {
        val screen = startWithSongs()

        // Matching ignores case, so "NATT" finds "02 Natt", and folders with no match get no row
        // at all.
        screen.searchInput.setText("NATT")
        assertEquals(listOf("[Rock Klassiker]", "02 Natt / Rock Klassiker"), visibleRows(screen))
        // "sommar" matches only through the album name "Sommar Hits", so the album is searched as
        // well as the title.
        screen.searchInput.setText("sommar")
        assertEquals(listOf("[Sommar Hits]", "Solen / Sommar Hits"), visibleRows(screen))

        screen.clearBtn.performClick()
        assertEquals("", screen.searchInput.text.toString())
        assertEquals(ALL_ROWS, visibleRows(screen))
    }

    @Test
    fun rescanLoadsTheListAgain() {
        val screen = startWithSongs()
        // The second response holds only Summer, so the rescan shows one song.
        serve(SUMMER)

        screen.rescanBtn.performClick()
        awaitList(screen)
        assertEquals("Låtar: 1", screen.trackCount.text.toString())
        assertEquals(listOf("[Sommar Hits]", "Solen / Sommar Hits"), visibleRows(screen))
        // The count is two: the first load and the rescan.
        assertEquals(2, server.requestCount)
    }

    @Test
    fun tappingASongStreamsItAndMarksItsRow() {
        val screen = startWithSongs()

        // Row 2 is "02 Natt", which is index 2 in the list, ROCK_2.
        screen.tapRow(2)
        assertEquals(DataSource.toDataSource(server.url("/media/mp3/$ROCK_2").toString()), shadowOf(players.single()).dataSource)
        assertTrue(players.single().isPlaying)
        assertEquals("02 Natt", screen.nowPlaying.text.toString())
        assertEquals("Rock Klassiker", screen.albumLabel.text.toString())
        assertEquals(ALL_ROWS.map { if (it.startsWith("02")) "$it *" else it }, visibleRows(screen))
        assertEquals(color(R.color.active_card), background(screen.trackList.getChildAt(2)))
        assertEquals(color(R.color.inactive_card), background(screen.trackList.getChildAt(1)))

        // An error on the player releases it and shows the title and both codes: 1 and -1004 here.
        shadowOf(players.single()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO)
        assertEquals("Kunde inte spela 02 Natt (1, -1004)", screen.errorText.text.toString())
        // With the player released, play restarts the same song, because currentIndex was kept, on
        // a fresh player.
        screen.playPauseBtn.performClick()
        idle(200)
        assertEquals(DataSource.toDataSource(server.url("/media/mp3/$ROCK_2").toString()), shadowOf(players.last()).dataSource)
        assertTrue(players.last().isPlaying)
    }

    @Test
    fun thePlayingRowSurvivesASearchAndACollapsedFolder() {
        val screen = startWithSongs()
        screen.tapRow(2)

        screen.searchInput.setText("natt")
        // Only the playing song matches, and it keeps its mark because the mark follows its list
        // index.
        assertEquals(listOf("[Rock Klassiker]", "02 Natt / Rock Klassiker *"), visibleRows(screen))
        screen.clearBtn.performClick()
        screen.tapRow(0)
        screen.tapRow(0)
        assertEquals("02 Natt / Rock Klassiker *", visibleRows(screen)[2])
        // Searching and folding only rebuild rows. They never create another player.
        assertEquals(1, players.size)
    }

    @Test
    fun playPausePreviousNextAndTheSongAfterAnEndedOne() {
        val screen = startWithSongs()

        // No song has been chosen, so play starts index 0, "01 Eld och is".
        screen.playPauseBtn.performClick()
        idle(200)
        assertEquals("01 Eld och is", screen.nowPlaying.text.toString())
        assertTrue(players.last().isPlaying)
        screen.playPauseBtn.performClick()
        assertFalse(players.last().isPlaying)
        screen.playPauseBtn.performClick()
        assertTrue(players.last().isPlaying)

        // Next goes from index 0 to 1, "Solen".
        screen.nextBtn.performClick()
        idle(200)
        assertEquals("Solen", screen.nowPlaying.text.toString())
        // Idling a whole song's length lets it end, and the completion listener starts index 2,
        // "02 Natt".
        idle(SONG_MS.toLong())
        assertEquals("02 Natt", screen.nowPlaying.text.toString())
        assertTrue(players.last().isPlaying)

        // Next wraps from index 2 to 0, and previous wraps from 0 back to 2.
        screen.nextBtn.performClick()
        assertEquals("01 Eld och is", screen.nowPlaying.text.toString())
        screen.prevBtn.performClick()
        assertEquals("02 Natt", screen.nowPlaying.text.toString())
    }

    @Test
    fun repeatReplaysAnEndedSongAndShufflePicksAnotherOne() {
        val screen = startWithSongs()
        screen.repeatBtn.performClick()
        assertEquals(color(R.color.accent_purple), background(screen.repeatBtn))

        // Row 4 is "Solen", index 1. With repeat on, its end starts it again on a second player.
        screen.tapRow(4)
        idle(SONG_MS.toLong())
        assertEquals("Solen", screen.nowPlaying.text.toString())
        assertEquals(2, players.size)
        assertTrue(players.last().isPlaying)

        screen.repeatBtn.performClick()
        screen.shuffleBtn.performClick()
        assertEquals(color(R.color.inactive_card), background(screen.repeatBtn))
        assertEquals(color(R.color.accent_purple), background(screen.shuffleBtn))
        // Each round plays index 0 and then takes a shuffled next. The next can only be index 1 or
        // 2, never 0. Thirty rounds make it very likely that both appear.
        val picked = (1..30).map {
            screen.tapRow(1)
            screen.nextBtn.performClick()
            screen.nowPlaying.text.toString()
        }
        assertEquals(setOf("Solen", "02 Natt"), picked.toSet())
    }

    @Test
    fun progressFollowsPlaybackAndDraggingSeeks() {
        val screen = startWithSongs()
        screen.tapRow(1)

        // The ticker updates every 500 ms, so the bar's progress trails the real position by up to
        // that much.
        idle(65_600)
        assertEquals("1:05 / 3:00", screen.timeLabel.text.toString())
        assertEquals(SONG_MS, screen.progressSeek.max)
        assertTrue(screen.progressSeek.progress in 65_000..65_600)

        // Calls the listener directly with fromUser true, as a drag would, then idles past one
        // tick so the label shows the new position.
        shadowOf(screen.progressSeek).onSeekBarChangeListener.onProgressChanged(screen.progressSeek, 120_000, true)
        idle(600)
        assertEquals("2:00 / 3:00", screen.timeLabel.text.toString())
    }

    @Test
    fun volumeBarSetsThePlayersVolumeForLaterSongsToo() {
        val screen = startWithSongs()
        screen.tapRow(1)

        // Setting progress in code still updates the volume, because the listener ignores
        // fromUser.
        screen.volumeSeek.progress = 40
        assertEquals("40 %", screen.volumeLabel.text.toString())
        assertEquals(0.4f, shadowOf(players.last()).leftVolume, 0.001f)
        // The next song's new player gets the same 0.4 from applyVolume in playTrack.
        screen.nextBtn.performClick()
        assertEquals(0.4f, shadowOf(players.last()).rightVolume, 0.001f)
    }

    @Test
    fun bassButtonSwitchesBassBoostOnThePlayersSession() {
        val screen = startWithSongs()
        screen.tapRow(1)

        screen.bassBtn.performClick()
        // The boost records the session it was created on, and currentBassBoost checks that it is
        // the current player's session.
        assertTrue(currentBassBoost().enabled)
        assertEquals(color(R.color.accent_purple), background(screen.bassBtn))
        // The next song creates a new effect, which comes on at once because the bass toggle is
        // still set.
        screen.nextBtn.performClick()
        assertTrue(currentBassBoost().enabled)
        screen.bassBtn.performClick()
        assertFalse(currentBassBoost().enabled)
    }

    private fun currentBassBoost(): BassBoost {
        val (effect, session) = RecordingAudioEffect.created.last()
        assertEquals(players.last().audioSessionId, session)
        return effect as BassBoost
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun audioBarsMoveWhilePlayingAndRestWhenPaused() {
        val screen = startWithSongs()
        screen.tapRow(1)

        val playing = snapshot(screen.audioBars)
        idle(100)
        // Idling moves the uptime clock on, so the sine heights change between the two frames.
        assertFalse(playing.sameAs(snapshot(screen.audioBars)))

        screen.playPauseBtn.performClick()
        val paused = snapshot(screen.audioBars)
        idle(100)
        // Paused bars all sit at the rest level, so two frames match each other and differ from
        // the playing one.
        assertTrue(paused.sameAs(snapshot(screen.audioBars)))
        assertFalse(paused.sameAs(playing))
    }

    /**
     * The toggles and rows set plain colour backgrounds, so each background is a ColorDrawable.
     */
    private fun background(view: View) = (view.background as ColorDrawable).color

    private fun color(id: Int) = RuntimeEnvironment.getApplication().getColor(id)
}

/**
 * Two songs in the Rock-Klassiker folder and one in the Summer folder. The list puts Summer
 * between the two Rock songs.
 */
private const val ROCK_1 = "Rock-Klassiker/mp3/01-Eld_och_is.mp3"
private const val ROCK_2 = "Rock-Klassiker/mp3/02-Natt.mp3"
private const val SUMMER = "Sommar_Hits_music.example/mp3/Solen.mp3"
private val ALL_ROWS = listOf(
    "[Rock Klassiker]", "01 Eld och is / Rock Klassiker", "02 Natt / Rock Klassiker", "[Sommar Hits]", "Solen / Sommar Hits"
)

package se.selnenia.player

import android.graphics.Bitmap
import android.graphics.Canvas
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAudioEffect
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import se.selnenia.player.databinding.ActivityMainBinding

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val server = MockWebServer()
    private val players = mutableListOf<MediaPlayer>()

    @Before
    fun setUp() {
        simulateSongs()
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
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
        idle(200)
    }

    @Test
    fun startGroupsTheListByFolderAndShowsItsCount() {
        val screen = startWithSongs()

        assertEquals("Låtar: 3", screen.trackCount.text.toString())
        assertEquals(View.GONE, screen.errorText.visibility)
        assertEquals(ALL_ROWS, visibleRows(screen))
    }

    @Test
    fun startShowsTheErrorForABadStatusAndForNoServer() {
        server.enqueue(MockResponse().setResponseCode(404))
        val screen = launchApp()
        assertEquals(View.VISIBLE, screen.errorText.visibility)
        assertEquals("Kunde inte hamta latlista (404)", screen.errorText.text.toString())

        val port = server.port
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
        assertEquals(listOf("[Rock Klassiker]", "[Sommar Hits]", "Solen / Sommar Hits"), visibleRows(screen))
        screen.tapRow(0)
        assertEquals(ALL_ROWS, visibleRows(screen))
    }

    @Test
    fun searchShowsOnlyMatchingSongsAndClearBringsAllBack() {
        val screen = startWithSongs()

        screen.searchInput.setText("NATT")
        assertEquals(listOf("[Rock Klassiker]", "02 Natt / Rock Klassiker"), visibleRows(screen))
        screen.searchInput.setText("sommar")
        assertEquals(listOf("[Sommar Hits]", "Solen / Sommar Hits"), visibleRows(screen))

        screen.clearBtn.performClick()
        assertEquals("", screen.searchInput.text.toString())
        assertEquals(ALL_ROWS, visibleRows(screen))
    }

    @Test
    fun rescanLoadsTheListAgain() {
        val screen = startWithSongs()
        serve(SUMMER)

        screen.rescanBtn.performClick()
        awaitList(screen)
        assertEquals("Låtar: 1", screen.trackCount.text.toString())
        assertEquals(listOf("[Sommar Hits]", "Solen / Sommar Hits"), visibleRows(screen))
        assertEquals(2, server.requestCount)
    }
}

private const val ROCK_1 = "Rock-Klassiker/mp3/01-Eld_och_is.mp3"
private const val ROCK_2 = "Rock-Klassiker/mp3/02-Natt.mp3"
private const val SUMMER = "Sommar_Hits_music.example/mp3/Solen.mp3"
private val ALL_ROWS = listOf(
    "[Rock Klassiker]", "01 Eld och is / Rock Klassiker", "02 Natt / Rock Klassiker", "[Sommar Hits]", "Solen / Sommar Hits"
)

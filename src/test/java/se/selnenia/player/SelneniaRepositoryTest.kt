/*
 * Tests SelneniaRepository.fetchTracks against a MockWebServer. The list URL property is set to
 * the server just before each fetch and cleared after each test. The tests pin down which lines
 * count as songs, how the title and album are built from each URL, and the error raised for a bad
 * status.
 */
package se.selnenia.player

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class SelneniaRepositoryTest {
    private val server = MockWebServer()

    @After
    fun tearDown() {
        System.clearProperty("selnenia.mp3ListUrl")
        server.shutdown()
    }

    private fun fetch(response: MockResponse): List<Track> {
        server.enqueue(response)
        System.setProperty("selnenia.mp3ListUrl", server.url("/system/mp3.txt").toString())
        // The property is set before the repository is built, and each call makes a new
        // repository.
        return SelneniaRepository().fetchTracks()
    }

    @Test
    fun keepsOnlyTrimmedHttpLinesEndingInMp3() {
        // Expects lines to be trimmed and kept only when they start with http or https and end in
        // .mp3 in any case. Comments, ftp, other extensions and blank lines are dropped.
        val tracks = fetch(
            MockResponse().setBody(
                "  http://h/media/mp3/A/mp3/one.MP3 \n# note\nftp://h/media/mp3/A/mp3/two.mp3\n" +
                    "http://h/media/mp3/A/mp3/cover.jpg\n\nhttps://h/media/mp3/A/mp3/three.mp3"
            )
        )
        assertEquals(listOf("http://h/media/mp3/A/mp3/one.MP3", "https://h/media/mp3/A/mp3/three.mp3"), tracks.map { it.url })
        // A body with no song lines gives an empty list, not an error.
        assertEquals(emptyList<Track>(), fetch(MockResponse().setBody("no songs here\n")))
    }

    @Test
    fun buildsTitleAndAlbumFromTheUrl() {
        // The expected titles are URL-decoded, with underscores, dots, hyphens and plus signs
        // turned into spaces. The album is the folder after /media/mp3/, with its suffix dropped
        // and title-cased. A URL without that folder gets the fixed fallback album.
        val tracks = fetch(
            MockResponse().setBody(
                "http://h/media/mp3/ROCK-klassiker_music.example/mp3/01_%C3%A4lska.dig-nu.mp3\n" +
                    "http://h/media/mp3/%C3%85SA_%C3%96BERG/mp3/Visa.mp3\n" +
                    "http://h/other/Lost+song.mp3"
            )
        )
        assertEquals(
            listOf(
                Track("01 älska dig nu", "Rock Klassiker", "Rock Klassiker", tracks[0].url),
                Track("Visa", "Åsa Öberg", "Åsa Öberg", tracks[1].url),
                Track("Lost song", "Okant Album", "Okant Album", tracks[2].url)
            ),
            tracks
        )
    }

    @Test
    fun aStatusOutside2xxIsAnIllegalStateWithTheCode() {
        // A 503 status is expected to raise IllegalStateException, with the code in its message.
        val error = assertThrows(IllegalStateException::class.java) { fetch(MockResponse().setResponseCode(503)) }
        assertEquals("Kunde inte hamta latlista (503)", error.message)
    }
}

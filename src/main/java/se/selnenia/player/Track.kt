package se.selnenia.player

/** One song of the fetched list; albumRaw is the album folder that the song is grouped under. */
data class Track(val title: String, val album: String, val albumRaw: String, val url: String)

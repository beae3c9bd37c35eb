/*
 * Builds the player's track list. fetchTracks downloads a plain-text list, keeps each trimmed line
 * that starts with http and ends in .mp3, and turns each URL into a Track whose title and album
 * come from the URL path. buildTrack can also ask readId3Metadata for tag values. That path
 * fetches at most the first ID3_READ_LIMIT bytes of the file through an HTTP Range request and
 * walks ID3v2.2 to v2.4 frames using the small byte readers further down. Two concurrent
 * collections are shared across calls and remember, per URL, either the parsed tag or that none
 * was usable.
 */
package se.selnenia.player

import java.io.IOException
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody

class SelneniaRepository {
    private val client = OkHttpClient()
    /**
     * Parsed tags keyed by track URL; only readId3Metadata writes to it.
     */
    private val id3Cache = ConcurrentHashMap<String, Id3Metadata>()
    /**
     * URLs whose fetch or parse gave no usable tag, including network errors, so they are not
     * requested again for the life of this repository.
     */
    private val id3Missing = ConcurrentHashMap.newKeySet<String>()

    @Throws(IOException::class)
    fun fetchTracks(): List<Track> {
        // The system property selnenia.mp3ListUrl, when set, replaces the built-in list address.
        val request = Request.Builder().url(System.getProperty("selnenia.mp3ListUrl", MP3_LIST_URL)).get().build()
        // use closes the response even when the status check below throws.
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                throw IllegalStateException("Kunde inte hamta latlista (${response.code})")
            }
            // A missing body is read as empty text, which yields an empty list rather than an
            // error.
            val body = response.body?.string().orEmpty()
            // Only the .mp3 check ignores case; https lines pass because they also start with
            // http.
            val urls = body.lineSequence()
                .map { it.trim() }
                .filter { it.startsWith("http") && it.lowercase(Locale.ROOT).endsWith(".mp3") }
                .toList()

            if (urls.isEmpty()) {
                return emptyList()
            }
            // Tracks are built from the URL alone here, so no request is made beyond the list
            // itself.
            return urls.map { buildTrack(it, skipId3 = true) }
        }
    }

    /**
     * For .../media/mp3/Some_Album/mp3/01-intro.mp3 the fallbacks are title 01 intro and album
     * Some Album. albumRaw always holds the URL-derived album, even when a tag supplies a
     * different display album.
     */
    private fun buildTrack(url: String, skipId3: Boolean = false): Track {
        val fileName = url.substringAfterLast('/')
        val fallbackAlbumRaw = extractAlbum(url)
        val decodedFallbackAlbumRaw = decode(fallbackAlbumRaw)
        // The segment is percent-decoded before the suffix is stripped, so encoded separators in
        // front of the suffix are matched; URLDecoder also turns + into a space.
        val fallbackAlbumRawClean = stripSelneniaSuffix(decodedFallbackAlbumRaw)
        // The extension is removed in any case, then prettify decodes the rest and turns dots,
        // underscores and hyphens into single spaces.
        val fallbackTitle = prettify(fileName.replace(Regex("\\.mp3$", RegexOption.IGNORE_CASE), ""))
        val fallbackAlbum = formatAlbumName(fallbackAlbumRawClean)

        if (skipId3) {
            return Track(
                title = fallbackTitle,
                album = fallbackAlbum,
                albumRaw = fallbackAlbum,
                url = url
            )
        }

        val id3 = readId3Metadata(url)
        // A blank tag title falls back to the URL title; a tag album goes through the same
        // formatting as the fallback.
        val title = id3?.title?.takeIf { it.isNotBlank() } ?: fallbackTitle
        val album = id3?.album?.let(::formatAlbumName)?.takeIf { it.isNotBlank() } ?: fallbackAlbum

        return Track(
            title = title,
            album = album,
            albumRaw = fallbackAlbum,
            url = url
        )
    }

    /**
     * Checks the found-tag cache, then the missing set, and only then the network. The check and
     * the later insert are separate steps, so two concurrent callers may both fetch the same URL.
     */
    private fun readId3Metadata(url: String): Id3Metadata? {
        id3Cache[url]?.let { return it }
        if (id3Missing.contains(url)) {
            return null
        }

        val metadata = fetchId3Metadata(url)
        if (metadata == null) {
            id3Missing.add(url)
            return null
        }
        id3Cache[url] = metadata
        return metadata
    }

    /**
     * Returns null for a non-success status, a missing body, an unusable tag or any exception,
     * which runCatching turns into null. A server that ignores Range sends the whole file, but
     * readLimited still stops after ID3_READ_LIMIT bytes.
     */
    private fun fetchId3Metadata(url: String): Id3Metadata? {
        // Only the start of the file is needed to read the ID3v2 tag.
        val request = Request.Builder()
            .url(url)
            .addHeader("Range", "bytes=0-${ID3_READ_LIMIT - 1}")
            .get()
            .build()

        return runCatching {
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    // This return leaves fetchId3Metadata itself, passing through the inline use
                    // and runCatching lambdas.
                    return null
                }
                val bytes = response.body?.let { body ->
                    readLimited(body, ID3_READ_LIMIT)
                } ?: return null
                parseId3(bytes)
            }
        }.getOrNull()
    }

    /**
     * Expects a 10-byte header: the ID3 magic, the major version in byte 3, flags in byte 5, and a
     * synchsafe tag size in bytes 6 to 9 that excludes the header.
     */
    private fun parseId3(bytes: ByteArray): Id3Metadata? {
        if (bytes.size < ID3_HEADER_SIZE) {
            return null
        }
        if (bytes[0] != 'I'.code.toByte() || bytes[1] != 'D'.code.toByte() || bytes[2] != '3'.code.toByte()) {
            return null
        }

        val version = bytes[3].toInt() and 0xFF
        if (version !in 2..4) {
            return null
        }

        val flags = bytes[5].toInt() and 0xFF
        val tagSize = readSynchsafeInt(bytes, 6)
        if (tagSize <= 0) {
            return null
        }

        // A tag larger than the downloaded bytes is cut to what arrived; for example, a
        // 600000-byte tag with 524288 bytes read ends at 524288. Frames that cross the cut are
        // then rejected by readFrame.
        val tagEnd = (ID3_HEADER_SIZE + tagSize).coerceAtMost(bytes.size)
        if (tagEnd <= ID3_HEADER_SIZE) {
            return null
        }

        val rawFrameData = bytes.copyOfRange(ID3_HEADER_SIZE, tagEnd)
        // Unsynchronisation is undone over the whole tag first, so frame offsets and sizes refer
        // to the restored bytes.
        val frameData = if ((flags and FLAG_UNSYNC) != 0) removeUnsync(rawFrameData) else rawFrameData

        var offset = 0
        if ((flags and FLAG_EXTENDED_HEADER) != 0) {
            // skipExtendedHeader gives the offset of the first frame, or -1 when the extended
            // header does not fit.
            offset = skipExtendedHeader(frameData, version)
            if (offset < 0 || offset >= frameData.size) {
                return null
            }
        }

        var title: String? = null
        var album: String? = null
        while (offset < frameData.size) {
            // The first padding, malformed or truncated frame ends the scan, keeping any title and
            // album found before it.
            val frame = readFrame(frameData, offset, version) ?: break
            if (frame.payload.isEmpty()) {
                offset = frame.nextOffset
                continue
            }

            // The three-letter ids are the v2.2 forms; a later frame of the same kind overwrites
            // an earlier one.
            when (frame.id) {
                "TIT2", "TT2" -> title = decodeTextFrame(frame.payload)
                "TALB", "TAL" -> album = decodeTextFrame(frame.payload)
            }

            // Once both fields are non-blank the scan stops and later frames are not read.
            if (!title.isNullOrBlank() && !album.isNullOrBlank()) {
                break
            }
            offset = frame.nextOffset
        }

        val cleanedTitle = title?.takeIf { it.isNotBlank() }
        val cleanedAlbum = album?.takeIf { it.isNotBlank() }
        // A tag with neither field counts as missing, so readId3Metadata records the URL in
        // id3Missing.
        return if (cleanedTitle == null && cleanedAlbum == null) {
            null
        } else {
            Id3Metadata(title = cleanedTitle, album = cleanedAlbum)
        }
    }

    /**
     * v2.2 frames have a 6-byte header with a 3-character id and a 24-bit size. v2.3 and v2.4
     * frames have 10 bytes: a 4-character id, a size, and two flag bytes that are skipped.
     * nextOffset is the byte right after the payload.
     */
    private fun readFrame(data: ByteArray, start: Int, version: Int): Id3Frame? {
        return if (version == 2) {
            if (start + 6 > data.size) {
                return null
            }
            if (isPadding(data, start, 3)) {
                return null
            }
            val id = readAscii(data, start, 3)
            if (!isFrameId(id)) {
                return null
            }
            val payloadSize = readUInt24(data, start + 3)
            if (payloadSize <= 0) {
                return null
            }
            val payloadStart = start + 6
            val payloadEnd = payloadStart + payloadSize
            if (payloadEnd > data.size) {
                return null
            }
            Id3Frame(id, data.copyOfRange(payloadStart, payloadEnd), payloadEnd)
        } else {
            if (start + 10 > data.size) {
                return null
            }
            if (isPadding(data, start, 4)) {
                return null
            }
            val id = readAscii(data, start, 4)
            if (!isFrameId(id)) {
                return null
            }
            // The size is synchsafe in v2.4 but plain big-endian in v2.3, so bytes 00 00 01 00
            // read as 128 in v2.4 and 256 in v2.3.
            val payloadSize = if (version == 4) {
                readSynchsafeInt(data, start + 4)
            } else {
                readInt32(data, start + 4)
            }
            if (payloadSize <= 0) {
                return null
            }
            val payloadStart = start + 10
            val payloadEnd = payloadStart + payloadSize
            if (payloadEnd > data.size) {
                return null
            }
            Id3Frame(id, data.copyOfRange(payloadStart, payloadEnd), payloadEnd)
        }
    }

    /**
     * In v2.3 the size field excludes its own 4 bytes, so 4 is added; in v2.4 the synchsafe size
     * already covers the whole extended header. Any other version gets offset 0.
     */
    private fun skipExtendedHeader(frameData: ByteArray, version: Int): Int {
        return when (version) {
            3 -> {
                if (frameData.size < 4) {
                    return -1
                }
                val size = readInt32(frameData, 0)
                val totalSize = size + 4
                if (totalSize <= 4 || totalSize > frameData.size) -1 else totalSize
            }

            4 -> {
                if (frameData.size < 4) {
                    return -1
                }
                val size = readSynchsafeInt(frameData, 0)
                if (size <= 4 || size > frameData.size) -1 else size
            }

            else -> 0
        }
    }

    /**
     * Byte 0 selects the encoding, and unknown values are read as ISO-8859-1. NULs become spaces
     * and whitespace runs collapse, so a UTF-8 payload 03 41 00 42 yields A B.
     */
    private fun decodeTextFrame(payload: ByteArray): String? {
        if (payload.size <= 1) {
            return null
        }
        val encoding = payload[0].toInt() and 0xFF
        val charset = when (encoding) {
            0 -> Charsets.ISO_8859_1
            // Java's UTF-16 decoder follows a byte order mark and assumes big-endian when there is
            // none.
            1 -> Charsets.UTF_16
            2 -> Charsets.UTF_16BE
            3 -> Charsets.UTF_8
            else -> Charsets.ISO_8859_1
        }
        val text = runCatching {
            String(payload, 1, payload.size - 1, charset)
        }.getOrNull() ?: return null

        return text
            .replace('\u0000', ' ')
            .replace(Regex("\\s+"), " ")
            .trim()
            .takeIf { it.isNotBlank() }
    }

    /**
     * The output is never longer than the input, so a same-size buffer is trimmed to the bytes
     * written; for example, FF 00 E0 becomes FF E0.
     */
    private fun removeUnsync(bytes: ByteArray): ByteArray {
        if (bytes.isEmpty()) {
            return bytes
        }

        val out = ByteArray(bytes.size)
        var outIndex = 0
        var i = 0
        while (i < bytes.size) {
            val current = bytes[i]
            // A 0xFF 0x00 pair keeps the 0xFF and drops the inserted 0x00.
            if (current == 0xFF.toByte() && i + 1 < bytes.size && bytes[i + 1] == 0.toByte()) {
                out[outIndex++] = current
                i += 2
                continue
            }
            out[outIndex++] = current
            i += 1
        }
        return out.copyOf(outIndex)
    }

    /**
     * Callers check beforehand that offset plus length lies within data.
     */
    private fun isPadding(data: ByteArray, offset: Int, length: Int): Boolean {
        for (i in 0 until length) {
            if (data[offset + i] != 0.toByte()) {
                return false
            }
        }
        return true
    }

    /**
     * Only uppercase ASCII letters and digits count, so any other byte at a frame position ends
     * the frame scan.
     */
    private fun isFrameId(value: String): Boolean {
        if (value.isBlank()) {
            return false
        }
        return value.all { it in 'A'..'Z' || it in '0'..'9' }
    }

    private fun readAscii(data: ByteArray, offset: Int, length: Int): String {
        return String(data, offset, length, Charsets.US_ASCII)
    }

    /**
     * Each byte contributes its low seven bits, so 00 00 02 01 gives 2*128+1 = 257. Fewer than
     * four remaining bytes give 0, which callers treat as invalid.
     */
    private fun readSynchsafeInt(data: ByteArray, offset: Int): Int {
        if (offset + 4 > data.size) {
            return 0
        }
        return ((data[offset].toInt() and 0x7F) shl 21) or
            ((data[offset + 1].toInt() and 0x7F) shl 14) or
            ((data[offset + 2].toInt() and 0x7F) shl 7) or
            (data[offset + 3].toInt() and 0x7F)
    }

    /**
     * A first byte of 0x80 or more gives a negative Int, which callers reject as a size at or
     * below zero.
     */
    private fun readInt32(data: ByteArray, offset: Int): Int {
        if (offset + 4 > data.size) {
            return 0
        }
        return ((data[offset].toInt() and 0xFF) shl 24) or
            ((data[offset + 1].toInt() and 0xFF) shl 16) or
            ((data[offset + 2].toInt() and 0xFF) shl 8) or
            (data[offset + 3].toInt() and 0xFF)
    }

    /**
     * The result is always non-negative, at most 2^24-1.
     */
    private fun readUInt24(data: ByteArray, offset: Int): Int {
        if (offset + 3 > data.size) {
            return 0
        }
        return ((data[offset].toInt() and 0xFF) shl 16) or
            ((data[offset + 1].toInt() and 0xFF) shl 8) or
            (data[offset + 2].toInt() and 0xFF)
    }

    /**
     * Loops because one read may return fewer bytes than asked; it stops at maxBytes or at end of
     * stream and trims the result to what arrived.
     */
    private fun readLimited(body: ResponseBody, maxBytes: Int): ByteArray {
        return body.byteStream().use { input ->
            val output = ByteArray(maxBytes)
            var total = 0
            while (total < maxBytes) {
                val read = input.read(output, total, maxBytes - total)
                if (read <= 0) {
                    break
                }
                total += read
            }
            output.copyOf(total)
        }
    }

    private fun extractAlbum(url: String): String {
        val match = ALBUM_REGEX.find(url)
        return match?.groupValues?.getOrNull(1) ?: "Okant album"
    }

    private fun prettify(value: String): String {
        return prettifyDecoded(decode(value))
    }

    private fun prettifyDecoded(value: String): String {
        return value
            .replace(".", " ")
            .replace("_", " ")
            .replace("-", " ")
            .replace(Regex("\\s+"), " ")
            .trim()
    }

    /**
     * If removing the suffix would leave nothing, the trimmed input is kept, so an album named
     * only by the suffix still has a name.
     */
    private fun stripSelneniaSuffix(value: String): String {
        val trimmed = value.trim()
        val stripped = SELNENIA_SUFFIX_REGEX.replace(trimmed, "").trim()
        return if (stripped.isBlank()) trimmed else stripped
    }

    /**
     * Each word is lowercased and its first letter title-cased with Swedish rules, so THE_BEST-of
     * becomes The Best Of.
     */
    private fun formatAlbumName(value: String): String {
        val withoutSuffix = stripSelneniaSuffix(value)
        val replaced = withoutSuffix.replace(ALBUM_SEPARATOR_REGEX, " ")
        val compact = replaced.replace(Regex("\\s+"), " ").trim()
        if (compact.isBlank()) {
            return "Okant Album"
        }

        return compact
            .split(' ')
            .filter { it.isNotBlank() }
            .joinToString(" ") { token ->
                val lower = token.lowercase(SWEDISH_LOCALE)
                lower.replaceFirstChar { first ->
                    if (first.isLowerCase()) {
                        first.titlecase(SWEDISH_LOCALE)
                    } else {
                        first.toString()
                    }
                }
            }
    }

    /**
     * URLDecoder throws on malformed percent escapes; the input is then returned unchanged.
     */
    private fun decode(value: String): String {
        return runCatching { URLDecoder.decode(value, StandardCharsets.UTF_8) }.getOrElse { value }
    }

    /**
     * nextOffset points just past the payload, so the parse loop can step to the following frame.
     */
    private data class Id3Frame(
        val id: String,
        val payload: ByteArray,
        val nextOffset: Int
    )

    /**
     * Either field may be null, but parseId3 never builds one with both null.
     */
    private data class Id3Metadata(
        val title: String?,
        val album: String?
    )

    companion object {
        private const val MP3_LIST_URL = "https://music.example/system/mp3.txt"
        private val ALBUM_REGEX = Regex("/media/mp3/(.+?)/mp3/[^/]+$")
        private val ALBUM_SEPARATOR_REGEX = Regex("[._-]+")
        private val SELNENIA_SUFFIX_REGEX = Regex("(?i)(?:\\s*[_\\-.]+\\s*)?music\\.example\\s*$")
        private val SWEDISH_LOCALE = Locale("sv", "SE")

        /**
         * Upper bound on bytes requested and read per track for tag parsing.
         */
        private const val ID3_READ_LIMIT = 512 * 1024
        private const val ID3_HEADER_SIZE = 10
        /**
         * Bits of the tag header's flag byte, byte 5.
         */
        private const val FLAG_UNSYNC = 0x80
        private const val FLAG_EXTENDED_HEADER = 0x40
        private const val ID3_WORKERS = 8
        private const val ID3_TIMEOUT_SECONDS = 4L
        private const val ENABLE_REMOTE_ID3 = false
    }
}

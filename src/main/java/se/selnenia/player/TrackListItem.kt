/*
 * Sealed row types let one list mix folder rows with song rows.
 */
package se.selnenia.player

sealed interface TrackListItem {
    data class FolderRow(val folderName: String, val isExpanded: Boolean) : TrackListItem

    data class SongRow(val originalIndex: Int, val track: Track) : TrackListItem
}

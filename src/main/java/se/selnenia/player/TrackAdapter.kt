/*
 * Adapts a flat list of rows, built elsewhere, for a RecyclerView. show replaces the whole list
 * together with the index of the playing song and redraws every row. Each row picks one of two
 * layouts by its type. Taps report the folder name, or the song's index in the full list, back
 * through the constructor callbacks.
 */
package se.selnenia.player

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import se.selnenia.player.databinding.ItemFolderBinding
import se.selnenia.player.databinding.ItemTrackBinding

/** Shows folder rows and song rows; the song whose originalIndex is playingIndex stands out. */
class TrackAdapter(
    private val onFolderClick: (String) -> Unit,
    private val onSongClick: (Int) -> Unit
) : RecyclerView.Adapter<TrackAdapter.Holder>() {
    /**
     * Holds either layout's binding. onBindViewHolder casts it back according to the row type.
     */
    class Holder(val binding: ViewBinding) : RecyclerView.ViewHolder(binding.root)

    private var rows: List<TrackListItem> = emptyList()
    /**
     * Compared with SongRow.originalIndex, not with the row's position, so the mark follows the
     * song through filtering and collapsing. -1 marks no row.
     */
    private var playingIndex = -1

    @SuppressLint("NotifyDataSetChanged")
    fun show(rows: List<TrackListItem>, playingIndex: Int) {
        this.rows = rows
        this.playingIndex = playingIndex
        // Every row is rebound, because both the rows and the playing index may have changed in
        // one call.
        notifyDataSetChanged()
    }

    override fun getItemCount() = rows.size

    override fun getItemViewType(position: Int) = when (rows[position]) {
        is TrackListItem.FolderRow -> FOLDER
        is TrackListItem.SongRow -> SONG
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val inflater = LayoutInflater.from(parent.context)
        // viewType comes from getItemViewType, so a holder is only ever bound to rows of its own
        // kind and the casts below hold.
        return Holder(
            if (viewType == FOLDER) ItemFolderBinding.inflate(inflater, parent, false)
            else ItemTrackBinding.inflate(inflater, parent, false)
        )
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        when (val row = rows[position]) {
            is TrackListItem.FolderRow -> with(holder.binding as ItemFolderBinding) {
                folderName.text = row.folderName
                // The listener is set on every bind because recycled views are reused for other
                // rows.
                root.setOnClickListener { onFolderClick(row.folderName) }
            }
            is TrackListItem.SongRow -> with(holder.binding as ItemTrackBinding) {
                val playing = row.originalIndex == playingIndex
                title.text = row.track.title
                album.text = row.track.album
                playingBadge.visibility = if (playing) View.VISIBLE else View.GONE
                // Every bind sets both the badge and the background, so a recycled row that was
                // playing before does not keep its highlight.
                rowRoot.setBackgroundColor(root.context.getColor(if (playing) R.color.active_card else R.color.inactive_card))
                root.setOnClickListener { onSongClick(row.originalIndex) }
            }
        }
    }

    private companion object {
        const val FOLDER = 0
        const val SONG = 1
    }
}

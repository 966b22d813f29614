/*
 * Shows posts in a RecyclerView, newest first, keeping them in a SortedList whose callback
 * forwards each insert, move, change and removal to the adapter's notify methods. Callers change
 * the public posts list, and the SortedList keeps the order and triggers the updates. The view
 * type comes from each post's type and picks the layout nested inside a shared base layout. Only
 * vote posts get a holder that also binds vote results through the listener.
 */
package dralalio.launcher.stream

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SortedList
import dralalio.launcher.R
import java.text.SimpleDateFormat
import java.util.Date

class PostStreamAdapter(private val listener: StreamModel) : RecyclerView.Adapter<PostStreamAdapter.PostViewHolder>() {
    inner class PostSortCallback : SortedList.Callback<ClientPost>() {
        /**
         * Negating the comparison sorts newest first: for timestamps 100 and 200, compareTo gives
         * -1, so this returns 1 and the 200 post goes ahead. Both items must be non-null, or the
         * !! throws.
         */
        override fun compare(p0: ClientPost?, p1: ClientPost?): Int {
            return -p0!!.post.timestamp.compareTo(p1!!.post.timestamp)
        }

        override fun onInserted(position: Int, count: Int) {
            notifyItemRangeInserted(position, count)
        }

        override fun onChanged(position: Int, count: Int) {
            notifyItemRangeChanged(position, count)
        }

        /**
         * Equality decides whether a post that is already present gets rebound through onChanged.
         */
        override fun areContentsTheSame(oldItem: ClientPost?, newItem: ClientPost?): Boolean {
            return oldItem == newItem
        }

        override fun onRemoved(position: Int, count: Int) {
            notifyItemRangeRemoved(position, count)
        }

        override fun onMoved(fromPosition: Int, toPosition: Int) {
            notifyItemMoved(fromPosition, toPosition)
        }

        override fun areItemsTheSame(item1: ClientPost?, item2: ClientPost?): Boolean {
            // Two different objects with the same title and timestamp count as one post, so a
            // re-added copy updates the existing row.
            return item1 === item2 || (item1!!.post.title == item2!!.post.title && item1.post.timestamp == item2.post.timestamp)
        }
    }

    open class PostViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val dateView = itemView.findViewById<TextView>(R.id.stream_date)
        val titleView = itemView.findViewById<TextView>(R.id.stream_title)
        val separatorLine = itemView.findViewById<View>(R.id.stream_separator_line)
    }

    class VoteViewHolder(itemView: View) : PostViewHolder(itemView) {
        val voteResultsView = itemView.findViewById<VoteResultsView>(R.id.stream_vote_results)
    }

    val posts = SortedList(ClientPost::class.java, PostSortCallback())

    override
    fun onBindViewHolder(holder: PostViewHolder, position: Int) {
        holder.titleView.text = posts.get(position).post.title
        holder.dateView.text = PostStreamAdapter.dateFormat.format(Date(posts.get(position).post.timestamp))
        holder.separatorLine.visibility = if(position == itemCount - 1) View.INVISIBLE else View.VISIBLE // no separator below the last post

        if(holder is VoteViewHolder)
            holder.voteResultsView.bindVoteData(posts.get(position), listener)
    }

    override
    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PostViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val v = inflater.inflate(R.layout.stream_item_base, parent, false) as ViewGroup
        // The type-specific view is inflated without attaching, then inserted as the base layout's
        // first child. An unknown type throws.
        inflater.inflate(when (viewType) {
            ClientPost.TYPE_CHIPLET -> R.layout.stream_item_chiplet
            ClientPost.TYPE_ARTICLE -> R.layout.stream_item_article
            ClientPost.TYPE_VOTE -> R.layout.stream_item_vote
            ClientPost.TYPE_GIVEAWAY -> R.layout.stream_item_giveaway
            else -> throw IllegalArgumentException("Invalid PostType")
        }, v, false).let { v.addView(it, 0) }

        // Only vote items get the holder that carries voteResultsView, which onBindViewHolder
        // checks for.
        return if(viewType != ClientPost.TYPE_VOTE) PostViewHolder(v) else VoteViewHolder(v)
    }

    override fun getItemViewType(position: Int) = posts.get(position).type

    override
    fun getItemCount(): Int {
        return posts.size()
    }

    companion object {
        /**
         * One date formatter, with the default locale's date style, is shared by all rows.
         */
        private val dateFormat = SimpleDateFormat.getDateInstance()
    }
}

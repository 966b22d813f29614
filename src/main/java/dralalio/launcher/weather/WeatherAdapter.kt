/*
 * Shows forecast entries in a RecyclerView, kept in a SortedList ordered by timestamp. setItems
 * replaces the whole list, and the SortedList callback sends each insertion, removal, move and
 * change to the adapter's notify methods, so only affected rows update.
 */
package dralalio.launcher.weather

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SortedList

import dralalio.launcher.R

/**
 * layoutResId must inflate to a ViewGroup root that contains temperature_text_view,
 * icon_image_view and time_text_view, because onCreateViewHolder casts to ViewGroup and the holder
 * looks up those ids.
 */
class WeatherAdapter(private val layoutResId: Int) :
    RecyclerView.Adapter<WeatherAdapter.WeatherViewHolder>() {

    /**
     * timestamp is both the sort key and the identity used by the callback. The text and icon are
     * put into the row views as they are.
     */
    class ForecastItem(
        val timestamp: Long,
        val temperature: CharSequence,
        val time: CharSequence,
        val icon: Drawable?
    )

    open class WeatherViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val temperatureTextView = itemView.findViewById<TextView>(R.id.temperature_text_view)
        val iconImageView = itemView.findViewById<ImageView>(R.id.icon_image_view)
        val timeTextView = itemView.findViewById<TextView>(R.id.time_text_view)
    }

    /**
     * The callback is an inner class so that it can call this adapter's notify methods.
     */
    private val items = SortedList(ForecastItem::class.java, WeatherAdapterCallback())

    fun setItems(newItems: Array<ForecastItem>) {
        // replaceAll compares newItems with the current contents and sends the notifications.
        // Passing true lets SortedList sort and reuse the given array.
        items.replaceAll(newItems, true)
    }

    override fun onBindViewHolder(holder: WeatherViewHolder, position: Int) {
        val item = items[position]
        holder.temperatureTextView.text = item.temperature
        // A null icon clears the image, so a recycled row does not keep the icon from its previous
        // item.
        holder.iconImageView.setImageDrawable(item.icon)
        holder.timeTextView.text = item.time
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WeatherViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val v = inflater.inflate(layoutResId, parent, false) as ViewGroup
        return WeatherViewHolder(v)
    }

    override fun getItemCount(): Int {
        return items.size()
    }

    inner class WeatherAdapterCallback : SortedList.Callback<ForecastItem>() {
        override fun compare(a: ForecastItem, b: ForecastItem): Int {
            // Sorts in ascending order: with a=100 and b=40 the result is 60, so b comes first.
            return (a.timestamp - b.timestamp).toInt()
        }

        override fun onInserted(position: Int, count: Int) {
            notifyItemRangeInserted(position, count)
        }

        override fun areContentsTheSame(oldItem: ForecastItem, newItem: ForecastItem): Boolean {
            // ForecastItem is not a data class, so == compares identity. A new object with the
            // same timestamp counts as changed, and its row is rebound.
            return oldItem == newItem
        }

        override fun onRemoved(position: Int, count: Int) {
            notifyItemRangeRemoved(position, count)
        }

        override fun areItemsTheSame(item1: ForecastItem, item2: ForecastItem): Boolean {
            // Equal timestamps mean the same entry, so replaceAll updates that row in place.
            return item1.timestamp == item2.timestamp
        }

        override fun onMoved(fromPosition: Int, toPosition: Int) {
            notifyItemMoved(fromPosition, toPosition)
        }

        override fun onChanged(position: Int, count: Int) {
            notifyItemRangeChanged(position, count)
        }
    }
}

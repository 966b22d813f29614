/*
 * Gathers messages under the sender of the first message and makes an avatar for that sender.
 * loadIcon uses the sender's own icon when it loads. Otherwise it draws the cleaned-up name as
 * text, and it returns null when there is no sender or no name to draw.
 */
package dralalio.launcher.notification

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.app.Person
import androidx.core.content.ContextCompat
import dralalio.launcher.R
import dralalio.launcher.sesame.TextDrawable
import unnamed.LabelSanitizer

internal class MessageGroup(private val title: CharSequence?, message: Message) {
    /**
     * Never empty after construction, because the message from the constructor is added first.
     */
    val messages: MutableList<Message> = ArrayList<Message>(6).apply {
        add(message)
    }
    /**
     * Fixed from the first message; addMessage does not check that later messages share it.
     */
    val sender: Person? = message.sender

    fun addMessage(message: Message) {
        messages.add(message)
    }

    fun loadIcon(context: Context, i: Int): Drawable? {
        sender ?: return null
        val icon = sender.icon
        return if (icon != null) {
            // If the icon exists but gives no drawable, the name is tried next, just as when there
            // is no icon.
            val drawable = icon.loadDrawable(context)
            if (drawable != null) {
                return drawable
            } else if (sender.name.isNullOrEmpty()) {
                return null
            } else {
                TextDrawable(context, LabelSanitizer.sanitize(sender.name!!), ContextCompat.getColor(context, R.color.on_background_dark), i)
            }
        } else if (sender.name.isNullOrEmpty()) {
            null
        } else {
            TextDrawable(context, LabelSanitizer.sanitize(sender.name!!), ContextCompat.getColor(context, R.color.on_background_dark), i)
        }
    }

    override fun toString(): String {
        return "AAL53xy6dtM9dEEU(JgLz=$title, PgLkyBiv=$sender, IAL53xy6duc=$messages)"
    }

    companion object
}

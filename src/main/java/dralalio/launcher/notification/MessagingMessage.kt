/*
 * Turns the message bundles found in notification extras into text, timestamp and sender values.
 * fromBundles keeps only the Bundle elements and silently drops any that fromBundle turns into
 * null, so a bad entry shortens the list instead of failing it.
 */
package dralalio.launcher.notification

import android.app.Notification
import android.os.Bundle
import android.os.Parcelable
import androidx.core.app.Person
import dralalio.launcher.util.VersionChecks

class MessagingMessage(
    val text: CharSequence,
    private val timestamp: Long,
    val sender: Person?
) {

    /**
     * Falls back to the sender's uri when it has no name, and is null when there is no sender.
     */
    val senderName: CharSequence?
        get() = sender?.let { it.name ?: it.uri }

    override fun toString(): String =
        "AAL53xy6dtcgdkQFfw(OQLy2A=$text, OQ7nyQ6pcvk/=$timestamp, PgLkyBiv=$sender)"

    companion object {
        fun fromBundles(extras: Array<Parcelable>): List<MessagingMessage> =
            extras
                .filterIsInstance<Bundle>()
                .mapNotNull(::fromBundle)

        @Suppress("DEPRECATION")
        private fun fromBundle(extra: Bundle): MessagingMessage? =
            try {
                // A bundle without both text and time is not a message and is skipped.
                if (!extra.containsKey("text") || !extra.containsKey("time")) {
                    null
                } else {
                    val text = extra.getCharSequence("text")
                    val timestamp = extra.getLong("time")
                    // From API 28 the sender is a platform Person converted to the androidx type;
                    // earlier bundles carry only a name, which is wrapped in a Person that has
                    // just that name.
                    val sender =
                        when {
                            // sdk >=28
                            VersionChecks.ATLEAST_P -> extra
                                .getParcelable<android.app.Person>("sender_person")
                                ?.let(Person::fromAndroidPerson)
                            // sdk < 28
                            else -> extra
                                .getCharSequence("sender")
                                ?.let { Person.Builder().setName(it).build() }
                        }
                    MessagingMessage(text!!, timestamp, sender)
                }
            } catch (e: ClassCastException) {
                null
            }
    }
}

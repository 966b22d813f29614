/*
 * Wraps the platform text classifier in small types. A caller builds a SuggestionResult.Request
 * over a text and gets its links from suggestSpans, then builds an ActionResult.Request over one
 * link's start and end and gets that link's first action from actionFor. Both request builders
 * turn a reference time given in epoch milliseconds into a ZonedDateTime in the device's default
 * zone. ClassifierProvider fetches the classifier from the TextClassificationManager service, and
 * each get call makes a new provider. toCompat turns the platform action into its androidx compat
 * form and passes null through.
 */
package unnamed

import android.app.RemoteAction
import android.content.Context
import android.view.textclassifier.TextClassification
import android.view.textclassifier.TextClassificationManager
import android.view.textclassifier.TextLinks
import androidx.core.app.RemoteActionCompat
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime

// The platform text classifier (android.view.textclassifier) as the suggestion finder uses it:
// links found in a text, then the action that fits each link.

private fun zonedTime(millis: Long): ZonedDateTime =
        ZonedDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault())

class TextClassifier(private val classifier: android.view.textclassifier.TextClassifier) {

    /** The longest text [suggestSpans] takes. */
    val maxLength: Int get() = classifier.maxGenerateLinksTextLength

    fun suggestSpans(request: SuggestionResult.Request): SuggestionResult =
            SuggestionResult(classifier.generateLinks(request.request))

    fun actionFor(request: ActionResult.Request): ActionResult =
            ActionResult(classifier.classifyText(request.request))
}

class ClassifierProvider private constructor(context: Context) {
    val classifier = TextClassifier(
            context.getSystemService(TextClassificationManager::class.java).textClassifier)

    companion object {
        fun get(context: Context) = ClassifierProvider(context)
    }
}

/** The links found in a text. */
class SuggestionResult(links: TextLinks) {
    /**
     * Each platform TextLink becomes one Suggestion, in the order the platform returns them.
     */
    val suggestions: List<Suggestion> = links.links.map(::Suggestion)

    class Suggestion(private val link: TextLinks.TextLink) {
        val entityCount: Int get() = link.entityCount
        val startIndex: Int get() = link.start
        val endIndex: Int get() = link.end

        // Valid indexes run from 0 until entityCount, and getScore takes one of these entity types
        // to give the link's confidence for it.
        fun getEntity(index: Int): String = link.getEntity(index)

        fun getScore(entity: String): Float = link.getConfidenceScore(entity)
    }

    class Request(val request: TextLinks.Request) {
        class Builder(text: CharSequence) {
            private val builder = TextLinks.Request.Builder(text)

            fun setReferenceTime(millis: Long) = apply { builder.setReferenceTime(zonedTime(millis)) }

            fun build() = Request(builder.build())
        }
    }
}

/** What the classifier makes of one link. */
class ActionResult(classification: TextClassification) {
    /** The first action offered for the link, if any. */
    val action: RemoteAction? = classification.actions.firstOrNull()

    class Request(val request: TextClassification.Request) {
        // The start and end are character indexes into the text, such as a Suggestion's startIndex
        // and endIndex.
        class Builder(text: CharSequence, start: Int, end: Int) {
            private val builder = TextClassification.Request.Builder(text, start, end)

            fun setReferenceTime(millis: Long) = apply { builder.setReferenceTime(zonedTime(millis)) }

            fun build() = Request(builder.build())
        }
    }
}

fun RemoteAction?.toCompat(): RemoteActionCompat? = this?.let { RemoteActionCompat.createFromRemoteAction(it) }

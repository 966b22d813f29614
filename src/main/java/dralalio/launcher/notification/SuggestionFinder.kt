/*
 * Asks a text classifier for entities in a notification's expanded text and turns at most two
 * confident, differently typed ones into notification actions. Suggestions are visited from the
 * end of the text backwards, and each accepted span is sent back to the classifier for an action.
 * Empty text, a failed call or no results all give an empty list.
 */
package dralalio.launcher.notification

import android.content.Context
import unnamed.ActionResult
import unnamed.ClassifierProvider
import unnamed.ComparisonUtils
import unnamed.SuggestionResult
import unnamed.TextClassifier
import unnamed.toCompat
import java.util.Comparator

internal object SuggestionFinder {

  fun findSuggestions(
    holder: NotificationViewHolder,
    context: Context,
  ): List<NotificationAction> {
    val expandedText: CharSequence = holder.expandedText
    if (expandedText.isEmpty()) {
      return emptyList()
    }
    val classifier: TextClassifier = ClassifierProvider.get(context).classifier
    val time: Long = holder.whenTime
    // Text longer than the classifier's maximum length is cut to its first maxLength characters.
    val text =
        if (expandedText.length > classifier.maxLength)
            expandedText.subSequence(0, classifier.maxLength)
        else expandedText
    val request =
        SuggestionResult.Request.Builder(text)
            .apply { setReferenceTime(time) }
            .build()
    var result: SuggestionResult? = null
    try {
      result = classifier.suggestSpans(request)
    } catch (e: Exception) {
      // A failed classification yields no suggestions
    }
    if (result == null || result.suggestions.isEmpty()) {
      return emptyList()
    }
    val output = ArrayList<NotificationAction>(2)
    val used = ArrayList<String>(2)
    for (suggestion in result.suggestions.sortedWith(SuggestionOffsetComparator())) {
      if (suggestion.entityCount == 0) {
        continue
      }
      val name = suggestion.getEntity(0)
      // Only the top entity type counts; entries scoring 0.9 or less, or with a type already used,
      // are skipped, so of two spans of the same type only the one starting later is kept.
      if (name == "" || suggestion.getScore(name) <= 0.9 || used.contains(name)) {
        continue
      }
      // The span is passed on its own, so its offsets run from 0 to its length.
      val builder =
          ActionResult.Request.Builder(
                  text.subSequence(suggestion.startIndex, suggestion.endIndex),
                  0,
                  suggestion.endIndex - suggestion.startIndex,
              )
              .apply { setReferenceTime(time) }
      val actionResult = classifier.actionFor(builder.build())
      // A span with no convertible action is skipped without marking its type used, so a later
      // span of that type can still be tried.
      val remoteAction = actionResult.action.toCompat() ?: continue
      output.add(NotificationAction.fromRemoteAction(remoteAction, context))
      used.add(name)
      if (output.size >= 2) {
        break // Stop at maximum 2 actions
      }
    }
    return output
  }

  // Orders suggestions by descending start index
  internal class SuggestionOffsetComparator<T : SuggestionResult.Suggestion> : Comparator<T> {

    override fun compare(o1: T, o2: T): Int {
      return ComparisonUtils.compare(o2.startIndex, o1.startIndex)
    }
  }
}

/*
 * Wraps standard Kotlin string functions behind an explicit ignoreCase flag, and adds a null-aware
 * equality check, a blank check and first-letter capitalization. startsWith and endsWith use the
 * plain library call when case matters and regionMatches when it doesn't.
 */
package unnamed

import java.util.Locale

fun replace(string: String, old: Char, new: Char, ignoreCase: Boolean = false) : String {
  if(!ignoreCase) {
    return string.replace(old, new)
  }
  return string.replace(old, new, ignoreCase)
}

fun equalsOrIgnoreCase(first: String?, second: String?, ignoreCase: Boolean): Boolean {
  if(first == null) {
    // Two nulls count as equal. A null first never equals a non-null second.
    return second == null
  }
  if (!ignoreCase) return first == second
  return first.equals(second, ignoreCase)
}

fun replace(
  original: String, oldValue: String, newValue: String,
  ignoreCase: Boolean = false
): String {
  return original.replace(oldValue, newValue, ignoreCase)
}

fun startsWith( original: String, prefix: String, ignoreCase: Boolean = false): Boolean {
  if (!ignoreCase) return original.startsWith(prefix)
  // If prefix is longer than original, regionMatches returns false.
  return regionMatches(original, 0, prefix, 0, prefix.length, ignoreCase)
}

fun startsWith(original: String, prefix: String, startIndex: Int, ignoreCase: Boolean = false): Boolean {
  if (!ignoreCase)
    return original.startsWith(prefix, startIndex)
  else
    return regionMatches(original, startIndex, prefix, 0, prefix.length, ignoreCase)
}

/** Returns `true` if [original] ends with the specified suffix. */
public fun endsWith(original: String, suffix: String, ignoreCase: Boolean = false): Boolean {
  if (!ignoreCase)
    return original.endsWith(suffix)
  else
    return regionMatches(original, original.length - suffix.length, suffix, 0, suffix.length, true)
}

/**
 * An empty sequence counts as blank, because all returns true when there are no elements.
 */
fun isBlank(charSequence: CharSequence): Boolean = charSequence.all { it.isWhitespace() }

fun capitalize(string: String): String {
  // Only a lowercase first character is uppercased, with the default locale, e.g. "hello" becomes
  // "Hello". Empty strings and strings that start with anything else come back unchanged.
  if(string.length > 0 && Character.isLowerCase(string[0])) {
    return StringBuilder().append(string.substring(0, 1).uppercase(Locale.getDefault())).append(string.substring(1)).toString()
  } else {
    return string
  }
}

fun regionMatches(
  thisString: String,
  thisOffset: Int,
  other: String,
  otherOffset: Int,
  length: Int,
  ignoreCase: Boolean
): Boolean {
  if (!ignoreCase) {
    return thisString.regionMatches(thisOffset, other, otherOffset, length)
  } else {
    return thisString.regionMatches(thisOffset, other, otherOffset, length, ignoreCase)
  }
}

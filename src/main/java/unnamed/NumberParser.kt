package unnamed

internal open class NumberParser: DoubleParser() {
  companion object {
    /**
     * Parses the string as an [Int] number and returns the result
     * or `null` if the string is not a valid representation of a number.
     */
    @JvmStatic
    fun String.toIntOrNull(radix: Int): Int? {
      checkRadix(radix)

      val length = length
      if (length == 0) return null

      var index: Int
      val isNegative: Boolean
      val limit: Int

      val firstChar = this[0]
      if (firstChar < '0') { // Possible leading "+" or "-"
        // A sign alone is not a number.
        if (length == 1) return null

        index = 1
        when (firstChar) {
          '-' -> {
            isNegative = true
            // Digits accumulate as a negative value, so Int.MIN_VALUE is reachable even though its
            // magnitude exceeds Int.MAX_VALUE.
            limit = Int.MIN_VALUE
          }
          '+' -> {
            isNegative = false
            limit = -Int.MAX_VALUE
          }
          else -> return null
        }
      } else {
        index = 0
        isNegative = false
        limit = -Int.MAX_VALUE
      }

      // -Int.MAX_VALUE / 36: below this, multiplying by any radix may overflow
      val limitForMaxRadix = -59652323
      var limitBeforeMul = limitForMaxRadix

      var result = 0
      while (index < length) {
        val digit = digitOf(this[index], radix)
        if (digit < 0) return null
        // The radix-specific bound limit / radix is computed only once result passes the max-radix
        // bound. For radix 10 with a '+' sign or no sign, that bound is -214748364. Passing it a
        // second time means overflow.
        if (result < limitBeforeMul) {
          if (limitBeforeMul != limitForMaxRadix) {
            return null
          }
          limitBeforeMul = limit / radix
          if (result < limitBeforeMul) {
            return null
          }
        }
        // Check for the last digit before the limit to ensure we don't overflow...
        result *= radix
        // result - digit must not go below limit. For "2147483648", -2147483640 < -2147483647 + 8,
        // so the result is null.
        if (result < limit + digit) {
          return null
        }

        index++
        result -= digit
      }
      // Non-negative inputs were accumulated as negatives, so they are negated back here.
      return if (isNegative) result else -result
    }

    @JvmStatic
    fun String.toLongOrNull(): Long? = toLongOrNull(10)

    /**
     * Parses the string as a [Long] number and returns the result
     * or `null` if the string is not a valid representation of a number.
     */
    @JvmStatic
    fun String.toLongOrNull(radix: Int): Long? {
      checkRadix(radix)

      val length = this.length
      if (length == 0) return null

      var index: Int
      val isNegative: Boolean
      val limit: Long

      val firstChar = this[0]
      if (firstChar < '0') { // Possible leading "+" or "-"
        if (length == 1) return null

        index = 1
        when (firstChar) {
          '-' -> {
            isNegative = true
            limit = Long.MIN_VALUE
          }
          '+' -> {
            isNegative = false
            limit = -Long.MAX_VALUE
          }
          else -> return null
        }
      } else {
        index = 0
        isNegative = false
        limit = -Long.MAX_VALUE
      }

      // -Long.MAX_VALUE / 36: below this, multiplying by any radix may overflow
      val limitForMaxRadix: Long = -256204778801521550L
      var limitBeforeMul = limitForMaxRadix

      var result = 0L
      while (index < length) {
        val digit = digitOf(this[index], radix)
        if (digit < 0) return null
        if (result < limitBeforeMul) {
          if (limitBeforeMul != limitForMaxRadix) {
            return null
          }
          // For radix 10 with a '+' sign or no sign, this is -922337203685477580.
          limitBeforeMul = limit / radix
          if (result < limitBeforeMul) {
            return null
          }
        }
        // Check for the last digit before the limit to ensure we don't overflow...
        result *= radix
        // result - digit must not go below limit. For example, "9223372036854775808" returns null.
        if (result < limit + digit) {
          return null
        }

        index++
        result -= digit
      }
      return if (isNegative) result else -result
    }

    @JvmStatic
    fun String.toIntOrNull(): Int? = toIntOrNull(10)
  }
}

/*
 * Runtime exception for an unmatched case; Int and Enum values become text, and null shows as
 * "null".
 */
package dralalio.launcher.util

class SwitchCaseException(
    private val value: String?
) : RuntimeException() {
    override val message: String
        get() = "switch default type error: case $value"

    constructor(value: Int?) : this(value?.toString())
    constructor(value: Enum<*>?) : this(value?.name)
}

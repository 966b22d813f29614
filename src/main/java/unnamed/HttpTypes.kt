package unnamed

// okhttp and okio types under the names the copied okhttp pieces use.



typealias TextEncodings = kotlin.text.Charsets

package unnamed

// okhttp and okio types under the names the copied okhttp pieces use.


typealias Buffer = okio.Buffer
typealias BufferedSource = okio.BufferedSource
typealias ByteString = okio.ByteString
typealias Options = okio.Options

typealias TextEncodings = kotlin.text.Charsets

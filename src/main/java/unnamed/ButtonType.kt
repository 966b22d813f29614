package unnamed

typealias ButtonType = com.afollestad.materialdialogs.WhichButton

package unnamed

import dralalio.launcher.core.AppComponent

/**
 * The search field of a screen that searches on its own, such as [CustomIconSearch]: whether it shows,
 * and whether it stays up (locked) while that screen runs. The screen sets both as it starts and
 * resets; as the field hides, the keyboard is put away.
 */
class SearchSettings(private val component: AppComponent) {

    /** Whether the search field shows. */
    var isVisible = false
        set(value) {
            field = value
            if (!value) {
                component.getKeyboardController().hide()
            }
        }

    /** Whether the search field stays up until the screen that showed it resets. */
    var isLocked = false
}

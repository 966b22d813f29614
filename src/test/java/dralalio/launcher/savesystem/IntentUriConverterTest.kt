/*
 * Checks that an intent stored as a string by IntentUriConverter parses back with Intent.parseUri
 * to the same component.
 */
package dralalio.launcher.savesystem

import android.content.ComponentName
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IntentUriConverterTest {

    @Test
    fun launchIntentSurvivesTheRoundTrip() {
        val intent = Intent(Intent.ACTION_MAIN).setComponent(ComponentName("a.b", "a.b.Main"))
        val stored = IntentUriConverter(intent)
        // Only the component is compared, so other parts of the intent lost in the string would
        // not fail this test.
        assertEquals(intent.component, Intent.parseUri(stored, 0).component)
    }
}

/*
 * Declares an activity with no body, so only inherited AppCompatActivity behaviour applies.
 */
package dralalio.launcher.ui

import androidx.appcompat.app.AppCompatActivity

class FakeActivity: AppCompatActivity() {
    
}

package dralalio.launcher.ui

import android.view.MotionEvent
import android.view.View
import unnamed.TouchSink

internal class TouchForwarder(
    private val sink: TouchSink
) : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        sink.onTouchEvent(event)
        return false
    }
}

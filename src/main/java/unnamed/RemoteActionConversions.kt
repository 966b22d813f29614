package unnamed

import android.app.RemoteAction
import androidx.core.app.RemoteActionCompat

/** The androidx form of a platform [RemoteAction]; null stays null. */
fun RemoteAction?.toCompat(): RemoteActionCompat? = this?.let { RemoteActionCompat.createFromRemoteAction(it) }

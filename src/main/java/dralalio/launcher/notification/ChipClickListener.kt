/*
 * Sends a tapped chip's text as an inline reply to the holder's notification through the
 * notification controller's actions manager.
 */
package dralalio.launcher.notification

import android.content.res.ColorStateList
import android.view.View
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

internal class ChipClickListener(
  private val chip: Chip,
  private val holder: NotificationViewHolder,
  chipBg: CharSequence,
  chipBgFlipped: Float,
  chipController: ChipGroup,
  chipColors: ColorStateList,
) : View.OnClickListener {

  override fun onClick(v: View) {
    // Throws if the holder has no inline reply when the chip is clicked, because of the non-null
    // assertion.
    holder.getNotificationController().actionsManager.replyToNotification(
      holder.inlineReply!!,
      chip.text,
    )
  }
}

/*
 * Builds a new billing-result channel on each call, buffering without limit so senders never
 * suspend.
 */
package unnamed

import com.android.billingclient.api.BillingResult
import kotlinx.coroutines.channels.Channel

// Supplies channels with unlimited capacity.
internal object UnlimitedChannelFactory : () -> Channel<BillingResult> {
    override fun invoke(): Channel<BillingResult> {
        // Int.MAX_VALUE equals Channel.UNLIMITED, so results queue until received.
        val channel = Channel<BillingResult>(Int.MAX_VALUE)
        return channel
    }
}

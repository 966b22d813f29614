package unnamed

import com.android.billingclient.api.WVZmI2gZhGDmG3uDN4h8wf
import kotlinx.coroutines.channels.Channel

// Supplies channels with unlimited capacity.
internal object UnlimitedChannelFactory : () -> Channel<WVZmI2gZhGDmG3uDN4h8wf> {
    override fun invoke(): Channel<WVZmI2gZhGDmG3uDN4h8wf> {
        val channel = Channel<WVZmI2gZhGDmG3uDN4h8wf>(Int.MAX_VALUE)
        return channel
    }
}

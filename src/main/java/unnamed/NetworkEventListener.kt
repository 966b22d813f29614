package unnamed

import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.io.IOException

/**
 * Callbacks for the stages of an HttpCall. Every method does nothing by default, so subclasses
 * override only the events they need.
 */
abstract class NetworkEventListener {
    open fun onCallStart(call: HttpCall) {}

    open fun onRequestBodyEnd(call: HttpCall, byteCount: Long) {}

    open fun onSecureConnectEnd(call: HttpCall, handshake: TlsHandshake) {}

    open fun onRequestHeadersEnd(call: HttpCall, request: HttpRequest) {}

    open fun onResponseHeadersEnd(call: HttpCall, response: HttpResponse) {}

    open fun onRequestFailed(call: HttpCall, ioe: IOException) {}

    open fun onDnsStart(call: HttpCall, hostname: String) {}

    /**
     * JvmSuppressWildcards makes Java callers see List<InetAddress> instead of a wildcard type.
     */
    open fun onDnsEnd(call: HttpCall, hostname: String, addresses: List<@JvmSuppressWildcards InetAddress>) {}

    open fun onConnectStart(call: HttpCall, inetSocketAddress: InetSocketAddress?, proxy: Proxy?) {}

    open fun onConnectEnd(call: HttpCall, inetSocketAddress: InetSocketAddress?, proxy: Proxy?, protocol: WireProtocol?) {}

    open fun onConnectFailed(call: HttpCall, inetSocketAddress: InetSocketAddress?, proxy: Proxy?, protocol: WireProtocol?, ioe: IOException) {}

    open fun onProxySelectStart(call: HttpCall, url: RequestUrl?) {}

    open fun onProxySelectEnd(call: HttpCall, url: RequestUrl?, proxies: List<@JvmSuppressWildcards Proxy>) {}

    open fun onConnectionAcquired(call: HttpCall, connection: HttpConnection) {}

    open fun onRequestHeadersStart(call: HttpCall) {}

    open fun onCallFailed(call: HttpCall, ioe: IOException) {}

    open fun onRequestBodyStart(call: HttpCall) {}

    open fun onSecureConnectStart(call: HttpCall) {}

    open fun onResponseBodyEnd(call: HttpCall, byteCount: Long) {}

    open fun onResponseFailed(call: HttpCall, ioe: IOException) {}

    open fun onConnectionReleased(call: HttpCall, connection: HttpConnection) {}

    open fun onResponseHeadersStart(call: HttpCall) {}

    open fun onResponseBodyStart(call: HttpCall) {}

    open fun onCallEnd(call: HttpCall) {}

    companion object {
        @JvmField
        val NO_OP: NetworkEventListener = object : NetworkEventListener() {}
    }

    /**
     * Creates a separate listener for each call, so a listener can keep per-call state.
     */
    fun interface Factory {
        fun create(call: HttpCall): NetworkEventListener
    }
}

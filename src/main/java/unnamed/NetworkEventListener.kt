/*
 * Defines callbacks for the stages of a call, from its start through DNS, proxy selection,
 * connecting, the secure handshake and the request and response headers and bodies, to its end or
 * failure. Each callback is an empty open method, and the connect, request, response and call
 * stages each have a failure callback that carries the IOException. NO_OP overrides nothing, and
 * Factory makes a listener for a given Call.
 */
package unnamed

import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.io.IOException
import okhttp3.Call
import okhttp3.Connection
import okhttp3.Handshake
import okhttp3.HttpUrl
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response

/**
 * Callbacks for the stages of a Call. Every method does nothing by default, so subclasses
 * override only the events they need.
 */
abstract class NetworkEventListener {
    open fun onCallStart(call: Call) {}

    /**
     * byteCount is the size of the request body in bytes.
     */
    open fun onRequestBodyEnd(call: Call, byteCount: Long) {}

    open fun onSecureConnectEnd(call: Call, handshake: Handshake) {}

    open fun onRequestHeadersEnd(call: Call, request: Request) {}

    open fun onResponseHeadersEnd(call: Call, response: Response) {}

    open fun onRequestFailed(call: Call, ioe: IOException) {}

    open fun onDnsStart(call: Call, hostname: String) {}

    /**
     * addresses are the ones found for hostname.
     */
    open fun onDnsEnd(call: Call, hostname: String, addresses: List<@JvmSuppressWildcards InetAddress>) {}

    open fun onConnectStart(call: Call, inetSocketAddress: InetSocketAddress?, proxy: Proxy?) {}

    open fun onConnectEnd(call: Call, inetSocketAddress: InetSocketAddress?, proxy: Proxy?, protocol: Protocol?) {}

    /**
     * Unlike onConnectEnd, this also carries the IOException; address, proxy and protocol may be
     * null here.
     */
    open fun onConnectFailed(call: Call, inetSocketAddress: InetSocketAddress?, proxy: Proxy?, protocol: Protocol?, ioe: IOException) {}

    open fun onProxySelectStart(call: Call, url: HttpUrl?) {}

    open fun onProxySelectEnd(call: Call, url: HttpUrl?, proxies: List<@JvmSuppressWildcards Proxy>) {}

    open fun onConnectionAcquired(call: Call, connection: Connection) {}

    open fun onRequestHeadersStart(call: Call) {}

    open fun onCallFailed(call: Call, ioe: IOException) {}

    open fun onRequestBodyStart(call: Call) {}

    open fun onSecureConnectStart(call: Call) {}

    /**
     * byteCount is the size of the response body in bytes.
     */
    open fun onResponseBodyEnd(call: Call, byteCount: Long) {}

    open fun onResponseFailed(call: Call, ioe: IOException) {}

    open fun onConnectionReleased(call: Call, connection: Connection) {}

    open fun onResponseHeadersStart(call: Call) {}

    open fun onResponseBodyStart(call: Call) {}

    open fun onCallEnd(call: Call) {}

    companion object {
        @JvmField
        val NO_OP: NetworkEventListener = object : NetworkEventListener() {}
    }

    fun interface Factory {
        /**
         * Called with a Call, so each call can get a listener of its own that keeps state for it
         * alone.
         */
        fun create(call: Call): NetworkEventListener
    }
}

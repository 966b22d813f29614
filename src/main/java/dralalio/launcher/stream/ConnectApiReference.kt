package dralalio.launcher.stream

/**
 * Connects [streamModel] to the stream server again, e.g. a while after the socket failed.
 */
internal class ConnectApiReference(private val streamModel: StreamModel) : Runnable {

    override fun run() {
        streamModel.connect()
    }
}

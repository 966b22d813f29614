package dralalio.launcher.stream

import dralalio.launcher.server.StreamServer
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.SerializationException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** How the stream takes the server's replies, the server's own answers fed to the model. */
@RunWith(RobolectricTestRunner::class)
class StreamMessagesTest {

    private fun model() = StreamModel(RuntimeEnvironment.getApplication())

    @Test
    fun repliesThatCarryNothingLeaveTheListAsItIsAndBrokenOnesFail() {
        val server = StreamServer()
        server.addPost(StreamServer.Post(1, "Old news", "article", System.currentTimeMillis()))
        val model = model()
        val before = model.postList.itemCount

        // a post removed after its id was listed: 404, nothing shown
        runBlocking { model.handleMessage(server.answer("""{"type":"get_post","id":99}""").toString()) }
        // counts of a post the app does not hold are dropped
        runBlocking { model.handleMessage(server.answer("""{"type":"get_votes","postId":1}""").toString()) }
        assertEquals(before, model.postList.itemCount)
        assertNull(model.posts[1])

        // a request the server could not read comes back 400: the app counts it as its own fault
        val fault = assertThrows(RuntimeException::class.java) {
            runBlocking { model.handleMessage(server.answer("""{"type":"get_post"}""").toString()) }
        }
        assertEquals("Implementation error - this should never happen", fault.message)
        // a reply of no known type is no message of the stream
        assertThrows(SerializationException::class.java) {
            runBlocking { model.handleMessage(server.answer("not json").toString()) }
        }
    }
}

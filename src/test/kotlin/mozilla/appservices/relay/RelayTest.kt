/*
 * Runs end-to-end tests of the bindings against a Python stub server, which is started once for
 * the class and whose first line of output gives its URL. The tests drive both client classes
 * through the native library, check how server errors become RelayApiException subclasses, and
 * check close against a cloned handle. The last test round-trips encodings through the converters
 * directly, without the server.
 */
package mozilla.appservices.relay

import java.net.ServerSocket
import java.nio.ByteBuffer
import java.nio.charset.CharacterCodingException
import java.nio.file.Files
import java.nio.file.Path
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir

class RelayTest {
    companion object {
        private lateinit var server: Process
        private lateinit var url: String

        @JvmStatic
        @BeforeAll
        fun startServer(@TempDir dir: Path) {
            // The denylist names only denied.example, so the settings test expects false for it
            // and true for shop.example.
            val records = Files.writeString(dir.resolve("records.json"), """[{"id": "a", "domain": "denied.example"}]""")
            server = ProcessBuilder("python3", "stubs/relay_server.py", "--records", records.toString())
                .redirectError(ProcessBuilder.Redirect.INHERIT)
                .start()
            // Blocks until the stub prints its URL as its first line.
            url = server.inputStream.bufferedReader().readLine()
        }

        @JvmStatic
        @AfterAll
        fun stopServer() {
            server.destroy()
        }
    }

    @Test
    fun `an account accepts the terms, creates masks, lists them and fetches its profile`() {
        RelayClient(url, "token-jobs").use { client ->
            client.acceptTerms()
            // The quotes, accented letter and emoji check that text survives the trip in both
            // directions.
            val first = client.createAddress("Café \"🎉\"", "shop.example", "shop.example")
            // usedOn differs from generatedFor here, so a swap of those two fields would show.
            val second = client.createAddress("News", "news.example", "mail.example")
            assertEquals(listOf("Café \"🎉\"", "shop.example", "shop.example"), listOf(first.description, first.generatedFor, first.usedOn))
            assertEquals("mail.example", second.usedOn)
            // Data class equality compares every field, so the stub must list the masks in
            // creation order with nothing changed.
            assertEquals(listOf(first, second), client.fetchAddresses())
            val profile = client.fetchProfile()
            assertEquals("token-jobs", profile.apiToken)
            assertEquals(2L, profile.totalMasks)
            assertEquals(BounceStatus(false, ""), profile.bounceStatus)
        }
    }

    @Test
    fun `Relay is offered on sites the denylist does not name`() {
        RelayRemoteSettingsClient(url).use { settings ->
            assertFalse(settings.shouldShowRelay("denied.example"))
            assertTrue(settings.shouldShowRelay("shop.example"))
        }
    }

    @Test
    fun `calls fail with the server's status and code, or with Network where nothing listens`() {
        // The token-new account has not accepted the terms, so the stub answers 403 and
        // uniffiRustCall lifts the error into Api.
        val notAccepted = assertThrows<RelayApiException.Api> { RelayClient(url, "token-new").use { it.fetchProfile() } }
        assertEquals(403.toUShort(), notAccepted.status)
        assertEquals("terms_not_accepted", notAccepted.code)
        val noToken = assertThrows<RelayApiException.Api> { RelayClient(url, null).use { it.acceptTerms() } }
        assertEquals(401.toUShort(), noToken.status)
        // Binding port 0 gets a free port, and closing the socket leaves nothing listening there,
        // so the request fails as Network.
        val port = ServerSocket(0).use { it.localPort }
        assertThrows<RelayApiException.Network> { RelayClient("http://127.0.0.1:$port", "token").use { it.fetchAddresses() } }
    }

    @Test
    fun `a closed object refuses calls while a handle cloned from it still works`() {
        val settings = RelayRemoteSettingsClient(url)
        val converter = FfiConverterTypeRelayRemoteSettingsClient
        // The copy must hold its own handle, since it keeps working after settings is closed.
        converter.lift(converter.lower(settings)).use { copy ->
            settings.close()
            // The second close does nothing, because compareAndSet succeeds only once.
            settings.close()
            assertThrows<IllegalStateException> { settings.shouldShowRelay("shop.example") }
            assertTrue(copy.shouldShowRelay("shop.example"))
        }
    }

    @Test
    fun `encodings refuse a lone surrogate and an unknown error tag, and carry an address whole`() {
        // A lone high surrogate has no UTF-8 encoding, so lower throws rather than replacing it.
        assertThrows<CharacterCodingException> { FfiConverterString.lower("\uD800") }
        // The four bytes form the big-endian int 4, a tag the reader rejects.
        assertThrows<RuntimeException> { FfiConverterTypeRelayApiError.read(ByteBuffer.wrap(byteArrayOf(0, 0, 0, 4))) }
        val address = RelayAddress(
            "random", true, "Café", "shop.example", false, null, 7, "abc", 1, "abc@relay.example",
            "2026-01-01T00:00:00Z", "2026-01-02T00:00:00Z", "2026-01-03T00:00:00Z", 1, 2, 3, 4, 5,
        )
        val buf = ByteBuffer.allocate(FfiConverterTypeRelayAddress.allocationSize(address).toInt())
        FfiConverterTypeRelayAddress.write(address, buf)
        // flip sets the limit to the written length and rewinds to 0, so read sees exactly what
        // write put.
        assertEquals(address, FfiConverterTypeRelayAddress.read(buf.flip()))
    }
}

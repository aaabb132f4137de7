package mozilla.appservices.relay

/**
 * A caller's part, against the servers at `args[0]` for the account of the token `args[1]`.
 */
fun main(args: Array<String>) {
    val (serverUrl, token) = args
    RelayClient(serverUrl, token).use { client ->
        client.acceptTerms()
        client.createAddress("Shopping", "shop.example", "shop.example")
        client.createAddress("Newsletters", "news.example", "news.example")
        client.fetchAddresses().forEach { println("mask ${it.fullAddress}: ${it.description}") }
        println("profile masks: ${client.fetchProfile().totalMasks}")
    }
    RelayRemoteSettingsClient(serverUrl).use { settings ->
        for (site in listOf("denied.example", "shop.example")) {
            println("show Relay on $site: ${settings.shouldShowRelay(site)}")
        }
    }
}

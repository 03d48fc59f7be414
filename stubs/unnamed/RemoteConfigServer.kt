package unnamed

/**
 * Stand-in for the Firebase Remote Config server and client, which no registry here serves: it
 * gives back the values last set on it, and nothing else.
 */
object RemoteConfigServer {
    @Volatile
    private var values: Map<String, String> = emptyMap()

    fun setValues(values: Map<String, String>) {
        this.values = HashMap(values)
    }

    fun fetch(): Map<String, String> = values
}

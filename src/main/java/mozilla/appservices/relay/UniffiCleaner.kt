package mozilla.appservices.relay

/**
 * Runs a clean-up task once its object is unreachable, or earlier through [Cleanable.clean].
 */
interface UniffiCleaner {
    interface Cleanable {
        fun clean()
    }

    fun register(value: Any, cleanUpTask: Runnable): Cleanable

    companion object {
        fun create(): UniffiCleaner = JavaLangRefCleaner()
    }
}

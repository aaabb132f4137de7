package mozilla.appservices.relay

import java.lang.ref.Cleaner

/**
 * Wraps a `java.lang.ref.Cleaner.Cleanable` as a [UniffiCleaner.Cleanable].
 */
internal class JavaLangRefCleanable(val cleanable: Cleaner.Cleanable): UniffiCleaner.Cleanable {
    /**
     * A Cleaner runs the task at most once, whether called here or by the GC.
     */
    override fun clean() {
        this.cleanable.clean()
    }
}

/*
 * Implements UniffiCleaner on a java.lang.ref.Cleaner with its own thread. Each returned
 * JavaLangRefCleanable wraps the JDK handle.
 */
package mozilla.appservices.relay

import java.lang.ref.Cleaner

/**
 * [UniffiCleaner] backed by a [java.lang.ref.Cleaner].
 */
internal class JavaLangRefCleaner: UniffiCleaner {
    val cleaner = Cleaner.create()

    override fun register(value: Any, cleanUpTask: Runnable): UniffiCleaner.Cleanable {
        val wrappedCleanable = this.cleaner.register(value, cleanUpTask)
        return JavaLangRefCleanable(wrappedCleanable)
    }

}

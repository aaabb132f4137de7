package mozilla.appservices.relay

/**
 * The name JNA loads a component's native library by.
 */
internal fun findLibraryName(componentName: String): String {
    return componentName
}

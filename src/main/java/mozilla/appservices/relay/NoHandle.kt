/*
 * Declares NoHandle, a singleton object with no members.
 */
package mozilla.appservices.relay

object NoHandle

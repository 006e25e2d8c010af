/*
 * Groups empty token namespaces; Default points at the Elevation object.
 */
package icons

internal object Tokens {
    val Default = Elevation

    object Elevation

    object Animation

    object Corners

    object Icons

    object Shapes
}

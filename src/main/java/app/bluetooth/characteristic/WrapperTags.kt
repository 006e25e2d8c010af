/*
 * Holds one private log tag string, visible only inside this object.
 */
package app.bluetooth.characteristic

object WrapperTags {
    private const val TAG = "BaseCharacteristicWrapper"
}

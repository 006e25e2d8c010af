/*
 * Open base class that carries an array of UUIDs for subclasses.
 */
package app.bluetooth.characteristic

import java.util.UUID

open class CharacteristicUuids(val uuids: Array<UUID>)

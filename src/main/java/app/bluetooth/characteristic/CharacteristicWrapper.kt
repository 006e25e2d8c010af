/*
 * Binds one GATT characteristic to a typed value T: subclasses turn bytes into T with decode and
 * back with encode, and the wrapper sends reads, writes and notification toggles to the
 * GattConnection by the characteristic's UUID. Decoded notifications go to readSubject, returned
 * by getErrorStream, and decoded write results go to writeSubject, returned by getLoadStream. With
 * a null characteristic every outgoing call does nothing.
 */
package app.bluetooth.characteristic

import android.bluetooth.BluetoothGattCharacteristic
import com.bramevel.bt.connectionservice.model.gatt.GattConnection
import io.reactivex.subjects.PublishSubject
import io.reactivex.Observable

abstract class CharacteristicWrapper<T : Any>(
    val characteristic: BluetoothGattCharacteristic?,
    private val gattHandler: GattConnection,
) : GattConnection.CharacteristicListener, GattConnection.DataSource<T> {
    private val readSubject: PublishSubject<T> = PublishSubject.create()
    private val writeSubject: PublishSubject<T> = PublishSubject.create()

    override fun onCharacteristicNotified(characteristic: BluetoothGattCharacteristic) {
        // A callback whose value is null emits nothing rather than decoding an empty array.
        characteristic.value?.let {
            readSubject.onNext(decode(it))
        }
    }

    override fun setLoading(enable: Boolean) {
        characteristic?.let { gattHandler.toggleNotification(characteristic, enable) }
    }

    override fun refresh() {
        characteristic?.let { gattHandler.readByUuid(characteristic.uuid) }
    }

    override fun update(data: T) {
        characteristic?.let {
            gattHandler.writeByUuid(
                characteristic.uuid,
                encode(
                    data,
                ),
            )
        }
    }

    override fun getLoadStream(): Observable<T>? {
        return writeSubject
    }

    override fun onCharacteristicWritten(characteristic: BluetoothGattCharacteristic) {
        characteristic.value?.let {
            writeSubject.onNext(decode(it))
        }
    }

    override fun getErrorStream(): Observable<T>? {
        return readSubject
    }

    abstract fun decode(data: ByteArray): T

    abstract fun encode(data: T): ByteArray
}

/*
 * Pairs a device address with a mutable connection state and lets Android parcel it. writeToParcel
 * writes the address, and the nested creator, exposed through the static CREATOR field, rebuilds a
 * device from that string.
 */
package com.bramevel.bleprotocol.ota.gaia

import android.os.Parcel
import android.os.Parcelable
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.ConnectionState

class GaiaDevice(val address: String?) : Parcelable {
    /**
     * This is not a data class, so equality stays by identity, and a state change does not affect
     * equals or hashCode.
     */
    var state: ConnectionState = ConnectionState.DISCONNECTED

    override fun toString(): String {
        return "Device{" +
                "bluetoothAddress='" + address + '\'' +
                ", state=" + state +
                '}'
    }

    override fun describeContents(): Int {
        return 0
    }

    // Only the address is parcelled; the state starts as DISCONNECTED again.
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(address)
    }

    class DeviceCreator : Parcelable.Creator<GaiaDevice> {
        override fun createFromParcel(parcel: Parcel): GaiaDevice {
            // Reads the single string written by writeToParcel, so a null address comes back as
            // null.
            return GaiaDevice(parcel.readString())
        }

        override fun newArray(size: Int): Array<GaiaDevice?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * Exposes CREATOR as a static Java field, which is where Android looks for a Parcelable's
         * creator.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<GaiaDevice> = DeviceCreator()
    }
}

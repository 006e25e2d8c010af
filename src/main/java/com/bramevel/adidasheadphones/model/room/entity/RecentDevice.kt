/*
 * Room entity for the recent table that also implements Parcelable by hand; writeToParcel and
 * RecentDeviceCreator must keep the same field order.
 */
package com.bramevel.adidasheadphones.model.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice

/**
 * Represents a recently used device, keyed by its address.
 *
 * RecentDevice is immutable.
 */
@Entity(tableName = "recent")
data class RecentDevice(
    @PrimaryKey val address: String,
    val name: String,
    val type: BLEDevice.Type,
    val color: BLEDevice.Color,
    val lastActivity: Long
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes address, name, type, color and lastActivity, with the enums sent as their names, so
     * both this order and the enum names form the wire format.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(address)
        out.writeString(name)
        out.writeString(type.name)
        out.writeString(color.name)
        out.writeLong(lastActivity)
    }

    class RecentDeviceCreator : Parcelable.Creator<RecentDevice> {
        override fun createFromParcel(parcel: Parcel): RecentDevice {
            // Reads the fields back in write order; valueOf throws IllegalArgumentException for a
            // name that matches no constant.
            return RecentDevice(
                parcel.readString()!!,
                parcel.readString()!!,
                BLEDevice.Type.valueOf(parcel.readString()!!),
                BLEDevice.Color.valueOf(parcel.readString()!!),
                parcel.readLong()
            )
        }

        override fun newArray(i: Int): Array<RecentDevice?> {
            return arrayOfNulls(i)
        }
    }

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<RecentDevice> = RecentDeviceCreator()
    }
}

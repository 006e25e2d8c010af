/*
 * Room entity for one solar gain sample in the solarGain table, keyed by timestamp, with a
 * hand-written Parcelable form whose read order mirrors its write order.
 */
package com.bramevel.adidasheadphones.model.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "solarGain")
data class SolarGainEntry(
    @PrimaryKey
    val timestamp : Long,
    val gain : Double,
    val timeDelta: Long,
    val serial: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The field order timestamp, gain, timeDelta, serial must match
     * SolarGainEntryCreator.createFromParcel, since a Parcel holds no field names.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(timestamp)
        out.writeDouble(gain)
        out.writeLong(timeDelta)
        out.writeString(serial)
    }


    class SolarGainEntryCreator : Parcelable.Creator<SolarGainEntry> {
        override fun createFromParcel(parcel: Parcel): SolarGainEntry {
            return SolarGainEntry(
                parcel.readLong(),
                parcel.readDouble(),
                parcel.readLong(),
                parcel.readString()!!
            )
        }

        override fun newArray(i: Int): Array<SolarGainEntry?> {
            return arrayOfNulls(i)
        }

    }
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<SolarGainEntry> = SolarGainEntryCreator()
    }
}

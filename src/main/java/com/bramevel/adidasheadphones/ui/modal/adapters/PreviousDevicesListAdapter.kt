/*
 * Rows of the previously used devices sheet: the device's thumbnail and name; a tap hands the
 * device to the sheet, which switches to it. The sheet updates a row's status through its holder.
 */
package com.bramevel.adidasheadphones.ui.modal.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bramevel.adidasheadphones.databinding.ListItemPreviouslyUsedDevicesBinding
import com.bramevel.adidasheadphones.ui.utils.ImageType
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import com.sydalio.android.Sydalio

class PreviousDevicesListAdapter(
    private val devices: List<BLEDevice>,
    private val onClick: (BLEDevice) -> Unit
) : RecyclerView.Adapter<PreviousDevicesListAdapter.PreviousDeviceViewHolder>() {

    class PreviousDeviceViewHolder(val binding: ListItemPreviouslyUsedDevicesBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PreviousDeviceViewHolder(
        ListItemPreviouslyUsedDevicesBinding.inflate(LayoutInflater.from(parent.context), parent, false)
    )

    override fun onBindViewHolder(holder: PreviousDeviceViewHolder, position: Int) {
        val device = devices[position]
        with(holder.binding) {
            Sydalio.setTextValue(deviceNameText, device.deviceName)
            deviceImage.setImageResource(ImageType.THUMBNAIL.getImage(device))
            progressBar.visibility = View.INVISIBLE
            removeIcon.visibility = View.INVISIBLE
            divider.visibility = if (position == devices.lastIndex) View.INVISIBLE else View.VISIBLE
            root.setOnClickListener { onClick(device) }
        }
    }

    override fun getItemCount() = devices.size
}

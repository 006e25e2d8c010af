/*
 * Shows discovered BLE devices as a list during onboarding and forwards a tapped device to the
 * OnboardingViewModel. ListAdapter diffs submitted lists with DeviceDiffCallback.
 * onCreateViewHolder inflates list_item_device through data binding, and onBindViewHolder passes
 * the current item and the shared view model to DeviceViewHolder.bind. Every row receives the same
 * view model instance, so all selections reach one place.
 */
package com.bramevel.adidasheadphones.ui.home.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.sydalio.android.Sydalio
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.ListItemDeviceBinding
import com.bramevel.adidasheadphones.ui.home.viewmodels.OnboardingViewModel
import com.bramevel.adidasheadphones.ui.utils.ImageType
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice

class DeviceListAdapter(val viewModel: OnboardingViewModel) :
    ListAdapter<BLEDevice, DeviceListAdapter.DeviceViewHolder>(DeviceDiffCallback) {

    override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
        val device = getItem(position)
        holder.bind(device, viewModel)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
        // The layout is inflated as a generic ViewDataBinding and then cast, so list_item_device
        // must be a data-binding layout whose generated class is ListItemDeviceBinding, or the
        // cast throws.
        val itemBinding = DataBindingUtil.inflate<ViewDataBinding>(
            LayoutInflater.from(parent.context),
            R.layout.list_item_device,
            parent,
            false
        ) as ListItemDeviceBinding
        return DeviceViewHolder(itemBinding)
    }

    /**
     * Both checks compare only deviceId, so two entries with the same id count as the same
     * unchanged row and are not rebound.
     */
    companion object DeviceDiffCallback : DiffUtil.ItemCallback<BLEDevice>() {
        override fun areItemsTheSame(
            oldItem: BLEDevice,
            newItem: BLEDevice,
        ) = oldItem.deviceId == newItem.deviceId

        override fun areContentsTheSame(
            oldItem: BLEDevice,
            newItem: BLEDevice
        ) = oldItem.deviceId == newItem.deviceId
    }

    class DeviceViewHolder(val binding: ListItemDeviceBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(device: BLEDevice, viewModel: OnboardingViewModel) {
            Sydalio.setTextValue(binding.deviceName, device.deviceName)
            binding.deviceImage.setImageResource(ImageType.THUMBNAIL.getImage(device))
            binding.actionButton.isInvisible = false
            binding.progressBar.isVisible = false
            // On tap, the row swaps its button for a progress bar; isInvisible keeps the button's
            // space, so the row layout does not shift.
            binding.actionButton.setOnClickListener {
                viewModel.selectDeviceForPairing(device)
                binding.actionButton.isInvisible = true
                binding.progressBar.isVisible = true
            }
        }
    }
}

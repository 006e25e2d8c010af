/*
 * Shows the device's name, firmware, model and serial number in four rows of a settings screen,
 * and copies the firmware or serial to the clipboard on tap. onCreateView inflates the binding.
 * onViewCreated then sets the action bar title, fills the row headers, attaches click listeners
 * and starts observing the view model, in that order. The name is read once from
 * settingsViewModel. Firmware, model and serial arrive as LiveData updates tied to the view
 * lifecycle. Each value hides its row's spinner and fades in the text. Rows map as itemOne name,
 * itemTwo firmware, itemThree model and itemFour serial.
 */
package com.bramevel.adidasheadphones.ui.settings.aboutThisDevice

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.viewModels
import com.sydalio.android.Sydalio
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.AboutThisDeviceItemBinding
import com.bramevel.adidasheadphones.databinding.AboutThisDeviceSettingsBinding
import com.bramevel.adidasheadphones.ui.common.BaseSettingsFragment
import com.bramevel.adidasheadphones.ui.settings.aboutThisDevice.viewmodels.AboutThisDeviceViewModel
import com.bramevel.adidasheadphones.ui.utils.animation.setTextWithFade
import com.bramevel.adidasheadphones.ui.utils.animation.setVisibilityAnimated
import com.bramevel.adidasheadphones.utils.copyTextToClipboard
import com.bramevel.adidasheadphones.utils.setActionBarTitle

class AboutThisDeviceSettingsFragment : BaseSettingsFragment() {
    override fun getLayoutResId() = R.id.AboutThisDeviceSettingsFragment

    /**
     * Assigned in onCreateView, so any read before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: AboutThisDeviceSettingsBinding
    /**
     * The viewModels() delegate scopes this view model to the fragment and creates it lazily on
     * first access, so it outlives view recreation.
     */
    private val viewModel: AboutThisDeviceViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = AboutThisDeviceSettingsBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as AppCompatActivity?)?.let {
            it.setActionBarTitle(Sydalio.getStringForView(resources, R.string.about_this_device_title_uc))
            initLabels()
            setClickListeners()
            observeViewModel()
        }
    }

    private fun observeViewModel() {
        viewModel.run {
            // Using viewLifecycleOwner removes these observers in onDestroyView, so they never
            // write to an old binding; a recreated view gets the latest value again on
            // subscribing.
            thirdInfo.observe(viewLifecycleOwner) {
                showSerialValue(it)
            }
            firstInfo.observe(viewLifecycleOwner) {
                showModelValue(it)
            }
            secondInfo.observe(viewLifecycleOwner) {
                showFirmwareValue(it)
            }
        }
    }

    /**
     * The serial goes to itemFour, matching the serial header set in initLabels; model and
     * firmware below follow the same row mapping.
     */
    private fun showSerialValue(value: String) {
        binding.itemFour.run {
            setValueWithAnimation(spinner, valueText, value)
        }
    }

    private fun showModelValue(value: String) {
        binding.itemThree.run {
            setValueWithAnimation(spinner, valueText, value)
        }
    }

    private fun showFirmwareValue(value: String) {
        binding.itemTwo.run {
            setValueWithAnimation(spinner, valueText, value)
        }
    }

    /**
     * The spinner is hidden at once by alpha, so it keeps its layout space, while only the value
     * text is animated in.
     */
    private fun setValueWithAnimation(progressBar: View, valueText: TextView, value: String) {

        // Initially, we'd hide the progress bar
        progressBar.alpha = 0F

        setTextWithFade(valueText, value)

    }

    /**
     * Headers come from string resources through Sydalio; the name value is set here just once,
     * not observed, so it reflects deviceName only at view creation.
     */
    private fun initLabels() {
        // Layout for the device name
        Sydalio.setTextValue(
            binding.itemOne.headerText,
            Sydalio.getStringForView(
                resources,
                R.string.about_this_device_name_uc,
            ),
        )
        Sydalio.setTextValue(
            binding.itemFour.headerText,
            Sydalio.getStringForView(
                resources,
                R.string.about_this_device_serial_uc,
            ),
        )
        Sydalio.setTextValue(
            binding.itemThree.headerText,
            Sydalio.getStringForView(
                resources,
                R.string.about_this_device_model_uc,
            ),
        )
        Sydalio.setTextValue(
            binding.itemTwo.headerText,
            Sydalio.getStringForView(
                resources,
                R.string.about_this_device_firmware_uc,
            ),
        )

        //set device name
        settingsViewModel?.deviceName?.let {
            // it is the non-null device name; with settingsViewModel or deviceName null, this
            // row's value stays as the layout defines it.
            binding.itemOne.run {
                setValueWithAnimation(spinner, valueText, it)
            }
        }
    }

    /**
     * Only the serial and firmware rows get listeners; a tap anywhere on the row copies whatever
     * text its value view holds at that moment.
     */
    private fun setClickListeners() {
        binding.itemFour.run {
            root.setOnClickListener {
                // Inside run, this is the item binding, so the fragment must be named with a
                // label.
                copySerialOnClick(this, this@AboutThisDeviceSettingsFragment, it)
            }
        }
        binding.itemTwo.run {
            root.setOnClickListener {
                copyFirmwareOnClick(this, this@AboutThisDeviceSettingsFragment, it)
            }
        }
    }

    private fun copySerialOnClick(item: AboutThisDeviceItemBinding, fragment: AboutThisDeviceSettingsFragment, it: View) {
        // requireContext throws IllegalStateException if the fragment is not attached to a
        // context.
        item.valueText.copyTextToClipboard(fragment.requireContext())
    }

    private fun copyFirmwareOnClick(item: AboutThisDeviceItemBinding, fragment: AboutThisDeviceSettingsFragment, it: View) {
        item.valueText.copyTextToClipboard(fragment.requireContext())
    }
}

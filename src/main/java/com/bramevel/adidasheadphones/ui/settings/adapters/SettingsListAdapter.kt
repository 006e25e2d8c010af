/*
 * Renders SettingsViewModel.settingsList as section headers or clickable rows, picking the layout
 * from each row's SettingRowType. Two LiveData sources on the view model drive the display:
 * disconnectedState toggles the device rows, and deviceFlag toggles the chevron on the software
 * update row. Observation starts in the constructor and follows lifecycleOwner, so updates stop
 * when that owner is destroyed. Counts, types and items are read straight from settingsList on
 * every call.
 */
package com.bramevel.adidasheadphones.ui.settings.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.sydalio.android.Sydalio
import com.bramevel.adidasheadphones.databinding.ListItemMainSettingsBinding
import com.bramevel.adidasheadphones.databinding.ListItemMainSettingsSectionBinding
import com.bramevel.adidasheadphones.model.settings.SettingsItem
import com.bramevel.adidasheadphones.model.settings.SettingsItem.SettingId
import com.bramevel.adidasheadphones.model.settings.SettingsItem.SettingRowType
import com.bramevel.adidasheadphones.ui.settings.viewmodels.SettingsViewModel

class SettingsListAdapter(
    private val settingsViewModel: SettingsViewModel,
    private val lifecycleOwner: LifecycleOwner,
    val handleOnClickEvent: (SettingId) -> Unit
) : RecyclerView.Adapter<SettingsListAdapter.SettingsViewHolder>() {

    /**
     * Holds the last disconnectedState value. While it is true, isRowDisabled marks DEVICE_ITEM
     * rows as disabled.
     */
    private var deviceItemsEnabled: Boolean = false
    /**
     * Holds the last deviceFlag value. It only affects the SOFTWARE_UPDATE row.
     */
    private var softwareUpdateAvailable: Boolean = false

    init {
        settingsViewModel.disconnectedState.observe(lifecycleOwner) {
            onDeviceItemsEnabledChanged(it)
        }
        settingsViewModel.deviceFlag.observe(lifecycleOwner) {
            softwareUpdateAvailable = it
            onSoftwareUpdateChanged()
        }
    }

    private fun onDeviceItemsEnabledChanged(isEnabled: Boolean) {
        deviceItemsEnabled = isEnabled
        // Rebinds every row, since any DEVICE_ITEM row may change state.
        notifyDataSetChanged()
    }

    private fun onSoftwareUpdateChanged() {
        // Only the first SOFTWARE_UPDATE row is refreshed. If the list has none, indexOfFirst
        // gives -1 and nothing is notified.
        settingsViewModel.settingsList.indexOfFirst { it.id == SettingId.SOFTWARE_UPDATE }
            .takeIf { it != -1 }?.run { notifyItemChanged(this) }
    }

    private fun isSoftwareUpdateIndicatorVisible(settingsItem: SettingsItem) =
        softwareUpdateAvailable && settingsItem.id == SettingId.SOFTWARE_UPDATE

    /**
     * Example: with disconnectedState last emitting true, a DEVICE_ITEM row is disabled, while
     * GENERAL_ITEM and SECTION rows are not.
     */
    private fun isRowDisabled(settingsItem: SettingsItem) =
        deviceItemsEnabled && settingsItem.type == SettingRowType.DEVICE_ITEM

    override fun onBindViewHolder(holder: SettingsViewHolder, position: Int) {
        val settingsItem = settingsViewModel.settingsList[position]
        when (settingsItem.type) {
            SettingRowType.SECTION -> {
                (holder.binding as ListItemMainSettingsSectionBinding).run {
                    Sydalio.setTextValue(nameText, settingsItem.name)
                }
            }

            SettingRowType.DEVICE_ITEM,
            SettingRowType.GENERAL_ITEM -> {
                (holder.binding as ListItemMainSettingsBinding).run {
                    Sydalio.setTextValue(titleText, settingsItem.name)
                    // The listener is set whether or not the row is enabled.
                    root.setOnClickListener { onRowClicked(settingsItem, it) }

                    root.isEnabled = !isRowDisabled(settingsItem)
                    titleText.isEnabled = !isRowDisabled(settingsItem)

                    // Uses GONE rather than INVISIBLE, so the chevron takes no space on rows
                    // without an update.
                    chevron.visibility =
                        if (isSoftwareUpdateIndicatorVisible(settingsItem)) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                }
            }
        }
    }

    private fun onRowClicked(settingsItem: SettingsItem, view: View) {
        handleOnClickEvent(settingsItem.id)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingsViewHolder =
        SettingRowType.values()[viewType].let { rowType ->
            SettingsViewHolder(
                when (rowType) {
                    SettingRowType.SECTION -> ListItemMainSettingsSectionBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,

                        false
                    )

                    SettingRowType.DEVICE_ITEM,
                    SettingRowType.GENERAL_ITEM -> ListItemMainSettingsBinding.inflateViewInGroup(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                }
            )
        }

    override fun getItemViewType(position: Int) =
        settingsViewModel.settingsList[position].type.ordinal

    override fun getItemCount() = settingsViewModel.settingsList.size

    /**
     * Holds the binding as a plain ViewDataBinding so both row layouts fit one holder type.
     * onBindViewHolder casts it back by row type.
     */
    class SettingsViewHolder(
        val binding: ViewDataBinding
    ) : RecyclerView.ViewHolder(binding.root)
}

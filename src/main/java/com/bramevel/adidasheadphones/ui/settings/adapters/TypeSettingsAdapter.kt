/*
 * Shows action-button type settings as a RecyclerView list of radio-style rows. The adapter
 * inflates each row with data binding and gives every holder the same isGVAVisible flag and click
 * callback. bind then fills the row from one ABTypeSettingRow and sets the radio icon from
 * isSelected. A tap on the row sends that same ABTypeSettingRow back through the callback.
 */
package com.bramevel.adidasheadphones.ui.settings.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.sydalio.android.Sydalio
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.ListItemAbTypeSettingsBinding
import com.bramevel.adidasheadphones.model.settings.actionbutton.ABTypeSettingRow

class TypeSettingsAdapter(
    private val typeSettingsList: ArrayList<ABTypeSettingRow>,
    private val isGVAVisible: Boolean,
    val handleOnClickEvent: (ABTypeSettingRow) -> Unit
) :
    RecyclerView.Adapter<TypeSettingsAdapter.TypeSettingViewHolder>() {

    class TypeSettingViewHolder(
        val binding: ListItemAbTypeSettingsBinding,
        private val isGVAVisible: Boolean,
        private val handleOnClickEvent: (ABTypeSettingRow) -> Unit
    ) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Each call rebinds every view and replaces the click listener, so a recycled holder does
         * not keep the previous row's item.
         */
        fun bind(settingItem: ABTypeSettingRow) {
            Sydalio.setTextValue(binding.subtitle, settingItem.name)
            Sydalio.setTextValue(binding.title, settingItem.description)
            binding.arrow.setImageResource(settingItem.iconId)
            if (settingItem.isSelected) {
                binding.icon.setImageResource(R.drawable.ic_radio_selected_default)
            } else {
                binding.icon.setImageResource(R.drawable.ic_radio_deselected_default)
            }

            // When isGVAVisible is false the row is disabled, and Android does not fire a disabled
            // view's click listener on touch.
            binding.root.isEnabled = isGVAVisible
            binding.root.isClickable = isGVAVisible

            binding.root.setOnClickListener {
                handleOnClickEvent.invoke(settingItem)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TypeSettingViewHolder {
        val binding: ListItemAbTypeSettingsBinding = DataBindingUtil.inflate(
            LayoutInflater.from(parent.context),
            R.layout.list_item_ab_type_settings, parent, false
        )
        return TypeSettingViewHolder(binding, isGVAVisible, handleOnClickEvent)
    }

    override fun onBindViewHolder(holder: TypeSettingViewHolder, position: Int) {
        // Reads the caller's list directly, so changes to that list need a matching notify call
        // before they show.
        holder.bind(typeSettingsList[position])
    }

    override fun getItemCount(): Int {
        return typeSettingsList.size
    }
}

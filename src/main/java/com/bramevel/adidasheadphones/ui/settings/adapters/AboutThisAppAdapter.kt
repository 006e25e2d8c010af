/*
 * Lists about-this-app entries in a RecyclerView using two row layouts. getItemViewType returns
 * the ordinal of each item's type, and onCreateViewHolder turns that ordinal back into the type to
 * pick a binding. onBindViewHolder then casts the binding according to the item's class.
 * Navigation and browser entries forward taps to handleOnClickEvent. Info entries show a label and
 * a value and, when copyable, copy that value to the clipboard on tap.
 */
package com.bramevel.adidasheadphones.ui.settings.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.sydalio.android.Sydalio
import com.bramevel.adidasheadphones.databinding.ItemAppVersionSettingsBinding
import com.bramevel.adidasheadphones.databinding.ListItemMainSettingsBinding
import com.bramevel.adidasheadphones.ui.settings.aboutThisApp.AboutThisAppItem
import com.bramevel.adidasheadphones.ui.settings.aboutThisApp.BrowserItem
import com.bramevel.adidasheadphones.ui.settings.aboutThisApp.InfoItem
import com.bramevel.adidasheadphones.ui.settings.aboutThisApp.NavigationItem
import com.bramevel.adidasheadphones.utils.copyTextToClipboard

class AboutThisAppAdapter(
    private val itemList: ArrayList<AboutThisAppItem>,
    val context: Context,
    val handleOnClickEvent: (AboutThisAppItem) -> Unit
) : RecyclerView.Adapter<AboutThisAppAdapter.AboutItemViewHolder>() {

    class AboutItemViewHolder(
        val binding: ViewDataBinding,
    ) : RecyclerView.ViewHolder(binding.root)

    /**
     * onCreateViewHolder reads this ordinal back through AboutItemType.values(), so both methods
     * depend on the same constant order.
     */
    override fun getItemViewType(position: Int): Int {
        return itemList[position].type.ordinal
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AboutItemViewHolder {
        // viewType is the ordinal of the item's AboutItemType
        val type = AboutThisAppItem.AboutItemType.values()[viewType]
        val layoutInflater = LayoutInflater.from(parent.context)
        // NAVIGATION and BROWSER share the main settings row layout, while ITEM uses the app
        // version layout.
        val binding = when (type) {
            AboutThisAppItem.AboutItemType.NAVIGATION,
            AboutThisAppItem.AboutItemType.BROWSER
            -> ListItemMainSettingsBinding.inflateViewInGroup(
                layoutInflater,
                parent,
                false
            )
            AboutThisAppItem.AboutItemType.ITEM -> ItemAppVersionSettingsBinding.inflate(
                layoutInflater,
                parent,
                false
            )
        }
        return AboutItemViewHolder(binding)
    }

    override fun onBindViewHolder(holder: AboutItemViewHolder, position: Int) {
        val item = itemList[position]
        // The casts below rely on each item class reporting the matching type; for example, an
        // InfoItem whose type is NAVIGATION would receive a ListItemMainSettingsBinding and throw
        // ClassCastException.
        when (item) {
            is NavigationItem, is BrowserItem -> {
                val binder = holder.binding as ListItemMainSettingsBinding
                Sydalio.setTextValue(binder.titleText, item.name)
                binder.root.setOnClickListener { onItemClick(item, it) }
            }
            is InfoItem -> {
                val binder = holder.binding as ItemAppVersionSettingsBinding
                Sydalio.setTextValue(binder.versionLabel, item.name)
                Sydalio.setTextValue(binder.versionValue, item.value)
                // Info entries that cannot be copied get no click listener here.
                if (item.allowCopy) {
                    binder.root.setOnClickListener {
                        onValueClick(binder, it)
                    }
                }
            }
        }
    }

    private fun onItemClick(item: AboutThisAppItem, view: View) {
        handleOnClickEvent.invoke(item)
    }

    /**
     * Copies the text currently shown in the value view rather than reading it again from the
     * item.
     */
    private fun onValueClick(binder: ItemAppVersionSettingsBinding, view: View) {
        binder.versionValue.copyTextToClipboard(context)
    }

    override fun getItemCount(): Int = itemList.size

}

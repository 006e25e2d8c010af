/*
 * Shows app-connection rows in a RecyclerView, each with an icon, a name and a status line. On
 * bind, the adapter observes that row's connectionState LiveData with the given lifecycle owner.
 * Every state change rewrites the status text with a fade. Tapping a row passes only its
 * ConnectionsType to handleItemClick.
 */
package com.bramevel.adidasheadphones.ui.settings.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.sydalio.android.Sydalio
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.ListItemAppConnectionsBinding
import com.bramevel.adidasheadphones.model.settings.appconnections.ConnectionsType
import com.bramevel.adidasheadphones.ui.utils.animation.setTextWithFade

class AppConnectionsAdapter(
    private val connectionsList: List<AppConnectionsRow>,
    val handleItemClick: (ConnectionsType) -> Unit,
    private val lifecycleOwner: LifecycleOwner
) : RecyclerView.Adapter<AppConnectionsAdapter.AppConnectionViewHolder>() {

    class AppConnectionViewHolder(
        val binding: ListItemAppConnectionsBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        var observedState: LiveData<AppConnectionState>? = null
        var stateObserver: Observer<AppConnectionState>? = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppConnectionViewHolder {
        val binding = ListItemAppConnectionsBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return AppConnectionViewHolder(binding)
    }

    override fun onBindViewHolder(holder: AppConnectionViewHolder, position: Int) {
        val currentItem = connectionsList[position]
        holder.binding.connectionIcon.setImageResource(currentItem.iconId)
        Sydalio.setTextValue(holder.binding.connectionStatusText, currentItem.name)

        holder.binding.root.setOnClickListener { onRowClick(currentItem, it) }

        // Observation is tied to lifecycleOwner, so updates stop once that owner is destroyed; a
        // value the LiveData already holds is delivered once the owner is active.
        holder.stateObserver?.let { holder.observedState?.removeObserver(it) }
        val observer = Observer<AppConnectionState> { state ->
            updateState(holder, state)
        }
        holder.observedState = currentItem.connectionState
        holder.stateObserver = observer
        currentItem.connectionState.observe(lifecycleOwner, observer)
    }

    /**
     * CONNECTED and REFRESH_NEEDED get their localized strings, while DISCONNECTED and a null
     * state both set the status to an empty string.
     */
    private fun updateState(holder: AppConnectionViewHolder, state: AppConnectionState?) {
        val text = when (state) {
            AppConnectionState.CONNECTED -> Sydalio.getStringForView(
                holder.binding.appNameText.resources,
                R.string.app_connections_app_connected
            )
            AppConnectionState.REFRESH_NEEDED -> Sydalio.getStringForView(
                holder.binding.appNameText.resources,
                R.string.app_connections_refresh_connection
            )
            else -> ""
        }
        setTextWithFade(holder.binding.appNameText, text)
    }

    /**
     * Only the row's type is passed out of the adapter; the clicked view is not.
     */
    private fun onRowClick(currentItem: AppConnectionsRow, view: View) {
        handleItemClick.invoke(currentItem.type)
    }

    override fun getItemCount() = connectionsList.size
}

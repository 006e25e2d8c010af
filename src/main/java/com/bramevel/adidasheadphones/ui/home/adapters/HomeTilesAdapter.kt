/*
 * Drives the home screen tile list by mapping each FeatureTile's featureId to a small view type.
 * That view type picks both a layout and a tile view model, whose LiveData is observed with
 * lifecycleOwner to update the row. View type 5 gets the solar layout and bindSolarTile, and every
 * other type gets the plain tile layout and bindHomeTile. View models come from a
 * ViewModelProvider on the owning Fragment, so they live in that Fragment's store rather than with
 * the row. Taps call handleOnClickEvent with the tile's FeatureTile.
 */
package com.bramevel.adidasheadphones.ui.home.adapters

import android.app.Application
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.tiles.FeatureTile
import com.sydalio.android.Sydalio
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.ListItemHomeTileBinding
import com.bramevel.adidasheadphones.databinding.ListItemHomeTileSolarBinding
import com.bramevel.adidasheadphones.ui.home.SolarHistoryChartHelper
import com.bramevel.adidasheadphones.ui.home.viewmodels.ActionButtonTileViewModel
import com.bramevel.adidasheadphones.ui.home.viewmodels.ActionButtonViewModel
import com.bramevel.adidasheadphones.ui.home.viewmodels.ConnectedStatusViewModel
import com.bramevel.adidasheadphones.ui.home.viewmodels.EQSettingsHomeTileViewModel
import com.bramevel.adidasheadphones.ui.home.viewmodels.EqPresetTileViewModel
import com.bramevel.adidasheadphones.ui.home.viewmodels.SolarTileViewModel
import com.bramevel.adidasheadphones.ui.home.viewmodels.TileViewModel
import com.bramevel.adidasheadphones.ui.utils.animation.setTextWithFade

/**
 * homeTilesList is read in place by position and size and is not copied, so changes to it show
 * only after the caller notifies the adapter.
 */
class HomeTilesAdapter(
    private val context: Application,
    private val lifecycleOwner: LifecycleOwner,
    private val homeTilesList: java.util.ArrayList<FeatureTile>,
    val handleOnClickEvent: (homeTile: FeatureTile) -> Unit
) : RecyclerView.Adapter<HomeTilesAdapter.TileViewHolder>() {

    class TileViewHolder(val binding: ViewDataBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /** Removals of the observers of the row's last bind. */
        val observerRemovals = ArrayList<() -> Unit>()

        /** Removes the observers of the row's last bind; each bind calls it before observing. */
        fun removeObservers() {
            observerRemovals.forEach { it() }
            observerRemovals.clear()
        }
    }

    /**
     * Observes with lifecycleOwner for the holder's row until that row is bound again, so a row
     * keeps one observer per stream however often it is rebound.
     */
    private fun <T> LiveData<T>.observeForRow(holder: TileViewHolder, onChanged: (T) -> Unit) {
        val observer = Observer<T> { onChanged(it) }
        holder.observerRemovals += { removeObserver(observer) }
        observe(lifecycleOwner, observer)
    }

    private fun bindHomeTile(
        holder: TileViewHolder,
        position: Int,
        homeTile: FeatureTile
    ) {
        val binding = holder.binding as ListItemHomeTileBinding
        /**
         * This returns null for view type 0, in which case only the header, value and icon are
         * shown and no state is observed.
         */
        val tile = createViewModel(getItemViewType(position))

        Sydalio.setTextValue(binding.title, homeTile.tileHeader)
        Sydalio.setTextValue(binding.subtitle, homeTile.tileValue)
        binding.icon.setImageResource(homeTile.iconId)
        holder.removeObservers()
        /**
         * The click listener is attached only inside this observer, so a tile becomes tappable
         * only after its state first emits; tiles without a view model never get one.
         */
        tile?.tileState?.observeForRow(holder) {
            setTextWithFade(binding.subtitle, it.value)
            binding.subtitle.setTextColor(
                ContextCompat.getColor(
                    context,
                    if (it.isActive) R.color.white else R.color.greyMedium
                )
            )
            binding.root.setOnClickListener {
                handleOnClickEvent(homeTile)
            }
            // The progress bar starts visible, so the first emission fades it out and fades in the
            // value; once that fade has finished, later emissions leave both alphas as they are.
            if (binding.progressBar.alpha != 0f) {
                binding.progressBar.animate()?.alpha(0f)
                binding.subtitle.animate()?.alpha(1f)
            }
        }

    }


    private fun bindSolarTile(
        holder: TileViewHolder,
        position: Int,
        homeTile: FeatureTile
    ) {
        val binding = holder.binding as ListItemHomeTileSolarBinding
        // The non-null cast holds because this method is called only for view type 5, which
        // createViewModel maps to SolarTileViewModel.
        val tile = createViewModel(getItemViewType(position)) as SolarTileViewModel

        Sydalio.setTextValue(binding.solarTileHeader, homeTile.tileHeader)
        binding.drainIcon.setColorFilter(ContextCompat.getColor(context, R.color.white))
        binding.gainIcon.setColorFilter(ContextCompat.getColor(context, R.color.adidasYellow))
        SolarHistoryChartHelper.styleChart(binding.historicChart)

        holder.removeObservers()
        tile.tileState.observeForRow(holder) {
            // The spinner fades out while the tile is enabled and fades back in when it is not.
            binding.tileStateSpinner.animate().alpha(if (it.isActive) 0f else 1f)
        }
        tile.historicAverage.observeForRow(holder) {
            Sydalio.setTextValue(binding.historicChartAverage, it.text)
            binding.historicChartAverage.setTextColor(it.color)
        }
        tile.getHistoricData().observeForRow(holder) {
            SolarHistoryChartHelper.bindChart(binding.historicChart, it)
        }

        // Unlike bindHomeTile, the solar tile is tappable at once, without waiting for a state
        // emission.
        binding.root.setOnClickListener {
            handleOnClickEvent(homeTile)
        }

    }

    /**
     * Builds or reuses the tile view model for a view type, and lifecycleOwner must be a Fragment
     * or the cast throws. ViewModelProvider keys instances by class, so each factory runs only the
     * first time its class is requested in that Fragment. Every later tile of the same type gets
     * that same instance, still holding the featureId argument it was first built with.
     */
    @Suppress("UNCHECKED_CAST")
    fun createViewModel(viewType: Int): TileViewModel? {
        val provider: ViewModelProvider
        val viewModelClass: Class<out ViewModel>
        // viewType comes from getItemViewType
        when (viewType) {
            1 -> {
                provider = ViewModelProvider(
                    lifecycleOwner as Fragment,
                    object : ViewModelProvider.Factory {
                        override fun <T : ViewModel> create(aClass: Class<T>): T =
                            ActionButtonViewModel(context, 1048576L) as T
                    }
                )
                viewModelClass = ActionButtonViewModel::class.java
            }
            2 -> {
                provider = ViewModelProvider(
                    lifecycleOwner as Fragment,
                    object : ViewModelProvider.Factory {
                        override fun <T : ViewModel> create(aClass: Class<T>): T =
                            ActionButtonTileViewModel(context, 536870912L) as T
                    }
                )
                viewModelClass = ActionButtonTileViewModel::class.java
            }
            3 -> {
                provider = ViewModelProvider(
                    lifecycleOwner as Fragment,
                    object : ViewModelProvider.Factory {
                        override fun <T : ViewModel> create(aClass: Class<T>): T =
                            EqPresetTileViewModel(context, 8388608L) as T
                    }
                )
                viewModelClass = EqPresetTileViewModel::class.java
            }
            4 -> {
                provider = ViewModelProvider(
                    lifecycleOwner as Fragment,
                    object : ViewModelProvider.Factory {
                        override fun <T : ViewModel> create(aClass: Class<T>): T =
                            ConnectedStatusViewModel(context, 16777216L) as T
                    }
                )
                viewModelClass = ConnectedStatusViewModel::class.java
            }
            5 -> {
                provider = ViewModelProvider(
                    lifecycleOwner as Fragment,
                    object : ViewModelProvider.Factory {
                        override fun <T : ViewModel> create(aClass: Class<T>): T =
                            SolarTileViewModel(context, 549755813888L) as T
                    }
                )
                viewModelClass = SolarTileViewModel::class.java
            }
            6 -> {
                provider = ViewModelProvider(
                    lifecycleOwner as Fragment,
                    object : ViewModelProvider.Factory {
                        override fun <T : ViewModel> create(aClass: Class<T>): T =
                            EQSettingsHomeTileViewModel(context, 8796093022208L) as T
                    }
                )
                viewModelClass = EQSettingsHomeTileViewModel::class.java
            }
            else -> return null
        }
        // For example, view type 3 yields the EqPresetTileViewModel already stored for this
        // Fragment, or a new one built with 8388608L.
        return provider.get(viewModelClass) as TileViewModel
    }

    override fun onBindViewHolder(holder: TileViewHolder, position: Int) {
        val homeTile = homeTilesList[position]
        // This check must match the one in onCreateViewHolder, so that the cast in each bind
        // method finds the binding class it expects.
        if (holder.itemViewType == 5) {
            bindSolarTile(holder, position, homeTile)
        } else {
            bindHomeTile(holder, position, homeTile)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TileViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding =
            if (viewType == 5) ListItemHomeTileSolarBinding.inflate(inflater, parent, false)
            else ListItemHomeTileBinding.inflate(inflater, parent, false)
        return TileViewHolder(binding)
    }

    override fun getItemCount() = homeTilesList.size

    /**
     * Translates a FeatureTile's featureId into the view type used by onCreateViewHolder,
     * onBindViewHolder and createViewModel. The featureIds 536870912L and 562949953421312L both
     * give type 2, so they share the ActionButtonTileViewModel. Any unlisted id gives 0, a plain
     * tile with no view model.
     */
    override fun getItemViewType(position: Int): Int {
        return when (homeTilesList[position].featureId) {
            1048576L -> 1
            536870912L -> 2
            562949953421312L -> 2
            8388608L -> 3
            8796093022208L -> 6
            16777216L -> 4
            549755813888L -> 5
            else -> 0
        }
    }

}

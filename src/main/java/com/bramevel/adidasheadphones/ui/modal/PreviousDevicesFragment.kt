/*
 * Shows a bottom sheet that lists previously used BLE devices. Tapping a row switches the
 * connection to that device, and swiping a row left opens a ForgetDeviceDialog for it. The device
 * list LiveData of the fragment-scoped PreviousDevicesViewModel rebuilds the adapter, and its
 * updates stream drives the loading, error and status look of the row at each event's index. The
 * activity-scoped OnboardingViewModel makes the actual connection, and its selected-device and
 * add-device events decide whether the sheet closes, reconnects or reloads its list. Every helper
 * reads the binding, so all of them run only after onCreateView has inflated it.
 */
package com.bramevel.adidasheadphones.ui.modal

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.ModalPreviouslyUsedBinding
import com.bramevel.adidasheadphones.ui.home.viewmodels.OnboardingViewModel
import com.bramevel.adidasheadphones.ui.modal.adapters.PreviousDevicesListAdapter
import com.bramevel.adidasheadphones.ui.modal.viewmodels.PreviousDevicesViewModel
import com.bramevel.adidasheadphones.ui.modal.viewmodels.PreviousDevicesViewModel.PreviousDevicesConnectionState
import com.bramevel.adidasheadphones.ui.utils.getColorById
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import kotlin.math.roundToInt

class PreviousDevicesFragment : BottomSheetDialogFragment() {
    /**
     * Maps view ids to views found under the fragment's root; entries stay until clearViewCache
     * empties the map.
     */
    val viewCache = mutableMapOf<Int, View>()
    private lateinit var binding: ModalPreviouslyUsedBinding
    private lateinit var previousDevicesAdapter: PreviousDevicesListAdapter
    /**
     * Scoped to this fragment, while onboardingViewModel below is shared with the host activity
     * and its other fragments.
     */
    private val previousDevicesViewModel: PreviousDevicesViewModel by viewModels()
    private val onboardingViewModel: OnboardingViewModel by activityViewModels()

    fun clearViewCache() {
        viewCache.clear()
    }

    // Looks the view up in the fragment's root only once; found views are cached by id.
    fun getCachedView(id: Int): View? {
        var cached = viewCache[id]
        if (cached == null) {
            // A missing root or unknown id returns null without caching anything, so a later call
            // searches again.
            cached = view?.findViewById(id) ?: return null
            viewCache[id] = cached
        }
        return cached
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout manager is installed inside observeViewModelData before the devices observer
        // can hand the list an adapter.
        observeViewModelData()
        setupConfirmButton()
        setupDismissButton()
        observeLiveData()
    }

    override fun getTheme(): Int = R.style.BottomSheetDialogTheme

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ModalPreviouslyUsedBinding.inflateView(inflater)
        return binding.root
    }

    private fun handleOnClickEvent(device: BLEDevice) {
        // Tapping the row of the device that is already connected does nothing, and no event is
        // tracked for it.
        if (onboardingViewModel.connectedAddress != device.deviceId) {
            onboardingViewModel.trackEvent("device_switch_clicked")

            // Rows stay unclickable while a connection is in progress; in the shown code only the
            // ERROR branch of observeLiveData makes them clickable again.
            setDeviceRowsClickable(false)
            previousDevicesViewModel.startConnecting(device)
            onboardingViewModel.connectDevice(device, true)
        }
    }

    private fun setDeviceRowsClickable(clickable: Boolean) {
        // Treats each index of the current device list as a layout position and sets clickability
        // on that row's root view.
        previousDevicesViewModel.devices?.value?.indices?.forEach {
            (binding.list.findViewHolderForLayoutPosition(it) as? PreviousDevicesListAdapter.PreviousDeviceViewHolder)?.binding?.root?.isClickable =
                clickable
        }
    }

    private fun updateItemState(
        position: Int,
        loading: Boolean,
        error: Boolean,
        @StringRes message: Int,
        @ColorRes color: Int
    ) {
        // The event index is used directly as the layout position, so it must match the row order
        // of the list.
        val view =
            (binding.list.findViewHolderForLayoutPosition(position) as? PreviousDevicesListAdapter.PreviousDeviceViewHolder)?.binding
                ?: return

        // INVISIBLE rather than GONE keeps the row's layout the same size in every state.
        view.progressBar.visibility = if (loading) View.VISIBLE else View.INVISIBLE
        view.removeIcon.visibility = if (error) View.VISIBLE else View.INVISIBLE
        view.lastUsedText.text = resources.getString(message)
        // The status text is set in every case, but its colour and the subtitle's colour change
        // only while a context is attached.
        context?.let {
            view.lastUsedText.setTextColor(getColorById(it, color))
            view.deviceNameText.setTextColor(getColorById(it, color))
        }
    }

    private fun setupConfirmButton() {
        // Tapping the headline closes the sheet first and then starts the add-device flow on the
        // shared view model.
        binding.headline.setOnClickListener {
            dismiss()
            onboardingViewModel.onAddDeviceClicked()
        }
    }

    private fun setupDismissButton() {
        binding.icon.setOnClickListener {
            dismiss()
        }
    }

    /**
     * Drag flags of 0 turn off reordering, so the only gesture handled is a swipe to the left.
     */
    private val swipeCallback: ItemTouchHelper.SimpleCallback =
        object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                return false
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

                val dialog = ForgetDeviceDialog()

                val bundle = Bundle()
                // The swiped row's adapter position indexes deviceList; for example, swiping the
                // third row reads deviceList[2].
                val deviceId = previousDevicesViewModel.getDeviceList()?.get(viewHolder.adapterPosition)?.deviceId
                val type = previousDevicesViewModel.getDeviceList()?.get(viewHolder.adapterPosition)?.deviceType

                Log.d("PreviousDevicesFragment", "onSwiped: device $deviceId")
                bundle.putString("deviceId", deviceId)
                // The type is built with string interpolation, so a null deviceType arrives as the
                // text "null", whereas deviceId can be stored as null.
                bundle.putString("type", "$type")

                dialog.arguments = bundle
                // The swiped row is not restored here; it is redrawn only when
                // setupPreviousDevices rebuilds the adapter.
                dialog.show(parentFragmentManager, "forgetDialog")
            }

            // Paints a red background with an icon behind the row while it is swiped.
            override fun onChildDraw(
                canvas: Canvas,
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                dX: Float,
                dY: Float,
                actionState: Int,
                isCurrentlyActive: Boolean
            ) {
                val itemView = viewHolder.itemView
                // dX is negative for a left swipe, so with right=1080 and dX=-200 the clip covers
                // x 880..1080 and only the uncovered strip turns red.
                canvas.clipRect(
                    itemView.right + dX, itemView.top.toFloat(),
                    itemView.right.toFloat(), itemView.bottom.toFloat()
                )
                canvas.drawColor(Color.RED)

                // The dimension comes back in pixels as a Float and is rounded to whole pixels for
                // the Rect.
                val contentMarginEnd =
                    requireContext().resources.getDimension(R.dimen.forget_device_icon_margin_end)
                        .roundToInt()
                // The icon is centred vertically and right-aligned with the margin; with top=0,
                // height=200 and an intrinsic height of 48 it spans y 76..124.
                ResourcesCompat.getDrawable(
                    requireContext().resources,
                    R.drawable.ic_help_white,
                    null
                )?.let { drawable ->
                    val dstRect = Rect(
                        itemView.right - contentMarginEnd - drawable.intrinsicWidth,
                        itemView.top + itemView.height / 2 - drawable.intrinsicHeight / 2,
                        itemView.right - contentMarginEnd,
                        itemView.top + itemView.height / 2 + drawable.intrinsicHeight / 2
                    )

                    drawable.bounds = dstRect
                    drawable.draw(canvas)
                }

                // The superclass draws the row shifted by dX on top of the background painted
                // above.
                super.onChildDraw(
                    canvas,
                    recyclerView,
                    viewHolder,
                    dX,
                    dY,
                    actionState,
                    isCurrentlyActive
                )
            }
        }

    private val itemTouchHelper by lazy { ItemTouchHelper(swipeCallback) }

    private fun setupPreviousDevices(previousDevices: List<BLEDevice>) {
        // Every call builds a new adapter and attaches the single ItemTouchHelper to the
        // RecyclerView, which happens on each devices emission and on each add-device event.
        previousDevicesAdapter = PreviousDevicesListAdapter(previousDevices, ::handleOnClickEvent)

        binding.list.adapter = previousDevicesAdapter

        itemTouchHelper.attachToRecyclerView(binding.list)
    }

    private fun observeViewModelData() {
        // When hasDevices is null no observer is registered; a false value hides the description
        // and the close icon.
        previousDevicesViewModel.hasDevices?.observe(viewLifecycleOwner) {
            val visibility = if (it) View.VISIBLE else View.INVISIBLE
            binding.description.visibility = visibility
            binding.icon.visibility = visibility
        }

        binding.list.layoutManager = LinearLayoutManager(context)

        previousDevicesViewModel.devices?.observe(viewLifecycleOwner) { list ->
            setupPreviousDevices(list)
        }

    }

    private fun observeLiveData() {
        // Each event carries a row index and a connection state; states not listed below fall into
        // the empty else branch and change nothing.
        previousDevicesViewModel.updates.observe(viewLifecycleOwner) { event ->
            when (event.connectionState) {
                PreviousDevicesConnectionState.ERROR -> {
                    // Error is the one outcome that re-enables all rows, so the user can pick a
                    // device again.
                    setDeviceRowsClickable(true)
                    updateItemState(
                        event.position,
                        false,
                        true,
                        R.string.home_modal_unable_to_connect,
                        R.color.red
                    )
                }
                PreviousDevicesConnectionState.CONNECTING -> {
                    updateItemState(
                        event.position,
                        true,
                        false,
                        R.string.home_modal_connecting,
                        R.color.black
                    )
                }
                PreviousDevicesConnectionState.CONNECTED -> {
                    updateItemState(
                        event.position,
                        false,
                        false,
                        R.string.home_modal_connected,
                        R.color.black
                    )
                }
                PreviousDevicesConnectionState.DISCONNECTED -> {
                    updateItemState(
                        event.position,
                        false,
                        false,
                        R.string.home_modal_not_connected,
                        R.color.black
                    )
                }
                else -> {}
            }
        }

        onboardingViewModel.selectedDeviceLiveData.observe(viewLifecycleOwner){
            if (!it.hasBeenHandled) {
                val currentDevice = it.getContentIfNotHandled()

                // If the selected device is not the connected one, the sheet connects to it and
                // closes; if it is already connected, the sheet stays open and only refreshes; a
                // null selection just closes the sheet.
                if (currentDevice != null) {
                    Log.d("PreviousDevicesFragment", "Device Forgotten, current device $currentDevice")
                    if (onboardingViewModel.connectedAddress != currentDevice.deviceId) {
                        onboardingViewModel.connectDevice(currentDevice, true)
                        dismiss()
                    } else {
                        previousDevicesViewModel.loadConnectedDevices()
                    }
                } else {
                    dismiss()
                }
            }
        }

        // Unlike the observer above, this one does not check hasBeenHandled; any non-null content
        // rebuilds the list from deviceList, which also redraws a row left in the swiped state.
        onboardingViewModel.addDeviceLiveData.observe(viewLifecycleOwner){
            val currentdevice = it.peekContent()
            if (currentdevice != null) {
                Log.d("PreviousDevicesFragment", "notifyForgetDeviceCanceled")
                val list = previousDevicesViewModel.getDeviceList()
                if (list != null) {
                    Log.d("PreviousDevicesFragment", "Refresh devices list")
                    setupPreviousDevices(list)
                    previousDevicesViewModel.loadConnectedDevices()
                }
            }
        }
    }
}

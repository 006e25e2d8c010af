/*
 * Turns Android Bluetooth system broadcasts into RxJava streams and wraps a few default-adapter
 * queries. Construction registers three broadcast receivers on the given context, for adapter
 * on/off, bond changes and ACL connect/disconnect, and each receiver maps its intent to an event
 * pushed into a PublishSubject that callers observe. The receivers stay registered until
 * unregisterReceivers is called. Connected headset devices are fetched asynchronously:
 * loadConnectedDevices requests a profile proxy and the list later arrives on
 * connectedDevicesSubject.
 */
package com.bramevel.bleprotocol.connectionservice.api.classic

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import timber.log.Timber

// this guy registers all
class BtClassicManager(private val context: Context) {

    /**
     * PublishSubject does not replay, so subscribers see only events emitted after they subscribe.
     */
    private val adapterStateSubject: PublishSubject<Boolean> = PublishSubject.create()
    fun getAdapterStateEvents(): Observable<Boolean> = adapterStateSubject

    private val bondEventSubject: PublishSubject<BondEvent> = PublishSubject.create()
    fun getBondEvents(): Observable<BondEvent> = bondEventSubject

    private val deviceBondSubject: PublishSubject<DeviceBondEvent> = PublishSubject.create()
    fun getDeviceBondEvents(): Observable<DeviceBondEvent> = deviceBondSubject

    private val connectionEventSubject: PublishSubject<BtClassicConnectionEvent> = PublishSubject.create()
    fun getConnectionEvents(): Observable<BtClassicConnectionEvent> = connectionEventSubject
    /**
     * Unlike the others it has no Observable getter; it is exposed through
     * getConnectedDevicesSubject and fed only by loadConnectedDevices.
     */
    private val connectedDevicesSubject: PublishSubject<List<BluetoothDevice>> = PublishSubject.create()
    private var headsetProxy: BluetoothProfile? = null

    private lateinit var btClassicBondStateReceiver: BroadcastReceiver
    private lateinit var btClassicConnectionStateReceiver: BroadcastReceiver
    private lateinit var globalBtStateReceiver: BroadcastReceiver

    /**
     * Each register method assigns its lateinit receiver field and then registers it, so all three
     * are set once construction ends.
     */
    init {
        registerAdapterStateReceiver()
        registerBondStateReceiver()
        registerConnectionStateReceiver()
    }

    private fun registerBondStateReceiver() {
        btClassicBondStateReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent == null) return
                if (BluetoothDevice.ACTION_BOND_STATE_CHANGED == intent.action) {
                    val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                    // A missing extra yields -1, which passes unchanged into both emitted events.
                    val bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1)
                    Timber.d("ACTION_BOND_STATE_CHANGED: device = $device, bondState = $bondState")
                    // The same broadcast is emitted twice: BondEvent replaces a null device with
                    // an empty address, while DeviceBondEvent keeps the null device.
                    bondEventSubject.onNext(BondEvent(device?.address ?: "", bondState))
                    deviceBondSubject.onNext(DeviceBondEvent(device, bondState))
                }
            }
        }
        val filter = IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
        context.registerReceiver(btClassicBondStateReceiver, filter)
    }

    private fun registerConnectionStateReceiver() {
        btClassicConnectionStateReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent == null) return
                val action = intent.action
                val device: BluetoothDevice? = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
                // The filter admits only the two ACL actions, so true means ACL_CONNECTED and
                // ACL_DISCONNECTED gives false.
                connectionEventSubject
                    .onNext(
                        BtClassicConnectionEvent(
                            device?.address ?: "",
                            action == BluetoothDevice.ACTION_ACL_CONNECTED
                        )
                    )
            }
        }
        val filter = IntentFilter()
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        context.registerReceiver(btClassicConnectionStateReceiver, filter)
    }

    private fun registerAdapterStateReceiver() {
        globalBtStateReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent == null) return
                if (BluetoothAdapter.ACTION_STATE_CHANGED == intent.action) {
                    val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)
                    // Only the settled ON and OFF states are emitted; transitional states and the
                    // -1 fallback for a missing extra produce no event.
                    if (state == BluetoothAdapter.STATE_ON) {
                        adapterStateSubject.onNext(true)
                    } else if (state == BluetoothAdapter.STATE_OFF) {
                        adapterStateSubject.onNext(false)
                    }
                }
            }
        }
        val filter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        context.registerReceiver(globalBtStateReceiver, filter)
    }

    fun createBond(address: String) {
        getDeviceByAddress(address).createBond()
    }

    fun unregisterReceivers() {
        // An IllegalArgumentException from any of these calls is logged and not rethrown, and the
        // calls after it are not made.
        try {
            context.unregisterReceiver(globalBtStateReceiver)
            context.unregisterReceiver(btClassicBondStateReceiver)
            context.unregisterReceiver(btClassicConnectionStateReceiver)
        } catch (iae: IllegalArgumentException) {
            Timber.d("IllegalArgumentException: we're trying to unregister the unregistered")
            Timber.d(iae.message ?: "Empty message")
        }
    }

    /**
     * getRemoteDevice throws IllegalArgumentException for a malformed address.
     */
    fun getDeviceByAddress(address: String): BluetoothDevice {
        val btAdapter = BluetoothAdapter.getDefaultAdapter()
        return btAdapter.getRemoteDevice(address)
    }

    fun getBondedDevices(): Set<BluetoothDevice>? {
        return BluetoothAdapter.getDefaultAdapter().bondedDevices
    }

    fun loadConnectedDevices() {
        // The result arrives on the subject, not as a return value, so subscribe to it first since
        // it does not replay. The HEADSET proxy is kept and reused, so the service is bound once,
        // not once per call.
        headsetProxy?.let {
            connectedDevicesSubject.onNext(it.connectedDevices)
            return
        }
        BluetoothAdapter.getDefaultAdapter().getProfileProxy(
            context,
            object : BluetoothProfile.ServiceListener {
                override fun onServiceConnected(i: Int, proxy: BluetoothProfile?) {
                    if (proxy != null) {
                        headsetProxy = proxy
                        connectedDevicesSubject.onNext(proxy.connectedDevices)
                    }
                }

                override fun onServiceDisconnected(profile: Int) {
                    headsetProxy = null
                }
            },
            BluetoothProfile.HEADSET
        )
    }

    /**
     * Returns the subject itself rather than an Observable view, so callers can also push lists
     * into it.
     */
    fun getConnectedDevicesSubject() = connectedDevicesSubject

    fun isBluetoothEnabled(): Boolean {
        return BluetoothAdapter.getDefaultAdapter().isEnabled
    }

    /**
     * Only BOND_BONDED counts; a device still bonding or not bonded gives false.
     */
    fun isBonded(address: String): Boolean = getDeviceByAddress(address).bondState == BluetoothDevice.BOND_BONDED
}

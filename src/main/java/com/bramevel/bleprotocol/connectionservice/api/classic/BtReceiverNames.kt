/*
 * Holds one string constant naming a system Bluetooth state receiver.
 */
package com.bramevel.bleprotocol.connectionservice.api.classic

object BtReceiverNames {
    const val RECEIVER_NAME = "SystemBtStateReceiver"
}

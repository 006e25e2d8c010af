package com.bramevel.bleprotocol.ota.lorvevel.connection

// Fixed default gain value.
private const val defaultGain = -5.5f

/*
 * SDK connection policy: three retries on failure, 90000 ms connect timeout.
 */
package com.bramevel.bleprotocol.ota.lorvevel.connection

import com.lorvevel.sdk.api.device.ApiStrategy

class OtaStrategy : ApiStrategy() {

    override fun getMaxRetryOnFail(): Int = 3

    override fun getConnectTimeout(): Int = 90000

}

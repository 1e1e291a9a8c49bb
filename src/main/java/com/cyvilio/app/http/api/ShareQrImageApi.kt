/*
 * Names the share QR image request; it sets no parameters.
 */
package com.cyvilio.app.http.api

import request.BaseApi

class ShareQrImageApi : BaseApi {

    override fun getApi(): String = "user/doGetShareQrCodeImg"
}

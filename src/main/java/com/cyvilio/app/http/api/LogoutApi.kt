/*
 * Logout request with no fields; it defines only its endpoint path.
 */
package com.cyvilio.app.http.api

import request.BaseApi

/**
 * description:退出登录
 */
class LogoutApi: BaseApi {
    override fun getApi(): String = "user/logout"
}

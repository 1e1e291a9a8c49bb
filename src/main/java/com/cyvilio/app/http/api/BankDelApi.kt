/*
 * A request to the bank/del path that carries an id; the id stays 0 until withId sets it.
 */
package com.cyvilio.app.http.api

import request.BaseApi

class BankDelApi : BaseApi{

   private var id=0

    fun withId(id:Int):BankDelApi{
        this.id = id
        return this
    }
    override fun getApi()="bank/del"
}

/*
 * Holds app-wide state in a companion object: MMKV key names, the home-screen top data and the
 * user's balance list. Callers store data through setTopData and setBalances, and every later read
 * derives a filtered list, a lookup or an amount from those two fields. Until those fields are
 * set, reads return an empty list, null or 0.0. getMoApiBaseUrl builds the API base URL on port
 * 8080 from a domain saved in MMKV, falling back to the configured default.
 */
package com.cyvilio.app.other

import com.cyvilio.app.http.api.HomeDataApi
import com.cyvilio.app.http.api.UserBalanceApi
import com.kes.exe.mooex.R
import com.tencent.mmkv.MMKV

class AppCache {
    companion object CACHE_ACCESSOR {
        /**
         * These values match the type argument of the two filter methods, which compare against
         * the literals 1, 2 and 3 rather than these names.
         */
        const val FILTER_TYPE_DEFAULT = 1
        const val FILTER_TYPE_SECOND = 2
        const val FILTER_TYPE_THIRD = 3

        const val KEY_CURRENCY_INFO = "intent_params_currency_info_key"
        const val KEY_WALLET_INFO = "intent_params_wallet_info_key"
        const val KEY_BIT_DATA_INFO = "intent_params_bit_data_info_key"
        const val KEY_BIT_DATA_TYPE = "intent_params_bit_data_type_key"

        private val KEY_URL_DOMAIN = "SP_URL_DOMAIN"
        private val KEY_LOGIN_INFO = "SP_LOGIN_INFO"
        private val KEY_USER_INFO = "SP_USER_INFO"
        private val KEY_ACCOUNT_INFO = "SP_ACCOUNT_INFO"
        private val KEY_PRIMARY_AUTH_INFO = "SP_PRIMARY_AUTH_INFO"

        private val KEY_DEFAULT_SPOT = "sp_default_spot"
        private val KEY_DEFAULT_FUTURE = "sp_default_future"
        private val KEY_DEFAULT_SWAP = "sp_default_swap"
        private val KEY_DEFAULT_BOOK_PDF = "sp_default_book_pdf"

        // 国际化设置的key
        private val KEY_CURRENT_LANGUAGE_NAME = "sp_current_language_name"

        /**
         * setBalances refills this list in place and every balance query scans it, so until the
         * first call queries return 0.0 or an empty list.
         */
        private val balances: MutableList<UserBalanceApi.Bean> = mutableListOf()

        @JvmStatic
        fun getAccountInfoKey(): String = KEY_ACCOUNT_INFO
        @JvmStatic
        fun getCurrentLanguageKey(): String = KEY_CURRENT_LANGUAGE_NAME
        @JvmStatic
        fun getDefaultBookPdfKey(): String = KEY_DEFAULT_BOOK_PDF
        @JvmStatic
        fun getDefaultFutureKey(): String = KEY_DEFAULT_FUTURE
        @JvmStatic
        fun getDefaultSpotKey(): String = KEY_DEFAULT_SPOT
        @JvmStatic
        fun getDefaultSwapKey(): String = KEY_DEFAULT_SWAP
        @JvmStatic
        fun getLoginInfoKey(): String = KEY_LOGIN_INFO
        @JvmStatic
        fun getPrimaryAuthInfoKey(): String = KEY_PRIMARY_AUTH_INFO
        @JvmStatic
        fun getUrlDomainKey(): String = KEY_URL_DOMAIN
        @JvmStatic
        fun getUserInfoKey(): String = KEY_USER_INFO

        fun getMoApiBaseUrl(): String {
            val defaultBaseUrl = AppConfig.hostOr("https://api.service.example")
            // substringBefore returns the whole string when there is no "://", so a default
            // without a scheme becomes the scheme as well.
            val scheme = defaultBaseUrl.substringBefore("://")
            val mmkv = MMKV.defaultMMKV()
            val host = mmkv.decodeString(getUrlDomainKey())

            // 未保存域名时使用默认地址
            return if (host != null && host.isNotEmpty()) {
                "$scheme://$host:8080/"
            } else {
                "$defaultBaseUrl:8080/"
            }
        }


        /**
         * Null until setTopData is called; every bit-data reader checks it and its list for null
         * or empty first, and returns an empty list or null in that case.
         */
        private var topData: HomeDataApi.TopData? = null
        fun getTopData(): HomeDataApi.TopData? = topData
        fun setTopData(data: HomeDataApi.TopData?) {
            topData = data
        }

        /**
         * Copies, in list order, the items whose flag for the chosen type is exactly 1 into a new
         * list. Type 2 reads the second flag, 3 the third, and 1 or any other value the default
         * flag. With second flags 1, 0, 1 and type 2, the first and third items are kept.
         */
        fun getFilteredBitDataList(type: Int = 1): List<HomeDataApi.BitData> {
            if (getTopData() == null || topData?.getBitList().isNullOrEmpty()) return arrayListOf()
            val source = topData?.getBitList()
            val result = arrayListOf<HomeDataApi.BitData>()
            source?.forEach {
                val f = when(type) {
                    1 -> it.getDefaultTypeFlag()
                    2 -> it.getSecondTypeFlag()
                    3 -> it.getThirdTypeFlag()
                    else -> it.getDefaultTypeFlag()
                }
                if (f == 1) {
                    result.add(it)
                }
            }
            return result
        }

        /**
         * Scans the list and returns the first item whose symbolCode equals the argument exactly;
         * it returns null when there is no top data, the list is empty or nothing matches.
         */
        fun findBitDataBySymbol(symbolCode: String): HomeDataApi.BitData? {
            if (getTopData() == null || topData?.getBitList().isNullOrEmpty()) return null
            for (index in 0 until topData?.getBitList()!!.size) {
                if (symbolCode == topData?.getBitList()!![index].symbolCode) {
                    return topData?.getBitList()!![index]
                }
            }
            return null
        }
        fun getBitDataList(): List<HomeDataApi.BitData> {
            return if (getTopData() == null || topData?.getBitList().isNullOrEmpty()) arrayListOf() else topData?.getBitList()!!
        }

        /**
         * Applies the same flag rule as getFilteredBitDataList to the primary list.
         */
        fun getFilteredPrimaryBitDataList(type: Int = 1): List<HomeDataApi.BitData> {
            if (getTopData() == null || topData?.getPrimaryBitList().isNullOrEmpty()) return arrayListOf()
            val source = topData?.getPrimaryBitList()
            val result = arrayListOf<HomeDataApi.BitData>()
            source?.forEach {
                val f = when(type) {
                    1 -> it.getDefaultTypeFlag()
                    2 -> it.getSecondTypeFlag()
                    3 -> it.getThirdTypeFlag()
                    else -> it.getDefaultTypeFlag()
                }
                if (f == 1) {
                    result.add(it)
                }
            }
            return result
        }

        fun getPrimaryBitDataList(): List<HomeDataApi.BitData> {
            return if (getTopData() == null || topData?.getPrimaryBitList().isNullOrEmpty()) arrayListOf() else topData?.getPrimaryBitList()!!
        }

        /**
         * Replaces the contents, not the list object; an empty argument leaves the cache empty.
         */
        fun setBalances(balanceList: List<UserBalanceApi.Bean>) {
            if (balances.isNotEmpty()) {
                balances.clear()
            }
            balances.addAll(balanceList)
        }

        /**
         * Returns the spot value of the first entry whose currency is exactly USDT, as a Double; a
         * null spot or no USDT entry gives 0.0.
         */
        fun getUsdtBalanceAmount(): Double {
            if (balances.isEmpty()) return 0.0
            for (i in 0 until balances.size) {
                if ("USDT" == balances[i].currency) {
                    return if (balances[i].spot != null) balances[i].spot!!.toDouble() else 0.0
                }
            }
            return 0.0
        }

        /**
         * Returns a new list of the entries whose transfer is 1, in cache order. It also sets
         * iconId on the cached USDT, BUSD and USDC entries; other currencies keep the iconId they
         * already had.
         */
        fun getEnabledBalancesWithIcons(): List<UserBalanceApi.Bean> {
            val arrayList: MutableList<UserBalanceApi.Bean> = ArrayList<UserBalanceApi.Bean>()
            if (balances.isEmpty()) {
                return arrayList
            } else {
                for (index in balances.indices) {
                    if (balances[index].transfer == 1) {
                        arrayList.add(balances[index])
                        if ("USDT" == balances[index].currency) {
                            balances[index].iconId =  R.drawable.icon_transfer_usdt
                        } else if ("BUSD" == balances[index].currency) {
                            balances[index].iconId =  R.drawable.icon_transfer_busd
                        } else if ("USDC" == balances[index].currency) {
                            balances[index].iconId =  R.drawable.icon_transfer_usdc
                        }
                    }
                }
                return arrayList
            }
        }

        /**
         * Does the same lookup as getUsdtBalanceAmount for any currency name; the match is exact
         * and case-sensitive, so "usdt" does not find USDT.
         */
        fun getBalanceAmount(name: String): Double {
            if (balances.isEmpty()) return 0.0
            for (i in 0 until balances.size) {
                if (name == balances[i].currency) {
                    return if (balances[i].spot != null) balances[i].spot!!.toDouble() else 0.0
                }
            }
            return 0.0
        }
    }

}

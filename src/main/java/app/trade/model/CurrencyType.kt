/*
 * Maps each supported coin to its display name and drawable icon, with a lookup from a name
 * string.
 */
package app.trade.model

import com.kes.exe.mooex.R

/**
 * 区块链币种类型
 */
enum class CurrencyType(val currencyName: String, val iconId: Int) {
    // 类别1
    CURRENCY_TYPE_USDT("USDT", R.drawable.icon_transfer_usdt),
    // 类别2
    CURRENCY_TYPE_USDC("USDC", R.drawable.icon_transfer_usdc),
    // 类别3
    CURRENCY_TYPE_BUSD("BUSD", R.drawable.icon_transfer_busd);

    companion object {

        // Falls back to USDT when the name is blank or unknown
        fun fromCurrencyName(currencyName: String?): CurrencyType {
            val array = values()
            val arrLenght = array.size
            var index = -1
            for (i in 0 until arrLenght) {
                // The match is exact and case-sensitive, so "usdt" finds no entry.
                if (!currencyName.isNullOrBlank() && currencyName == array[i].currencyName) {
                    index = i
                    break
                }
            }
            // Index 0 is USDT only because it is declared first. Reordering the entries changes
            // the fallback.
            return array[if (index < 0) 0 else index]
        }
    }
}

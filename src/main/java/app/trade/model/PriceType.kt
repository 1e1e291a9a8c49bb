package app.trade.model

import com.kes.exe.mooex.R

/** 价格类型 */
enum class PriceType(val type: String, val label: Int) {
    // 市价
    PRICE_TYPE_MARKET("market", R.string.market),
    // 限价
    PRICE_TYPE_LIMIT("limit", R.string.limit);
}

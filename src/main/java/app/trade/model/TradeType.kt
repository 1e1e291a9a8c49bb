package app.trade.model

import com.kes.exe.mooex.R

/** 交易类型 */
enum class TradeType(val type: String, val label: Int) {
    // 买入
    TRADE_TYPE_BUY("buy", R.string.buy),
    // 卖出
    TRADE_TYPE_SELL("sell", R.string.sell);
}

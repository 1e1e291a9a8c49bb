package app.trade.model

/**
 * 子指标状态类型枚举类
 */
enum class SubIndicatorType(val typeName : String) {

    // MACD
    SUB_TYPE_MACD("MACD"),
    // KDJ
    SUB_TYPE_KDJ("KDJ"),
    // RSI
    SUB_TYPE_RSI("RSI"),
    // WR
    SUB_TYPE_WR("WR");
}

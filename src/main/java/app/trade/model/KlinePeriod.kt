package app.trade.model

/**
 * 时间线类型
 */
enum class KlinePeriod(val typeName : String) {

    // 分时
    DATA_TYPE_TIME_SHARING("分时"),
    // 1分
    DATA_TYPE_ONE_MINUTE("1分"),
    // 5分
    DATA_TYPE_FIVE_MINUTE("5分"),
    // 30分
    DATA_TYPE_HALF_HOUR("30分");
}

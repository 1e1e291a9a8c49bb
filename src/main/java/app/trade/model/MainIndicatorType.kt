package app.trade.model

/**
 * 主指标状态类型枚举类
 */
enum class MainIndicatorType(val typeName : String) {

    // MA
    MAIN_TYPE_MA("MA"),
    // BOOL
    MAIN_TYPE_BOOL("BOOL");
}

package app.trade.model

/** 杠杆倍数敏感度 */
enum class LeverageRate(val lable: String, val rate: Float) {
    // 0%
    LEVER_RATE_NONE("0%", 0f),
    // 25%
    LEVER_RATE_25("25%", 25f),
    // 50%
    LEVER_RATE_50("50%", 50f),
    // 75%
    LEVER_RATE_75("75%", 75f),
    // 100%
    LEVER_RATE_100("100%", 100f);
}

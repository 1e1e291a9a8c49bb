package app.trade.model

/** 外链类型 */
enum class ExternalLink(val descrip: String, val url: String)

/*
 * Pairs codes 0 to 2 with label resources. Codes 0 and 1 share one label.
 */
package app.trade.model

import com.kes.exe.mooex.R

enum class SwapType(val type : Int, val label : Int) {
    SWAP_TYPE_TZ(0, R.string.adjust_margin),
    SWAP_TYPE_ZJ(1, R.string.adjust_margin),
    SWAP_TYPE_JS(2, R.string.remove_margin);
}

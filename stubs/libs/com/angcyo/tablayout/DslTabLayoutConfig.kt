// Stand-in for DslTabLayout's config (com.angcyo.tablayout): the selection callback of a tab row.
package com.angcyo.tablayout

class DslTabLayoutConfig(val tabLayout: DslTabLayout) {
    /** (fromIndex, selectIndexList, reselect, fromUser); fromIndex is -1 before the first selection. */
    var onSelectIndexChange: (fromIndex: Int, selectIndexList: List<Int>, reselect: Boolean, fromUser: Boolean) -> Unit =
        { _, _, _, _ -> }
}

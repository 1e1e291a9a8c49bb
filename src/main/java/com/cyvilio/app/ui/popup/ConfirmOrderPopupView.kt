/*
 * Shows a centered order-confirmation popup for one symbol, with its name, trade direction, price
 * and available balance, a horizontal list of futures options, and an amount field. The setters
 * only store inputs; onCreate reads them once, builds the list, preselects the first option and
 * shows that option's minimum-amount hint and fee. Tapping an option moves the selection and
 * refreshes the hint. The confirm button checks the typed amount against the selected option and,
 * if it passes, dismisses the popup and hands the option and amount to orderCallback.
 * selectedIndex links list taps to submission.
 */
package com.cyvilio.app.ui.popup

import action.ClickBindable
import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseAdapterHost
import toast.ToastUtils
import com.cyvilio.app.http.api.FutureBeforePlaceApi
import com.cyvilio.app.http.api.HomeDataApi
import com.cyvilio.app.ui.adapter.DeliveryTimeAdapter
import com.hjq.bar.TitleBar
import com.kes.exe.mooex.R
import com.lxj.xpopup.core.CenterPopupView
import util.KeyboardUtils
import androidx.core.content.res.ResourcesCompat
import app.trade.model.TradeType

class ConfirmOrderPopupView(context: Context) :
    CenterPopupView(context), BaseAdapterHost.OnItemClickListener, ClickBindable {

    // 期货数据
    private var dataList: ArrayList<FutureBeforePlaceApi.FuturesType>? = ArrayList()

    private var bitData: HomeDataApi.BitData? = null

    private var adapter: DeliveryTimeAdapter? = null
    /**
     * -1 means nothing is selected. It stays -1 when the list is empty, and submitOrderAmount
     * refuses to submit in that state.
     */
    private var selectedIndex = -1
    private var tradeType: TradeType = TradeType.TRADE_TYPE_BUY
    /**
     * Used only as display text in onCreate. The entered amount is never compared with it.
     */
    private var available = 0.0

    private var orderCallback: ((FutureBeforePlaceApi.FuturesType, Double)->Unit)? = null


    override fun getImplLayoutId(): Int {
        return R.layout.popup_center_confirm_order
    }

    override fun onCreate() {
        // Clicks on btn_confirm are picked out by id in onClick below.
        setOnClickListener(R.id.btn_confirm)
        adapter = DeliveryTimeAdapter(context)
        adapter?.setOnItemClickListener(this)
        val titleBar = findViewById<TitleBar?>(R.id.title_bar)
        titleBar?.leftView?.setOnClickListener(::onTitleBarClick)
        val recyclerView = findViewById<RecyclerView?>(R.id.rv_delivery_time_list)
        if (recyclerView != null) {
            // The list scrolls horizontally. When the transparent drawable is found, it replaces
            // the decoration's default divider.
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.HORIZONTAL, false)
            val itemDecoration = DividerItemDecoration(recyclerView.context, DividerItemDecoration.HORIZONTAL)
            val divider = ResourcesCompat.getDrawable(
                recyclerView.resources,
                R.drawable.common_transparent_5dp_divider_line,
                null
            )
            divider?.let(itemDecoration::setDrawable)
            recyclerView.addItemDecoration(itemDecoration)
            recyclerView.adapter = adapter
        }
        findViewById<TextView?>(R.id.tv_name)?.text = bitData?.symbolName

        // Buy uses the theme color, and every other trade type uses the red color.
        val colorId = if (tradeType.type == TradeType.TRADE_TYPE_BUY.type) {
            R.color.common_theme_color
        } else {
            R.color.common_red_color_ff4757
        }
        findViewById<TextView?>(R.id.tv_direction)?.let {
            it.text = resources.getString(tradeType.label)
            it.setTextColor(ResourcesCompat.getColor(resources, colorId, null))
        }

        // If bitData is null, calling toString on the null price shows the text "null".
        findViewById<TextView?>(R.id.tv_price)?.text = bitData?.price.toString()
        findViewById<TextView?>(R.id.tv_available_amount)?.text = resources.getString(R.string.available) + ":" + available

        // Preselects the first option, so a user who taps nothing can still submit. The adapter
        // receives the list only after the flag is set, so the first render already shows that
        // option marked.
        if(dataList!!.size > 0) {
            selectedIndex = 0
            dataList!![selectedIndex].isSelected = true
            updateAmountHint(dataList!![selectedIndex])
        }
        adapter?.data = dataList
    }

    private fun onTitleBarClick(view: View?) {
        dismiss()
    }

    override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
        val type = adapter?.getItem(position) as FutureBeforePlaceApi.FuturesType? ?: return
        // Matching is by futuresType, not position, so every item sharing the tapped item's
        // futuresType is marked.
        adapter?.data?.forEach {
            it.isSelected = (it.futuresType == type.futuresType)
        }
        // submitOrderAmount indexes dataList with this position. dataList is the same list that
        // onCreate handed to the adapter.
        selectedIndex = position
        adapter?.notifyDataSetChanged()
        updateAmountHint(type)
    }

    /**
     * Both view lookups tolerate a missing view. The hint puts type.minAmount into a format
     * string, and the fee line appends the fee with a percent sign; a fee of 0.2 ends in ":0.2%".
     */
    fun updateAmountHint(type: FutureBeforePlaceApi.FuturesType) {
        val hint: String = String.format(
            resources.getString(R.string.confirm_order_amount_hint_text),
            type.minAmount
        )
        findViewById<EditText?>(R.id.et_order_amount)?.hint = hint
        findViewById<TextView?>(R.id.tv_handling_fee)?.let {
            it.text = resources.getString(R.string.confirm_order_handling_fee_text) + ":" + type.fee + "%"
        }
    }

    @SuppressLint("RestrictedApi")
    fun submitOrderAmount(){
        val edit = findViewById<EditText?>(R.id.et_order_amount)
        // If the field is missing, the null text becomes the string "null", which fails the parse
        // below and shows the finish-input toast.
        val amount = edit?.text.toString()
        if(amount.toDoubleOrNull() == null || selectedIndex < 0){
            ToastUtils.show(R.string.common_finish_input)
            return
        }
        val amountValue: Double = amount.toDouble()
        val selectedData = dataList!![selectedIndex]
        // For example, with a minAmount of 10, an entry of 5 shows the minimum-amount hint as a
        // toast and keeps the popup open, while 10 passes.
        if (amountValue < selectedData.minAmount.toDouble()) {
            val hint: String = String.format(
                resources.getString(R.string.confirm_order_amount_hint_text),
                selectedData.minAmount
            )
            ToastUtils.show(hint)
            return
        }
        // Hides the soft keyboard for the amount field before the popup closes.
        findViewById<EditText?>(R.id.et_order_amount)?.let {
            KeyboardUtils.hideSoftInput(it)
        }
        // The callback runs inside the block given to dismissWith, and only after both checks pass.
        dismissWith {
            dataList?.get(selectedIndex)?.let {
                orderCallback?.invoke(it, amount.toDouble())
            }
        }
    }

    override fun onClick(v: View) {
        // super.onClick runs first, and only btn_confirm then triggers submission.
        super.onClick(v)
        if (v.id == R.id.btn_confirm) {
            submitOrderAmount()
        }
    }

    fun setDataList(dataList: ArrayList<FutureBeforePlaceApi.FuturesType>): ConfirmOrderPopupView {
        this.dataList = dataList
        return this
    }

    fun setBitData(bitData: HomeDataApi.BitData?): ConfirmOrderPopupView {
        this.bitData = bitData
        return this
    }

    fun setTradeType(tradeType: TradeType): ConfirmOrderPopupView {
        this.tradeType = tradeType
        return this
    }

    fun setAvailable(available: Double): ConfirmOrderPopupView {
        this.available = available
        return this
    }

    /**
     * Unlike the other setters, this one returns nothing and cannot be chained.
     */
    fun setOrderCallback(orderCallback: ((FutureBeforePlaceApi.FuturesType, Double)->Unit)?) {
        this.orderCallback = orderCallback
    }

    fun getOrderCallback(): ((FutureBeforePlaceApi.FuturesType, Double)->Unit)? {
        return orderCallback
    }
}

/*
 * Shows a centered confirm dialog with a title, a message, and confirm and cancel buttons, each
 * with an optional text color. Callers chain the setters, which only store values in fields.
 * onCreate reads those fields once to fill the layout's views, so settings made after the popup is
 * created never reach the screen. Either button dismisses the popup and then runs its matching
 * listener, if one was set.
 */
package com.cyvilio.app.ui.popup

import android.content.Context
import android.view.View
import android.widget.TextView
import com.kes.exe.mooex.R
import com.lxj.xpopup.core.CenterPopupView
import util.ScreenHelper

class ConfirmCenterPopupView(context: Context) : CenterPopupView(context) {

    /**
     * A null color leaves the layout's own text color in place, because onCreate only calls
     * setTextColor when a value was set.
     */
    private var titleColor: Int? = null
    private var contentColor: Int? = null

    private var confirmColor: Int? = null

    private var cancelColor: Int? = null

    private var title: String? = ""
    private var content: String? = ""
    /**
     * Both defaults come from string resources at construction, so a popup shown without
     * setConfirmText or setCancelText still labels both buttons.
     */
    private var confirmText: String = context.getString(R.string.common_confirm)
    private var cancelText: String = context.getString(R.string.common_cancel)

    /**
     * Both listeners are optional. When a listener is null, its button just closes the popup.
     */
    private var confirmListener: (() -> Unit)? = null
    private var cancelListener: (() -> Unit)? = null


     /** 设置标题文本  */
     fun setTitle(title: String?): ConfirmCenterPopupView {
         this.title = title
         return this
     }

     /** 设置标题文本颜色  */
     fun setTitleColor(color: Int): ConfirmCenterPopupView {
         titleColor = color
         return this
     }

     /** 设置内容文本  */
     fun setContent(content: String?): ConfirmCenterPopupView {
         this.content = content
         return this
     }

     /** 设置内容文本颜色  */
     fun setContentColor(color: Int): ConfirmCenterPopupView {
         contentColor = color
         return this
     }

     /** 设置确定按钮文本  */
     fun setConfirmText(confirm: String): ConfirmCenterPopupView {
         confirmText = confirm
         return this
     }

     /** 设置确定按钮文本颜色  */
     fun setConfirmColor(color: Int): ConfirmCenterPopupView {
         confirmColor = color
         return this
     }

     /** 设置取消按钮文本  */
     fun setCancelText(cancel: String): ConfirmCenterPopupView {
         cancelText = cancel
         return this
     }

     /** 设置取消按钮文本颜色  */
     fun setCancelColor(color: Int): ConfirmCenterPopupView {
         cancelColor = color
         return this
     }

     /** 取消和确认事件监听  */
     fun setListeners(confirmListener: () -> Unit, cancelListener: () -> Unit): ConfirmCenterPopupView {
         this.confirmListener = confirmListener
         this.cancelListener = cancelListener
         return this
     }

     /** 确定事件监听  */
     fun setConfirmListener(listener: () -> Unit): ConfirmCenterPopupView {
         confirmListener = listener
         return this
     }

     /** 取消事件监听  */
     fun setCancelListener(listener: () -> Unit): ConfirmCenterPopupView {
         cancelListener = listener
         return this
     }

     private fun onCancelClick(view: View) {
         // The listener is not called straight from the click; it runs inside the block given to
         // dismissWith.
         dismissWith {
             invokeCancelListener()
         }
     }

     /**
      * Does nothing when no cancel listener has been set.
      */
     private fun invokeCancelListener() {
         cancelListener?.invoke()
     }

     private fun onConfirmClick(view: View) {
         // This mirrors the cancel path: the confirm listener runs from the block handed to
         // dismissWith, not on the tap itself.
         dismissWith {
             invokeConfirmListener()
         }
     }

     private fun invokeConfirmListener() {
         confirmListener?.invoke()
     }

     override fun getImplLayoutId(): Int {
         return R.layout.popup_center_confirm
     }

     /**
      * Each view lookup is null-checked, so if the layout lacks one of these ids, that part is
      * skipped. Click handlers are attached only to buttons that were found.
      */
     override fun onCreate() {
         val titleView = findViewById<TextView>(R.id.tv_dialog_title)
         if (titleView != null) {
             if (titleColor != null) {
                 titleView.setTextColor(titleColor!!)
             }
             // title may be null, and a TextView given null text shows nothing.
             titleView.text = title
         }
         val contentView = findViewById<TextView>(R.id.tv_dialog_content)
         if (contentView != null) {
             if (contentColor != null) {
                 contentView.setTextColor(contentColor!!)
             }
             contentView.text = content
         }

         val confirmView = findViewById<TextView>(R.id.btn_confirm_dialog)
         if (confirmView != null) {
             if (confirmColor != null) {
                 confirmView.setTextColor(confirmColor!!)
             }
             confirmView.text = confirmText
             confirmView.setOnClickListener { v -> onConfirmClick(v) }
         }

         val cancelView = findViewById<TextView>(R.id.btn_cancel_dialog)
         if (cancelView != null) {
             if (cancelColor != null) {
                 cancelView.setTextColor(cancelColor!!)
             }
             cancelView.text = cancelText
             cancelView.setOnClickListener { v -> onCancelClick(v) }
         }
     }

     /**
      * Caps the popup at 70% of the screen height. For example, a 2000 px tall screen gives 1400,
      * and toInt drops any fraction.
      */
     override fun getMaxHeight(): Int {
         return (ScreenHelper.screenHeight(context) * .7).toInt()
     }
 }

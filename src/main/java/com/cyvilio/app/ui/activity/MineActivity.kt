/*
 * Shows the signed-in user's profile screen and acts as a hub to the other account screens.
 * initView reads the cached login and user records from MMKV once and fills in the name, VIP
 * badge, ID and current language. It also routes taps on each setting bar through onClick. Each
 * onStart calls getCertifiedStatus, which fetches the verification record and writes it to MMKV
 * under the primary auth key. applyCertifiedStatus then reads that key back to style the badge, so
 * the badge shows the cache rather than the response object. Signing out closes the websocket,
 * removes the cached login record and leaves only the login screen open.
 */
package com.cyvilio.app.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import toast.ToastUtils
import com.cyvilio.app.http.api.LoginApi
import com.cyvilio.app.http.api.PrimaryAuthInfoApi
import com.cyvilio.app.http.api.UserInfoApi
import com.cyvilio.app.http.model.HttpData
import com.cyvilio.app.other.AppCache
import com.cyvilio.app.ui.fragment.RechargeRecordFragment
import com.cyvilio.app.ui.fragment.WithdrawRecordFragment
import com.cyvilio.widget.layout.SettingBar
import com.gyf.immersionbar.ImmersionBar
import com.hjq.shape.view.ShapeTextView
import com.kes.exe.mooex.R
import com.tencent.mmkv.MMKV
import util.ClipboardUtils
import okhttp3.Call
import callback.HttpCallback
import websocket.WebSocketClient
import request.HttpRequest2
import aop.Log
import util.LocaleUtils
import base.BaseActivity
import app.trade.model.CountryLocale
import manager.AppManager

class MineActivity : BaseActivity() {
    private val userLogoView: ImageView? by lazy { findViewById(R.id.iv_user_logo) }

    private val certifiedBar: SettingBar? by lazy { findViewById(R.id.bar_certified) }
    private val orderManageBar: SettingBar? by lazy { findViewById(R.id.bar_order_manage) }
    private val rechargeRecordBar: SettingBar? by lazy { findViewById(R.id.bar_recharge_record) }
    private val withdrawRecordBar: SettingBar? by lazy { findViewById(R.id.bar_withdraw_record) }
    private val walletAddressBar: SettingBar? by lazy { findViewById(R.id.bar_wallet_address) }
    private val shareBar: SettingBar? by lazy { findViewById(R.id.bar_share) }
    private val customerServiceBar: SettingBar? by lazy { findViewById(R.id.bar_customer_service) }
    private val tutorialBar: SettingBar? by lazy { findViewById(R.id.bar_tutorial) }
    private val modifyPasswordBar: SettingBar? by lazy { findViewById(R.id.bar_modify_password) }
    private val languagesBar: SettingBar? by lazy { findViewById(R.id.bar_languages) }

    private val signOutButton: TextView? by lazy { findViewById(R.id.btn_sign_out_commit) }

    private val userNameView: ShapeTextView? by lazy { findViewById(R.id.tv_user_name) }
    private val userVipView: ShapeTextView? by lazy { findViewById(R.id.tv_user_vip) }

    private val userIdView: ShapeTextView? by lazy { findViewById(R.id.tv_user_id) }

    private val userCertifiedView: ShapeTextView? by lazy { findViewById(R.id.tv_user_certified) }

    /**
     * Mirrors the selected state of userNameView; true means the full username is on screen, false
     * means the masked form.
     */
    private var passwordVisible: Boolean = false

    override fun getLayoutId(): Int = R.layout.activity_mine

    override fun initView() {
        // Registers this activity as the click handler for all ten bars and the sign-out button;
        // onClick then picks the action by comparing view identity.
        setOnClickListener(
            certifiedBar,
            orderManageBar,
            rechargeRecordBar,
            withdrawRecordBar,
            walletAddressBar,
            shareBar,
            customerServiceBar,
            tutorialBar,
            modifyPasswordBar,
            languagesBar,
            signOutButton
        )

        // Either record may be missing from MMKV, so every later read goes through safe calls.
        val loginInfo = MMKV.defaultMMKV().decodeParcelable(AppCache.getLoginInfoKey(), LoginApi.Bean::class.java)
        val userInfo = MMKV.defaultMMKV().decodeParcelable(AppCache.getUserInfoKey(), UserInfoApi.Bean::class.java)

        if (userNameView != null) {
            passwordVisible = userNameView!!.isSelected
        }
        // The avatar's selected state marks whether a non-empty access token is cached, letting
        // its drawable show a logged-in look.
        userLogoView?.isSelected = !loginInfo?.accessToken.isNullOrEmpty()

        // Each tap flips the selected state and switches between the full and the masked username,
        // with the end-side eye icon following the same state.
        userNameView?.setOnClickListener {
            userNameView!!.isSelected = !userNameView!!.isSelected
            passwordVisible = userNameView!!.isSelected

            val drawableRight: Int = if (passwordVisible) {
                userNameView!!.text = loginInfo?.username
                R.drawable.icon_show_eyes
            } else {
                // Masking keeps only the first and last characters with five stars between,
                // whatever the length: "alice" becomes "a*****e".
                userNameView!!.text = "${loginInfo?.username?.substring(0,1)}*****${loginInfo?.username
                    ?.substring(loginInfo?.username!!.length - 1, loginInfo?.username!!.length)}"
                R.drawable.icon_hide_eyes
            }

            userNameView!!.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,
                null,
                getDrawable(drawableRight),
                null
            )
        }
        // The first text set is always the masked form, which matches the unselected state the
        // view starts in.
        userNameView?.text = "${loginInfo?.username?.substring(0,1)}*****${loginInfo?.username
            ?.substring(loginInfo?.username!!.length - 1, loginInfo?.username!!.length)}"
        // A null vip flag counts as false, so the badge is hidden when the user record is absent.
        userVipView?.visibility = if (userInfo?.vip ?: false) View.VISIBLE else View.GONE
        userVipView?.text = loginInfo?.grade

        userIdView?.text = "ID:${loginInfo?.uid}"
        userIdView?.setOnClickListener {
            // The uid is copied as its string form, so a missing uid copies the text "null".
            ClipboardUtils.copy(loginInfo?.uid.toString(), userIdView!!.context)
            ToastUtils.show(getString(R.string.share_platform_copy_hint))
        }

        // 显示当前语种
        val appLocale = LocaleUtils.getAppLocale()
        // Matching is by country code of the app locale only; with no matching entry,
        // currentLocale is null and the bar's right text becomes "null".
        val currentLocale = CountryLocale.values().firstOrNull { it.locale.country == appLocale.country }
        languagesBar?.setRightText(currentLocale?.languageName.toString())
    }

    override fun initData() {

    }

    /**
     * The base class handler runs first, then the tapped view selects one destination.
     */
    override fun onClick(view: View) {
        super.onClick(view)

        when (view) {
            certifiedBar -> CertifiedActivity.start(this)
            orderManageBar -> OrderManageActivity.start(this)
            rechargeRecordBar -> {
                HistoryActivity.startWithFragment(this, RechargeRecordFragment::class.java)
            }

            withdrawRecordBar -> {
                HistoryActivity.startWithFragment(this, WithdrawRecordFragment::class.java)
            }

            walletAddressBar -> WalletAddressActivity.start(this)
            shareBar -> ShareActivity.start(this)
            customerServiceBar -> OnlineCustomActivity.start(this)
            tutorialBar -> TutorialActivity.start(this)
            modifyPasswordBar -> ModifyPasswordActivity.start(this)
            languagesBar -> SwitchLanguagesActivity.start(this)
            // The socket is closed before the login cache is cleared. LoginActivity is started
            // before finishAllExcept so that a login screen remains in the task once every other
            // activity is finished.
            signOutButton -> {
                val currentSocket = WebSocketClient.getInstance()
                currentSocket?.close()
                MMKV.defaultMMKV().remove(AppCache.getLoginInfoKey())
                LoginActivity.start(this)
                AppManager.getInstance().finishAllExcept(LoginActivity::class.java)
            }
        }
    }

    /**
     * On success the returned data is cached even when it is null, and then the badge is restyled
     * from the cache. On failure the badge is left as it was styled earlier.
     */
    private fun getCertifiedStatus() {
        HttpRequest2(this).api(PrimaryAuthInfoApi())
            .request(object : HttpCallback<HttpData<PrimaryAuthInfoApi.Bean?>>(this@MineActivity) {

                override fun onStart(call: Call?) {

                }

                override fun onSuccess(result: HttpData<PrimaryAuthInfoApi.Bean?>) {
                    val certificateInfo: PrimaryAuthInfoApi.Bean? = result.getData();
                    MMKV.defaultMMKV().encode(AppCache.getPrimaryAuthInfoKey(), certificateInfo);
                    applyCertifiedStatus();

                }

                override fun onFail(e: Exception?) {

                }
            })
    }

    /**
     * Status 2 is shown as verified with theme colours, and 1 as pending review. Any other value,
     * or a missing record, is shown as not verified. The pending and not-verified cases share the
     * same red fill and stroke and differ only in text.
     */
    private fun applyCertifiedStatus() {
        val certificateInfo: PrimaryAuthInfoApi.Bean? = MMKV.defaultMMKV().decodeParcelable(
            AppCache.getPrimaryAuthInfoKey(),
            PrimaryAuthInfoApi.Bean::class.java
        )

        if (certificateInfo?.status == 2) { // 已完成认证
            userCertifiedView?.text = getText(R.string.common_certified_text);
            certifiedBar?.setRightText(R.string.common_certified_text)
            userCertifiedView?.setTextColor(this.resources.getColor(R.color.white))
            userCertifiedView?.shapeDrawableBuilder?.setSolidColor(this.resources.getColor(R.color.common_theme_color))
            userCertifiedView?.shapeDrawableBuilder?.setStrokeColor(this.resources.getColor(R.color.common_theme_color))
        } else if (certificateInfo?.status == 1) {  //待审核
            userCertifiedView?.text = getText(R.string.common_do_certified_text);
            certifiedBar?.setRightText(R.string.common_do_certified_text)
            userCertifiedView?.setTextColor(this.resources.getColor(R.color.white))
            userCertifiedView?.shapeDrawableBuilder?.setSolidColor(this.resources.getColor(R.color.common_red_color_ff4757))
            userCertifiedView?.shapeDrawableBuilder?.setStrokeColor(this.resources.getColor(R.color.common_button_pressed_red_color))
        }else { // 未认证
            userCertifiedView?.text = getText(R.string.common_not_certified_text);
            certifiedBar?.setRightText(R.string.common_not_certified_text)
            userCertifiedView?.setTextColor(this.resources.getColor(R.color.white))
            userCertifiedView?.shapeDrawableBuilder?.setSolidColor(this.resources.getColor(R.color.common_red_color_ff4757))
            userCertifiedView?.shapeDrawableBuilder?.setStrokeColor(this.resources.getColor(R.color.common_button_pressed_red_color))
        }
        // Applies the fill and stroke colours set above to the view's background; the colour calls
        // alone do not change what is drawn.
        userCertifiedView?.shapeDrawableBuilder?.intoBackground()
    }

    /**
     * Keeps the base status bar setup and only sets the navigation bar colour to the window
     * background colour.
     */
    override fun createStatusBarConfig(): ImmersionBar {
        return super.createStatusBarConfig()
            .navigationBarColor(R.color.common_window_background_color)
    }

    /**
     * Fetching in onStart refreshes the badge each time the screen becomes visible again, for
     * example after returning from CertifiedActivity.
     */
    override fun onStart() {
        super.onStart()
        getCertifiedStatus()
    }

    companion object {
        @Log
        fun start(context: Context) {
            val intent = Intent(context, MineActivity::class.java)
            // A context that is not an Activity has no task to launch into, so
            // FLAG_ACTIVITY_NEW_TASK is needed there.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}

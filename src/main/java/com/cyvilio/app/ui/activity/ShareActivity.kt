/*
 * Shows the invite screen. It requests share info once when the screen loads, writes the invite
 * code and link into two setting bars, and builds two popups from the same response. Taps on the
 * invite button or the QR image open those popups, and do nothing until the response has arrived.
 * Taps on the right-hand text of either bar copy that text to the clipboard and show a toast. The
 * two popup fields are the state shared between the network callback and the click handler.
 */
package com.cyvilio.app.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import aop.Log
import aop.SingleClick
import base.BaseActivity
import callback.HttpCallback
import com.cyvilio.app.http.api.ShareBaseInfoApi
import com.cyvilio.app.http.model.HttpData
import com.cyvilio.app.ui.popup.InviteFriendPopupView
import com.cyvilio.app.ui.popup.InviteQrCodePopupView
import com.cyvilio.widget.layout.SettingBar
import com.hjq.bar.TitleBar
import com.kes.exe.mooex.R
import com.lxj.xpopup.XPopup
import okhttp3.Call
import request.HttpRequest2
import toast.ToastUtils
import util.ClipboardUtils

/**
 * desc   : 分享页面
 */
class ShareActivity : BaseActivity() {

    companion object {

        @Log
        fun start(context: Context) {
            val intent = Intent(context, ShareActivity::class.java)
            // Android rejects starting an activity from a non-activity context, such as the
            // application context, unless the new-task flag is set; an activity context keeps the
            // new screen in the caller's task.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Each view is looked up on first access, after the layout has been set; it is null if the
     * layout lacks that id.
     */
    private val qrCodeImageView: ImageView? by lazy { findViewById(R.id.iv_invite_qr_code) }
    /** 邀请好友按钮 */
    private val inviteFriendButton: Button? by lazy { findViewById(R.id.btn_invite_friend) }
    /** 邀请码 */
    private val inviteCodeBar: SettingBar? by lazy { findViewById(R.id.bar_invite_friend_code) }
    /** 邀请链接 */
    private val inviteLinkBar: SettingBar? by lazy { findViewById(R.id.bar_invite_friend_link) }

    /**
     * Both popups stay null until the first successful response, and onClick treats null as "not
     * ready yet".
     */
    private var inviteQrCodePopup: InviteQrCodePopupView? = null
    private var inviteFriendPopup: InviteFriendPopupView? = null


    override fun getLayoutId(): Int {
        return R.layout.activity_share
    }

    override fun initView() {
        // Only the right-hand views of the two bars are registered, so a tap on the bar's label
        // does not copy anything.
        setOnClickListener(
            inviteFriendButton,
            qrCodeImageView,
            inviteCodeBar?.rightView,
            inviteLinkBar?.rightView
        )
    }

    override fun initData() {
        fetchShareInfo()
    }

    private fun fetchShareInfo() {
        HttpRequest2(this)
            .api(ShareBaseInfoApi())
            .request(object : HttpCallback<HttpData<ShareBaseInfoApi.Bean>>(this){
                override fun onStart(call: Call?) {
                    super.onStart(call)
                }

                // The wrapped payload may be null; bindShareInfo then leaves the screen unchanged.
                override fun onSuccess(data: HttpData<ShareBaseInfoApi.Bean>) {
                    bindShareInfo(data.data)
                }

                override fun onFail(e: Exception?) {
                    super.onFail(e)
                }
            })
    }

    /**
     * The bars are refreshed on every call, but each popup is created and filled only on the first
     * call. For example, a second response updates the code and link text while the popups still
     * show the first response's QR URL and share info.
     */
    private fun bindShareInfo(shareInfo: ShareBaseInfoApi.Bean?) {
        if (shareInfo == null) {
            return
        }
        inviteCodeBar?.setRightText(shareInfo.puid)
        inviteLinkBar?.setRightText(shareInfo.h5Url)

        if (inviteQrCodePopup == null) {
            inviteQrCodePopup = InviteQrCodePopupView(this)
            inviteQrCodePopup?.setLinkUrl(shareInfo.qrCodeUrl)
        }

        if (inviteFriendPopup == null) {
            inviteFriendPopup = InviteFriendPopupView(this)
            inviteFriendPopup?.setShareInfo(shareInfo)
        }
    }


    override fun onLeftClick(titleBar: TitleBar?) {
        onBackPressed()
        finish()
    }

    @SingleClick
    override fun onClick(view: View) {
        // The views are compared by reference with the lazily resolved fields to tell which
        // registered view was tapped.
        if (view == inviteFriendButton) {
            if (inviteFriendPopup == null) return
            XPopup.Builder(this)
                .asCustom(inviteFriendPopup)
                .show()
        } else if (view == qrCodeImageView) {
            if (inviteQrCodePopup == null) return
            XPopup.Builder(this)
                .asCustom(inviteQrCodePopup)
                .show()
        } else if (view == inviteCodeBar?.rightView) {
            // 复制邀请码
            ClipboardUtils.copy(
                inviteCodeBar?.rightView?.text.toString(),
                this,
                null
            )
            // The copy-code and copy-link branches show the same toast string.
            ToastUtils.show(getString(R.string.share_platform_copy_hint))
        } else if (view == inviteLinkBar?.rightView) {
            // 复制邀请链接
            ClipboardUtils.copy(
                inviteLinkBar?.rightView?.text.toString(),
                this,
                null
            )
            ToastUtils.show(getString(R.string.share_platform_copy_hint))
        }
    }
}

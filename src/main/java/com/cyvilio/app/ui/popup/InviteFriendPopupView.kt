/*
 * Shows a bottom sheet with an invite code and a QR code built from the share info, and lets the
 * user close it, copy the share link or save the card as an image. The caller must pass the info
 * through setShareInfo before the popup is created, because onCreate reads it once to fill the
 * views. Saving captures the card view on an IO thread, writes it as a JPEG named by the current
 * minute, then shows a toast on the main thread.
 */
package com.cyvilio.app.ui.popup

import android.Manifest
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import action.ClickBindable
import com.cyvilio.app.http.api.ShareBaseInfoApi
import com.kes.exe.mooex.R
import com.lxj.xpopup.core.BottomPopupView
import imaging.ViewCapture
import imaging.createQrCode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import aop.Permissions
import toast.ToastUtils
import util.ClipboardUtils
import util.DisplayFormatter
import util.MediaSaver
import java.text.SimpleDateFormat
import java.util.Locale

class InviteFriendPopupView(
    context: Context
) : BottomPopupView(context), ClickBindable {

    /**
     * The lazy delegate caches its first lookup, so these views should first be read once the
     * popup's layout is in place.
     */
    private val inviteCodeView: TextView? by lazy { findViewById(R.id.tv_invite_code) }
    private val qrCodeView: ImageView? by lazy { findViewById(R.id.iv_qr_code) }
    private val shareContentView: ConstraintLayout? by lazy { findViewById(R.id.share_content_view) }

    private fun refreshContent() {
        shareInfo?.let {
            // The text reads as the localized label, a colon and a space, then puid.
            inviteCodeView?.text = "${context.getString(R.string.common_invite_code_text)}: ${it.puid}"
            // The QR image is 600 by 600 pixels and is built on the thread that calls
            // refreshContent, here the main thread through onCreate.
            val qrCode = createQrCode(it.qrCodeUrl, null, 600, 600)
            qrCodeView?.setImageBitmap(qrCode)
        }
    }

    // Captures the share card, stores it as an image and then reports success.
    @Permissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
    private fun saveShareImage() {
        // Launched in the popup's lifecycle scope, so the work is cancelled when that lifecycle is
        // destroyed.
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                // When the card view or its capture is null, the chain stops and no file is
                // written.
                shareContentView?.let {
                    ViewCapture.capture(it)
                }?.let { bitmap ->
                    val fileName = "qr-code-" + DisplayFormatter.formatAsString(System.currentTimeMillis(), SimpleDateFormat("yyyyMMddHHmm", Locale.CHINA)) + ".jpg"
                    with(MediaSaver) { bitmap.saveBitmap(context, fileName) }
                }
            }
            // The toast is switched back to the main thread after the IO block has finished.
            withContext(Dispatchers.Main) {
                ToastUtils.show(context.getString(R.string.image_save_success_text))
            }
        }
    }

    override fun onCreate() {
        // Routes taps on these three ids to onClick below.
        setOnClickListener(R.id.iv_close, R.id.iv_share_link, R.id.iv_share_save_image)
        // The content is filled only here, so a later setShareInfo call does not update the views
        // on screen.
        refreshContent()
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when(view.id) {
            R.id.iv_close -> {
                dismissWith { /*doNothing*/ }
            }
            R.id.iv_share_link -> {
                // Copies the QR code URL rather than the invite code, and does nothing when there
                // is no share info or URL.
                shareInfo?.qrCodeUrl?.let { ClipboardUtils.copy(it, context) }
                ToastUtils.show(context.getString(R.string.share_platform_copy_hint))
            }
            R.id.iv_share_save_image -> {
                saveShareImage()
            }
        }
    }

    /**
     * When this is null, refreshContent leaves the layout's default content in place.
     */
    private var shareInfo: ShareBaseInfoApi.Bean? = null
    /**
     * Returns this popup so the call can be chained while the popup is being built.
     */
    fun setShareInfo(shareInfo: ShareBaseInfoApi.Bean?): InviteFriendPopupView = apply {
        this.shareInfo = shareInfo
    }

    override fun getImplLayoutId() = R.layout.popup_bottom_invite_friend
}

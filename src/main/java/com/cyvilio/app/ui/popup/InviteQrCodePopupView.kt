/*
 * Shows a center popup with a QR code drawn from a link URL and closes it from its close button.
 * The URL is read once in onCreate, so setLinkUrl must be called before the popup is created.
 */
package com.cyvilio.app.ui.popup

import android.content.Context
import android.widget.ImageView
import com.kes.exe.mooex.R
import com.lxj.xpopup.core.CenterPopupView
import imaging.createQrCode

class InviteQrCodePopupView(
    context: Context
) : CenterPopupView(context) {

    private val qrCodeView: ImageView? by lazy { findViewById(R.id.iv_qr_code) }

    private fun showQrCode(url: String) {
        // Draws the QR code at 600 by 600 pixels.
        val qrCode = createQrCode(url, null, 600, 600)
        qrCodeView?.setImageBitmap(qrCode)
    }

    override fun getImplLayoutId() = R.layout.popup_center_invite_qr_code

    override fun onCreate() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismissWith {
                /*doNothing*/
            }
        }
        // Only a null URL skips drawing, so the initial empty string still reaches showQrCode when
        // setLinkUrl was never called.
        linkUrl?.let { showQrCode(it) }
    }

    private var linkUrl: String? = ""
    /**
     * Returns this popup so the call can be chained while the popup is being built.
     */
    fun setLinkUrl(linkUrl: String?): InviteQrCodePopupView = apply {
        this.linkUrl = linkUrl
    }
}

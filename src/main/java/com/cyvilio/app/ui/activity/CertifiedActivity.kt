/*
 * Runs an identity verification form: the user picks a country, enters a name and ID number, may
 * attach an ID image, and submits them. initData loads the country list from a bundled JSON asset
 * and builds a parallel list of names in the app language. It then uses locally cached
 * verification info to prefill the form and lock it when the status is 1 or 2. Picking a country
 * stores its position in selectedIndex, and picking an image uploads it at once and keeps the
 * returned server path. Submitting sends the chosen country entry, the typed fields and that
 * stored path in one request, then closes the screen on success.
 */
package com.cyvilio.app.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView

import aop.Log
import aop.Permissions
import aop.SingleClick

import base.BaseActivity

import callback.HttpCallback

import com.cyvilio.app.bean.CountryBean
import com.cyvilio.app.http.api.PrimaryAuthApi
import com.cyvilio.app.http.api.PrimaryAuthInfoApi
import com.cyvilio.app.http.api.UpdateImageApi
import com.cyvilio.app.http.api.UserInfoApi
import com.cyvilio.app.http.glide.GlideApp
import com.cyvilio.app.http.glide.engine.GlideEngine
import com.cyvilio.app.http.glide.engine.SelectorEngine
import com.cyvilio.app.http.model.HttpData
import com.cyvilio.app.other.AppCache
import com.cyvilio.app.ui.dialog.PickerDialog
import com.hjq.bar.TitleBar
import com.kes.exe.mooex.R
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.luck.picture.lib.style.BottomNavBarStyle
import com.luck.picture.lib.style.PictureSelectorStyle
import com.luck.picture.lib.style.SelectMainStyle
import com.luck.picture.lib.style.TitleBarStyle
import com.tencent.mmkv.MMKV

import app.trade.model.CountryLocale

import base.BaseDialog

import gson.GsonUtils

import java.io.File
import java.io.IOException
import java.nio.charset.Charset

import input.InputWatcher

import com.google.gson.reflect.TypeToken

import request.HttpRequest2

import toast.ToastUtils

import util.LocaleUtils

class CertifiedActivity : BaseActivity(), TextView.OnEditorActionListener {

    companion object{
        @Log
        fun start(context: Context) {
            val intent = Intent(context, CertifiedActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
    private val countryText by lazy { findViewById<TextView>(R.id.et_country) }
    private val nameInput by lazy { findViewById<EditText>(R.id.et_name) }
    private val idNumberInput by lazy { findViewById<EditText>(R.id.et_id_number) }
    private val commitButton by lazy { findViewById<AppCompatButton>(R.id.btn_commit) }
    private val authImageText by lazy { findViewById<TextView>(R.id.tv_auth_image) }
    private val authImageView by lazy { findViewById<AppCompatImageView>(R.id.iv_auth_image) }

    //国家列表
    private var countryList: ArrayList<CountryBean> = ArrayList()

    /**
     * Display names in the app language, added in the same order as countryList, so a picker
     * position also serves as an index into countryList.
     */
    private var countryNames = ArrayList<String>()

    /**
     * Cleared when the saved verification is locked; onClick then ignores taps on the image.
     */
    private var imagePickEnabled = true
    override fun getLayoutId(): Int {
        return R.layout.activity_certified
    }

    /**
     * Index into countryList for the chosen country; it stays 0, the first entry, until the user
     * picks one.
     */
    private var selectedIndex = 0

    /**
     * Server path returned by the last successful upload; it stays empty when no image was
     * uploaded and is sent as is.
     */
    private var uploadedImagePath = ""

    override fun initData() {
        //加载国家列表
        this.loadCountryList()
        //获取本地认证信息
        var authInfo =
            MMKV.defaultMMKV().decodeParcelable(AppCache.getPrimaryAuthInfoKey(), PrimaryAuthInfoApi.Bean::class.java)
        // 状态为1或2时锁定输入
        if (authInfo != null && (authInfo.status == 2 || authInfo.status == 1)) {
            // Locking disables the three inputs and hides the submit button, so a locked form can
            // be viewed but not sent again. The country name lookup below needs countryList, which
            // is why loadCountryList runs before the cache is read.
            countryText?.isEnabled = false
            nameInput?.isEnabled = false
            idNumberInput?.isEnabled = false
            commitButton?.visibility = View.GONE
            imagePickEnabled = false
            // 填充数据
            // 通过国家码获取国家名称
            countryText?.text = authInfo.countryCode?.let { getCountryName(it) }
            nameInput?.setText(authInfo.realName)
            idNumberInput?.setText(authInfo.idCard)
            authImageView?.let {
                // Only the first ID image URL from the saved info is shown, with a loading
                // placeholder until Glide finishes.
                GlideApp.withContext(this).load(authInfo.idCardImg1).placeholder(R.drawable.image_loading_ic)
                    .into(it)
            }

        }
    }

    override fun initView() {
        setOnClickListener(countryText, authImageView, commitButton)
        idNumberInput?.setOnEditorActionListener(this)
        commitButton?.let {
            InputWatcher.with(this).addView(countryText)
                .addView(nameInput)
                .addView(idNumberInput)
                .setMainView(it).build()
        }


        // 根据用户信息决定是否显示证件照片上传
        var userInfo = MMKV.defaultMMKV().decodeParcelable(AppCache.getUserInfoKey(), UserInfoApi.Bean::class.java)
        // The image row is shown only when cached user info exists and its isAuthImageRequired
        // flag is set; with no cached info both views are hidden.
        val isFirst = userInfo != null && userInfo.isAuthImageRequired
        authImageText?.visibility = if (isFirst) View.VISIBLE else View.GONE
        authImageView?.visibility = if (isFirst) View.VISIBLE else View.GONE

    }

    private fun uploadImage(path: String?) {
        // A null or empty path, or a file that does not exist, ends here with no request and no
        // message.
        if (path.isNullOrEmpty()) return
        val file = File(path)
        if (!file.exists()) return
        HttpRequest2(this).api(UpdateImageApi().apply {
            setFile(file)
        }).request(object : HttpCallback<HttpData<UpdateImageApi.Bean?>>(this@CertifiedActivity) {

            override fun onSuccess(data: HttpData<UpdateImageApi.Bean?>) {
                var url = data.data?.url
                // This stored path, not the display URL, is what submitAuth later sends as the ID
                // image.
                uploadedImagePath = data.data?.path.toString()
                // A URL without "http" is treated as relative and prefixed with the API base URL,
                // e.g. /img/a.png becomes the base URL followed by /img/a.png; a null url is left
                // null and passed to Glide as is.
                if (url != null && !url.contains("http")) {
                    url = AppCache.getMoApiBaseUrl() + data.data?.url
                }
                authImageView?.let {
                    GlideApp.withContext(this@CertifiedActivity).load(url).placeholder(R.drawable.image_loading_ic)
                        .into(it)
                }
                ToastUtils.show(getString(R.string.common_submitted_tips_text))
            }
        })
    }

    private fun submitAuth() {
        // Takes the country from countryList by picker position; the country name sent is the
        // visible text, while the address field gets the entry's english value.
        val selectedCountry = countryList[selectedIndex]
        HttpRequest2(this).api(PrimaryAuthApi().apply {
            setCountryCode(selectedCountry?.code)
            setCountry(countryText?.text.toString())
            setRealName(nameInput?.text.toString())
            setIdCard(idNumberInput?.text.toString())
            setAddress(selectedCountry?.english)
            setIdCardImg1(uploadedImagePath)
        }).request(object :
            HttpCallback<HttpData<Void?>>(this@CertifiedActivity) {
            // Only defers to the base callback, so a failed submit leaves the screen open with the
            // typed values.
            override fun onFail(e: Exception?) {
                super.onFail(e)
            }

            override fun onSuccess(data: HttpData<Void?>) {
                ToastUtils.show(getString(R.string.common_submitted_tips_text))
                finish()
            }
        })
    }

    override fun onLeftClick(titleBar: TitleBar?) {
        // 用户点击了标题栏的返回按钮，关闭当前 Activity
        onBackPressed()
        finish()
    }

    // 加载国籍json文件并从中读取当前语言的国家名称
    private fun loadCountryList(): List<CountryBean>? {
        // Returns the cached list on repeat calls, which also keeps countryNames from being filled
        // twice.
        if (countryList.isNotEmpty()) {
            return countryList // 如果已经加载了，就直接返回
        }
        val jsonString = readCountryJson(this)
        val gson = GsonUtils.getSingletonGson()
        //使用泛型保留
        val type = object : TypeToken<List<CountryBean?>?>() {}.type
        countryList = gson.fromJson(jsonString, type)
        //根据当前语言确定要读取的字段
        val currentLocale = LocaleUtils.getAppLocale()
        val languageCode = currentLocale.language
        var language = "chinese" // 默认language
        val arrayLenth = CountryLocale.values().size
        // The loop does not stop at the first match, so if several CountryLocale entries share the
        // app's language code, the last one decides; with none matching, the field read stays
        // chinese.
        for (i in 0 until arrayLenth) {
            if (CountryLocale.values()[i].locale.language == languageCode) {
                language = CountryLocale.values()[i].country
            }
        }
        // The chosen language string is matched against CountryBean's declared field names, and
        // that field's value becomes each display name; if no field has that name, nothing is
        // added and countryNames stays empty.
        val fields = CountryBean::class.java.declaredFields
        //遍历取值
        for (i in 0 until countryList.size) {
            for (field in fields) {
                field.isAccessible = true
                val fieldName = field.name
                if (language == fieldName) {
                    // 找到匹配的字段名，获取其值
                    val value = field.get(countryList[i]) as String
                    countryNames.add(value)
                }
            }
        }
        return countryList
    }

    /**
     * Dispatches taps on the country field, the image and the commit button; any other view falls
     * through with no action.
     */
    @SingleClick
    override fun onClick(view: View) {
        when (view) {
            countryText -> {
                PickerDialog.Builder(this).setList(countryNames).apply {
                    listener = object : PickerDialog.OnPickListener<String> {
                        // position indexes countryNames, which shares its order with countryList,
                        // so storing it lets submitAuth find the matching country entry.
                        override fun onSelected(dialog: BaseDialog?, position: Int, data: String) {
                            countryText?.text = data
                            selectedIndex = position
                        }

                        override fun onCancel(dialog: BaseDialog?) {

                        }
                    }
                }.show()
            }

            authImageView -> {
                // Cleared for a locked verification, so the picker never opens then.
                if (!imagePickEnabled)
                    return
                openImagePicker()
            }

            commitButton -> {
                // The keyboard is hidden before the request starts so it does not stay open over
                // the screen.
                hideKeyboard(currentFocus)
                // 提交认证
                submitAuth()
            }
        }
    }

    /**
     * Resolves a country code to its name in the app language, using the same locale-to-field
     * choice as loadCountryList. An unknown code is returned unchanged, and a language with no
     * matching field gives an empty string. It depends on countryList already being loaded.
     */
    private fun getCountryName(countryCode: String): String {
        val currentLocale = LocaleUtils.getAppLocale()
        val languageCode = currentLocale.language
        var language = "chinese" // 默认language
        val arrayLenth = CountryLocale.values().size
        for (i in 0 until arrayLenth) {
            if (CountryLocale.values()[i].locale.language == languageCode) {
                language = CountryLocale.values()[i].country
            }
        }
        val countryItem =
            countryList.firstOrNull { it.code == countryCode } ?: return countryCode

        val fields = CountryBean::class.java.declaredFields
        for (field in fields) {
            field.isAccessible = true
            var fieldName = field.name
            if (language == fieldName) {
                return field.get(countryItem) as String
            }
        }
        return ""
    }
    /**
     * Reads country.json from assets in a single read into a buffer sized by available(), then
     * decodes it as UTF-8; on IOException it prints the trace and returns null.
     */
    fun readCountryJson(context:Context): String? {
        val assetManager = context.resources.assets
        try {
            val inputStream = assetManager.open("country.json")
            val length = inputStream.available()
            val buffer = ByteArray(length)
            inputStream.read(buffer)
            inputStream.close()
            val charset = Charset.forName("UTF-8")
            return String(buffer, 0, length, charset)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Opens the gallery for a single image, with localized labels on the title, main and bottom
     * bars. The first result's available path is uploaded straight away, and cancelling does
     * nothing.
     */
    @Permissions("android.permission.MANAGE_EXTERNAL_STORAGE")
    fun openImagePicker(){
        //设置最大选择数量为1
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofImage())
            .setMaxSelectNum(1)
            .setSelectorUIStyle(PictureSelectorStyle().apply {
            setTitleBarStyle(TitleBarStyle().apply {
                titleCancelText =
                    this@CertifiedActivity.getString(R.string.common_cancel)
            })
            setSelectMainStyle(SelectMainStyle().apply {
                adapterCameraText =
                    this@CertifiedActivity.getString(R.string.common_camera_text)
                selectText =
                    this@CertifiedActivity.getString(R.string.common_select_text)
                selectNormalText =
                    this@CertifiedActivity.getString(R.string.common_select_text)
            })
            setBottomBarStyle(BottomNavBarStyle().apply {
                bottomPreviewSelectText =
                    this@CertifiedActivity.getString(R.string.common_preview_text)
                bottomPreviewNormalText =
                    this@CertifiedActivity.getString(R.string.common_preview_text)
            })
        }).isEmptyResultReturn(false)
            .setImageEngine(GlideEngine.getInstance())
            .setCompressEngine(SelectorEngine.CompressEngine)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: java.util.ArrayList<LocalMedia?>?) {
                    // With setMaxSelectNum(1) at most one item is expected, so only the first
                    // entry is read; a null result or missing path skips the upload.
                    val path = result?.firstOrNull()?.availablePath
                    if (path != null)
                        uploadImage(path)
                }

                override fun onCancel() {

                }
            })
    }

    /**
     * Handles the keyboard Done action by routing through onClick as if the commit button were
     * tapped, but only while that button is enabled. Returning true consumes the action; false
     * leaves it to default handling.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // 用户点击了完成按钮
            commitButton?.takeIf {
                it.isEnabled
            }?.let {
                onClick(it)
                return true
            }
        }
        return false
    }
}

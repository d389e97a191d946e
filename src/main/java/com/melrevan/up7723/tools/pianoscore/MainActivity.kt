/*
 * Hosts a searchable, paged list of piano scores inside a draggable floating panel, and sets up
 * the device id, the network client and permission prompts. onCreate fills AppConfig, builds the
 * FloatWindow from two inflated layouts, wires the panel's views to ButtonClickListener and a
 * scroll listener, and installs a shared OkHttpClient before loading the first page. loadNextPage
 * and the search action both post through ApiRequester, and the loading flag keeps them from
 * overlapping. The views and paging fields are public because the classes in app.overlay read and
 * write them directly.
 */
package com.melrevan.up7723.tools.pianoscore

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.floatwindow.FloatShowTimer
import app.floatwindow.FloatToggleCallback
import app.floatwindow.FloatWindow
import app.net.ApiRequester
import app.net.AppConfig
import app.net.DeviceIdListener
import app.net.JsonCallback
import app.overlay.ACTION_BACK
import app.overlay.ACTION_DEL
import app.overlay.ACTION_SEARCH
import app.overlay.ACTION_TIP
import app.overlay.ButtonClickListener
import app.overlay.OverlayPermissionTask

import com.bun.miitmdid.core.MdidSdkHelper
import com.google.gson.reflect.TypeToken
import com.up7723.http.utils.ServiceInterface
import com.melrevan.up7723.tools.painoscore.ymzx.R
import com.melrevan.up7723.tools.pianoscore.bean.PianoScoreListBean

import device.DeviceUtils
import http.HttpClientHolder
import panel.PanelClickListener
import sdk.SdkInit
import permission.UiUtils

import java.net.Proxy
import java.security.KeyManagementException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.util.concurrent.TimeUnit

import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import okhttp3.OkHttpClient

@SuppressLint("NotifyDataSetChanged", "UseCompatLoadingForDrawables")
class MainActivity : Activity() {

    @JvmField var floatController: FloatWindow? = null
    @JvmField var scoreList: RecyclerView? = null
    @JvmField var scoreText: TextView? = null
    @JvmField var backButton: TextView? = null
    var searchInput: EditText? = null
    /**
     * Next page number to request. loadNextPage sends the current value and then increments it,
     * and the delete action resets it to 1.
     */
    var page: Int = 1
    var tipImage: ImageView? = null
    /**
     * True while a list or search request is in flight. loadNextPage, the scroll listener and the
     * search action all skip their work while it is set.
     */
    var loading = false
    /**
     * Set when a page returns fewer than PAGE_SIZE items, or whenever a loadNextPage request
     * finishes. Once it is true, scrolling to the bottom no longer loads pages.
     */
    var noMoreData = false

    /**
     * Shows the panel's delete button only while the search text is non-empty, so clearing the
     * text hides the button again.
     */
    class SearchTextWatcher(private val panel: View) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            val isEmpty = TextUtils.isEmpty(s)
            panel.findViewById<View>(R.id.btn_del).visibility = if (isEmpty) View.GONE else View.VISIBLE
        }

        override fun afterTextChanged(s: Editable?) {

        }
    }

    @SuppressLint("NotifyDataSetChanged", "UseCompatLoadingForDrawables")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set the status bar to transparent
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN.or(View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
        // The status and navigation bar colours set below take effect only when the window draws
        // the system bar backgrounds itself.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT

        // Set the entire view as the content view of the Activity
        setContentView(R.layout.activity_main)

        try {
            AppConfig.versionCode = packageManager.getPackageInfo(packageName, 0).versionCode
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (TextUtils.isEmpty(AppConfig.agentCode)) {
            AppConfig.agentCode = "web"
        }

        try {
            SdkInit.init()

            // True when READ_PHONE_STATE is granted or on Android 9 and later. The branch below
            // reads the IMEI only below Android 9 with the permission granted, and generates an id
            // in every other case.
            val isPhoneStatePermissionGranted = ((packageManager.checkPermission(
                "android.permission.READ_PHONE_STATE",
                packageName
            ) == PackageManager.PERMISSION_GRANTED
                    ) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)

            if (isPhoneStatePermissionGranted) {
                AppConfig.imei = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    DeviceUtils.generateId()
                } else {
                    DeviceUtils.readImei(this)
                }
            } else {
                AppConfig.imei = DeviceUtils.generateId()
            }

            // Errors from the SDK or id setup are only printed, so the panel and list below are
            // still set up when they fail.
            MdidSdkHelper.InitSdk(this, true, DeviceIdListener(this))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        tipImage = findViewById(R.id.iv_tip)
        val anchorView: View = View.inflate(this, R.layout.float_view, null)
        val panel: View = View.inflate(this, R.layout.float_panel_view, null)
        floatController = FloatWindow(
                FloatWindow.FloatWindowBuilder().apply {
                    context = this@MainActivity
                    this.anchorView = anchorView
                    this.panelView = panel
                    this.draggable = true
                    this.toggleCallback = object : FloatToggleCallback {
                        override fun onToggle(open: Boolean) {
                            // Only a close event acts. It asks UiUtils for permission with the
                            // window's context, then cancels the stored FloatShowTimer before
                            // storing and starting a fresh one, so the manager keeps at most one
                            // timer.
                            if (open.not()) {
                                floatController?.impl?.let { impl ->
                                    val manager = impl.manager
                                    UiUtils.requestPermission(manager.builder.context)
                                    manager.countdownTimer?.cancel()
                                    // 重新开始倒计时
                                    val timer = FloatShowTimer(manager)
                                    manager.countdownTimer = timer
                                    timer.start()
                                }
                            }
                        }
                    }
                }
        )

        // OverlayPermissionTask is posted to run 500 ms later on the UI thread instead of inside
        // onCreate.
        tipImage?.postDelayed(OverlayPermissionTask(this), 500)
        tipImage?.setOnClickListener(ButtonClickListener(this, ACTION_TIP))

        scoreText = panel.findViewById(R.id.tv_score)
        scoreText?.movementMethod = ScrollingMovementMethod.getInstance()
        backButton = panel.findViewById(R.id.tv_back)
        backButton?.setOnClickListener(ButtonClickListener(this, ACTION_BACK))
        scoreList = panel.findViewById(R.id.rv_list)

        scoreList?.layoutManager = GridLayoutManager(this, 1)
        scoreList?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // 当列表滚动到底部
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !loading) {
                    // Loads more only once scrolling has stopped and the last item is visible. For
                    // example, with 21 items, position 20 must be on screen.
                    val lastVisibleItemPosition =
                        (scoreList?.layoutManager as GridLayoutManager).findLastVisibleItemPosition()
                    if (lastVisibleItemPosition == scoreList?.adapter?.itemCount?.minus(1) && !noMoreData) {
                        loadNextPage() // 加载下一页
                    }
                }
            }
        });
        // The adapter's items list is shared: loadNextPage appends to it, the delete action clears
        // it, and ScoreListCallback replaces its contents.
        scoreList?.adapter = PianoScoreAdapter(DeviceIdListener(this))
        searchInput = panel.findViewById(R.id.et_search)
        searchInput?.addTextChangedListener(SearchTextWatcher(panel))

        panel.findViewById<View>(R.id.btn_search).setOnClickListener(ButtonClickListener(this, ACTION_SEARCH))
        panel.findViewById<View>(R.id.btn_del).setOnClickListener(ButtonClickListener(this, ACTION_DEL))

        // 创建信任管理器
        val trustManager: X509TrustManager
        // 构造sslSocketFactory
        val sslSocketFactory: SSLSocketFactory
        try {
            // Initialising the factory with a null KeyStore loads the platform's default trusted
            // certificates. The first X509TrustManager it yields backs both the SSLContext and
            // OkHttp's certificate checks.
            val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            trustManagerFactory.init(null as KeyStore?)
            trustManager = trustManagerFactory.trustManagers.first { it is X509TrustManager } as X509TrustManager
            val sslContext = SSLContext.getInstance("TLS")
            sslContext.init(null, arrayOf<TrustManager>(trustManager), null)
            sslSocketFactory = sslContext.socketFactory
        } catch (e: NoSuchAlgorithmException) {
            // These checked exceptions are rethrown as AssertionError, so a failure here ends
            // onCreate with an error instead of carrying on without an HTTP client.
            throw AssertionError(e)
        } catch (e: KeyManagementException) {
            throw AssertionError(e)
        } catch (e: KeyStoreException) {
            throw AssertionError(e)
        }

        // Connect and read timeouts are both 15000 ms, and NO_PROXY makes requests ignore any
        // system proxy setting.
        val client = OkHttpClient.Builder()
            .connectTimeout(15 * 1000L, TimeUnit.MILLISECONDS)
            .readTimeout(15 * 1000L, TimeUnit.MILLISECONDS)
            .sslSocketFactory(sslSocketFactory, trustManager)
            .proxy(Proxy.NO_PROXY)
            .build()

        // The client is stored in HttpClientHolder before the first page is requested below.
        HttpClientHolder.setClient(client)

        // 初始化时获取第一页数据
        loadNextPage()
    }

    /**
     * Requests the next page of the general list and appends it to the adapter, and does nothing
     * while another request is loading. For example, with page at 3 it sends page 3 and list_rows
     * 21, page becomes 4, and a reply of 15 items sets noMoreData because 15 is below 21. The
     * success handler also copies share_tool and more_tool into PanelClickListener.
     */
    fun loadNextPage() {
        if (loading) {
            return
        }
        // Set before sending, so a second call made before onStart runs is still refused.
        loading = true;
        val param: HashMap<String, Any?> = hashMapOf(
            "page" to page++,
            "list_rows" to PAGE_SIZE
        )
        val type = object : TypeToken<PianoScoreListBean>() {}.type
        ApiRequester.sendRequest(applicationContext, ServiceInterface.text_tool_gl, param,
            object : JsonCallback<PianoScoreListBean>(this, type) {
                override fun onSuccess(resp: Any?) {
                    val t = resp as PianoScoreListBean
                    (scoreList?.adapter as PianoScoreAdapter).items.addAll(t.list)
                    scoreList?.adapter?.notifyDataSetChanged()
                    PanelClickListener.shareTool = t.share_tool
                    PanelClickListener.moreTool = t.more_tool
                    loading = false
                    noMoreData = t.list.size < PAGE_SIZE
                }

                override fun onStart() {
                    loading = true
                }

                override fun onFinish() {
                    loading = false
                    noMoreData = true
                }
            });
    }

    override fun onResume() {
        super.onResume()

        // When UiUtils.hasPermission holds, the home screen is launched over this activity; otherwise
        // the tip image is shown.
        if (UiUtils.hasPermission(this)) {
            val launcherIntent = Intent(Intent.ACTION_MAIN)
            launcherIntent.addCategory(Intent.CATEGORY_HOME)
            launcherIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(launcherIntent)
        } else {
            tipImage?.setImageResource(R.drawable.activity_tip)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the FloatingServer binding that FloatWindowManager made with this activity.
        floatController?.impl?.manager?.let { unbindService(it.connection) }
    }

    companion object {
        const val DEFAULT_ID = 0

        /**
         * PAGE_SIZE is both the list_rows value sent and the count below which a page counts as
         * the last one.
         */
        const val PAGE_SIZE = 21
    }
}

/*
 * Runs as an Android Service that owns two overlay windows: a small floating view and a panel
 * view, both inflated in onCreate and given window parameters picked by API level and ROM. Touches
 * on the floating view record start and end coordinates, and a release that never crossed the
 * touch slop calls togglePanel, while a drag is swallowed. togglePanel and onConfigurationChanged
 * size the panel by orientation and center it horizontally at the top edge. onCreate must run
 * before either of them, and updateViewLayout needs panelView already attached to windowManager,
 * which onCreate does not do. Bound clients reach the service instance through LocalBinder.
 */
package com.melrevan.up7723.tools.floatserver.server

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.PixelFormat
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.View.OnTouchListener
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManager.LayoutParams
import android.widget.FrameLayout
import com.melrevan.up7723.tools.painoscore.ymzx.R
import util.RomUtils

class FloatingServer : Service() {

    private var startX = 0
    private var startY = 0
    private var endX = 0
    private var endY = 0
    //是否移动
    private val isMoved: Boolean
        /**
         * True when either axis moved further than the touch slop, e.g. with a slop of 8, start
         * (10,10) and end (10,30) differ by 20 on Y, so it is true.
         */
        private get() = Math.abs(startX - endX) > ViewConfiguration.getTouchSlop() || Math.abs(startY - endY) > ViewConfiguration.getTouchSlop()

    /**
     * 设置悬浮类型为全局覆盖
     */
    fun applyLayoutParams(params: LayoutParams) {
        // Below Android 7.1 the window type depends on the ROM; from 7.1 on, setOverlayType alone
        // decides it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            // The ROM name is detected once and cached in RomUtils.romName, so later calls skip
            // the property lookups.
            if (RomUtils.romName == null) {
                val rom: String
                rom = when {
                    !TextUtils.isEmpty(RomUtils.getSystemProperty("ro.miui.ui.version.name")) -> {
                        "MIUI"
                    }
                    !TextUtils.isEmpty(RomUtils.getSystemProperty("ro.build.version.emui")) -> {
                        "EMUI"
                    }
                    !TextUtils.isEmpty(RomUtils.getSystemProperty("ro.build.version.opporom")) -> {
                        "OPPO"
                    }
                    !TextUtils.isEmpty(RomUtils.getSystemProperty("ro.vivo.os.version")) -> {
                        "VIVO"
                    }
                    !TextUtils.isEmpty(RomUtils.getSystemProperty("ro.smartisan.version")) -> {
                        "SMARTISAN"
                    }
                    !TextUtils.isEmpty(RomUtils.getSystemProperty("ro.gn.gnromvernumber")) || !TextUtils.isEmpty(
                        RomUtils.getSystemProperty("ro.gn.amigo.systemui.support")
                    ) -> {
                        "AmigoOS"
                    }
                    !TextUtils.isEmpty(RomUtils.getSystemProperty("ro.letv.release.version")) || !TextUtils.isEmpty(
                        RomUtils.getSystemProperty("ro.product.letv_name")
                    ) || !TextUtils.isEmpty(RomUtils.getSystemProperty("ro.product.letv_model")) -> {
                        "EUI"
                    }
                    !TextUtils.isEmpty(RomUtils.getSystemProperty("ro.yulong.version.release")) || !TextUtils.isEmpty(
                        RomUtils.getSystemProperty("ro.yulong.version.tag")
                    ) -> {
                        "YULONG"
                    }
                    Build.DISPLAY.toUpperCase().contains("FLYME") -> {
                        "FLYME"
                    }
                    else -> {
                        // Fallback when no ROM marker matched, e.g. a manufacturer "samsung" is
                        // stored as "SAMSUNG".
                        Build.MANUFACTURER.toUpperCase()
                    }
                }

                RomUtils.romName = rom
            }
            // Before 7.1, only MIUI uses the overlay or phone type, while every other ROM gets
            // TYPE_TOAST.
            if (RomUtils.romName == "MIUI") {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    setOverlayType(params)
                } else {
                    params.type = LayoutParams.TYPE_PHONE
                }
            } else {
                params.type = LayoutParams.TYPE_TOAST
            }
        } else {
            setOverlayType(params)
        }
        // These settings apply in every branch above, after the type has been chosen.
        params.format = PixelFormat.RGBA_8888
        //不可聚焦
        params.flags = LayoutParams.FLAG_NOT_FOCUSABLE
        //从左侧开始展示
        params.gravity = Gravity.START or Gravity.TOP
        //大小设置为自适应
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
    }

    /**
     * 设置全局覆盖方式
     */
    fun setOverlayType(params: LayoutParams) {
        // API 26 and later require TYPE_APPLICATION_OVERLAY, and older levels fall back to
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //8.0新特性
            params.type = LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            //6.0-7.0
            params.type = LayoutParams.TYPE_PHONE
        }
    }

    /**
     * @return 悬浮窗控件
     */
    lateinit var windowView: View

    lateinit var containerLayout: FrameLayout
    @JvmField val containerParams = FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT
    )

    lateinit var windowManager: WindowManager
    /**
     * wmParams belongs to windowView and wmPanelParams to panelView, and onCreate configures both
     * the same way.
     */
    lateinit var wmParams: LayoutParams

    //面板布局
    lateinit var wmPanelParams: LayoutParams
    lateinit var panelView: View
    lateinit var panelContainer: FrameLayout
    /**
     * The orientation read falls back to landscape if it throws. Visibility is flipped before the
     * layout is recomputed, so the size and position update even when the panel is being hidden.
     * Example: in portrait at density 3 on a 1080 px wide display, 300dp is 900 px, so x = (1080 -
     * 900) / 2 = 90.
     */
    fun togglePanel() {
        val portrait: Boolean = try {
            (application.resources.configuration.orientation
                    == Configuration.ORIENTATION_PORTRAIT)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
        // Landscape uses a 500x150dp panel, e.g. 1500 px wide at density 3 on a 2340 px display
        // gives x = 420. With START|TOP gravity, y = 0 pins it to the top.
        if(portrait.not()){
            panelView.visibility =
                if (panelView.visibility == View.GONE) View.VISIBLE else View.GONE
            val layoutParams = panelView.layoutParams
            if (layoutParams != null) {
                layoutParams.width = dpToPx(500f)
                layoutParams.height = dpToPx(150f)
                panelView.layoutParams = layoutParams
            }
            val wr = windowManager.run {
                defaultDisplay.width to defaultDisplay.height
            }
            wmPanelParams.x = (wr.first - dpToPx(500f)) / 2
            wmPanelParams.y = 0
            windowManager.updateViewLayout(panelView,wmPanelParams)
            // Landscape shows the container and hides the tip, and portrait does the reverse.
            panelView.findViewById<View>(R.id.tip).visibility = View.GONE
            panelView.findViewById<View>(R.id.container).visibility = View.VISIBLE
        }else{
            panelView.visibility =
                if (panelView.visibility == View.GONE) View.VISIBLE else View.GONE
            val layoutParams = panelView.layoutParams
            if (layoutParams != null) {
                layoutParams.width = dpToPx(300f)
                layoutParams.height = dpToPx(100f)
                panelView.layoutParams = layoutParams
            }
            val x = windowManager.defaultDisplay.width
            wmPanelParams.x = (x - dpToPx(300f))/2
            wmPanelParams.y = 0
            windowManager.updateViewLayout(panelView,wmPanelParams)
            panelView.findViewById<View>(R.id.tip).visibility = View.VISIBLE
            panelView.findViewById<View>(R.id.container).visibility = View.GONE
        }
    }

    /**
     * Repeats togglePanel's sizing without flipping visibility. A hidden panel is skipped, which
     * is safe because togglePanel recomputes the layout whenever it is shown again. Orientation is
     * read from the application's resources rather than newConfig.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if(panelView.visibility == View.GONE){
            return
        }
        val portrait: Boolean = try {
            (application.resources.configuration.orientation
                    == Configuration.ORIENTATION_PORTRAIT)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
        if(portrait.not()){
            val layoutParams = panelView.layoutParams
            if (layoutParams != null) {
                layoutParams.width = dpToPx(500f)
                layoutParams.height = dpToPx(150f)
                panelView.layoutParams = layoutParams
            }
            val wr = windowManager.run {
                defaultDisplay.width to defaultDisplay.height
            }
            wmPanelParams.x = (wr.first - dpToPx(500f)) / 2
            wmPanelParams.y = 0
            windowManager.updateViewLayout(panelView, wmPanelParams)
            panelView.findViewById<View>(R.id.tip).visibility = View.GONE
            panelView.findViewById<View>(R.id.container).visibility = View.VISIBLE
        }else{
            val layoutParams = panelView.layoutParams
            if (layoutParams != null) {
                layoutParams.width = dpToPx(300f)
                layoutParams.height = dpToPx(100f)
                panelView.layoutParams = layoutParams
            }
            val x = windowManager.defaultDisplay.width
            wmPanelParams.x = (x - dpToPx(300f))/2
            wmPanelParams.y = 0
            windowManager.updateViewLayout(panelView,wmPanelParams)
            panelView.findViewById<View>(R.id.tip).visibility = View.VISIBLE
            panelView.findViewById<View>(R.id.container).visibility = View.GONE
        }
    }

    override fun onCreate() {
        // The views are created here but not added to windowManager.
        super.onCreate()
        //获取WindowManager对象
        windowManager = applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        //初始化布局参数
        wmParams = LayoutParams()
        wmPanelParams = LayoutParams()
        //设置悬浮类型
        applyLayoutParams(wmParams)
        // Both windows get identical type, format, flags, gravity and size.
        applyLayoutParams(wmPanelParams)
        //加载悬浮布局
        windowView = LayoutInflater.from(application).inflate(R.layout.float_window_layout, null)
        containerLayout = windowView.findViewById(R.id.llContainer)
        //加载面板布局
        panelView = LayoutInflater.from(application).inflate(R.layout.float_panel_layout, null)
        panelContainer = panelView.findViewById(R.id.panel)
        // Created in onCreate, which Android runs before onBind, so onBind returns this binder.
        binder = LocalBinder()
        //监听触摸回调
        windowView.setOnTouchListener(object :OnTouchListener{
            // Returns true for every event, so the floating view consumes all touches.
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                when (event.action) {
                    // Setting end equal to start makes isMoved false until a move arrives, and
                    // dragging is cleared from any earlier gesture.
                    MotionEvent.ACTION_DOWN -> {
                        dragging = false
                        lastTouchTime = System.currentTimeMillis()
                        startX = event.x.toInt()
                        startY = event.y.toInt()
                        endX = startX
                        endY = startY
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // isMoved is checked before endX and endY are updated, so it compares the
                        // previous event's position and the latch sets on the move after the one
                        // that crossed the slop. Once set, dragging stays true until release.
                        if (!dragging && isMoved) {
                            dragging = true
                        }
                        endX = event.x.toInt()
                        endY = event.y.toInt()
                    }
                    // A cancel is handled like an up, so a cancelled gesture that never dragged
                    // also toggles the panel.
                    MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                        if (dragging) {
                            dragging = false
                            return true
                        }
                        //点击切换面板
                        togglePanel()
                        return true
                    }
                }
                return true
            }

        })
    }

    companion object {
        //默认状态，什么都不做
        val DEFAULT_STATE = 0
    }
    /**
     * applyDimension scales by display density and toInt truncates, e.g. 500dp at density 2.625
     * gives 1312.5, which becomes 1312.
     */
    fun dpToPx(dp:Float):Int{
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            application.resources.displayMetrics
        ).toInt()
    }

    private var binder: LocalBinder? = null
    override fun onBind(intent: Intent): IBinder? {
        return binder
    }
    /**
     * Public field that is true from the slop crossing until the gesture ends.
     */
    @JvmField var dragging = false
    private var lastTouchTime: Long = 0

    /**
     * Hands the enclosing service instance to clients that bind in the same process.
     */
    inner class LocalBinder : Binder() {
        @JvmField val service = this@FloatingServer
    }

    /**
     * Both removals share one try, so if removing windowView throws (for example because it was
     * never added), panelView is not removed; the exception is only printed.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            windowManager.removeView(windowView)
            windowManager.removeView(panelView)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

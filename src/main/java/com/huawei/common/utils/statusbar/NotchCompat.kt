/*
 * Picks one notch-handling strategy the first time NotchCompat is loaded, from the API level and
 * Build.BRAND or Build.MANUFACTURER, and routes notch status, notch height and window-mode calls
 * to it. It also offers helpers that set or clear system UI flags for the navigation bar, status
 * bar and fullscreen. All strategies share a nullable Boolean cache declared in
 * BaseHasNotchInScreen. The status probe fills that cache, and the facade's height lookup and the
 * HuaweiDevices and GoogleDevices window-mode setters do nothing until it is set, so
 * getDevicesNotchStatus should run first. Vendor strategies reach platform-private classes by
 * reflection and log failures instead of rethrowing them; on API 28 and above the DisplayCutout
 * from window insets is used.
 */
package com.huawei.common.utils.statusbar

import android.app.Activity
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import java.lang.reflect.InvocationTargetException

/**
 * 用于兼容安卓原生的刘海屏手机的适配方案
 * 目前的版本针对华为，小米，OPPO，vivo兼容，Android P 及以上使用系统方案
 *
 */
object NotchCompat {
    private const val TAG = "NotchCompat"
    /**
     * Chosen once, when the object is initialised, and never reassigned in this file. When it is
     * null, every facade call is a no-op or returns false or 0.
     */
    private var notchCompat: BaseHasNotchInScreen? =
        when {
            // API 24 to 27 inclusive: the brand checks run in the order shown and the first match
            // wins, so a build that matches two checks gets the earlier strategy.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT < Build.VERSION_CODES.P -> {
                when {
                    isHuawei() -> {
                        HuaweiDevices()
                    }

                    isXiaoMi() -> {
                        XiaomiDevices()
                    }

                    isOppo() -> {
                        OppoDevices()
                    }

                    isVivo() -> {
                        VivoDevices()
                    }

                    else -> {
                        null
                    }
                }
            }

            // API 28 and above always use the platform cutout API, whatever the brand. Below API
            // 24 the else branch leaves no strategy.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> {
                GoogleDevices()
            }

            else -> {
                null
            }
        }

    /**
     * Runs after the notchCompat initializer above, so the device line is logged once per process,
     * when the object is first touched.
     */
    init {
        this.trackDevicesInfo()
    }

    /**
     * Track log
     */
    private fun trackLog(log: String) {
        Log.i(TAG, log)
    }

    private fun trackDevicesInfo() {
        this.trackLog("Devices: BRAND:${Build.BRAND}, MODEL:${Build.MODEL}, DEVICE:${Build.DEVICE}, MANUFACTURER:${Build.MANUFACTURER}")
    }

    /**
     * Only logs the exception through Log.i. Callers of this helper then fall through to their
     * default return value.
     */
    private fun trackException(method: String, exception: Exception) {
        this.trackLog("[$method] has exception:$exception")
    }

    private fun trackError(method: String, error: Error) {
        this.trackLog("[$method] has error:$error")
    }

    private fun trackInfo(name: String, value: Any?) {
        this.trackLog("$name = $value")
    }

    /**
     * 华为设备
     */
    private fun isHuawei(): Boolean {
        // The match is case-insensitive against either BRAND or MANUFACTURER, so a device whose
        // manufacturer matches but whose brand differs still counts.
        return Build.BRAND.equals("huawei", ignoreCase = true)
            || Build.MANUFACTURER.equals("huawei", ignoreCase = true)
    }

    /**
     * 小米设备
     */
    private fun isXiaoMi(): Boolean {
        return Build.BRAND.equals("xiaomi", ignoreCase = true)
            || Build.MANUFACTURER.equals("xiaomi", ignoreCase = true)
    }

    /**
     * OPPO设备
     */
    private fun isOppo(): Boolean {
        return Build.BRAND.equals("oppo", ignoreCase = true)
                || Build.MANUFACTURER.equals("oppo", ignoreCase = true)
    }

    /**
     * vivo设备
     */
    private fun isVivo(): Boolean {
        return Build.BRAND.equals("vivo", ignoreCase = true)
                || Build.MANUFACTURER.equals("vivo", ignoreCase = true)
    }

    /**
     * get the Notch Device Status
     * 获取当前的刘海屏手机的刘海屏状态
     */
    fun getDevicesNotchStatus(context: Context): Boolean {
        // Returns false when there is no strategy. A cached non-null value is returned without
        // probing again.
        return notchCompat?.let {
            if (it.hasNotchInScreen != null) {
                it.hasNotchInScreen!!
            } else {
                // Catches any Exception the probe throws, for example a ClassCastException from
                // GoogleDevices when context is not an Activity, and reports it as false. Errors
                // still propagate unless the probe itself catches them.
                try {
                    it.hasNotchInScreen(context)
                } catch (e: Exception) {
                    false
                }
            }
        } ?: false
    }

    fun getDevicesNotchHeight(context: Context): Int {
        // Yields 0 until a status probe has cached a value. After that, a cached true or false
        // alike lets notchHeight run, and the result is logged. Example: on an OppoDevices
        // strategy, calling this before getDevicesNotchStatus gives 0, and calling it afterwards
        // gives 80.
        return notchCompat?.let {
            if (it.hasNotchInScreen != null) {
                it.notchHeight(context).also { height ->
                    this.trackInfo("NotchCompat.notchHeight", height)
                }
            } else {
                0
            }
        } ?: 0
    }

    /**
     * 横屏是隐藏导航栏
     * @param window
     */
    private fun setNavigationHide(window: Window) {
        val decorView = window.decorView
        // ORs the three navigation-hiding flags into the existing visibility bits, so flags set
        // earlier, such as the layout-fullscreen flag, are kept.
        decorView.systemUiVisibility = decorView.systemUiVisibility or (View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
    }

    /**
     * 竖屏时显示导航栏
     * @param window
     */
    private fun setNavigationShow(window: Window) {
        val decorView = window.decorView
        // Clears exactly the three bits that setNavigationHide sets and leaves every other
        // visibility bit as it was.
        decorView.systemUiVisibility = (decorView.systemUiVisibility
                and View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION.inv() and (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY.inv()
                and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION.inv()))
    }

    private fun setWindowToSysteStatusBehind(window: Window) {
        val decorView = window.decorView
        // Adds only SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, which lets content lay out behind the status
        // bar; the bar's visibility itself is not changed here.
        decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }

    private fun cancelWindowToStatusBehind(window: Window) {
        val decorView = window.decorView
        // Reverses setWindowToSysteStatusBehind by masking out the same single bit.
        decorView.systemUiVisibility = (decorView.systemUiVisibility
                and View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN.inv())
    }

    /**
     * have the landspace
     */
    fun setScreenLandSpace(window: Window) {
        NotchCompat.setNavigationHide(window)
    }

    /**
     * have the portrait
     */
    fun setScreenPortrait(window: Window) {
        NotchCompat.setNavigationShow(window)
    }

    /**
     * enable the notch compat
     */
    fun enableCompatNotch(hasNotch: Boolean, window: Window) {
        // Callers normally pass the result of getDevicesNotchStatus. When hasNotch is false, or
        // there is no strategy, the window is left untouched.
        if (hasNotch) {
            notchCompat?.setWindowNotchInScreen(window)
        }
    }

    /**
     * disable the notch compat
     */
    @Throws(InstantiationException::class, NoSuchMethodException::class)
    fun disableCompatNotch(hasNotch: Boolean, window: Window) {
        // Mirrors enableCompatNotch. Only the HuaweiDevices and GoogleDevices overrides do
        // anything; the other strategies inherit the empty base method.
        if (hasNotch) {
            notchCompat?.setWindowNotchNotInScreen(window)
        }
    }

    /**
     * 通过切换系统 UI 中的 SYSTEM_UI_FLAG_FULLSCREEN 对沉浸模式进行控制
     */
    fun setSystemBarDynamicVisibleWithSystemUI(toShow: Boolean, window: Window) {
        val decorView = window.decorView
        val uiOptions = decorView.systemUiVisibility
        val newUiOptions = if (toShow) {
            // True ORs in SYSTEM_UI_FLAG_FULLSCREEN and false masks it out; all other visibility
            // bits are preserved in both cases.
            uiOptions or View.SYSTEM_UI_FLAG_FULLSCREEN
        } else {
            uiOptions and View.SYSTEM_UI_FLAG_FULLSCREEN.inv()
        }
        decorView.systemUiVisibility = newUiOptions
    }

    /**
     * 将 FLAG_FULLSCREEN 属性添加到窗口中
     */
    fun setSystemBarDynamicVisibleWithWindowAttribute(toShow: Boolean, window: Window) {
        // window.attributes is read, changed, then assigned back, because the window applies a
        // layout change only through the setter.
        val attrs = window.attributes
        if (toShow) {
            attrs.flags = attrs.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
        } else {
            attrs.flags = attrs.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
        }
        window.attributes = attrs
    }

    /**
     * Default strategy. It reports no notch and no switch, its window-mode setters are empty, and
     * its height falls back to StatusBarCompat.getStatusBarHeight. Subclasses override only what
     * their platform supports.
     */
    open class BaseHasNotchInScreen {
        protected fun trackException(method: String, exception: Exception) = NotchCompat.trackException(method, exception)
        protected fun trackError(method: String, error: Error) = NotchCompat.trackError(method, error)
        /**
         * Tri-state cache shared by the facade and the subclass probes: null means not probed yet
         * or the probe failed, so a later call tries again. True or false is a settled answer, and
         * no code here resets it.
         */
        var hasNotchInScreen: Boolean? = null
        /**
         * get System Setting ( isNotch Switch Open)  default false false indicate normal Window
         **/
        @Throws(Settings.SettingNotFoundException::class)
        open fun settingIsNotchSwitchOpen(context: Context): Boolean {
            // Base answer is false. Only HuaweiDevices overrides it, and nothing in NotchCompat
            // calls it.
            return false
        }

        /**
         * get Device Info :  hasNotch
         * **/
        @Throws(NoSuchMethodException::class)
        open fun hasNotchInScreen(context: Context): Boolean {
            // Base probe does not write the cache, so for a strategy without an override the
            // facade calls this on every status query and always gets false.
            return false
        }
        /**
         * set Window to notch mode [alwayMode]
         * **/
        open fun setWindowNotchInScreen(window: Window) {}
        /**
         * set Window to normal mode [neverMode]
         * **/
        @Throws(InstantiationException::class, NoSuchMethodException::class)
        open fun setWindowNotchNotInScreen(window: Window) {}

        /**
         * get System's notch Height
         * **/
        open fun notchHeight(context: Context): Int {
            // Used by VivoDevices, which does not override notchHeight, and by any strategy
            // without its own lookup.
            return StatusBarCompat.getStatusBarHeight(context)
        }
    }


    /**
     * ########################## Huawei's object ########################
     * */
    class HuaweiDevices : BaseHasNotchInScreen() {

        /**
         * Settings.Secure.getInt without a default throws SettingNotFoundException when the key is
         * missing, so the declared exception can reach the caller.
         */
        @Throws(Settings.SettingNotFoundException::class)
        override fun settingIsNotchSwitchOpen(context: Context): Boolean {
            //隐私显示刘海屏
            val huaweiCompatNotch = Settings.Secure.getInt(context.contentResolver, "display_notch_status")
            return huaweiCompatNotch == 1//如果是0的话就是  没有点击允许显示在刘海区
        }

        /**
         * judge is huawei notch device
         * @param context
         * @return
         */
        @Throws(NoSuchMethodException::class)
        override fun hasNotchInScreen(context: Context): Boolean {
            // The same cache-first pattern opens every probe override, so reflection runs at most
            // once after a successful answer.
            if (this.hasNotchInScreen != null) {
                return this.hasNotchInScreen!!
            }
            try {
                val cl = context.classLoader
                val hwNotchSizeUtil =
                    cl.loadClass(CLASS_HW_NOTCH_SIZE_UTIL)
                val hasNotchMethod =
                    hwNotchSizeUtil.getMethod(METHOD_HAS_NOTCH_IN_SCREEN)
                // The method is static, so the class object passed as receiver is ignored by
                // reflection; only a Boolean result is cached, and any other result falls through
                // to an uncached false.
                val result = hasNotchMethod.invoke(hwNotchSizeUtil)
                if (result is Boolean) {
                    this.hasNotchInScreen = result
                    trackInfo("HuaweiDevices.hasNotchInScreen", this.hasNotchInScreen)
                    return this.hasNotchInScreen!!
                }
            } catch (e: ClassNotFoundException) {
                this.trackException("HuaweiDevices.hasNotchInScreen", e)
            } catch (e: NoSuchMethodError) {
                this.trackError("HuaweiDevices.hasNotchInScreen", e)
            } catch (e: IllegalAccessException) {
                this.trackException("HuaweiDevices.hasNotchInScreen", e)
            } catch (e: IllegalArgumentException) {
                this.trackException("HuaweiDevices.hasNotchInScreen", e)
            } catch (e: InvocationTargetException) {
                this.trackException("HuaweiDevices.hasNotchInScreen", e)
            }
            // Reached after a logged failure or a non-Boolean result. It returns false without
            // caching, so the next status call probes again.
            return false

        }

        override fun setWindowNotchInScreen(window: Window) {
            // Null means the status was never probed or the probe failed, so no flag is applied
            // until a probe has returned true.
            if (this.hasNotchInScreen == null) {
                return
            }
            if (this.hasNotchInScreen!!) {
                try {
                    val attrs = window.attributes
                    // Wraps the window's current LayoutParams in the vendor class named by
                    // CLASS_HW_LAYOUT_PARAM, through its single-argument constructor.
                    val cl = Class.forName(CLASS_HW_LAYOUT_PARAM)
                    val con = cl.getConstructor(WindowManager.LayoutParams::class.java)
                    val hwLayoutParam = con.newInstance(attrs)

                    val addHwFlags = cl.getMethod(
                        METHOD_ADD_HW_FLAGS,
                        Int::class.javaPrimitiveType
                    )

                    // Calls the vendor method named by METHOD_ADD_HW_FLAGS on the wrapper with
                    // FLAG_NOTCH_SUPPORT; window.attributes is not reassigned in this method.
                    addHwFlags.invoke(hwLayoutParam, FLAG_NOTCH_SUPPORT)
                } catch (e: ClassNotFoundException) {
                    this.trackException("HuaweiDevices.setWindowNotchInScreen", e)
                } catch (e: NoSuchMethodError) {
                    this.trackError("HuaweiDevices.setWindowNotchInScreen", e)
                } catch (e: IllegalAccessException) {
                    this.trackException("HuaweiDevices.setWindowNotchInScreen", e)
                } catch (e: IllegalArgumentException) {
                    this.trackException("HuaweiDevices.setWindowNotchInScreen", e)
                } catch (e: InvocationTargetException) {
                    this.trackException("HuaweiDevices.setWindowNotchInScreen", e)
                }
            } else {
                return
            }
        }

        @Throws(InstantiationException::class, NoSuchMethodException::class)
        override fun setWindowNotchNotInScreen(window: Window) {
            // Same gate as setWindowNotchInScreen: it acts only after a probe has cached true.
            if (this.hasNotchInScreen == null) {
                return
            }
            if (this.hasNotchInScreen!!) {
                try {
                    val attrs = window.attributes
                    val cl = Class.forName(CLASS_HW_LAYOUT_PARAM)
                    val con = cl.getConstructor(WindowManager.LayoutParams::class.java)
                    val hwLayoutParam = con.newInstance(attrs)

                    val clearHwFlags = cl.getMethod(
                        METHOD_CLEAR_HW_FLAGS,
                        Int::class.javaPrimitiveType
                    )

                    // The counterpart of the add call: the same flag value goes to the method
                    // named by METHOD_CLEAR_HW_FLAGS.
                    clearHwFlags.invoke(hwLayoutParam, FLAG_NOTCH_SUPPORT)
                } catch (e: ClassNotFoundException) {
                    this.trackException("HuaweiDevices.setWindowNotchNotInScreen", e)
                } catch (e: NoSuchMethodError) {
                    this.trackError("HuaweiDevices.setWindowNotchNotInScreen", e)
                } catch (e: IllegalAccessException) {
                    this.trackException("HuaweiDevices.setWindowNotchNotInScreen", e)
                } catch (e: IllegalArgumentException) {
                    this.trackException("HuaweiDevices.setWindowNotchNotInScreen", e)
                } catch (e: InvocationTargetException) {
                    this.trackException("HuaweiDevices.setWindowNotchNotInScreen", e)
                }
            } else {
                return
            }
        }

        /**
         * get Notch Height
         * @param context
         * @return
         */
        override fun notchHeight(context: Context): Int {
            // Does not consult the status cache, so it can run on its own. Every failure handled
            // below ends at the 0 return.
            try {
                val cl = context.classLoader
                val hwNotchSizeUtil = cl.loadClass(CLASS_HW_NOTCH_SIZE_UTIL)
                val getNotchSizeMethod = hwNotchSizeUtil.getMethod(METHOD_GET_NOTCH_SIZE)
                val result = getNotchSizeMethod.invoke(hwNotchSizeUtil)
                // Only element 0 of the returned array is used as the height; a result that is not
                // an IntArray also falls through to 0.
                if (result is IntArray) {
                    return result[0]
                }

            } catch (e: ClassNotFoundException) {
                this.trackException("HuaweiDevices.notchHeight", e)
            } catch (e: NoSuchMethodError) {
                this.trackError("HuaweiDevices.notchHeight", e)
            } catch (e: IllegalAccessException) {
                this.trackException("HuaweiDevices.notchHeight", e)
            } catch (e: IllegalArgumentException) {
                this.trackException("HuaweiDevices.notchHeight", e)
            } catch (e: InvocationTargetException) {
                this.trackException("HuaweiDevices.notchHeight", e)
            }
            return 0
        }

        companion object {
            private const val FLAG_NOTCH_SUPPORT = 0x00010000
            private const val CLASS_HW_NOTCH_SIZE_UTIL = "com.huawei.android.util.HwNotchSizeUtil"
            private const val CLASS_HW_LAYOUT_PARAM = "com.huawei.android.view.LayoutParamsEx"
            private const val METHOD_HAS_NOTCH_IN_SCREEN = "hasNotchInScreen"
            private const val METHOD_GET_NOTCH_SIZE = "getNotchSize"
            private const val METHOD_ADD_HW_FLAGS = "addHwFlags"
            private const val METHOD_CLEAR_HW_FLAGS = "clearHwFlags"
        }
    }

    /**
     * ########################## Xiaomi's object ########################
     * */
    class XiaomiDevices : BaseHasNotchInScreen() {

        /**
         * 获取小米刘海屏是否可用
         * @param context
         * @return
         */
        @Throws(NoSuchMethodException::class)
        override fun hasNotchInScreen(context: Context): Boolean {
            // When the cache is already set, the system property is not read again.
            if (this.hasNotchInScreen != null) {
                return this.hasNotchInScreen!!
            }
            try {
                val cl = context.classLoader
                val sysProperties = cl.loadClass(CLASS_SYSTEM_PROPERTIES)
                val getInt = sysProperties
                    .getMethod(
                        METHOD_GET_INT,
                        String::class.java,
                        Int::class.javaPrimitiveType
                    )
                // Reads the property through the platform's SystemProperties.getInt with -1 as the
                // default. Example: a value of 1 caches true, while 0 or the missing-property
                // default -1 caches false.
                val result = getInt.invoke(sysProperties, FILED_RO_MIUI_NOTCH, -1)
                if (result is Int) {
                    // Unlike the failure paths below, a readable property is cached even when the
                    // answer is false.
                    this.hasNotchInScreen = result == 1
                    trackInfo("XiaomiDevices.hasNotchInScreen", this.hasNotchInScreen)
                    return this.hasNotchInScreen!!
                }
            } catch (e: ClassNotFoundException) {
                this.trackException("XiaomiDevices.hasNotchInScreen", e)
            } catch (e: NoSuchMethodError) {
                this.trackError("XiaomiDevices.hasNotchInScreen", e)
            } catch (e: IllegalAccessException) {
                this.trackException("XiaomiDevices.hasNotchInScreen", e)
            } catch (e: IllegalArgumentException) {
                this.trackException("XiaomiDevices.hasNotchInScreen", e)
            } catch (e: InvocationTargetException) {
                this.trackException("XiaomiDevices.hasNotchInScreen", e)
            }
            return false
        }

        /**
         * Does not check the status cache, so the flags are applied whenever the facade passes
         * hasNotch as true.
         */
        override fun setWindowNotchInScreen(window: Window) {
            try {
                val window_class: Class<*> = Window::class.java
                val addExtraFlags = window_class
                    .getMethod(METHOD_ADD_EXTRA_FLAGS, Int::class.javaPrimitiveType)
                // The three flags OR together to 0x00000700, that is 0x100 | 0x200 | 0x400, in one
                // addExtraFlags call on the given window. The base-class empty
                // setWindowNotchNotInScreen is kept, so no matching clear is done here.
                addExtraFlags.invoke(
                    window, (FLAG_OPEN_DRAW_NOTCH
                            or FLAG_OPEN_DRAW_PORTRAIT or FLAG_OPEN_DRAW_LANDSPACE)
                )
            } catch (e: ClassNotFoundException) {
                this.trackException("XiaomiDevices.setWindowNotchInScreen", e)
            } catch (e: NoSuchMethodError) {
                this.trackError("XiaomiDevices.setWindowNotchInScreen", e)
            } catch (e: IllegalAccessException) {
                this.trackException("XiaomiDevices.setWindowNotchInScreen", e)
            } catch (e: IllegalArgumentException) {
                this.trackException("XiaomiDevices.setWindowNotchInScreen", e)
            } catch (e: InvocationTargetException) {
                this.trackException("XiaomiDevices.setWindowNotchInScreen", e)
            }
        }

        /**
         * Looks up the dimension resource named by the first argument in the framework package.
         * getIdentifier returns 0 when it is absent, which the check below turns into a height of
         * 0.
         */
        override fun notchHeight(context: Context): Int {
            val resourceId: Int = context.resources
                .getIdentifier("notch_height", "dimen", "android")
            return if (resourceId > 0) {
                context.resources.getDimensionPixelSize(resourceId)
            } else {
                0
            }
        }

        companion object {
            const val FILED_RO_MIUI_NOTCH = "ro.miui.notch"
            const val CLASS_SYSTEM_PROPERTIES = "android.os.SystemProperties"
            const val METHOD_GET_INT = "getInt"
            const val METHOD_ADD_EXTRA_FLAGS = "addExtraFlags"

            /**
             * MIUI 中允许窗口绘制到刘海区的 extra flags
             */
            const val FLAG_OPEN_DRAW_NOTCH = 0x00000100
            const val FLAG_OPEN_DRAW_PORTRAIT = 0x00000200
            const val FLAG_OPEN_DRAW_LANDSPACE = 0x00000400
        }
    }


    /**
     * Detects the notch through a package manager system feature rather than reflection. The
     * window-mode setters are not overridden and stay no-ops.
     */
    class OppoDevices : BaseHasNotchInScreen() {

        override fun hasNotchInScreen(context: Context): Boolean {
            if (this.hasNotchInScreen != null) {
                return this.hasNotchInScreen!!
            }
            // hasSystemFeature returns a plain Boolean, so this probe always settles the cache on
            // its first call.
            val hasNotchInOppo = context.packageManager
                .hasSystemFeature("com.oppo.feature.screen.heteromorphism")
            this.hasNotchInScreen = hasNotchInOppo
            trackInfo("OppoDevices.hasNotchInScreen", this.hasNotchInScreen)
            return this.hasNotchInScreen!!
        }

        /**
         * Ignores both context and the cached status, so the facade returns this constant once any
         * status has been cached.
         */
        override fun notchHeight(context: Context): Int {
            //OPPO 刘海高度按固定的 80px 处理
            return 80
        }
    }

    /**
     * VIVO Device Object
     **/
    class VivoDevices : BaseHasNotchInScreen() {

        /**
         * Uses the same cache-first reflection pattern as HuaweiDevices, but calls a static query
         * that takes the feature bit VIVO_NOTCH.
         */
        @Throws(NoSuchMethodException::class)
        override fun hasNotchInScreen(context: Context): Boolean {
            if (this.hasNotchInScreen != null) {
                return this.hasNotchInScreen!!
            }
            try {
                val cl = context.classLoader
                val VivoFeature = cl.loadClass(CLASS_FT_FEATURE)
                val getNotch = VivoFeature.getMethod(METHOD_IS_FEATURE_SUPPORT, Int::class.javaPrimitiveType)
                // As with HuaweiDevices, the class object is passed as receiver for a static call,
                // and only a Boolean result is cached.
                val result = getNotch.invoke(VivoFeature, VIVO_NOTCH)

                if (result is Boolean) {
                    this.hasNotchInScreen = result
                    trackInfo("VivoDevices.hasNotchInScreen", this.hasNotchInScreen)
                    return this.hasNotchInScreen!!
                }
            } catch (e: ClassNotFoundException) {
                this.trackException("VivoDevices.hasNotchInScreen", e)
            } catch (e: NoSuchMethodError) {
                this.trackError("VivoDevices.hasNotchInScreen", e)
            } catch (e: IllegalAccessException) {
                this.trackException("VivoDevices.hasNotchInScreen", e)
            } catch (e: IllegalArgumentException) {
                this.trackException("VivoDevices.hasNotchInScreen", e)
            } catch (e: InvocationTargetException) {
                this.trackException("VivoDevices.hasNotchInScreen", e)
            }
            return false
        }

        companion object {
            const val CLASS_FT_FEATURE = "android.util.FtFeature"
            const val METHOD_IS_FEATURE_SUPPORT = "isFeatureSupport"
            const val VIVO_NOTCH = 0x00000020//是否有凹槽
            const val VIVO_FILLET = 0x00000008//是否有圆角
        }
    }

    /**
     * Strategy for API 28 and above, based on the framework DisplayCutout. Its window-mode setters
     * change layoutInDisplayCutoutMode and reassign window.attributes so that the change is
     * applied.
     */
    class GoogleDevices : BaseHasNotchInScreen() {

        override fun hasNotchInScreen(context: Context): Boolean {
            if (this.hasNotchInScreen != null) {
                return this.hasNotchInScreen!!
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // The context must be an Activity; otherwise the cast throws, and
                // getDevicesNotchStatus turns that into false. rootWindowInsets is null until the
                // decor view is attached. Calling earlier returns false without caching it, so a
                // later call probes again.
                val decorView = (context as Activity).window.decorView
                // A missing decor view or insets returns false before the cache is written.
                val rootInsets = decorView?.rootWindowInsets ?: return false
                val displayCutout = rootInsets.displayCutout
                trackInfo("GoogleDevices.hasNotchInScreen.displayCutout", displayCutout)
                // Any non-null cutout whose boundingRects is non-null caches true; a null cutout
                // caches false for the rest of the process.
                this.hasNotchInScreen = displayCutout?.boundingRects != null
                return this.hasNotchInScreen!!
            }
            return false
        }

        /**
         * 使用刘海屏：指定可以使用刘海区显示内容，当hasNotchScreen()判断手机是刘海屏的时候，添加LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
         */
        override fun setWindowNotchInScreen(window: Window) {

            // Needs a prior status probe; while the cache is null, the cutout mode stays whatever
            // the window already had.
            if (this.hasNotchInScreen == null) {
                return
            }
            if (this.hasNotchInScreen!! && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val attributes = window.attributes
                // SHORT_EDGES lets the window extend into the cutout area on the short edges of
                // the screen.
                attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                // Assigning the attributes back is what makes the window apply the new cutout
                // mode.
                window.attributes = attributes
            }
        }

        /**
         * 不使用刘海屏：指定不编辑刘海区，布局全在非刘海区之内，当hasNotchScreen()判断手机是刘海屏的时候，添加LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER
         */
        override fun setWindowNotchNotInScreen(window: Window) {
            if (this.hasNotchInScreen == null) {
                return
            }
            if (this.hasNotchInScreen!! && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val attributes = window.attributes
                // NEVER keeps the window out of the cutout area; it is set only after a probe has
                // cached true.
                attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER
                window.attributes = attributes
            }
        }

        /**
         * 针对有无需要使用刘海屏的页面调用：指定可以使用刘海区显示内容。仅建议针对内容长度不够，需要顶格显示的布局采用此方法
         * @param window window
         */
        fun setWindowNotchInScreenAuto(window: Window) {

            // Not part of BaseHasNotchInScreen, so the facade never calls it; a caller must hold a
            // GoogleDevices reference. DEFAULT returns the cutout decision to the system.
            if (this.hasNotchInScreen == null) {
                return
            }
            if (this.hasNotchInScreen!! && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val attributes = window.attributes
                attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT
                window.attributes = attributes
            }
        }

        /**
         * As in hasNotchInScreen, context must be an Activity. The top safe inset of the root
         * view's insets is returned, and 0 if the insets or cutout are null.
         */
        override fun notchHeight(context: Context): Int {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Walks from the content view up to its root view and reads insets from there;
                // root insets are only present once that view is attached.
                val decorView = (context as Activity).window.decorView.findViewById<View>(android.R.id.content).rootView
                decorView?.rootWindowInsets?.displayCutout?.safeInsetTop ?: 0
            } else {
                0
            }
        }

        companion object
    }

}

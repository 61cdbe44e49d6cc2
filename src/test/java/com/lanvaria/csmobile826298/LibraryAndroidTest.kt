/*
 * Checks Android-facing helpers under Robolectric, each test building its own views, binders,
 * package data or executors, and sharing only the application from RuntimeEnvironment. The
 * scrolling test attaches a real ListView to the window manager and pauses the Choreographer, so
 * frames come only as the test moves the looper clock. The binder test puts Loader on the
 * receiving side of the transaction. Each proxy's parcel can then be compared field by field, in
 * the order it was written, and Loader's reply returns either an answer binder or an exception.
 */
package com.lanvaria.csmobile826298

import android.content.*
import android.content.pm.*
import android.graphics.*
import android.net.Uri
import android.os.*
import android.view.*
import android.widget.*
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.provider.FontsContractCompat.FontRequestCallback
import androidx.core.os.bundleOf
import androidx.navigation.NavDeepLinkRequest
import app.base.ContextBase
import app.concurrent.ListenerRegistry
import app.dynamite.*
import app.info.PackageQuery
import app.listener.EventListener
import app.scroll.ListViewTouchListener
import app.session.SessionClient
import app.tableparser.*
import app.tasks.*
import app.theme.ThemeWrapper
import app.wrapper.*
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.gms.tasks.TaskCompletionSource
import events.ListenerArgs
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import org.robolectric.util.ReflectionHelpers
import results.ResultCallback
import u2.*
import work.Task
import java.time.Duration
import java.util.concurrent.Executor

/** The Android library pieces of shared/GAPS.md §4. */
@RunWith(RobolectricTestRunner::class)
class LibraryAndroidTest {

    /**
     * A getter, so the application is looked up on every use.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun autoScrollerScrollsTheListNearItsEdges() {
        val list = ListView(app)
        // A hundred rows are more than the 470-pixel-high window can show, so the list has room to
        // scroll.
        list.adapter = ArrayAdapter(app, android.R.layout.simple_list_item_1, (1..100).map { "row $it" })
        (app.getSystemService(Context.WINDOW_SERVICE) as WindowManager).addView(list, WindowManager.LayoutParams(320, 470))
        val looper = shadowOf(Looper.getMainLooper())
        looper.idle()
        // a frame comes each time the test moves the clock on
        ShadowChoreographer.setPaused(true)
        // Enabled by hand. The test reads active to tell whether auto-scrolling is running.
        val scroller = ListViewTouchListener(list).apply { enabled = true }
        list.setOnTouchListener(scroller)
        // Moves the clock in 15 ms steps, one frame each. For example, 600 ms gives 40 frames, and
        // 0 ms gives none.
        fun frames(ms: Int) = repeat(ms / 15) { looper.idleFor(Duration.ofMillis(15)) }
        fun touch(action: Int, y: Float, ms: Int) {
            val now = SystemClock.uptimeMillis()
            // Builds the event at x = 10 and the given y, dispatches it to the list, then recycles
            // it.
            MotionEvent.obtain(now, now, action, 10f, y, 0).also { list.dispatchTouchEvent(it) }.recycle()
            frames(ms)
        }
        // A touch held at mid-height for 600 ms must neither start scrolling nor move the list.
        touch(MotionEvent.ACTION_DOWN, list.height / 2f, 600)
        assertFalse(scroller.active || list.firstVisiblePosition > 0)
        touch(MotionEvent.ACTION_UP, list.height / 2f, 0)

        // Held 2 pixels from the bottom edge for 1000 ms, the touch must start scrolling and move
        // the list down.
        touch(MotionEvent.ACTION_DOWN, list.height - 2f, 1000)
        assertTrue(scroller.active && list.firstVisiblePosition > 0)
        // on release it ramps down within 500 ms and stops
        touch(MotionEvent.ACTION_UP, list.height - 2f, 600)
        // This position is taken after the 600 ms ramp-down; 450 ms more must leave the list where
        // it is.
        val stopped = list.firstVisiblePosition
        frames(450)
        assertFalse(scroller.active || list.firstVisiblePosition != stopped)
    }

    @Suppress("DEPRECATION")
    @Test
    fun themeWrapperAppliesTheOverlayOnce() {
        // The base context uses the app theme, which does not float.
        val base = ContextThemeWrapper(app, R.style.AppTheme)
        // Reads windowIsFloating from the context's theme and recycles the typed array before
        // returning.
        fun floating(context: Context) =
            context.theme.obtainStyledAttributes(intArrayOf(android.R.attr.windowIsFloating)).run { getBoolean(0, false).also { recycle() } }
        // Builds an AttributeSet that points each given attribute at a style reference.
        fun attrs(vararg themes: Pair<Int, String>) = Robolectric.buildAttributeSet().apply {
            for ((attr, style) in themes) addAttribute(attr, "@style/$style")
        }.build()
        val overlay = R.attr.materialThemeOverlay to "ThemeOverlay.MaterialComponents.Dark"
        // the dialog theme floats, the app theme does not: android:theme wins over app:theme
        val attrs = attrs(overlay, android.R.attr.theme to "DatePickerTheme", R.attr.theme to "AppTheme")
        // The result wraps the base context in the dark overlay's resource id. It also floats,
        // because the dialog theme from android:theme was applied.
        val wrapped = ThemeWrapper.wrap(base, attrs, 0, 0)
        assertEquals(R.style.ThemeOverlay_MaterialComponents_Dark, (wrapped as ContextThemeWrapper).themeResId)
        assertTrue(floating(wrapped))
        // Wrapping a context that is already wrapped returns it unchanged, so the overlay is not
        // stacked a second time.
        assertSame(wrapped, ThemeWrapper.wrap(wrapped, attrs, 0, 0))
        // With no attributes there is nothing to apply, and the base context itself comes back.
        assertSame(base, ThemeWrapper.wrap(base, attrs(), 0, 0))
        // Without android:theme, the app:theme attribute is the one applied.
        assertTrue(floating(ThemeWrapper.wrap(base, attrs(overlay, R.attr.theme to "DatePickerTheme"), 0, 0)))
    }

    /** The far side of the binder: records what each call wrote, in reading order. */
    private class Loader(private val descriptor: String, private val answer: IBinder?) : Binder() {
        /**
         * Each entry holds the code, the first binder, the string and the int, then any extras,
         * then the unread byte count. A trailing 0 means the proxy wrote nothing beyond what was
         * read.
         */
        val calls = mutableListOf<List<Any?>>()
        var failure: RuntimeException? = null
        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            // Reads the interface token and fails the call if the proxy wrote a different
            // descriptor.
            data.enforceInterface(descriptor)
            val call = mutableListOf<Any?>(code, data.readStrongBinder(), data.readString(), data.readInt())
            // Only code 7 carries a long after the int.
            if (code == 7) call += data.readLong()
            // Code 8, and every call to a descriptor ending in "V2", carries a second binder.
            if (code == 8 || descriptor.endsWith("V2")) call += data.readStrongBinder()
            calls += call + data.dataAvail()
            // With a failure set, the reply carries that exception for the proxy to rethrow.
            // Otherwise it carries no exception and then the answer binder.
            failure?.let { reply!!.writeException(it) } ?: reply!!.run { writeNoException(); writeStrongBinder(answer) }
            return true
        }
    }

    @Test
    fun dynamiteProxiesWriteTheirParcels() {
        // attachInterface makes a local lookup on this binder give back module, so the v1 proxy's
        // results can be compared to module itself.
        val moduleBinder = Binder()
        val module = DynamiteModule { moduleBinder }
        moduleBinder.attachInterface(module, DynamiteModule.DESCRIPTOR)
        val (wrapperBinder, fallbackBinder) = Binder() to Binder()
        val (wrapper, fallback) = ObjectWrapper { wrapperBinder } to ObjectWrapper { fallbackBinder }
        val v2Name = "com.google.android.gms.dynamite.IDynamiteLoaderV2"

        val v1 = Loader("com.google.android.gms.dynamite.IDynamiteLoader", moduleBinder)
        val modules = DynamiteLoaderProxy(v1).run {
            listOf(loadModule(wrapper, "m", 3), loadModuleVersion(wrapper, "m", 4), loadModuleWithFlag(wrapper, "m", true, 9L), loadModuleWithFallback(wrapper, "m", 5, fallback))
        }
        assertEquals(List(4) { module }, modules)
        // loadModuleWithFlag writes its true flag as the int 1, followed by the long 9, under code
        // 7.
        assertEquals(listOf(
            listOf(2, wrapperBinder, "m", 3, 0),
            listOf(4, wrapperBinder, "m", 4, 0),
            listOf(7, wrapperBinder, "m", 1, 9L, 0),
            listOf(8, wrapperBinder, "m", 5, fallbackBinder, 0)), v1.calls)

        val remote = Binder()
        val v2 = Loader(v2Name, remote)
        val loaderV2 = DynamiteLoaderV2Proxy(v2)
        // A null last argument is written as a null binder. A null wrapper is written as a null
        // first binder.
        val remotes = listOf(loaderV2.loadModule(wrapper, "n", 6, null), loaderV2.loadModuleWithFallback(null, "n", 7, fallback))
        assertEquals(listOf(remote, remote), remotes.map { it.asBinder() })
        assertEquals(listOf(listOf(2, wrapperBinder, "n", 6, null, 0), listOf(3, null, "n", 7, fallbackBinder, 0)), v2.calls)
        // A reply carrying a null binder makes the V2 proxy return null.
        assertNull(DynamiteLoaderV2Proxy(Loader(v2Name, null)).loadModule(wrapper, "n", 1, null))
        v2.failure = SecurityException("denied")
        // The exception Loader writes into the reply is rethrown by the proxy with the same type.
        assertThrows(SecurityException::class.java) { loaderV2.loadModule(wrapper, "n", 6, null) }
    }

    @Test
    fun packageQueryTellsInstantAppCallers() {
        val query = PackageQuery(app)
        // Both lookups of the app's own package return that package's info.
        assertEquals(List(2) { app.packageName }, listOf(query.getAppInfo(app.packageName, 0).packageName, query.fetchPackageInfo(app.packageName, 0).packageName))
        // Here the calling uid maps to no instant-app package, so the answer is false.
        assertFalse(query.isCallerInstantApp())

        val instant = ApplicationInfo().apply { packageName = "com.example.instant" }
        // privateFlags is set by reflection, since the framework does not expose it for writing.
        ReflectionHelpers.setField(instant, "privateFlags", 1 shl 7 /* PRIVATE_FLAG_INSTANT */)
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = instant.packageName; applicationInfo = instant })
        shadowOf(app.packageManager).setNameForUid(4242, instant.packageName)
        // Binder.getCallingUid now returns 4242, which maps to the instant package, so the caller
        // counts as an instant app.
        ShadowBinder.setCallingUid(4242)
        assertTrue(query.isCallerInstantApp())
        // Uid 4343 has no package name, so the answer is false again.
        ShadowBinder.setCallingUid(4343)
        assertFalse(query.isCallerInstantApp())
    }

    @Test
    fun listenerRegistryEntriesRunAsDispatchTask2() {
        val (used, got) = mutableListOf<String>() to mutableListOf<String>()
        // Each executor records its name, then runs the task inline, so the order of use can be
        // read back afterwards.
        val direct = Executor { used += "direct"; it.run() }
        val other = Executor { used += "other"; it.run() }
        fun listener(name: String) = object : EventListener { override fun onEvent(event: ListenerArgs) { got += name } }
        val first = listener("first")
        val registry = ListenerRegistry(direct)
        // A null executor is rejected with NullPointerException before anything is registered.
        assertThrows(NullPointerException::class.java) { registry.register(null, first) }
        assertTrue(registry.listeners.isEmpty())
        // Registers first with other. post then registers second with the executor given to the
        // constructor, and registering first again with direct replaces other, as the two "direct"
        // entries below show.
        registry.register(other, first)
        registry.post(listener("second"))
        registry.register(direct, first)

        // Every entry is stored under the ContextBase key.
        assertEquals(setOf(ContextBase::class.java), registry.listeners.keys)
        val event = ListenerArgs()
        // Each entry is run on its own stored executor, wrapped in a kind-2 DispatchTask with the
        // shared event.
        for (entry in (registry.listeners[ContextBase::class.java] as Map<*, *>).entries) (entry.value as Executor).execute(DispatchTask(2, entry, event))
        assertEquals(listOf("direct", "direct"), used)
        // The names are compared as a set, so the order in which the map yields its entries does
        // not matter.
        assertEquals(setOf("first", "second"), got.toSet())
    }

    @Test
    fun dispatchTaskKinds0To3AndShowErrorRunnable0() {
        var font: Any? = null
        val fonts = object : FontRequestCallback() {
            override fun onTypefaceRetrieved(t: Typeface) { font = t }
            override fun onTypefaceRequestFailed(reason: Int) { font = reason }
        }
        // Kind 0 hands the typeface to the callback's onTypefaceRetrieved.
        DispatchTask(0, fonts, Typeface.DEFAULT_BOLD).run()
        assertSame(Typeface.DEFAULT_BOLD, font)
        // ShowErrorRunnable kind 0 hands the failure reason to onTypefaceRequestFailed instead.
        ShowErrorRunnable(FontRequestCallback.FAIL_REASON_FONT_NOT_FOUND, 0, fonts).run()
        assertEquals(FontRequestCallback.FAIL_REASON_FONT_NOT_FOUND, font)

        val service = Robolectric.buildService(JobInfoSchedulerService::class.java).create().get()
        // Kind 1 ends the scheduler service's job without asking for a reschedule.
        DispatchTask(1, service, null).run()
        assertTrue(shadowOf(service).isJobFinished)
        assertFalse(shadowOf(service).isRescheduleNeeded)

        val (done, failed) = TaskCompletionSource<Any>() to TaskCompletionSource<Any>()
        // Kind 3 runs the Task and passes its value, or its exception, through ResultCallback into
        // the completion source.
        DispatchTask(3, Task { 42 }, ResultCallback(done)).run()
        DispatchTask(3, Task { throw Exception("offline") }, ResultCallback(failed)).run()
        assertEquals(42, done.task.result)
        assertEquals("offline", failed.task.exception!!.message)
    }

    @Test
    fun sessionClientReadsEachAnswer() {
        val executor = q1_2()
        val client = SessionClient(executor)
        client.a("opened")
        // The call posts one f1, whose args are the given string followed by 2.
        assertEquals(listOf<Any>("opened", 2), (executor.posted.single() as f1).args.toList())

        // only Double, Long and String values reach the map
        executor.reply = bundleOf("r" to "app-1", "d" to 1.5, "l" to 7L, "i" to 3, "b" to true)
        // f and j both return the "r" string from the reply bundle.
        assertEquals(listOf("app-1", "app-1"), listOf(client.f(), client.j()))
        // From the values put in the bundle, the int and boolean entries are dropped.
        assertEquals(mapOf("r" to "app-1", "d" to 1.5, "l" to 7L), client.e("a", "b", true))
        executor.reply = bundleOf("r" to 40)
        // k returns the int stored under "r".
        assertEquals(40, client.k("events"))

        // With no reply: d gives an empty list, e gives an empty map, k falls back to 25, and g
        // gives null. b raises executor.c by one.
        executor.reply = null
        val count = executor.c
        client.b()
        assertEquals(listOf(emptyList<Any>(), emptyMap<Any, Any>(), 25, null, count + 1),
            listOf(client.d("origin", "property"), client.e("a", "b", false), client.k("events"), client.g(), executor.c))
        // A client built with a null executor throws on its first call.
        assertThrows(NullPointerException::class.java) { SessionClient(null).a("x") }
    }

    @Test
    fun deepLinkTextAndMemberGetter() {
        val uri = Uri.parse("csbus://date/1001")
        // The parser's text must match the text NavDeepLinkRequest gives for the same uri, action
        // and mime type.
        val full = TableLayoutParser(Intent(Intent.ACTION_VIEW).setDataAndType(uri, "text/plain"))
        val expected = NavDeepLinkRequest.Builder.fromUri(uri).setAction(Intent.ACTION_VIEW).setMimeType("text/plain").build()
        assertEquals(expected.toString(), full.toString())
        // With only an action set, just the action appears in the text.
        assertEquals("NavDeepLinkRequest{ action=VIEW }", TableLayoutParser(Intent("VIEW")).toString())

        // MemberGetter returns the value each ItemHolder holds, whatever its type.
        assertEquals(listOf("a", 2), listOf(ItemHolder("a"), ItemHolder(2)).map(MemberGetter.INSTANCE::invoke))
    }
}

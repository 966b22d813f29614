/*
 * Builds the base objects that every launcher layer shares from AppDependencies, and acts as both
 * their coroutine scope and their disposal point. Properties are created in declaration order, so
 * those that take context, preferences or userManager come after them. Coroutines run on the main
 * dispatcher under one supervisor job; dispose cancels that job, disposes registered listeners in
 * the order they were added, and closes the database.
 */
package dralalio.launcher.core

import dralalio.launcher.icon.IconProvider
import dralalio.launcher.util.CustomFontManager
import dralalio.launcher.util.FavoritesLayoutMetrics
import dralalio.launcher.util.GroupSimilarLettersPref

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel

import kotlinx.serialization.json.Json

import unnamed.ActionDispatcher
import unnamed.EventLogger
import unnamed.Gestures
import unnamed.InternetManager
import unnamed.Scheduler
import unnamed.UserHandleCache

open class CoreScope(
    vb: BootContext.AppDependencies,
) : CoroutineScope, Disposable {

    /**
     * Holds a SupervisorJob, so one failing child coroutine does not cancel the others or the
     * scope.
     */
    private val jobHolder = JobHolder()
    /**
     * Only grows: nothing removes entries, and a listener added twice is disposed twice.
     */
    private val listeners = mutableListOf<Disposable>()

    val storage = GroupSimilarLettersPref(vb)

    val context = vb.context

    /** The app database handle; closed by [dispose]. */
    val database = vb.database

    val preferences = vb.preferences

    val remoteConfig = vb.remoteConfig

    val scheduler = Scheduler()

    /** Shared JSON codec. */
    val json: Json = Json.Default

    val iconCache = InternetManager(context, this)

    val layoutCache = ActionDispatcher()

    val gestures = Gestures()

    val appPreferences = CustomFontManager(context, preferences)

    val analytics = EventLogger(vb, this)

    val layoutMetrics = FavoritesLayoutMetrics(vb)

    val userManager = UserHandleCache.create(context)

    /**
     * Needs userManager, so it stays below it.
     */
    val saveCore = IconProvider(vb, userManager)

    /** Tells observers when their package is installed, updated or removed. */
    val packageMonitor = PackageMonitor(context)

    /* ================================================================ */
    /*  Lifecycle                                                       */
    /* ================================================================ */

    /** Registers [listener] to be disposed in [dispose]. */
    fun addListener(listener: Disposable) {
        listeners.add(listener)
    }

    /* ================================================================ */
    /*  CoroutineScope / Disposable                                     */
    /* ================================================================ */

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + jobHolder.job

    /**
     * Disposes all registered listeners, then closes the database.
     */
    override fun dispose() {
        // Cancels the shared job first, so coroutines stop before the listeners and database are
        // torn down.
        coroutineContext.cancel()
        listeners.forEach { it.dispose() }
        database.close()
    }
}

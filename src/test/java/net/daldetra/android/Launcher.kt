/*
 * Imitates the Android host under Robolectric, which only records startActivity calls. It starts
 * activities from intents and keeps following whatever each one starts next. launch first prepares
 * the process: content providers once per Application, then a validated network. It then enters
 * startFrom with the manifest's launcher intent, and open and follow enter the same loop. Every
 * activity built in startFrom is kept with its ActivityController in a weak map for controllerOf,
 * so only activities started through this object can be looked up. routerOf and topController
 * reach Conductor's routers by reflection to find the controller on screen.
 */
package net.daldetra.android

import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.util.WeakHashMap

/**
 * The host's part of a start, as Android does it: the manifest's launcher activity, then each
 * activity that one starts, until one starts no other.
 */
object Launcher {
    fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        // Providers and network are set up before the first activity's onCreate runs, so both are
        // in place when it starts.
        startProviders(app)
        goOnline(app)
        // getLaunchIntentForPackage gives null when the manifest has no launcher activity.
        // startFrom then returns null, and the !! fails.
        return startFrom(app.packageManager.getLaunchIntentForPackage(app.packageName))!!
    }

    /**
     * A link opened from outside: its VIEW intent starts the activity the package manager resolves it to, as the system does.
     * An intent that one sends to [running]'s class (MainActivity.start's CLEAR_TOP|SINGLE_TOP) reaches it in onNewIntent.
     */
    fun open(link: Uri, running: Activity? = null): Activity {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE)
        // resolveActivity gives null when no activity handles the link, which fails here at the
        // !!.
        val target = app.packageManager.resolveActivity(intent, 0)!!.activityInfo
        // Setting the class name makes the intent explicit. startFrom follows only intents that
        // have a component.
        return startFrom(intent.setClassName(target.packageName, target.name), running)!!
    }

    /** After a click on [activity]: the activity it starts, followed as at launch, or itself. */
    fun follow(activity: Activity): Activity = startFrom(nextStarted(activity)) ?: activity

    private fun startFrom(first: Intent?, running: Activity? = null): Activity? {
        var intent = first
        var activity: Activity? = null
        // The loop ends at the first intent without a component, or when nextStarted sees no start
        // within five seconds. For example, if the launcher activity starts a welcome activity
        // that starts nothing, the loop runs twice and returns the welcome activity.
        while (intent?.component != null) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent!!.component!!.className) as Class<Activity>
            // An intent for the running activity's class goes to that same instance through
            // newIntent, so no second instance is built.
            if (running != null && type == running.javaClass) return controllerOf(running).newIntent(intent).get()
            // setup() runs create, start, postCreate, resume and visible, so the activity is on
            // screen when it is returned. Its controller is recorded for controllerOf.
            activity = Robolectric.buildActivity(type, intent).setup().also { controllers[it.get()] = it }.get()
            intent = nextStarted(activity)
        }
        return activity
    }

    /** Creates the manifest's content providers once, as Android does before any activity. */
    private fun startProviders(app: Application) {
        // This is an identity check against the last Application. A new Application gets its
        // providers set up, but the same one never gets them twice.
        if (providersStartedFor === app) return
        providersStartedFor = app
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS)
        // providers is null when the manifest declares none, which is why orEmpty is used.
        for (provider in info.providers.orEmpty()) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(provider.name) as Class<ContentProvider>
            Robolectric.setupContentProvider(type, provider.authority)
        }
    }

    /** The device has a working network, as a phone usually has. */
    private fun goOnline(app: Application) {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        // Only the VALIDATED capability is added, and only for the active network.
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, capabilities)
    }

    private var providersStartedFor: Application? = null

    /**
     * Weak keys let activities from finished tests be collected. An activity missing from this map
     * makes controllerOf throw at the !!.
     */
    private val controllers = WeakHashMap<Activity, ActivityController<out Activity>>()

    /** The controller a started activity runs under: it pauses, stops and resumes it as Android does when another app comes forward. */
    fun controllerOf(activity: Activity): ActivityController<out Activity> = controllers[activity]!!

    /** Runs the main looper until the activity starts another one or five seconds pass. */
    private fun nextStarted(activity: Activity): Intent? {
        // Each pass idles the main looper so that posted startActivity calls run, then takes the
        // next intent Robolectric recorded. The intent is consumed, so a later call will not
        // return it again.
        val end = System.currentTimeMillis() + 5_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(activity).nextStartedActivity?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    /** The activity's router, held in its Router field. */
    fun routerOf(activity: Activity): Router? = activity.javaClass.declaredFields
        .firstOrNull { Router::class.java.isAssignableFrom(it.type) }
        ?.let { it.isAccessible = true; it.get(activity) as Router? }

    /** The innermost controller on top: follows child routers down from the activity's router. */
    fun topController(activity: Activity): Controller? {
        // The walk starts at the top of the activity router's backstack and gives null when that
        // backstack is empty.
        var top = routerOf(activity)?.backstack?.lastOrNull()?.controller() ?: return null
        while (true) {
            // At each level, the last entry across all child routers, in router order, counts as
            // on top. A controller whose child routers are all empty is the innermost one.
            val child = top.childRouters.flatMap { it.backstack }.lastOrNull()?.controller() ?: return top
            top = child
        }
    }
}

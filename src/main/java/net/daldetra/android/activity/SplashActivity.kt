/*
 * Shows a spinner and uses the stored build number to pick the install task, the upgrade task or
 * no setup, run on one background thread. Both task callbacks, success and error, move to the UI
 * thread and lead to the same Play services check. That check either opens the next screen or
 * shows a dialog. The next screen is onboarding or MainActivity, and any deep link is kept in
 * DeepLink.current.
 */
package net.daldetra.android.activity

import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import app.permission.PermissionRequestActivity
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.hikingproject.android.R
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import logging.Logger
import net.daldetra.android.DeepLink
import net.daldetra.android.Utils
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.AppConfig
import net.daldetra.aputils.search.SynonymManager
import java.util.concurrent.Executors

class SplashActivity : PermissionRequestActivity(), SetupListener {
    /**
     * A single thread keeps install or upgrade work off the UI thread.
     */
    private val executor = Executors.newSingleThreadExecutor()

    enum class GPSAvailableResult {
        AllGood, DialogShown, NotSupported
    }

    /**
     * A deep link arriving while the splash is open replaces the current link and the launch
     * intent, so the launch that follows setup and the Play services check opens it.
     */
    override fun onNewIntent(newIntent: Intent?) {
        super.onNewIntent(newIntent)

        if (newIntent != null) {
            handleIntentData(newIntent)
            setIntent(newIntent)
        }
    }

    /**
     * Only a link that parses replaces DeepLink.current, so an intent without one keeps any
     * earlier link.
     */
    private fun handleIntentData(intent: Intent) {
        val linkResult = DeepLink.fromIntent(intent)

        if (linkResult != null) {
            DeepLink.current = linkResult
        }
    }

    override fun onBackPressed() {
        // do not allow backpress from splash screen
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splash)
        val splash = findViewById<View>(R.id.progressBar) as ProgressBar
        splash.isIndeterminate = true
        splash.visibility = View.VISIBLE
        splash.indeterminateDrawable.setColorFilter(ContextCompat.getColor(this, R.color.gray4), PorterDuff.Mode.SRC_IN)

        // Checked in order: an unknown build means a fresh install, and a build below 191 means an
        // upgrade. 191 is the number markVersionUpgraded stores.
        when {
            AppCore.isBuildUnknown(this) -> {
                Logger.info("Installing app")
                executor.submit(InstallTask(this, this))
            }
            AppCore.isBuildBefore(this, 191) -> {
                Logger.info("Upgrading app")
                executor.submit(UpgradeTask(this, this))
            }
            else -> {
                Logger.info("No install or upgrade needed")
                // When the build is already current, the number is written again and the Play
                // services check runs at once, with no background work.
                SetupTask.markVersionUpgraded()
                handlePlayServicesStatus()
            }
        }

        // In the no-setup branch, launchNext has already run by the time this reads the launch
        // link.
        handleIntentData(intent)
    }

    override fun onError(error: Throwable) {
        // Called from the executor thread, so the UI work is posted to the main thread.
        runOnUiThread { showError(error) }
    }

    fun showError(error: Throwable) {
        Logger.error(error, "Error ")
        // A setup failure is only logged, and the app still goes on to the Play services check and
        // the next screen.
        handlePlayServicesStatus()
    }

    override fun onSetupComplete() {
        runOnUiThread { handlePlayServicesStatus() }
    }

    fun handlePlayServicesStatus() {
        // DialogShown needs nothing here, because the dialog's own listeners finish the activity.
        when (checkPlayServices(this)) {
            GPSAvailableResult.AllGood -> {
                launchNext(null)
            }
            GPSAvailableResult.NotSupported -> {
                MaterialDialog.Builder(this)
                        .title("Device Not Supported")
                        .content("Google play services is required to run this app. Please contact your device manufacturer to request support")
                        .positiveColorRes(R.color.gray2)
                        .negativeColorRes(R.color.gray2)
                        .neutralColorRes(R.color.gray2)
                        .positiveText(R.string.dialog_error_dismiss)
                        .onPositive { _: MaterialDialog, _: DialogAction -> finish() }
                        .show()
            }
            else -> {
            }
        }
    }

    fun launchNext(intent: Intent?) {
        val prefs = AppConfig

        // Onboarding takes priority over the terms check below. It gets the link passed in, or
        // else the launch intent's data.
        if (prefs.showOnboarding || Utils.shouldShowPrompt(this)) {
            val onboardingIntent = Intent(this, OnboardingActivity::class.java)
            onboardingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)

            var data = intent?.data

            if (data == null) data = getIntent().data
            onboardingIntent.data = data

            startActivity(onboardingIntent)
            finish()
        } else {
            var mainIntent: Intent? = null // Use default behavior of MainActivity

            val user = prefs.user
            if (user != null) {
                val termsText = prefs.termsAgreedVersion
                // A stored user with a null or empty terms version is cleared, and MainActivity
                // gets the terms-alert extra.
                if (termsText.isNullOrEmpty()) {
                    // User is probably logged in
                    // for old users, replace intent with terms showing
                    mainIntent = Intent(this, MainActivity::class.java)
                    mainIntent.putExtra("ALERT_TERMS_AGREE_EXTRA", true)
                    prefs.user = null
                }
            }

            MainActivity.start(this, mainIntent)
        }

        // Runs after either screen is launched, and only when appInfo is non-null. After waiting
        // 20 seconds it expands synonyms for "mt" in GlobalScope, which is tied to no activity, so
        // the work outlives the finishing splash.
        AppCore.appInfo?.run {
            // expand search synonyms in the background
            GlobalScope.launch(Dispatchers.Default) {
                delay(20000)
                val synonymManager = SynonymManager(applicationContext, this@run)
                synonymManager.expandSynonyms(listOf("mt"))
            }
        }
    }

    companion object {
        private val REQUEST_CODE_PLAY_SERVICES = 2424
    }

    fun checkPlayServices(activity: Activity): GPSAvailableResult {
        // Check availability of the Google Play Services APK
        val availabilityResult = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(activity)

        if (availabilityResult == ConnectionResult.SUCCESS) return GPSAvailableResult.AllGood

        // Ask the user to resolve the problem where possible
        val availabilityCouldBeResolved = GoogleApiAvailability.getInstance().isUserResolvableError(availabilityResult)

        if (availabilityCouldBeResolved) {
            val errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(activity, availabilityResult, REQUEST_CODE_PLAY_SERVICES)

            if (errorDialog != null) {
                // Handle dialog destroyed without providing a resolution
                errorDialog.setOnCancelListener { finish() }
                // Either listener closes the splash, so leaving the dialog without a fix ends this
                // screen.
                errorDialog.setOnDismissListener { finish() }
                errorDialog.show()
            }
            return GPSAvailableResult.DialogShown
        }

        // Ultimately, it couldn't be used
        return GPSAvailableResult.NotSupported
    }
}

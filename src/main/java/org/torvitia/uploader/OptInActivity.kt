/*
 * Shows the opt-in screen. On create it sets up the view model's feature-flag API, fills the
 * description from a privacy-text flow and wires two click targets to one listener class told
 * apart by an index. Each start asks the view model whether uploads are allowed and opens
 * AppNotAvailableActivity if not. Accepting stores an opt-in flag and opens MainActivity.
 */
package org.torvitia.uploader

import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import app.upload.ScopedActivity
import app.upload.UploadViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import org.torvitia.generic.AndroidUtils
import org.torvitia.generic.VgrApp
import org.torvitia.uploader.app.R

class OptInActivity : ScopedActivity() {

    lateinit var viewModel: UploadViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(UploadViewModel::class.java)
        val sharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        // This must run before featureFlagApi is read in the coroutine below.
        viewModel.initFeatureFlagApi(sharedPreferences)

        setContentView(R.layout.activity_optin)

        // Only the "phone" screen type locks portrait; any other value leaves the orientation as
        // declared.
        if ("phone" == VgrApp.getVgrAppContext().getString(R.string.screen_type))
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        launch(Dispatchers.Main.immediate) {
            // The lambda lets the API check network state when it needs to; each value the flow
            // emits replaces the description text.
            viewModel.featureFlagApi.getPrivacyText { AndroidUtils.isNetworkAvailable(this@OptInActivity) }.collect {
                // Fall back to the bundled text when none was delivered
                val txt = it ?: getString(R.string.privacy_text)
                findViewById<TextView>(R.id.optin_description_tv).text = txt
            }
        }

        val learnMoreClickIx = 0
        // Index 0 selects the branch in OptInClickListener.onClick that opens a web page.
        findViewById<TextView>(R.id.learn_more_tv).setOnClickListener(OptInClickListener(learnMoreClickIx, this))

        val acceptClickIx = 1
        findViewById<LinearLayout>(R.id.optin_button).setOnClickListener(OptInClickListener(acceptClickIx, this))
    }

    override fun onStart() {
        super.onStart()
        launch(Dispatchers.Main.immediate) {
            // This runs on every onStart, so coming back to this screen checks again; when it
            // fails, the unavailable screen opens on top without finishing this one.
            if (!viewModel.shouldAllowUploads { AndroidUtils.isNetworkAvailable(this@OptInActivity) })
                startActivity(Intent(this@OptInActivity, AppNotAvailableActivity::class.java))
        }
    }

    /**
     * onClick picks its action by ix alone; the values 0 and 1 are passed in from onCreate.
     */
    class OptInClickListener(private val ix: Int, private val activity: OptInActivity) : View.OnClickListener {
        override fun onClick(v: View?) {
            when(ix) {
                0 -> {
                    val mainIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.retreat.example/home"))
                    activity.startActivity(mainIntent)
                }
                1 -> {
                    // SplashActivity reads this same key with a default of false to decide whether
                    // to skip the opt-in screen.
                    VgrApp.getSharedPreferences().edit().putBoolean("hasUserOptedIn", true).apply()
                    val mainIntent = Intent(activity, MainActivity::class.java)
                    activity.startActivity(mainIntent)
                }
                else -> throw NullPointerException()
            }
        }
    }
}

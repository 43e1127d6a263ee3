/*
 * Chooses the first screen at launch. It sets up the feature-flag API, then asks the view model
 * whether uploads are allowed. If not, it starts AppNotAvailableActivity. If so, it starts
 * MainActivity when the stored opt-in flag is true and OptInActivity otherwise.
 */
package org.torvitia.uploader

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import app.upload.ScopedActivity
import app.upload.UploadViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.torvitia.generic.AndroidUtils
import org.torvitia.generic.VgrApp

class SplashActivity : ScopedActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val viewModel = ViewModelProvider(this).get(UploadViewModel::class.java)
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        viewModel.initFeatureFlagApi(sharedPreferences)

        launch(Dispatchers.Main.immediate) {
            if (!viewModel.shouldAllowUploads { AndroidUtils.isNetworkAvailable(this@SplashActivity) }) {
                val notAvailableIntent = Intent(this@SplashActivity, AppNotAvailableActivity::class.java)
                startActivity(notAvailableIntent)
            } else {
                // A missing key reads as false, so a user who has never opted in is sent to
                // OptInActivity.
                val cls = if (VgrApp.getSharedPreferences().getBoolean("hasUserOptedIn", false)) MainActivity::class.java else OptInActivity::class.java
                val mainIntent = Intent(this@SplashActivity, cls)
                startActivity(mainIntent)
            }
            // Passing 0 for both animations turns off the transition to the activity just started.
            overridePendingTransition(0, 0)
        }
    }

}

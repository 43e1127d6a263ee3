/*
 * Robolectric tests of AzureStorageConfig that change only the azure_connection_string resource.
 * configFor builds the config from a context whose Resources return the given string for that id
 * and the app's real values for every other id. One test checks that the development-storage
 * setting resolves to the local emulator's blob URI with the container from settings. The other
 * checks the exception message for each kind of rejected connection string.
 */
package app.upload

import android.content.ContextWrapper
import android.content.res.Resources
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.torvitia.uploader.app.R

@RunWith(RobolectricTestRunner::class)
class AzureStorageConfigTest {
    /** The app's settings with another azure_connection_string. */
    private fun configFor(connectionString: String): AzureStorageConfig {
        val app = RuntimeEnvironment.getApplication()
        @Suppress("DEPRECATION")
        val resources = object : Resources(app.assets, app.resources.displayMetrics, app.resources.configuration) {
            override fun getString(id: Int) =
                if (id == R.string.azure_connection_string) connectionString else app.resources.getString(id)
        }
        // The ContextWrapper passes every other call to the real application and swaps only
        // getResources.
        return AzureStorageConfig(object : ContextWrapper(app) {
            override fun getResources() = resources
        })
    }

    /**
     * assertThrows returns the thrown exception, so each test compares its message directly.
     */
    private fun messageFor(connectionString: String) =
        assertThrows(IllegalArgumentException::class.java) { configFor(connectionString) }.message

    @Test
    fun devStorageGivesTheContainerNamedBySettings() {
        val container = configFor("UseDevelopmentStorage=true").container
        // The "photos" part comes from the app's settings, not from the connection string.
        assertEquals("http://127.0.0.1:10000/devstoreaccount1/photos", container.uri.toString())
    }

    @Test
    fun eachRejectedSettingSaysWhy() {
        assertEquals("Invalid connection string.", messageFor(""))
        // A queue endpoint and credentials are not enough: without a blob endpoint the string is
        // rejected.
        assertEquals("No blob endpoint configured.",
            messageFor("QueueEndpoint=http://127.0.0.1:10001/devstoreaccount1;SharedAccessSignature=sv=2017-04-17&sig=x"))
        assertEquals("No credentials provided.", messageFor("BlobEndpoint=http://127.0.0.1:10000/devstoreaccount1"))
        assertEquals("Invalid connection string, the UseDevelopmentStorage key must always be paired with 'true'.  Remove the flag entirely otherwise.",
            messageFor("UseDevelopmentStorage=false"))
    }
}

package org.torvitia.uploader.web

import android.content.SharedPreferences
import com.google.gson.JsonParseException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import org.torvitia.generic.VgrApp
import org.torvitia.generic.downloader.OkHttpSslFixHelper
import org.torvitia.uploader.app.R
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.io.IOException

class FeatureFlagApi(preferences: SharedPreferences) {
    private var featureFlagModel: FeatureFlagModel = FeatureFlagModel(preferences)

    /**
     * Pulls down the feature flag file and deserializes it, checked against its MD5 header.
     */
    suspend fun getFeatureFlags(): FeatureFlags? {
        // Stays null when the response is unsuccessful or has no body.
        var featureFlags: FeatureFlags? = null

        val endpoint = Retrofit.Builder()
            .baseUrl(VgrApp.getVgrAppContext().getString(R.string.feature_flags_base_url))
            .addConverterFactory(ScalarsConverterFactory.create())
            .client(OkHttpSslFixHelper().getHttpClient(false))
            .build()
            .create(FeatureFlagApiEndpoint::class.java)
        // A request that fails to go through counts as an unsuccessful response.
        val response = try { endpoint.getUploaderFeatureFlags() } catch (e: IOException) { return null }
        if (response.isSuccessful) {
            val md5Header = response.headers()[HEADER]
            response.body()?.string()?.let {
                // The refresh timestamp below is updated whenever a body arrives, even if it
                // cannot be deserialized.
                featureFlags = try { featureFlagModel.deserialize(it, md5Header) } catch (e: JsonParseException) { null }
                // We only update the last update timestamp if the call is made successfully.
                featureFlagModel.updateRefreshTimestamp(System.currentTimeMillis())
            }

        }
        return featureFlags

    }

    /**
     * Checks the cached or blob file depending on network and update conditions.
     */
    suspend fun getHomeText(isNetworkAvailable: () -> Boolean): Flow<String?> {
        return flow {
            emit(featureFlagModel.fromCache()?.home_text)
            // The cached value is emitted first so collectors get something without waiting on the
            // network. The checks are ordered so the HEAD request in shouldCheckFeatureFlagsOnline
            // only runs once the network is up and the refresh interval has passed.
            if (
                isNetworkAvailable()
                && featureFlagModel.hasRefreshTimestampExpired()
                && shouldCheckFeatureFlagsOnline()
            ) {
                // A failed fetch or a missing home_text emits nothing more, so the cached value
                // emitted above stays the latest.
                getFeatureFlags()?.home_text?.let {
                    emit(it)
                }
            }
        }.flowOn(Dispatchers.IO)
    }

    /**
     * Checks the cached or blob file depending on network and update conditions.
     */
    suspend fun getLearnMoreLink(isNetworkAvailable: () -> Boolean): Flow<String?> {
        return flow {
            emit(featureFlagModel.fromCache()?.learn_more)
            if (
                isNetworkAvailable()
                && featureFlagModel.hasRefreshTimestampExpired()
                && shouldCheckFeatureFlagsOnline()
            ) {
                getFeatureFlags()?.learn_more?.let {
                    emit(it)
                }
            }
        }.flowOn(Dispatchers.IO)
    }

    /**
     * Checks the cached or blob file depending on network and update conditions.
     */
    suspend fun getMaxUploadSize(isNetworkAvailable: () -> Boolean): Int {
        return withContext(Dispatchers.IO) {
            // If the online fetch returns null, the cached value is used, and DEFAULT_MAX_SIZE
            // only when there is none.
            val featureFlags: FeatureFlags? = when {
                isNetworkAvailable()
                        && featureFlagModel.hasRefreshTimestampExpired()
                        && shouldCheckFeatureFlagsOnline() -> getFeatureFlags() ?: featureFlagModel.fromCache()
                else -> featureFlagModel.fromCache()
            }
            // Returning 15MB if default.
            featureFlags?.max_photo_bytes ?: DEFAULT_MAX_SIZE
        }

    }

    /**
     * Checks the cached or blob file depending on network and update conditions.
     */
     suspend fun getPrivacyText(isNetworkAvailable: () -> Boolean): Flow<String?> {
        return flow {
                emit(featureFlagModel.fromCache()?.privacy_text)
                if (
                    isNetworkAvailable()
                    && featureFlagModel.hasRefreshTimestampExpired()
                    && shouldCheckFeatureFlagsOnline()
                ) {
                    getFeatureFlags()?.privacy_text?.let {
                        emit(it)
                    }
                }

        }.flowOn(Dispatchers.IO)
    }

    /**
     * Checks to see if uploads should be allowed or not.
     */
    suspend fun shouldAllowUploads(isNetworkAvailable: () -> Boolean): Boolean {
        return withContext(Dispatchers.IO) {
            val featureFlags: FeatureFlags? = if (isNetworkAvailable()
                && featureFlagModel.hasRefreshTimestampExpired()
                && shouldCheckFeatureFlagsOnline()
            ) {
                getFeatureFlags() ?: featureFlagModel.fromCache()
            } else {
                featureFlagModel.fromCache()
            }
            // With no flags from either source, uploads are refused.
            featureFlags?.allow_uploads ?: false
        }

    }

    /**
     * Skips the download and uses the response from the head response header to determine if
     * a feature flag update is needed or not.
     */
    suspend fun shouldCheckFeatureFlagsOnline(): Boolean {
        return withContext(Dispatchers.IO) {

            val endpoint = Retrofit.Builder()
                .baseUrl(VgrApp.getVgrAppContext().getString(R.string.feature_flags_base_url))
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(OkHttpSslFixHelper().getHttpClient(false))
                .build()
                .create(FeatureFlagApiEndpoint::class.java)
            // HEAD returns the MD5 header without the body, so an unchanged file is never
            // downloaded.
            val response = try { endpoint.getUploaderFeatureFlagsHead() } catch (e: IOException) { null }
            // If the service call fails, we assume that we should update the feature flags.
            if (response?.isSuccessful == true) {
                val md5Header = response.headers()[HEADER]
                // Returns true when this header differs from the one held by featureFlagModel.
                featureFlagModel.isUpdateAvailable(md5Header)
            }
            else true
        }

    }

    companion object {
        const val HEADER = "Content-MD5"

        // It's 15MB.
        const val DEFAULT_MAX_SIZE = 15728640
    }


}

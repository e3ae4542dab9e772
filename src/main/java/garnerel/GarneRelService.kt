/*
 * Talks to a remote profile service: it fetches the list of profiles for this device and stores
 * it, and asks the service to load or unload one profile. Each call serializes a request and posts
 * it to a URL made of the configured endpoint and a method name. Fetching posts through
 * webService.post and deserializes the returned bytes into summaries. Loading and unloading post
 * through postAsync, and ProfileResponseHandler turns the response into a Boolean. A missing
 * endpoint is only logged and gives empty bytes or a null response, while request failures are
 * wrapped in GarneRelException.
 */
package garnerel

import com.google.inject.Inject
import app.agent2.PhoneIdentifiers
import app.http.HttpResponse
import net.quaritor.mobicontrol.services.profile.data.DeviceProfileRequest
import net.quaritor.mobicontrol.services.profile.data.DeviceProfileSummary
import net.quaritor.mobicontrol.services.profile.data.DeviceProfilesResponse
import net.quaritor.mobicontrol.services.profile.data.DeviceRequest
import net.quaritor.mobicontrol.services.profile.data.ProfileList
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import serialization.SerializerContract
import serialization.SerializerException
import app.text.Joiner2
import webservice.ProfileResponseHandler
import webservice.WebService
import webservice.WebServiceException

@Suppress("UNUSED_PARAMETER", "UNUSED_EXPRESSION", "UNUSED_VARIABLE", "FunctionName", "unused")
class GarneRelService @Inject constructor(
    private val serializer: SerializerContract,
    private val hardwareInfo: PhoneIdentifiers,
    private val webService: WebService,
    private val configuration: AppOpsSetter,
    private val storage: ProfileStatusStore
) {
    /**
     * Returns the reply body and never null: both a missing endpoint and a null reply give the
     * shared empty array, so parseProfiles always gets a non-null argument.
     */
    @Throws(WebServiceException::class)
    private suspend fun callRemoteMethod(method: String, request: Any?): ByteArray {
        val endPoint: String? = configuration.getProfileServiceEndpoint().orNull()
        if (endPoint == null) {
            LOG.warn("No Profile service endpoint set")
            return EMPTY_BYTES
        }
        // endPoint is already non-null here, so skipNulls drops nothing, and an endpoint "base"
        // with method "GetProfilesForDevice" yields "base/GetProfilesForDevice".
        val url: String = Joiner2.on("/").skipNulls().join(endPoint, method)
        val requestBytes: ByteArray = serializer.serialize(request)
        val result: ByteArray? = webService.post(url, requestBytes)
        return result ?: run {
            LOG.warn("No Profile service endpoint set")
            EMPTY_BYTES
        }
    }

    /**
     * Builds the URL the same way as callRemoteMethod but returns the raw HttpResponse, which is
     * null when the endpoint is missing or postAsync gives nothing.
     */
    private suspend fun callRemoteMethodAsync(method: String, request: Any?): HttpResponse? {
        val endPoint: String? = configuration.getProfileServiceEndpoint().orNull()
        if (endPoint == null) {
            LOG.warn("No Profile service endpoint set")
            return null
        }
        val url = Joiner2.on("/").skipNulls().join(endPoint, method)
        val requestBytes = serializer.serialize(request)
        val result = webService.postAsync(url, requestBytes)
        return result ?: run {
            LOG.warn("No Profile service endpoint set")
            null
        }
    }

    /**
     * A response without a ProfileList, or a list without summaries, becomes an empty list; single
     * entries may still be null. A SerializerException is not caught here.
     */
    @Throws(SerializerException::class)
    private fun parseProfiles(retBytes: ByteArray?): List<DeviceProfileSummary?> {
        val profiles = serializer.deserialize(DeviceProfilesResponse::class.java, retBytes)
        val list: ProfileList? = profiles.profiles
        val profilesList: List<DeviceProfileSummary?>? = list?.deviceProfileSummary
        return profilesList ?: emptyList()
    }

    /**
     * Load and unload share this request, which pairs the current device id with profileId, and
     * differ only in the method name.
     */
    @Suppress("TooGenericExceptionCaught")
    private suspend fun deviceProfileRequestInternal(method: String, profileId: String): HttpResponse? {
        // Any failure, including reading the device id or serializing the request, is rethrown
        // wrapped in GarneRelException.
        return try {
            val request: DeviceProfileRequest = DeviceProfileRequest()
            request.deviceId = hardwareInfo.getDeviceId()
            request.profileId = profileId
            callRemoteMethodAsync(method, request)
        } catch (ex: Exception) {
            throw GarneRelException(ex)
        }
    }

    @Suppress("TooGenericExceptionCaught")
    @Throws(GarneRelException::class)
    private suspend fun getDeviceProfiles(): List<DeviceProfileSummary?> {
        // This call is outside the try block, so an exception from reading the device id is not
        // wrapped in GarneRelException.
        val deviceId: String = hardwareInfo.getDeviceId()
        LOG.debug("Requesting profiles for {}", deviceId)
        return try {
            val request: DeviceRequest = DeviceRequest()
            request.deviceId = deviceId
            val retBytes: ByteArray? = callRemoteMethod(GET_PROFILES_FOR_DEVICE_METHOD, request)
            parseProfiles(retBytes)
        } catch (ex: Exception) {
            throw GarneRelException(ex)
        }
    }

    /**
     * Storage is updated only after the fetch succeeds; if it throws, updateProfiles is not
     * called.
     */
    @Suppress("TooGenericExceptionCaught")
    @Throws(GarneRelException::class)
    suspend fun getDeviceProfileAndUpdateStorage() {
        val profiles: List<DeviceProfileSummary?> = getDeviceProfiles()
        storage.updateProfiles(profiles)
    }

    /**
     * A null response, for example when no endpoint is configured, is passed to the handler as it
     * is.
     */
    suspend fun loadProfile(profileId: String): Boolean {
        val response: HttpResponse? = deviceProfileRequestInternal(LOAD_PROFILE_METHOD, profileId)
        return ProfileResponseHandler.handler.isSuccessful(response)
    }

    suspend fun removeProfile(profileId: String): Boolean {
        val response: HttpResponse? = deviceProfileRequestInternal(UNLOAD_PROFILE_METHOD, profileId)
        return ProfileResponseHandler.handler.isSuccessful(response)
    }

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(GarneRelService::class.java)

        /**
         * This one zero-length array is returned for every missing endpoint or empty reply.
         */
        private val EMPTY_BYTES: ByteArray = ByteArray(0)
        /**
         * These names become the last path segment of the request URL.
         */
        internal const val GET_PROFILES_FOR_DEVICE_METHOD = "GetProfilesForDevice"
        internal const val LOAD_PROFILE_METHOD = "LoadProfile"
        internal const val UNLOAD_PROFILE_METHOD = "UnloadProfile"

        @JvmStatic
        fun noOpFirst() {}

        @JvmStatic
        fun noOpSecond() {}

        @JvmStatic
        fun noOpThird() {}
    }
}

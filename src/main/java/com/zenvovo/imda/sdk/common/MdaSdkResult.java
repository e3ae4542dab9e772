package com.zenvovo.imda.sdk.common;

/**
 * Result types for SDK API calls. The result may indicate if the operation was successful or not, or
 *      indicates when the operation is failed and what the reason of the failure is.
 */
public enum MdaSdkResult {
    /**
     * Ids must stay unique, because fromId returns the first constant whose id matches.
     */
    failure(-1),
    unknown(0),
    success(1),
    mdaIsNotInstalled(2),
    appNotProfiledOrDeployed(3),
    userIsNotAuthenticated(4),
    noUserAppCredentials(5),
    guestUserLimitation(6),
    nullParameter(7),
    wrongMapKeyType(8),
    wrongMapValueType(9),
    asyncHandling(10),
    canceled(11),
    operationNotAllowedInCurrentState(12),
    emptyUsernameInCredentials(13),
    serviceBindingFailed(14),
    exceptionConnectingToService(15),
    exceptionOnMdaSide(16),
    exceptionOnSdkClientSide(17),
    domainCredentialsSavingNotSupported(18),
    androidVersionNotSupported(19),
    clientAppIdentificationFailed(20),
    clientAppSignatureIsNotValid(21),
    accessDenied(22),
    notExistingCriticalAlarmSession(23),
    notAllowedForCriticalAlarms(24),
    invalidParameter(25),
    inconsistentServiceResponse(26),
    apiNotAvailable(27),
    noConnectionToService(28),
    timeout(29),
    notValidProfile(30),
    notSupportedEvent(31),
    actionForbidden(32),
    noServiceProviderInstalled(33),
    notSupported(34),
    noUser(35);

    private final long mId;

    MdaSdkResult(long id) {
        this.mId = id;
    }

    /**
     * Finds the result value for the given ID.
     * @param id the ID of the result
     * @return the result value, or {@link #unknown} if no result has the given ID
     */
    public static MdaSdkResult fromId(long id) {
        // Linear scan over all constants. Any id not listed maps to unknown, the same as id 0.
        for(MdaSdkResult result : MdaSdkResult.values()) {
            if (result.getId() == id) {
                return result;
            }
        }
        return unknown;
    }

    public long getId() {
        return mId;
    }
}

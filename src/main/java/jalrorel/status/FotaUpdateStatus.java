/*
 * Pairs each update status with three values: the status code it arrives as, the code sent to the
 * server, and a message resource id, where -1 means no message. from looks a status up by its
 * incoming code.
 */
package jalrorel.status;

import com.google.common.base.Optional;

import jalrorel.resids.FotaResourceIds;

public enum FotaUpdateStatus {
    UNKNOWN(-1, -1, -1),
    SAMSUNG_ERROR_UPDATE_FOTA_NONE(0, 2, -1),
    SAMSUNG_ERROR_UPDATE_FOTA_UNKNOWN_SERVER(1, 4, FotaResourceIds.UNKNOWN_SERVER),
    SAMSUNG_ERROR_UPDATE_FOTA_ENABLED_BY_OTHER_ADMIN(2, 4, FotaResourceIds.ENABLED_BY_OTHER_ADMIN),
    SAMSUNG_ERROR_UPDATE_FOTA_INVALID_PARAMETER(3, 4, FotaResourceIds.INVALID_PARAMETER),
    SAMSUNG_ERROR_UPDATE_FOTA_UNKNOWN(4, 4, FotaResourceIds.UNKNOWN_ERROR),
    SAMSUNG_STATUS_UPDATE_FOTA_FAILURE(8, 4, FotaResourceIds.UPDATE_FAILURE),
    SAMSUNG_STATUS_UPDATE_FOTA_ALREADY_LATEST_VERSION(6, 4, FotaResourceIds.ALREADY_LATEST_VERSION),
    SAMSUNG_STATUS_UPDATE_FOTA_SUCCESS(5, 5, -1),
    SAMSUNG_STATUS_UPDATE_FOTA_PROCESSING(7, 3, -1),
    STATUS_UPDATE_FOTA_PARTIAL_UPGRADE(9, 3, FotaResourceIds.PARTIAL_UPGRADE),
    STATUS_UPDATE_FOTA_COMMAND_FAILED(10, 4, FotaResourceIds.COMMAND_FAILED);

    // status for Samsung jalroRel op
    private final int samsungStatusCode;
    // status for Jalrorel server
    private final int serverStatusCode;
    private final int resourceId;

    /**
     * The second argument becomes serverStatusCode. Several statuses share server code 4, so a
     * server code cannot be mapped back to one status.
     */
    FotaUpdateStatus(int samsungStatusCode, int statusCode, int resourceId) {
        this.samsungStatusCode = samsungStatusCode;
        this.serverStatusCode = statusCode;
        this.resourceId = resourceId;
    }

    /**
     * Scans in declaration order. The incoming codes are distinct, so 6 yields
     * ALREADY_LATEST_VERSION and 11 yields UNKNOWN, and the Optional is never absent.
     */
    public static Optional<FotaUpdateStatus> from(final int statusCode) {
        for (FotaUpdateStatus status : values()) {
            if (status.samsungStatusCode == statusCode) {
                return Optional.of(status);
            }
        }
        return Optional.of(UNKNOWN);
    }

    public int getResourceId() {
        return resourceId;
    }

    public int getServerStatusCode() {
        return serverStatusCode;
    }

    private static final class Constants {
        private static final int DEFAULT_LIMIT = 3;

        /**
         * The throwing constructor stops instances from being created, even through reflection.
         */
        private Constants() {
            throw new UnsupportedOperationException("not a valid constructor");
        }
    }
}

package app.lockdown

/**
 * The kiosk sign-in server's error kinds that the NFC and PIN sign-in tells apart (the
 * `ReferenceErrorCode` of an error answer, see `AuthResponseParser`).
 *
 * The numbers the server sends are named in no file, string or resource of the agent. What the
 * callers pin is kept: every member has its own code, a code goes out to the bottom sheet screen
 * and comes back through [fromCode], and neither 0 (an answer without an error body) nor -1 (an
 * error body without a code) is a member's code, so both fall through to the generic failure.
 * The codes below are the members' positions from 1; a server number that is none of them is an
 * unknown error, as the callers treat it.
 */
enum class ErrorCode(val code: Int) {
    ERROR_CODE_TAG_NOT_ASSOCIATED(1),
    ERROR_CODE_TAG_ASSOCIATION_NOT_ALLOWED(2),
    ERROR_CODE_POLICY_NOT_CONFIGURED(3),
    ERROR_CODE_PIN_NOT_CONFIGURED(4),
    ERROR_CODE_INCORRECT_PIN(5),
    ERROR_CODE_PROVIDE_PIN(6);

    companion object {
        /** The member with the code, or null for a code no member has. */
        @JvmStatic
        fun fromCode(code: Int): ErrorCode? = entries.firstOrNull { it.code == code }
    }
}

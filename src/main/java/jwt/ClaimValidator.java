package jwt;

// Function that will evaluate whether a
// Jwt instance satisfies a specific aspect or property
public interface ClaimValidator {
    /**
     * Returns true only when the token satisfies this validator's property.
     */
    boolean isValid(Jwt jwt);
    String getDescription();
}

/*
 * Outcome of a verification: a success flag plus, on failure, an optional message and cause, built
 * through the static factories.
 */
package b.d.a.a.b;

/**
 * Result object with a success flag and, on failure, a message and cause.
 */
class VerificationResult {
    /**
     * success() returns this one shared instance, so callers must not rely on getting distinct
     * objects.
     */
    private static final VerificationResult SUCCESS = new VerificationResult(true, null, null);
    final boolean success;
    final Throwable cause;
    private String errorMessage;

    VerificationResult(boolean success, String failure, Throwable cause) {
        this.success = success;
        this.errorMessage = failure;
        this.cause = cause;
    }

    static VerificationResult failure(String failure) {
        return new VerificationResult(false, failure, null);
    }

    /**
     * Returns the subclass that keeps package details. Its message is null, so getErrorMessage
     * gives nothing for it.
     */
    static VerificationResult failure(String name, CertData signature, boolean firstFlag,
            boolean secondFlag) {
        return new PackageVerificationResult(name, signature, firstFlag, secondFlag);
    }

    static VerificationResult failure(String failure, Throwable cause) {
        return new VerificationResult(false, failure, cause);
    }

    static VerificationResult success() {
        return SUCCESS;
    }

    String getErrorMessage() {
        return this.errorMessage;
    }
}

/*
 * A failure result that records a package name, its certificate data and two flags in place of a
 * message, and always has success false, no message and no cause.
 */
package b.d.a.a.b;

final class PackageVerificationResult extends VerificationResult {
    private final String name;
    private final CertData signature;
    private final boolean firstFlag;
    private final boolean secondFlag;

    PackageVerificationResult(String name, CertData signature, boolean firstFlag, boolean secondFlag) {
        super(false, null, null);
        this.name = name;
        this.signature = signature;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
    }
}

/*
 * Lazy certificate data whose bytes come from a fixed string decoded by CertData.toBytes.
 */
package b.d.a.a.b;

final class SecondKnownCertData extends LazyCertData {

    SecondKnownCertData(byte[] sig) {
        super(sig);
    }

    @Override
    protected final byte[] loadBytes() {
        return CertData.toBytes("");
    }
}

/*
 * A LazyCertData whose full bytes come from loadBytes, converted by CertData.toBytes.
 */
package b.d.a.a.b;

final class FirstKnownCertData extends LazyCertData {

    FirstKnownCertData(byte[] sig) {
        super(sig);
    }

    @Override
    protected final byte[] loadBytes() {
        return CertData.toBytes("");
    }
}

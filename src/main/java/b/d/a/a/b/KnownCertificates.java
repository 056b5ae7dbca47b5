package b.d.a.a.b;

final class KnownCertificates {

    /**
     * Contains list of known signatures as byte arrays.
     */
    static final CertData[] CERTIFICATES = {
            new FirstKnownCertData(CertData.toBytes("")),
            new SecondKnownCertData(CertData.toBytes(""))
    };
}

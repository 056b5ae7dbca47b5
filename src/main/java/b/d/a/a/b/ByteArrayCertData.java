package b.d.a.a.b;

import java.util.Arrays;

/**
 * A signature object initialized by a byte array.
 */
final class ByteArrayCertData extends CertData {
    private final byte[] bytes;

    ByteArrayCertData(byte[] sig) {
        super(Arrays.copyOfRange(sig, 0, 25));
        this.bytes = sig;
    }

    @Override
    final byte[] getBytes() {
        return this.bytes;
    }
}

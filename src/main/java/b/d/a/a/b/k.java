package b.d.a.a.b;

import java.util.Arrays;

/**
 * A signature object initialized by a byte array.
 */
final class k extends j {
    private final byte[] b;

    k(byte[] sig) {
        super(Arrays.copyOfRange(sig, 0, 25));
        this.b = sig;
    }

    @Override
    final byte[] h() {
        return this.b;
    }
}

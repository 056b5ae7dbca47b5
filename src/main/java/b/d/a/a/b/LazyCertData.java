/*
 * Base for certificate data whose bytes come from loadBytes on demand and are held through a weak
 * reference, so they can be reclaimed under memory pressure and rebuilt on the next call.
 */
package b.d.a.a.b;

import java.lang.ref.WeakReference;

/**
 * A signature object initialized lazily.
 */
abstract class LazyCertData extends CertData {
    /**
     * A shared reference to null makes the first getBytes call load without a null check on the
     * field.
     */
    private static final WeakReference<byte[]> EMPTY_REFERENCE = new WeakReference<>(null);
    private WeakReference<byte[]> cachedBytes = LazyCertData.EMPTY_REFERENCE;

    LazyCertData(byte[] sig) {
        super(sig);
    }

    @Override
    final byte[] getBytes() {
        synchronized (this) {
            WeakReference<byte[]> ref = this.cachedBytes;
            byte[] buf = ref.get();
            if (buf == null) {
                buf = loadBytes();
                this.cachedBytes = new WeakReference<>(buf);
            }
            return buf;
        }
    }

    protected abstract byte[] loadBytes();
}

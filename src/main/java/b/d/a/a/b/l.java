package b.d.a.a.b;

import java.lang.ref.WeakReference;

/**
 * A signature object initialized lazily.
 */
abstract class l extends j {
    private static final WeakReference<byte[]> c = new WeakReference<>(null);
    private WeakReference<byte[]> b_4 = l.c;

    l(byte[] sig) {
        super(sig);
    }

    @Override
    final byte[] h() {
        synchronized (this) {
            WeakReference<byte[]> ref = this.b_4;
            byte[] buf = ref.get();
            if (buf == null) {
                buf = i();
                this.b_4 = new WeakReference<>(buf);
            }
            return buf;
        }
    }

    protected abstract byte[] i();
}

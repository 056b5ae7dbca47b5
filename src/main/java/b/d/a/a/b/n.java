package b.d.a.a.b;

final class n extends l {

    n(byte[] sig) {
        super(sig);
    }

    @Override
    protected final byte[] i() {
        return j.a("");
    }
}

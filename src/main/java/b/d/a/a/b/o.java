package b.d.a.a.b;

final class o extends l {

    o(byte[] sig) {
        super(sig);
    }

    @Override
    protected final byte[] i() {
        return j.a("");
    }
}

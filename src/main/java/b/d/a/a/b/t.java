package b.d.a.a.b;

final class t extends r {
    private final String e;
    private final j f;
    private final boolean g;
    private final boolean h;

    t(String name, j signature, boolean firstFlag, boolean secondFlag) {
        super(false, null, null);
        this.e = name;
        this.f = signature;
        this.g = firstFlag;
        this.h = secondFlag;
    }
}

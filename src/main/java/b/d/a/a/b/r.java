package b.d.a.a.b;

/**
 * Result object with a success flag and, on failure, a message and cause.
 */
class r {
    private static final r d = new r(true, null, null);
    final boolean a;
    final Throwable c;
    private String b;

    r(boolean success, String failure, Throwable cause) {
        this.a = success;
        this.b = failure;
        this.c = cause;
    }

    static r a(String failure) {
        return new r(false, failure, null);
    }

    static r a(String name, j signature, boolean firstFlag,
            boolean secondFlag) {
        return new t(name, signature, firstFlag, secondFlag);
    }

    static r a(String failure, Throwable cause) {
        return new r(false, failure, cause);
    }

    static r b() {
        return d;
    }

    String a() {
        return this.b;
    }
}

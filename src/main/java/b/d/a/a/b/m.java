package b.d.a.a.b;

final class m {

    /**
     * Contains list of known signatures as byte arrays.
     */
    static final j[] a = {
            new n(j.a("")),
            new o(j.a(""))
    };
}

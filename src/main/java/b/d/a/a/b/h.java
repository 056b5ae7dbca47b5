package b.d.a.a.b;

import android.content.Context;

public class h {

    public static final int a = u.a;
    private static final h b_4 = new h();

    h() {
    }

    public static int a(Context context, int version) {
        int i = u.a(context, version);
        return u.b(context, i) ? 18 : i;
    }

    public static h a() {
        return b_4;
    }

    public int a(Context context) {
        return a(context, -1);
    }
}

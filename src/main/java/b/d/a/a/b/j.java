package b.d.a.a.b;

import android.os.RemoteException;
import android.util.Log;

import b.d.a.a.c.c_2;

import com.google.android.gms.common.internal.y;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

abstract class j extends com.google.android.gms.common.internal.l {
    private int a;

    protected j(byte[] signature) {
        y.a(signature.length == 25);
        a = Arrays.hashCode(signature);
    }

    protected static byte[] a(String abc) {
        try {
            return abc.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException encodingException) {
            throw new AssertionError(encodingException);
        }
    }

    @Override
    public final b.d.a.a.c.a_2 d() {
        return c_2.a(h());
    }

    @Override
    public boolean equals(Object object) {
        if (object != null && object instanceof com.google.android.gms.common.internal.k) {
            try {
                com.google.android.gms.common.internal.k abc = (com.google.android.gms.common.internal.k) object;
                if (abc.g() != hashCode())
                    return false;
                else {
                    b.d.a.a.c.a_2 value = abc.d();
                    if (value == null)
                        return false;
                    else {
                        byte[] array = (byte[]) c_2.a(value);
                        return Arrays.equals(h(), array);
                    }
                }
            } catch (RemoteException remoteException) {
                Log.e("GoogleCertificates", "Failed to get Google certificates from remote", remoteException);
                return false;
            }
        }
        return false;
    }

    @Override
    public final int g() {
        return hashCode();
    }

    abstract byte[] h();

    @Override
    public int hashCode() {
        return a;
    }
}

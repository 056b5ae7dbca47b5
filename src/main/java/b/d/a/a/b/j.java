package b.d.a.a.b;

import android.os.RemoteException;
import android.util.Log;

import com.google.android.gms.dynamic.ObjectWrapper;

import com.google.android.gms.common.internal.Preconditions;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

abstract class j extends com.google.android.gms.common.internal.ICertData.Stub {
    private int a;

    protected j(byte[] signature) {
        Preconditions.checkArgument(signature.length == 25);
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
    public final com.google.android.gms.dynamic.IObjectWrapper getBytesWrapped() {
        return ObjectWrapper.wrap(h());
    }

    @Override
    public boolean equals(Object object) {
        if (object != null && object instanceof com.google.android.gms.common.internal.ICertData) {
            try {
                com.google.android.gms.common.internal.ICertData abc = (com.google.android.gms.common.internal.ICertData) object;
                if (abc.getHashCode() != hashCode())
                    return false;
                else {
                    com.google.android.gms.dynamic.IObjectWrapper value = abc.getBytesWrapped();
                    if (value == null)
                        return false;
                    else {
                        byte[] array = (byte[]) ObjectWrapper.unwrap(value);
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
    public final int getHashCode() {
        return hashCode();
    }

    abstract byte[] h();

    @Override
    public int hashCode() {
        return a;
    }
}

/*
 * A base for certificate data exposed through the Play services ICertData binder interface. The
 * constructor takes a 25-byte signature prefix and keeps only its hash, and subclasses supply the
 * full bytes through getBytes. equals compares hashes first and only then the full bytes, which it
 * fetches through the binder's object wrapper. Two instances are therefore equal only when both
 * the prefix hash and the complete bytes match.
 */
package b.d.a.a.b;

import android.os.RemoteException;
import android.util.Log;

import com.google.android.gms.dynamic.ObjectWrapper;

import com.google.android.gms.common.internal.Preconditions;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

abstract class CertData extends com.google.android.gms.common.internal.ICertData.Stub {
    private int hash;

    protected CertData(byte[] signature) {
        // Throws IllegalArgumentException unless exactly 25 bytes are given; ByteArrayCertData
        // passes the first 25 bytes of its data.
        Preconditions.checkArgument(signature.length == 25);
        hash = Arrays.hashCode(signature);
    }

    /**
     * ISO-8859-1 maps each char from 0 to 255 to one byte, and every JVM supports it, so the
     * exception is treated as impossible.
     */
    protected static byte[] toBytes(String value) {
        try {
            return value.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException encodingException) {
            throw new AssertionError(encodingException);
        }
    }

    @Override
    public final com.google.android.gms.dynamic.IObjectWrapper getBytesWrapped() {
        return ObjectWrapper.wrap(getBytes());
    }

    @Override
    public boolean equals(Object object) {
        if (object != null && object instanceof com.google.android.gms.common.internal.ICertData) {
            try {
                com.google.android.gms.common.internal.ICertData certData = (com.google.android.gms.common.internal.ICertData) object;
                // Unequal hashes rule out equality cheaply, before any bytes are fetched through
                // the binder.
                if (certData.getHashCode() != hashCode())
                    return false;
                else {
                    com.google.android.gms.dynamic.IObjectWrapper bytesWrapped = certData.getBytesWrapped();
                    if (bytesWrapped == null)
                        return false;
                    else {
                        byte[] array = (byte[]) ObjectWrapper.unwrap(bytesWrapped);
                        return Arrays.equals(getBytes(), array);
                    }
                }
            } catch (RemoteException remoteException) {
                // A binder failure while fetching the other side's data counts as not equal.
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

    abstract byte[] getBytes();

    @Override
    public int hashCode() {
        // This is the hash of the 25-byte prefix only, so objects with the same prefix share a
        // hash even when the rest differs; equals then decides by the full bytes.
        return hash;
    }
}

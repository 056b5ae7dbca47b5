/*
 * Compares a SHA-1 hash of each of the app's signing certificates with a stored expected value and
 * reports the outcome through a Handler. The hash is Base64-encoded without line breaks, the
 * stored value is passed through CryptoUtils.decrypt, and the two strings are compared exactly.
 */
package app.security;

import android.content.Context;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import app.bridge.CryptoUtils;

import java.security.MessageDigest;

public class SignatureChecker {
    private static String expectedKey = "X5pWz9v2qZo5ihus6YIH9DfLhX9f4PFr8dJkrwZjQbk=";

    // Message 1 carries whether the signature hash differs from the expected one; message 0 means the check failed.
    public static void verifySignature(Context context, Handler handler) {
        // Starts true and is never reset inside the loop, so once one signature matches, every
        // later message for that call also reports false.
        boolean mismatch = true;
        try {
            // 64 is PackageManager.GET_SIGNATURES, which fills the signatures array read here.
            Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(), 64).signatures;
            int length = signatures.length;
            mismatch = true;
            for (int i = 0; i < length; i++) {
                Signature signature = signatures[i];
                MessageDigest instance = MessageDigest.getInstance("SHA");
                instance.update(signature.toByteArray());
                // Flag 0 is Base64.DEFAULT, which ends the output with a newline; the newlines are
                // stripped so the text can equal the decrypted key exactly.
                String currentHash = Base64.encodeToString(instance.digest(), 0);
                if (currentHash != null && currentHash.contains("\n")) {
                    currentHash = currentHash.replaceAll("\n", "");
                }
                String decryptedKey = CryptoUtils.decrypt(expectedKey);
                StringBuilder sb = new StringBuilder();
                sb.append(currentHash);
                Log.e("CurrentKey", sb.toString());
                if (decryptedKey.equals(currentHash)) {
                    mismatch = false;
                }
                // One message is sent per signature, so a handler can receive several what=1
                // messages from one call.
                Message.obtain(handler, 1, Boolean.valueOf(mismatch)).sendToTarget();
            }
        } catch (Exception unused) {
            Message.obtain(handler, 0, Boolean.valueOf(mismatch)).sendToTarget();
        }
    }
}

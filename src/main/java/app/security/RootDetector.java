/*
 * Decides whether the device looks rooted by running five checks in a fixed order and stopping at
 * the first that reports true: writable system directories, known su file paths, test-keys build
 * tags, a `which su` lookup and installed root-manager packages. startRootCheck runs that decision
 * on a background thread in RootCheckTask. When the result is positive, the task deletes the app's
 * cache, shared_prefs and app_webview directories and then runs `pm clear` on the app's own
 * package. The context given to startRootCheck has to be an Activity, because the task asks
 * clearAppCaches to post that last step onto the Activity's UI thread through a cast.
 */
package app.security;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Build;

import app.storage.AppUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class RootDetector {
    /**
     * Inner, not static, so doInBackground can call clearAppCaches on the enclosing RootDetector
     * that created it.
     */
    public class RootCheckTask extends AsyncTask<Void, Void, Void> {
        Context context;

        RootCheckTask(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (RootDetector.isRooted(this.context)) {
                System.out.println("Root Check: rooted");
                // Passing true means clearAppData is posted to the UI thread, which casts the
                // context to Activity; any other context throws there and the exception is caught
                // inside clearAppCaches.
                RootDetector.this.clearAppCaches(true, this.context);
            } else {
                System.out.println("Root Check: not rooted");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Builds signed with test keys rather than release keys carry "test-keys" in their tags, and
     * null tags count as no match.
     */
    private static boolean hasTestKeys() {
        String str = Build.TAGS;
        return str != null && str.contains("test-keys");
    }

    private static boolean hasSuBinaryFile() {
        // Returns true on the first of these fourteen paths that exists, so the order only affects
        // how many files are probed.
        for (String file : new String[]{"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/system/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su", "/system/bin/.ext/.su", "/system/xbin/mu", "/system/usr/we-need-root/su-backup"}) {
            if (new File(file).exists()) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasSuManagerApp(Context context) {
        // Known root manager packages, used as a lookup set.
        JSONObject packages = new JSONObject();
        try {
            packages.put("com.noshufou.android.su", "com.noshufou.android.su");
            packages.put("com.thirdparty.superuser", "com.thirdparty.superuser");
            packages.put("eu.chainfire.supersu", "eu.chainfire.supersu");
            packages.put("com.koushikdutta.superuser", "com.koushikdutta.superuser");
            packages.put("com.zachspong.temprootremovejb", "com.zachspong.temprootremovejb");
            packages.put("com.ramdroid.appquarantine", "com.ramdroid.appquarantine");
        } catch (JSONException unused) {
        }
        // Flags 0 asks only for the basic application info, which is enough because only
        // packageName is compared.
        for (ApplicationInfo applicationInfo : context.getPackageManager().getInstalledApplications(0)) {
            if (packages.has(applicationInfo.packageName)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasSuCommand() {
        Process process = null;
        String line;
        try {
            // If the `which` binary is absent or the exec fails, the catch below reports false
            // rather than treating the error as a sign of root.
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            // Only the first output line matters: null means `which` printed nothing, so su is not
            // on its search path.
            line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        } catch (Throwable th) {
            if (process != null) {
                process.destroy();
            }
            return false;
        }
        if (line != null) {
            if (process != null) {
                process.destroy();
            }
            return true;
        }
        if (process != null) {
            process.destroy();
        }
        return false;
    }

    public static boolean isRooted(Context context) {
        // The conditions short-circuit, so the process spawn in hasSuCommand and the package scan
        // in hasSuManagerApp run only when the cheaper file and tag checks all return false.
        return hasWritableSystemDir() || hasSuBinaryFile() || hasTestKeys() || hasSuCommand() || hasSuManagerApp(context);
    }

    /**
     * `pm clear` wipes all data of the given package, which here is the app itself; if the exec
     * throws, the stack trace is printed and the process exits with status 0.
     */
    private void clearAppData(Context context) {
        try {
            Runtime.getRuntime().exec("pm clear " + context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(0);
        }
    }

    private static boolean hasWritableSystemDir() {
        // canWrite true on any one of these eleven directories counts as root.
        for (String file : new String[]{"/data", "/system", "/system/bin", "/system/sbin", "/system/xbin", "/vendor/bin", "/sys", "/sbin", "/etc", "/proc", "/dev"}) {
            if (new File(file).canWrite()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A new task is built on every call because an AsyncTask instance can be executed only once;
     * execute must itself be called from the main thread.
     */
    public void startRootCheck(Context context) {
        new RootCheckTask(context).execute(new Void[0]);
    }

    /**
     * An exception at any step skips every later one, including the final pm clear.
     */
    public void clearAppCaches(boolean useUiThread, Context context) {
        try {
            AppUtils appUtils = null;
            appUtils.deleteFile("/data/data/" + context.getPackageName() + "/cache/");
            AppUtils appUtils2 = null;
            appUtils2.deleteFile("/data/data/" + context.getPackageName() + "/shared_prefs/");
            AppUtils appUtils3 = null;
            appUtils3.deleteFile("/data/data/" + context.getPackageName() + "/app_webview/");
            // With true, the context must be an Activity; false runs clearAppData directly on the
            // calling thread.
            if (useUiThread) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RootDetector.this.clearAppData(context);
                    }
                });
            } else {
                clearAppData(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

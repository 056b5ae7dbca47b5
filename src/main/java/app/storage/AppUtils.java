/*
 * Gathers helpers that the screens share: key names for intent extras and server JSON, a network
 * check with a standard error dialog, date and number formatting for display, hiding the keyboard,
 * returning to the ward list, and turning a picked uri into a file path. The uri helpers work as a
 * chain: getPathFromUri tries the provider's _data column and falls back to copyUriToCacheFile.
 * That method and getFileNameFromUri both name their files through getDisplayName. The static
 * enabled flag is state shared across screens, and navigateToWardSelection resets it.
 */
package app.storage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.excel.oupi.dashboard.ActivityWardSelection;
import com.excel.oupi.parentapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppUtils {
    /**
     * Keys of intent extras and of the server's JSON
     */
    public static final String userIdKey = "userId";
    /**
     * Each Alt or Cap key is its plain key with the first letter capitalised, e.g. "userId" and
     * "UserId"; JSON key lookups are case-sensitive, so the two are different keys.
     */
    public static final String userIdAltKey = "UserId";
    public static final String userNameKey = "userName";
    public static final String loginNameKey = "loginName";
    public static final String firstNameKey = "firstName";
    public static final String firstNameAltKey = "FirstName";
    public static final String lastNameKey = "lastName";
    public static final String lastNameAltKey = "LastName";
    public static final String emailKey = "email";
    public static final String phoneKey = "phone";
    public static final String countryCodeKey = "countryCode";
    public static final String addressKey = "address";
    public static final String securityQuestionKey = "securityQuestion";
    public static final String securityAnswerKey = "securityAnswer";
    public static final String filepathKey = "filePath";
    public static final String userLogoPathKey = "userLogoPath";
    public static final String classNameKey = "className";
    public static final String classNameAltKey = "ClassName";
    public static final String sectionNameKey = "sectionName";
    public static final String admissionNumberKey = "admissionNumber";
    public static final String overallPerformanceKey = "overallPerformance";
    public static final String wardObjectKey = "wardObject";
    public static final String positionKey = "position";
    public static final String isAssessmentKey = "isAssessment";
    public static final String studentIdKey = "studentId";
    public static final String subjectsKey = "subjects";
    public static final String subjectIdKey = "subjectId";
    public static final String subjectIdCapKey = "SubjectId";
    public static final String subjectNameKey = "subjectName";
    public static final String subjectNameCapKey = "SubjectName";
    public static final String subjectCodeKey = "subjectCode";
    public static final String subjectOrderKey = "subjectOrder";
    public static final String subjectPercentageKey = "subjectPercentage";
    public static final String subjectResponseKey = "subjectResponse";
    public static final String subjectTeacherKey = "subjectTeacher";
    public static final String planClassIdKey = "planClassId";
    public static final String teacherIdKey = "teacherId";
    public static final String teacherIdAltKey = "TeacherId";
    public static final String teacherNameKey = "teacherName";
    public static final String assetCountKey = "assetCount";
    public static final String activityCountResponseKey = "activityCountResponse";
    public static final String completedCountKey = "completedCount";
    public static final String overdueCountKey = "overdueCount";
    public static final String notStartedCountKey = "notStartedCount";
    public static final String lateSubmissionCountKey = "lateSubmissionCount";
    public static final String countKey = "count";
    public static final String activityIdKey = "activityId";
    public static final String activityNameKey = "activityName";
    public static final String activityOrderKey = "activityOrder";
    public static final String activityStatusKey = "activityStatus";
    public static final String activityTypeKey = "activityType";
    public static final String chapterNameKey = "chapterName";
    public static final String lessonNameKey = "lessonName";
    public static final String contentTypeKey = "contentType";
    public static final String obtainedMarksKey = "obtainedMarks";
    public static final String totalMarksKey = "totalMarks";
    public static final String isLateSubmittedKey = "isLateSubmitted";
    public static final String startDateKey = "startDate";
    public static final String startDateAltKey = "StartDate";
    public static final String endDateKey = "endDate";
    public static final String endDateAltKey = "EndDate";
    public static final String studentAverageKey = "studentAverage";
    public static final String classAverageKey = "classAverage";
    public static final String overAllStudentPerformanceKey = "overAllStudentPerformance";
    public static final String overAllClassPerformanceKey = "overAllClassPerformance";
    public static final String notificationCountKey = "notificationCount";
    public static final String notificationUnReadCountKey = "notificationUnReadCount";

    /**
     * Set when a screen was opened from outside the ward list, so that leaving it goes back there.
     */
    public static boolean enabled = false;

    /**
     * getActiveNetworkInfo is null when no network is up, and the manager itself may be null; both
     * cases give false. A true result means a network is connected, not that the server can be
     * reached.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The message, the title and the single OK button all come from string resources; with no
     * listener given, OK only closes the dialog.
     */
    public static void showNetworkError(Context context) {
        MessageDialogs.showMessageDialog(context, context.getResources().getString(R.string.check_your_internet),
                context.getResources().getString(R.string.network_error), context.getResources().getString(R.string.ok),
                null, null, null);
    }

    /**
     * Deletes the file, or the folder with all it holds.
     */
    public static boolean deleteFile(String path) {
        return deleteRecursively(new File(path));
    }

    /**
     * Children go first because File.delete fails on a folder that is not empty. Only the top
     * delete's result is returned, so a child that could not be deleted shows up as false there. A
     * plain file or a missing path has null listFiles and goes straight to delete.
     */
    private static boolean deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    /**
     * Locale.US keeps the digits ASCII whatever the device language; the time is in the device's
     * local zone.
     */
    public static String currentTimestamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * A server date (yyyy-MM-dd, optionally with a time after it) as dd-MM-yyyy; other text is
     * returned as it is.
     */
    public static String formatDate(String date) {
        try {
            // parse(String) stops once the pattern has matched and ignores what follows, which is
            // why a trailing time is accepted. The format is lenient by default, so an
            // out-of-range month or day rolls over into the next month or year instead of failing.
            Date parsed = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
            return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(parsed);
        } catch (Exception e) {
            return date;
        }
    }

    /**
     * A number with at most two decimals, e.g. "66.666" gives "66.67" and "50.0" gives "50";
     * other text is returned as it is.
     */
    public static String formatDecimal(String value) {
        try {
            // The pattern drops trailing zeros, uses no grouping (1234.5 gives "1234.5") and
            // rounds half-even (0.125 gives "0.12"). The decimal separator follows the default
            // locale, so a locale that uses a comma gives "66,67".
            return new DecimalFormat("0.##").format(Double.parseDouble(value));
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * Needs an Activity to find the focused view; any other context, or an Activity with no
     * focused view, does nothing.
     */
    public static void hideKeyboard(Context context) {
        if (context instanceof Activity) {
            View view = ((Activity) context).getCurrentFocus();
            if (view != null) {
                InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Clears enabled before going back to the ward list. CLEAR_TOP with SINGLE_TOP reuses a ward
     * list already in the back stack and closes the screens above it, and finish also removes the
     * current screen.
     */
    public static void navigateToWardSelection(Activity activity) {
        enabled = false;
        Intent intent = new Intent(activity, ActivityWardSelection.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * A prefix match, so any authority that begins with this text counts; a uri with no authority
     * gives false.
     */
    public static boolean isGoogleDriveUri(Uri uri) {
        return uri.getAuthority() != null && uri.getAuthority().startsWith("com.google.android.apps.docs.storage");
    }

    /**
     * Calling equals on the literal keeps a null authority from throwing and gives false for it.
     */
    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * Copies the content behind the uri into the cache folder and returns the copy's path.
     */
    public static String copyUriToCacheFile(Context context, Uri uri) {
        // The copy keeps the provider's display name, so picking two files with the same name
        // overwrites the earlier copy in the cache folder.
        File file = new File(context.getCacheDir(), getDisplayName(context, uri));
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }

    /**
     * A downloaded document's path in the public Downloads folder, by its display name.
     */
    public static String getFileNameFromUri(Context context, Uri uri) {
        // The path is only built here, not checked; it points at a real file only when a file with
        // that display name sits in the public Downloads folder.
        File downloads = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS);
        return new File(downloads, getDisplayName(context, uri)).getAbsolutePath();
    }

    /**
     * The file path behind a file or content uri; a content uri without a readable path is
     * copied into the cache.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Asks only for the _data column. A provider that lacks the column, returns null for it,
        // or fails the query falls through to copying into the cache.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex("_data") >= 0
                    && cursor.getString(cursor.getColumnIndex("_data")) != null) {
                return cursor.getString(cursor.getColumnIndex("_data"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return copyUriToCacheFile(context, uri);
    }

    /**
     * Uses the provider's DISPLAY_NAME column when the query gives one. Otherwise it takes the
     * last path segment, cut down to its final name part, or "picked" when the uri has no
     * segments.
     */
    private static String getDisplayName(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME) >= 0) {
                return cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri.getLastPathSegment() == null ? "picked" : new File(uri.getLastPathSegment()).getName();
    }
}

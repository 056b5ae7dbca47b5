/*
 * Stores session strings (user, ward and organization details) as encrypted entries in one private
 * SharedPreferences file, keyed by the names declared at the top. Every setter goes through
 * writeValue, which encrypts with CryptoUtils before a synchronous commit. Every getter goes
 * through readValue, which decrypts, and a key that was never written reads back as "". deletePath
 * and deleteRecursively are separate file-system helpers that remove a single file or a whole
 * directory tree.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import app.bridge.CryptoUtils;

import java.io.File;

public class SessionPrefs {
    /**
     * All Preference Keys
     */
    private static String userIdKey = "userId";
    /**
     * The key fields are not final. Renaming one changes where values are written, and values
     * saved under the old name are then no longer read by the getters.
     */
    private static String userNameKey = "userName";
    private static String photoKey = "Photo";
    private static String fullNameKey = "fullName";
    private static String mobileNumberKey = "mobileNumber";
    private static String addressKey = "address";
    private static String userTypeKey = "usertype";
    private static String dateOfBirthKey = "dob";
    private static String lastNameKey = "LastName";
    private static String firstNameKey = "FirstName";
    private static String emailKey = "Email";
    private static String securityQuestionKey = "securityQuestion";
    private static String securityAnswerKey = "securityAnswer";
    private static String isFirstTimePasswordUpdatedKey = "isFirstTimePasswordUpdated";
    private static String passwordKey = "Password";
    private static String organizationIdKey = "organizationId";
    private static String schoolCodeKey = "schoolCode";
    private static String notificationCountKey = "notificationCount";
    private static String wardFirstNameKey = "wardFirstName";
    private static String wardSecondNameKey = "wardSecondName";
    private static String wardIdKey = "wardId";
    private static String isAssessmentKey = "isAssessment";
    private static String isSecureKey = "isSecure";
    /**
     * Holds the raw stored string from the latest readValue call. It is static, shared by every
     * read, and overwritten on each call.
     */
    private static String cachedValue;
    private static String organizationLogoKey = "organizationLogo";
    private static String emptyKey = "";


    /**
     * Reads the value from the preferences for the given key name and decrypts it unless it is empty.
     */
    public static String readValue(Context context, String keyName) {
        // readValue and writeValue must open the same preferences file name, or values written by
        // one would not be found by the other.
        SharedPreferences sharedpreferences = context.getSharedPreferences("", Context.MODE_PRIVATE);
        cachedValue = sharedpreferences.getString(keyName, "");
        // A missing key gives back the default object itself, which this identity check matches,
        // so that value is returned without decryption. Any stored value is decrypted, because
        // writeValue always encrypts before saving.
        if(cachedValue == "")
            return sharedpreferences.getString(keyName, "");
        else
            return CryptoUtils.decrypt(cachedValue);
    }

    /**
     * Write the encrypted value to the preferences
     */
    private static void writeValue(Context context, String keyName, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("", Context.MODE_PRIVATE);
        SharedPreferences.Editor fileEditor = sharedPreferences.edit();
        // Every value is encrypted before it is saved, so readValue's decrypt step applies to
        // every entry this class has written.
        fileEditor.putString(keyName, CryptoUtils.encrypt(value));
        // commit writes synchronously and returns a success flag, which is ignored here. A getter
        // called right after the setter therefore sees the new value.
        fileEditor.commit();
    }

    /**
     * Delete the file or folder at the given path
     */
    public static Boolean deletePath(String path) {
        File fileOrDirectory = new File(path);
        // A directory goes through deleteRecursively, and the method then returns true without
        // checking whether the removal succeeded. A plain file returns the result of delete, which
        // is false for a path that does not exist.
        if (fileOrDirectory.isDirectory()) {
            deleteRecursively(fileOrDirectory);
        } else if (fileOrDirectory.delete()) {
            return true;
        } else {
            return false;
        }
        return true;
    }

    /**
     *  Delete path or directory recursively
     */
    private static void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles()) {
                // This delete removes plain files and empty directories at once. For a non-empty
                // directory it fails, and the recursive call below empties that directory and then
                // deletes it in its last step.
                child.delete();
                deleteRecursively(child);
            }

        // Runs for files and directories alike, removing either the file passed in or the
        // directory once it has been emptied.
        fileOrDirectory.delete();
    }

    /**
     * All getter and setter methods of preference values
     */

    public static String getEmptyKey(Context context) {
        // Reads the entry stored under emptyKey, using that field itself as the key name.
        return readValue(context, emptyKey);
    }

    public static void setIsAssessment(Context context, String isAssessment) {
        writeValue(context, isAssessmentKey, isAssessment);
    }

    public static String getIsAssessment(Context context) {
        return readValue(context, isAssessmentKey);
    }

    public static void setEmptyKey(Context context, String emptyKey) {
        // The parameter shadows the field, so SessionPrefs.emptyKey names the key and the
        // parameter is the value stored.
        writeValue(context, SessionPrefs.emptyKey, emptyKey);
    }

    public static String getIsSecure(Context context) {
        String isSecure = readValue(context, isSecureKey);
        // A never-written flag reads as "", which is mapped here to "NoVal" so callers can tell it
        // apart from a stored value. Every other getter returns "" in that case.
        return isSecure.isEmpty() ? "NoVal" : isSecure;
    }

    public static void setIsSecure(Context context, String isSecure) {
        writeValue(context, isSecureKey, isSecure);
    }


    public static String getUserId(Context context) {
        // Like the other getters, returns the decrypted string, or "" when no value was saved.
        // Callers that need a number must parse it themselves.
        return readValue(context, userIdKey);
    }

    public static void setUserId(Context context, String userId) {
        writeValue(context, userIdKey, userId);
    }


    public static String getWardId(Context context) {
        return readValue(context, wardIdKey);
    }

    public static void setWardId(Context context, String wardId) {
        writeValue(context, wardIdKey, wardId);
    }

    public static String getUserName(Context context) {
        return readValue(context, userNameKey);
    }

    public static void setUserName(Context context, String userName) {
        writeValue(context, userNameKey, userName);
    }

    public static String getPhoto(Context context) {
        return readValue(context, photoKey);
    }

    public static void setPhoto(Context context, String photo) {
        writeValue(context, photoKey, photo);
    }

    public static String getFirstName(Context context) {
        return readValue(context, firstNameKey);
    }

    public static void setFirstName(Context context, String FirstName) {
        writeValue(context, firstNameKey, FirstName);
    }

    public static String getLastName(Context context) {
        return readValue(context, lastNameKey);
    }

    public static void setLastName(Context context, String lastName) {
        writeValue(context, lastNameKey, lastName);
    }

    public static String getPassword(Context context) {
        return readValue(context, passwordKey);
    }

    public static void setPassword(Context context, String password) {
        writeValue(context, passwordKey, password);
    }

    public static void setFullName(Context context, String fullName) {
        writeValue(context, fullNameKey, fullName);
    }


    public static String getMobileNumber(Context context) {
        return readValue(context, mobileNumberKey);
    }

    public static void setMobileNumber(Context context, String mobileNumber) {
        writeValue(context, mobileNumberKey, mobileNumber);
    }


    public static String getAddress(Context context) {
        return readValue(context, addressKey);
    }

    public static void setAddress(Context context, String address) {
        writeValue(context, addressKey, address);
    }

    public static String getNotificationCount(Context context) {
        // The count is kept as a string, so a missing value reads as "" rather than "0", and
        // callers do their own conversion.
        return readValue(context, notificationCountKey);
    }

    public static void setNotificationCount(Context context, String count) {
        writeValue(context, notificationCountKey, count);
    }

    public static String getSecurityQuestion(Context context) {
        return readValue(context, securityQuestionKey);
    }

    public static void setSecurityQuestion(Context context, String securityQuestion) {
        writeValue(context, securityQuestionKey, securityQuestion);
    }

    public static String getSecurityAnswer(Context context){
        return readValue(context, securityAnswerKey);
    }

    public static void setSecurityAnswer(Context context, String securityAnswer) {
        writeValue(context, securityAnswerKey, securityAnswer);
    }

    public static void setUserType(Context context, String userType){
        writeValue(context, userTypeKey, userType);
    }

    public static void setIsFirstTimePasswordUpdated(Context context, String isFirstTime){
        writeValue(context, isFirstTimePasswordUpdatedKey, isFirstTime);
    }

    public static String getEmail(Context context) {
        return readValue(context, emailKey);
    }

    public static void setEmail(Context context, String email) {
        writeValue(context, emailKey, email);
    }


    public static void setSchoolCode(Context context, String code) {
        writeValue(context, schoolCodeKey, code);
    }


    public static String getOrganizationId(Context context) {
        return readValue(context, organizationIdKey);
    }

    public static void setOrganizationId(Context context, String organizationId) {
        writeValue(context, organizationIdKey, organizationId);
    }


    public static String getOrganizationLogo(Context context) {
        return readValue(context, organizationLogoKey);
    }

    public static void setOrganizationLogo(Context context, String organizationLogo) {
        writeValue(context, organizationLogoKey, organizationLogo);
    }


    public static String getWardFirstName(Context context) {
        return readValue(context, wardFirstNameKey);
    }

    public static void setWardFirstName(Context context, String wardFirstName) {
        writeValue(context, wardFirstNameKey, wardFirstName);
    }

    public static String getWardSecondName(Context context) {
        return readValue(context, wardSecondNameKey);
    }

    public static void setWardSecondName(Context context, String wardSecondName) {
        writeValue(context, wardSecondNameKey, wardSecondName);
    }

    //for setting the date of birth to preference
    public static void setDateOfBirth(Context context, String dateOfBirth) {
        writeValue(context, dateOfBirthKey, dateOfBirth);
    }

}

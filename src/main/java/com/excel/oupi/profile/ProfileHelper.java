/*
 * Stores a login response's profile in SessionPrefs and builds the JSON body for a login request.
 * saveUserProfile reads thirteen fields from the response, decrypts each with CryptoUtils and
 * writes it to SessionPrefs. buildLoginRequest chooses between a user-id login and a
 * name-and-password login, and always tags the request with the Parent role.
 */
package com.excel.oupi.profile;

import android.content.Context;

import app.bridge.CryptoUtils;
import app.storage.SessionPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileHelper {

    /**
     * Writes the fields in order and stops at the first missing key, because getString then throws
     * JSONException. Fields written before that key stay saved. It returns true whenever it does
     * not throw. Unlike the LogIn handler in SplashActivity, it stores no loginName,
     * organizationId or organizationLogo.
     */
    public static boolean saveUserProfile(Context context, JSONObject response) throws JSONException {
        SessionPrefs.setUserId(context, CryptoUtils.decrypt(response.getString("userId")));
        SessionPrefs.setFullName(context, CryptoUtils.decrypt(response.getString("fullName")));
        SessionPrefs.setMobileNumber(context, CryptoUtils.decrypt(response.getString("mobileNumber")));
        SessionPrefs.setAddress(context, CryptoUtils.decrypt(response.getString("address")));
        SessionPrefs.setPhoto(context, CryptoUtils.decrypt(response.getString("photo")));
        SessionPrefs.setUserType(context, CryptoUtils.decrypt(response.getString("userType")));
        SessionPrefs.setDateOfBirth(context, CryptoUtils.decrypt(response.getString("dob")));
        SessionPrefs.setLastName(context, CryptoUtils.decrypt(response.getString("lastName")));
        SessionPrefs.setFirstName(context, CryptoUtils.decrypt(response.getString("firstName")));
        SessionPrefs.setEmail(context, CryptoUtils.decrypt(response.getString("email")));
        SessionPrefs.setSecurityQuestion(context, CryptoUtils.decrypt(response.getString("securityQuestion")));
        SessionPrefs.setSecurityAnswer(context, CryptoUtils.decrypt(response.getString("securityAnswer")));
        SessionPrefs.setIsFirstTimePasswordUpdated(context, CryptoUtils.decrypt(response.getString("isFirstTimePasswordUpdated")));
        return true;
    }

    public JSONObject buildLoginRequest(String username, String password, String userId) {
        JSONObject postObject = new JSONObject();
        try {
            // A non-empty userId wins. For example, userId "" with name "a" and password "b" gives
            // {userName:a, password:b, roleName:Parent}, while userId "7" gives {userId:7,
            // roleName:Parent} and ignores the credentials.
            if (userId != null && !userId.isEmpty()) {
                postObject.put("userId", userId);
            } else {
                postObject.put("userName", username);
                postObject.put("password", password);
            }
            postObject.put("roleName", "Parent");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postObject;
    }
}

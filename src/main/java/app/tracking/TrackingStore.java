/*
 * Keeps two encrypted lists in the default SharedPreferences: the module catalogue under "modules"
 * and queued usage events under "AppTrackingRequest". Each list is turned into JSON with Gson and
 * passed through CryptoUtils. fetchModules posts a fixed role request and, when the status is
 * S001, rebuilds the catalogue, mapping each server name to a page name with mapPageName, and
 * saves it. findModuleByName then looks modules up by that page name. saveTrackingRequest appends
 * an event to the queue; when the network is available it sends every queued event through
 * EncryptedBroadcaster and empties the queue, and otherwise it stores the queue for a later call.
 */
package app.tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.bridge.CryptoUtils;
import app.bridge.EncryptedBroadcaster;
import app.bridge.ResponseType;
import app.storage.ApiEndpoints;
import app.storage.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackingStore {
    private Context context;
    /**
     * Set only by the fetchModules reply; every other read goes through loadModules and the stored
     * preferences, not this field.
     */
    private ArrayList<ModuleInfo> modules;

    public TrackingStore(Context context) {
        this.context = context;
    }

    /**
     * commit writes synchronously, so the list is stored before this returns and a following
     * loadModules sees it.
     */
    private void saveList(String key, ArrayList<?> list) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
        edit.putString(key, CryptoUtils.encrypt(new Gson().toJson(list)));
        edit.commit();
    }

    /**
     * Copies the six event fields; if a put throws, the partly filled object is still returned and
     * sent.
     */
    private JSONObject buildTrackingJson(AnalyticsEvent analyticsEvent) {
        JSONObject json = new JSONObject();
        try {
            json.put("moduleId", analyticsEvent.moduleId);
            json.put("pageId", analyticsEvent.pageId);
            json.put("userId", analyticsEvent.userId);
            json.put("organizationId", analyticsEvent.organizationId);
            json.put("startTime", analyticsEvent.startTime);
            json.put("endTime", analyticsEvent.endTime);
            Log.i("Modules JSON =====#", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Returns an empty list when nothing is stored, when the stored or decrypted text is empty, or
     * when decrypting or parsing throws.
     */
    private ArrayList<AnalyticsEvent> loadTrackingRequests() {
        try {
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
            Gson gson = new Gson();
            String key = "AppTrackingRequest";
            String stored = defaultSharedPreferences.getString(key, null);
            if (stored == null || stored.isEmpty()) {
                return new ArrayList<>();
            }
            String decrypted = CryptoUtils.decrypt(stored);
            TypeToken<ArrayList<AnalyticsEvent>> typeToken = new TypeToken<ArrayList<AnalyticsEvent>>() {
            };
            if (!decrypted.isEmpty()) {
                return gson.fromJson(decrypted, typeToken.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Body of the modules request; the role type is always "Parent".
     */
    private JSONObject buildRoleJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("roleType", "Parent");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Input is trimmed, then matched exactly and case-sensitively, so " Mobile-Parent Usage-Report
     * " gives "UsageReportActivity"; any unlisted name gives "".
     */
    public String mapPageName(String name) {
        String pageName;
        switch (name.trim()) {
            case "Mobile-Parent Assessment-Activities":
                pageName = "Assessment_ActivityListPage";
                break;
            case "Mobile-Parent Assessment-Activities-Details":
                pageName = "Assessment_ActivityDetailsListPage";
                break;
            case "Mobile-Parent Assessment-Dashboard":
                pageName = "Assessment_DashboardActivity";
                break;
            case "Mobile-Parent Assessment-Overall-Performance":
                pageName = "OverallPerformanceActivityNew";
                break;
            case "Mobile-Parent Assessment-Recap-Report":
                pageName = "RecapReportActivityAssessment";
                break;
            case "Mobile-Parent Assessment-Subject-Performance":
                pageName = "SubjectPerformanceActivity";
                break;
            case "Mobile-Parent Assessment-Ward-selection-Report":
                pageName = "Assessment_ActivityWardSelection";
                break;
            case "Mobile-Parent Change-Password":
                pageName = "ChangePasswordActivity";
                break;
            case "Mobile-Parent Edit-Profile":
                pageName = "ProfileActivity";
                break;
            case "Mobile-Parent Edit-Profile-Image":
                pageName = "ProfilePhotoEditActivity";
                break;
            case "Mobile-Parent Notification":
                pageName = "NotificationActivityParent";
                break;
            case "Mobile-Parent Overview-Activities":
                pageName = "Overview_ActivityListPage";
                break;
            case "Mobile-Parent Overview-Activities-Details":
                pageName = "Overview_ActivityDetailsListPage";
                break;
            case "Mobile-Parent Overview-Dashboard":
                pageName = "Overview_DashboardActivity";
                break;
            case "Mobile-Parent Overview-Overall-Performance":
                pageName = "Overview_OverallPerformanceActivityNew";
                break;
            case "Mobile-Parent Overview-Recap-Report":
                pageName = "RecapReportActivityOverview";
                break;
            case "Mobile-Parent Overview-Ward-selection-Report":
                pageName = "Overview_ActivityWardSelection";
                break;
            case "Mobile-Parent Overview-Subject-Performance":
                pageName = "Overview_SubjectPerformanceActivity";
                break;
            case "Mobile-Parent Usage-Report":
                pageName = "UsageReportActivity";
                break;
            case "Mobile-Parent Ward-Notification":
                pageName = "NotificationActivityWard";
                break;
            default:
                pageName = "";
                break;
        }
        return pageName;
    }

    public void fetchModules() {
        String modulesUrl = ApiEndpoints.modulesUrl;
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                try {
                    // Any status other than S001 leaves both the field and the stored catalogue
                    // untouched; a missing statusCode throws and is caught below.
                    if (json.getString("statusCode").equals("S001")) {
                        JSONArray jsonArray = json.getJSONArray("moduleResponse");
                        // A fresh list replaces the old one, so the saved catalogue is
                        // overwritten, not merged.
                        TrackingStore.this.modules = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject item = jsonArray.getJSONObject(i);
                            ModuleInfo moduleInfo = new ModuleInfo();
                            // getString throws when any of Id, name or parentId is missing, which
                            // abandons the whole response before anything is saved.
                            moduleInfo.setId(item.getString("Id"));
                            moduleInfo.setName(item.getString("name"));
                            moduleInfo.setParentId(item.getString("parentId"));
                            // Modules whose names mapPageName does not list get an empty page
                            // name, and findModuleByName can match those only when asked for "".
                            moduleInfo.setPageName(TrackingStore.this.mapPageName(item.getString("name")));
                            TrackingStore.this.modules.add(moduleInfo);
                        }
                        TrackingStore.this.saveList("modules", TrackingStore.this.modules);
                        StringBuilder sb = new StringBuilder();
                        String str = "";
                        sb.append(str);
                        // Reads the list back from preferences, so the logged count is what was
                        // actually stored.
                        sb.append(TrackingStore.this.loadModules().size());
                        Log.i("Modules =====#", sb.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        try {
            // The reply reaches the listener above.
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, modulesUrl, buildRoleJson(), listener, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.e("", "Error: " + error.getMessage());
                }
            });
            // Without a network the request is built but never queued, and nothing retries it.
            if (AppUtils.isNetworkAvailable(this.context)) {
                EncryptedBroadcaster.getRequestQueue(this.context).add(request);
            }
        } catch (Exception unused) {
        }
    }

    public void saveTrackingRequest(AnalyticsEvent analyticsEvent) {
        // Previously unsent events come first, so the new event is sent or stored after them.
        ArrayList<AnalyticsEvent> requests = loadTrackingRequests();
        if (requests == null) {
            requests = new ArrayList<>();
        }
        requests.add(analyticsEvent);
        // Without a network no request is made for any event; they are stored until the next call.
        if (AppUtils.isNetworkAvailable(this.context)) {
            String usageTimeHistoryUrl = ApiEndpoints.usageTimeHistoryUrl;
            // Each queued event, old or new, is sent as its own POST.
            for (int i = 0; i < requests.size(); i++) {
                try {
                    // An exception while building or sending one event is caught inside the loop,
                    // so the remaining events are still sent.
                    new JsonObjectRequest(Request.Method.POST, usageTimeHistoryUrl, buildTrackingJson(requests.get(i)), new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject json) {
                            try {
                                Log.i("Modules JSON =====#", json.toString());
                                json.getString("statusCode").equals("S001");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            VolleyLog.e("", "Error: " + error.getMessage());
                        }
                    });
                    if (AppUtils.isNetworkAvailable(this.context)) {
                        EncryptedBroadcaster encryptedBroadcaster = new EncryptedBroadcaster(this.context, TrackingStore.class.getName(), ApiEndpoints.usageTimeHistoryUrl, null);
                        // The request body is built again from the same event for this send.
                        encryptedBroadcaster.sendRequest(ResponseType.JSON_OBJECT, Request.Method.POST, ApiEndpoints.usageTimeHistoryUrl, buildTrackingJson(requests.get(i)));
                    }
                } catch (Exception unused) {
                }
            }
            // The queue is emptied as soon as the sends are started, without waiting for any
            // reply.
            saveList("AppTrackingRequest", new ArrayList<>());
        } else {
            // The stored queue already includes the new event.
            saveList("AppTrackingRequest", requests);
        }
    }

    /**
     * Returns a new ModuleInfo with all fields null when no stored module has this page name; the
     * first match in list order wins.
     */
    public ModuleInfo findModuleByName(String name) {
        ModuleInfo moduleInfo = new ModuleInfo();
        ArrayList<ModuleInfo> list = loadModules();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).pageName.equals(name)) {
                moduleInfo = list.get(i);
                break;
            }
        }
        return moduleInfo;
    }

    /**
     * Unlike loadTrackingRequests there is no try/catch here, so a decrypt or Gson failure reaches
     * the caller, including the fetchModules listener that catches it.
     */
    public ArrayList<ModuleInfo> loadModules() {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        Gson gson = new Gson();
        String stored = defaultSharedPreferences.getString("modules", null);
        if (stored == null) {
            return new ArrayList<>();
        }
        String decrypted = CryptoUtils.decrypt(stored);
        TypeToken<ArrayList<ModuleInfo>> typeToken = new TypeToken<ArrayList<ModuleInfo>>() {
        };
        if (!decrypted.isEmpty()) {
            return gson.fromJson(decrypted, typeToken.getType());
        }
        return new ArrayList<>();
    }
}

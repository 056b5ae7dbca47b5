/*
 * Shows either the user's own notifications or a ward's notifications as a list, with total and
 * unread counts, a date-range filter, a detail popup, mark-as-read and delete. Each server call
 * goes through an EncryptedBroadcaster tagged with a parcel type and this activity's class name.
 * The answer arrives in handleIntent through the receiver registered in onCreate for that same
 * name. handleIntent rebuilds or edits the items list and the adapter and refreshes the count
 * views. The model's isParent flag ("0" for the user's own list, "1" for a ward) is set first in
 * onCreate and drives the request, the read state, the delete icon and the legend.
 */
package com.excel.oupi.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.tracking.AnalyticsEvent;
import app.tracking.ModuleInfo;
import app.tracking.TrackingStore;
import app.storage.ApiEndpoints;
import app.storage.AppUtils;
import app.storage.DatePickerHelper;
import app.storage.MessageDialogs;
import app.storage.OnDateSetCallback;
import app.storage.ProgressDialogManager;
import app.storage.SessionPrefs;
import app.bridge.EncryptedBroadcaster;
import app.bridge.IntentListener;
import app.bridge.ResponseType;
import app.bridge.WeakIntentReceiver;
import app.ui.style.TextStyler;
import com.android.volley.Request;
import com.crashlytics.android.Crashlytics;
import com.excel.oupi.common.CustomToolbar;
import com.excel.oupi.parentapp.R;

import io.fabric.sdk.android.Fabric;

import model.NotificationItem;
import model.NotificationModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own IntentListener for server responses and as the click listener for the start and
 * end date headers.
 */
public class NotificationActivity extends AppCompatActivity implements IntentListener, View.OnClickListener {
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private TextView startDateText;
    private TextView endDateText;
    private TextView totalCountText;
    private TextView unreadCountText;
    private TextView noDataText;
    private Context appContext;
    /**
     * Set to the class name in onCreate and used both as the receiver filter action and as the tag
     * passed to each broadcaster; it stays empty until then.
     */
    String activityName = "";
    private BroadcastReceiver statusReceiver;
    CustomToolbar toolbarHelper;
    /**
     * Replaced with a fresh list on every getNotifications response; delete responses edit this
     * list and hand it back to the adapter.
     */
    ArrayList<NotificationItem> items;
    NotificationModel model = new NotificationModel();
    /**
     * Holds the one-element id and type lists built for the last single-item delete.
     */
    SelectionLists selection = new SelectionLists();
    /**
     * Created anew on every non-empty load and null before the first one.
     */
    NotificationAdapter adapter;
    private String wardId = "";
    private String screenTitle = "";
    /**
     * True only when an nType extra other than nTypeWard was given; it picks which empty-list
     * message is shown.
     */
    boolean isParentView = false;
    private SwipeRefreshLayout refreshLayout;
    private View summaryLayout;
    /**
     * Scratch item reused while parsing each row of a getNotifications response.
     */
    NotificationItem currentItem;
    /**
     * The last detail popup, checked so that a second tap does not open another popup while one is
     * showing.
     */
    AlertDialog popupDialog = null;
    private TextView legendText;
    /**
     * Set in onResume and paired with pauseTime in onPause to bound one usage event.
     */
    String resumeTime = "";
    String pauseTime = "";
    /**
     * Looked up in onCreate by the ward or parent page name; supplies the module and page ids for
     * usage events.
     */
    ModuleInfo moduleInfo;
    TrackingStore trackingStore;

    /**
     * Holder for parallel id and type lists, where index i of each list describes the same
     * notification.
     */
    class SelectionLists {
        ArrayList<String> types;


        ArrayList<String> ids;

        private SelectionLists() {
        }

        public ArrayList<String> getIds() {
            return ids;
        }

        public void setIds(ArrayList<String> ids) {
            this.ids = ids;
        }

        public ArrayList<String> getTypes() {
            return types;
        }

        public void setTypes(ArrayList<String> types) {
            this.types = types;
        }


    }

    /**
     * Joins ids and types into comma-terminated strings, so ids [a, b] become "a,b," and an empty
     * list becomes an empty string. Both strings keep list order, so entries pair by position. A
     * JSONException is only logged and the partly filled object is still returned.
     */
    private JSONObject buildDeleteRequest(ArrayList<String> ids, ArrayList<String> types) {
        JSONObject request = new JSONObject();
        try {
            String tempIds = "";
            String tempTypes = "";

            for (String s : ids) {
                tempIds += s + ",";
            }
            for (String s : types) {
                tempTypes += s + ",";
            }
            // The role is fixed to parent here and in status requests, whichever list is shown.
            request.put("userId", SessionPrefs.getUserId(appContext));
            request.put("notificationId", tempIds);
            request.put("notificationTypes", tempTypes);
            request.put("role", "parent");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return request;
    }

    /**
     * The toolbar's close icon only finishes the activity.
     */
    private View.OnClickListener navigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Delete-all from the toolbar. When the model holds at least one item, it asks for
     * confirmation and then sends every id and type with position -1, which handleIntent reads as
     * clearing everything; with no items it only shows an information dialog.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (getNotificationIds().size() > 0) {

                MessageDialogs.showMessageDialog(NotificationActivity.this, "Are you sure you want to delete all the notifications?", "Confirm",
                        "YES", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The lists are rebuilt when YES is pressed, so they reflect the
                                // model at that moment rather than when the icon was tapped.
                                deleteNotifications(getNotificationIds(), getNotificationTypes(), -1);
                            }
                        }, "NO", null);

            } else {

                MessageDialogs.showMessageDialog(NotificationActivity.this,
                        NotificationActivity.this.getResources().getString(R.string.no_notification_to_delete),
                        NotificationActivity.this.getResources().getString(R.string.notification_Information),
                        NotificationActivity.this.getResources().getString(R.string.ok), null, null, null);
            }

        }
    };

    /**
     * YES action of the single-delete dialog. When pressed, it reads the id and type at the stored
     * position from the model and wraps each in a one-element list. It stores them in selection
     * and sends them with that position, so the response can remove the same row.
     */
    class DeleteClickListener implements View.OnClickListener {

        final ItemClickHandler itemListener;
        final int position;

        DeleteClickListener(ItemClickHandler listener, int position) {
            this.itemListener = listener;
            this.position = position;
        }

        @Override
        public void onClick(View view) {

            itemListener.selectedId = itemListener.activity.model.getItems().get(position).getMessageId();
            itemListener.selectedType = itemListener.activity.model.getItems().get(position).getNotificationType();

            ArrayList<String> ids = new ArrayList();
            ids.add(0, itemListener.selectedId);

            ArrayList<String> types = new ArrayList();
            types.add(0, itemListener.selectedType);

            itemListener.activity.selection.setIds(ids);
            itemListener.activity.selection.setTypes(types);

            itemListener.activity.deleteNotifications(itemListener.activity.selection.getIds(), itemListener.activity.selection.getTypes(), position);

        }
    }

    /**
     * Pull-to-refresh. The spinner is stopped here only when offline; otherwise stopping it is
     * left to the response handling in handleIntent.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (AppUtils.isNetworkAvailable(NotificationActivity.this)) {
                loadNotifications();
            } else {
                refreshLayout.setRefreshing(false);
                AppUtils.showNetworkError(NotificationActivity.this);
            }

        }

    };

    // Receives the responses broadcast for the requests sent by this screen
    @Override
    public void handleIntent(Intent i) {
        // The progress dialog shown by onCreate or by a date pick is hidden before any parcel is
        // handled.
        ProgressDialogManager.hide();
        // parcelType names the request this response belongs to, matching the name given to
        // EncryptedBroadcaster; the response body is stored under an extra of that same name.
        String parcelType = i.getExtras().getString("parcelType", "");

        switch (parcelType) {
            case "getNotifications":

                try {


                    String mResponse = i.getExtras().getString(parcelType, "");
                    JSONObject responseJsonObject = new JSONObject(mResponse);
                    // A new list is built for every load, so no rows from the previous load or
                    // date range carry over.
                    items = new ArrayList<>();
                    // Only statusCode S001 is processed; any other code shows the server error
                    // dialog and leaves the current list as it is.
                    if (responseJsonObject.getString("statusCode").equals("S001")) {

                        // A missing or null response field falls to the no-data branch further
                        // down.
                        if(responseJsonObject.has("response")&&!responseJsonObject.isNull("response")) {
                            JSONObject jsonObject = responseJsonObject.optJSONObject("response");


                            if(jsonObject.length()!=0) {

                                recyclerView.setVisibility(View.VISIBLE);
                                noDataText.setVisibility(View.GONE);
                                // Counts arrive as strings; a non-numeric value throws
                                // NumberFormatException, which lands in the outer catch and hides
                                // the list.
                                model.setTotalCount(Integer.parseInt(jsonObject.getString("notificationTotalCount")));
                                model.setUnreadCount(Integer.parseInt(jsonObject.getString("notificationUnreadCount")));

                                JSONArray jArray = jsonObject.getJSONArray("statusResponse");

                                for (int kk = 0; kk < jArray.length(); kk++) {

                                    JSONObject tempObject = jArray.getJSONObject(kk);
                                    currentItem = new NotificationItem();

                                    currentItem.setMessageId(tempObject.getString("messageId"));
                                    currentItem.setIsAutoSubmit(tempObject.getString("isAutoSubmit"));

                                    // Manual notifications carry their title in subject,
                                    // auto-submitted ones in subjectName; an empty value falls
                                    // back to the title Notification with a fixed colour.
                                    if (currentItem.getIsAutoSubmit().equals("False")) {


                                        if (!tempObject.getString("subject").isEmpty()) {

                                            currentItem.setSubject(tempObject.getString("subject"));
                                            currentItem.setSubjectColor(tempObject.getString("subjectColor"));
                                        } else if (tempObject.getString("subject").isEmpty()) {

                                            currentItem.setSubject("Notification");
                                            currentItem.setSubjectColor("#F187B6");
                                        }

                                    } else if (currentItem.getIsAutoSubmit().equals("True")) {

                                        if (!tempObject.getString("subjectName").isEmpty()) {

                                            currentItem.setSubject(tempObject.getString("subjectName"));
                                            currentItem.setSubjectColor(tempObject.getString("subjectColor"));
                                        } else if (tempObject.getString("subjectName").isEmpty()) {

                                            currentItem.setSubject("Notification");
                                            currentItem.setSubjectColor("#F187B6");
                                        }
                                    }


                                    currentItem.setBody(tempObject.getString("body"));
                                    currentItem.setMessageDate(tempObject.getString("messageDate"));

                                    // Server read state only matters for the user's own list
                                    // (isParent 0); ward rows are always shown as read, so tapping
                                    // them never sends a status update.
                                    if (model.getIsParent().equals("0")) {

                                        currentItem.setRead(tempObject.getString("read").equals("True"));
                                    } else {
                                        currentItem.setRead(true);
                                    }

                                    // An importance of 1 maps to High and any other value to Low.
                                    currentItem.setImportance(tempObject.getString("importance").equals("1") ? "High" : "Low");
                                    currentItem.setNotificationType(tempObject.getString("notificationType"));
                                    currentItem.setFrom(tempObject.getString("from"));
                                    // Adding at index kk appends, since items starts empty and kk
                                    // counts up from zero.
                                    items.add(kk, currentItem);
                                }

                                // The spinner stops and the list is shown only after every row has
                                // parsed without error.
                                refreshLayout.setRefreshing(false);
                                refreshLayout.setVisibility(View.VISIBLE);
                                model.setItems(items);
                                totalCountText.setText("" + model.getTotalCount());
                                unreadCountText.setText("" + model.getUnreadCount());
                                // A new adapter is attached on each load; its ItemClickHandler
                                // routes card and delete-icon taps back to this activity.
                                adapter = new NotificationAdapter(getApplicationContext(), model.getItems(), model.getIsParent());
                                adapter.setOnItemClickListener(new ItemClickHandler(this));
                                LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                                recyclerView.setLayoutManager(layoutManager);
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                recyclerView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();

                                ProgressDialogManager.hide();
                            }
                            else {

                                // An empty response object clears the rows, zeroes both counts and
                                // shows the no-data text with a parent or ward message. It also
                                // hides the delete-all icon.
                                items.clear();
                                if (adapter != null) adapter.notifyDataSetChanged();
                                totalCountText.setText("0");
                                unreadCountText.setText("0");
                                refreshLayout.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.GONE);
                                noDataText.setVisibility(View.VISIBLE);
                                if (isParentView) {
                                    noDataText.setText("No notifications...!");
                                } else {
                                    noDataText.setText("No ward notifications...!");
                                }
                                toolbarHelper.hideView(CustomToolbar.ToolbarElement.NOTIFICATION_ICON);
                            }
                        }
                        else {

                            // With no response field at all, the screen goes into the same no-data
                            // state as for an empty response.
                            totalCountText.setText("0");
                            unreadCountText.setText("0");
                            items.clear();
                            refreshLayout.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);
                            toolbarHelper.hideView(CustomToolbar.ToolbarElement.NOTIFICATION_ICON);
                            refreshLayout.setRefreshing(false);
                            refreshLayout.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.GONE);

                            if (isParentView) {
                                noDataText.setText("No notifications...!");
                            } else {
                                noDataText.setText("No ward notifications...!");
                            }
                        }


                    } else {
                        refreshLayout.setRefreshing(false);
                        MessageDialogs.showMessageDialog(this, this.getResources().getString(R.string.Server_error), this.getResources().getString(R.string.Server_error), this.getResources().getString(R.string.ok), null, null, null);
                    }

                } catch (Exception e) {
                    // Any parse error, including one missing field in a single row, drops the
                    // whole list view and shows the no-data text.
                    refreshLayout.setRefreshing(false);
                    refreshLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    noDataText.setVisibility(View.VISIBLE);
                    ProgressDialogManager.hide();
                    e.printStackTrace();
                }

                break;

            case "deleteNotifications":

                try {


                    String mResponse = i.getExtras().getString(parcelType, "");
                    String mPosition = "";

                    // The position comes from the callBackData extra: deleteNotifications stores
                    // -1 there for delete-all or the row index for a single delete. An unreadable
                    // value leaves mPosition empty.
                    try {
                        String strCallBack = i.getExtras().getString("callBackData", "");
                        if (strCallBack != null && strCallBack.length() > 0) {
                            JSONObject jsonCallBack = new JSONObject(strCallBack);
                            mPosition = jsonCallBack.getString("position");
                            jsonCallBack.optJSONObject("request");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    JSONObject responseJsonObject = new JSONObject(mResponse);
                    if (responseJsonObject.getString("statusCode").equals("S001")) {

                        boolean isItemUnread=false;
                        // -1 means every item was deleted, so the list is cleared without any
                        // per-row bookkeeping.
                        if (mPosition.equals("-1")) {
                            items.clear();
                            adapter.notifyDataSetChanged();
                            model.setTotalCount(0);
                            model.setUnreadCount(0);
                            toolbarHelper.hideView(CustomToolbar.ToolbarElement.NOTIFICATION_ICON);
                            noDataText.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        } else {
                            try {

                                // The read flag is checked before removal, because after remove
                                // the same index refers to the next row. For example, removing an
                                // unread row at position 2 from 5 rows with 3 unread leaves a
                                // total of 4 and 2 unread.
                                if(!items.get(Integer.parseInt(mPosition)).isRead()) {
                                    isItemUnread =true;
                                }

                                items.remove(Integer.parseInt(mPosition));
                                // The adapter gets the edited list and is fully redrawn.
                                adapter.setItems(items);
                                adapter.notifyDataSetChanged();
                                model.setTotalCount(model.getTotalCount() - 1);

                                if(isItemUnread) {

                                    model.setUnreadCount(model.getUnreadCount() - 1);
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                                e.getMessage();
                            }
                        }

                        totalCountText.setText("" + model.getTotalCount());
                        unreadCountText.setText("" + model.getUnreadCount());

                        // Whichever path ran, an emptied list forces both counts to zero and hides
                        // the delete-all icon, so delete-all is not offered for an empty list.
                        if (items.size() == 0) {
                            model.setTotalCount(0);
                            model.setUnreadCount(0);
                            toolbarHelper.hideView(CustomToolbar.ToolbarElement.NOTIFICATION_ICON);
                            noDataText.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }

                        Toast.makeText(getApplicationContext(), "Notifications deleted successfully ", Toast.LENGTH_SHORT).show();


                    } else {
                        MessageDialogs.showMessageDialog(this, this.getResources().getString(R.string.Server_error), this.getResources().getString(R.string.Server_error), this.getResources().getString(R.string.ok), null, null, null);
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }

                break;

            case "notificationStatusUpdate":

                try {

                    String mResponse = i.getExtras().getString(parcelType, "");
                    String mPosition = "";

                    try {
                        String strCallBack = i.getExtras().getString("callBackData", "");
                        if (strCallBack != null && strCallBack.length() > 0) {
                            JSONObject jsonCallBack = new JSONObject(strCallBack);
                            mPosition = jsonCallBack.getString("position");
                            jsonCallBack.optJSONObject("request");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    JSONObject responseJsonObject = new JSONObject(mResponse);
                    if (responseJsonObject.getString("statusCode").equals("S001")) {

                        // The row was already marked read locally in onItemClick; the server's
                        // confirmation is what lowers the unread count, so a count of 3 becomes 2
                        // after one tap.
                        model.getItems().get(Integer.parseInt(mPosition)).setRead(true);
                        adapter.notifyItemChanged(Integer.parseInt(mPosition));
                        model.setUnreadCount(model.getUnreadCount() - 1);
                        unreadCountText.setText("" + model.getUnreadCount());
                    } else {

                        MessageDialogs.showMessageDialog(this, this.getResources().getString(R.string.Server_error), this.getResources().getString(R.string.Server_error), this.getResources().getString(R.string.ok), null, null, null);
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }

                break;
        }


    }

    /**
     * Records one usage interval for this page from the moduleInfo ids and the session's
     * organization and user. Any exception is swallowed, so tracking never interrupts pausing the
     * screen.
     */
    public void saveUsageEvent(String openTime, String closeTime) {

        try {
            AnalyticsEvent analyticsEvent = new AnalyticsEvent();
            analyticsEvent.endTime = closeTime;
            analyticsEvent.startTime = openTime;
            analyticsEvent.moduleId = moduleInfo.parentId;
            analyticsEvent.pageId = moduleInfo.id;
            analyticsEvent.organizationId = SessionPrefs.getOrganizationId(this);
            analyticsEvent.userId = SessionPrefs.getUserId(this);
            trackingStore.saveTrackingRequest(analyticsEvent);


        } catch(Exception e) {
            e.getMessage();
        }
    }


    //call notification delete API
    public void deleteNotifications(ArrayList<String> ids, ArrayList<String> types, int position) {

        // Offline, only a network dialog is shown and nothing is sent. Otherwise the position goes
        // into callBackData, where handleIntent reads it back to decide which row to drop, with -1
        // meaning all rows.
        if (AppUtils.isNetworkAvailable(this)) {

            JSONObject notificationsRequest = buildDeleteRequest(ids, types);


            JSONObject callBackData = new JSONObject();

            try {
                callBackData.put("request", notificationsRequest);
                callBackData.put("position", position);

            } catch (JSONException e){
                e.printStackTrace();
            }



            EncryptedBroadcaster broadcaster = new EncryptedBroadcaster(getApplicationContext(), activityName, "deleteNotifications", callBackData);
            broadcaster.sendRequest(ResponseType.JSON_OBJECT, Request.Method.POST, ApiEndpoints.deleteNotificationUrl, notificationsRequest);
        } else {
            MessageDialogs.showMessageDialog(this, this.getResources().getString(R.string.check_your_internet), this.getResources().getString(R.string.network_error), this.getResources().getString(R.string.ok), null, null, null);
        }

    }

    //call notification status update API

    private JSONObject buildStatusRequest(String messageid, String isAuto) {

        // Status requests always send isRead 1, and nothing here marks an item unread; isAuto
        // carries the item's isAutoSubmit value.
        JSONObject request = new JSONObject();

        try {

            request.put("userId", SessionPrefs.getUserId(appContext));
            request.put("notificationId", messageid);
            request.put("isAuto", isAuto);
            request.put("role", "parent");
            request.put("isRead", "1");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return request;
    }

    /**
     * Follows the same callBackData pattern as deleteNotifications: the row position travels with
     * the request so the response can update that row and the unread count.
     */
    private void sendStatusUpdate(String messageid, String isAuto, int position) {

        if (AppUtils.isNetworkAvailable(this)) {

            JSONObject notificationsRequest = buildStatusRequest(messageid,isAuto);


            JSONObject callBackData = new JSONObject();

            try {
                callBackData.put("request", notificationsRequest.toString());
                callBackData.put("position", position);

            } catch (JSONException e){
                e.printStackTrace();
            }

            EncryptedBroadcaster broadcaster = new EncryptedBroadcaster(getApplicationContext(), activityName, "notificationStatusUpdate", callBackData);
            broadcaster.sendRequest(ResponseType.JSON_OBJECT, Request.Method.POST, ApiEndpoints.notificationStatusUrl, notificationsRequest);
        } else {
            MessageDialogs.showMessageDialog(this, this.getResources().getString(R.string.check_your_internet), this.getResources().getString(R.string.network_error), this.getResources().getString(R.string.ok), null, null, null);
        }

    }


    //call notification API
    public void loadNotifications() {

        // Sends the current isParent flag and date range. Callers that want a progress dialog show
        // it first, and the offline branch hides any dialog that is showing.
        if (AppUtils.isNetworkAvailable(this)) {

            EncryptedBroadcaster broadcaster = new EncryptedBroadcaster(getApplicationContext(), activityName, "getNotifications", null);
            broadcaster.sendRequest(ResponseType.JSON_OBJECT, Request.Method.POST, ApiEndpoints.notificationsUrl, buildNotificationRequest());
        } else {
            ProgressDialogManager.hide();
            MessageDialogs.showMessageDialog(this, this.getResources().getString(R.string.check_your_internet), this.getResources().getString(R.string.network_error), this.getResources().getString(R.string.ok), null, null, null);
        }

    }

    /**
     * studentId is the logged-in user's id for the own list (isParent 0) and the ward id for the
     * ward list (1); any other isParent value sends an empty id. pageSize is always 0, and both
     * dates come from the model as set by the date pickers.
     */
    private JSONObject buildNotificationRequest() {

        JSONObject request = new JSONObject();

        try {
            String userId = "";

            if(model.getIsParent().equals("0")) {
                userId = SessionPrefs.getUserId(this);
            } else if(model.getIsParent().equals("1")){
                userId =wardId;
            }


            request.put("studentId", userId);
            request.put("isParent", model.getIsParent());
            request.put("pageSize", "0");
            request.put("startDate", model.getStartDate());
            request.put("endDate", model.getEndDate());


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return request;
    }

    /**
     * Collects ids in model order and returns an empty list when the model holds no items; the
     * delete-all handler uses this to choose between the confirm dialog and the info dialog.
     */
    private ArrayList<String> getNotificationIds() {

        ArrayList<String> ids  = new ArrayList<>();

        if(model.getItems()!=null) {
            for(int i=0;i<model.getItems().size();i++) {

                String tmp = model.getItems().get(i).getMessageId();
                ids.add(i,tmp);
            }
        }
        return ids;
    }

    /**
     * Builds its list in the same order as getNotificationIds, so index i of both lists describes
     * the same notification.
     */
    private ArrayList<String> getNotificationTypes() {

        ArrayList<String> types  = new ArrayList<>();

        if(model.getItems()!=null) {
            for(int i=0;i<model.getItems().size();i++) {

                String tmp = model.getItems().get(i).getNotificationType();
                types.add(i,tmp);
            }
        }
        return types;
    }


    /**
     * Receives taps from the adapter and tells them apart by the id of the tapped view: the card
     * opens the detail popup and the delete icon asks for single-item confirmation. It keeps the
     * last selected id, type and isAutoSubmit key.
     */
    class ItemClickHandler implements NotificationAdapter.ItemClickListener {

        final NotificationActivity activity;
        String selectedId, selectedType,selectedKey;

        ItemClickHandler(NotificationActivity activity) {
            this.activity = activity;

            selectedId = "";
            selectedType ="";
            selectedKey = "";
        }

        @Override
        public void onItemClick(final int position, View view) {

            switch (view.getId()) {

                case R.id.card_view:

                    NotificationItem currentItem = model.getItems().get(position);
                    selectedId = currentItem.getMessageId();
                    selectedKey = currentItem.getIsAutoSubmit();


                    // Only the user's own unread items trigger a status update; the row is flipped
                    // to read and redrawn at once, before the server answers.
                    if (model.getIsParent().equals("0")) {
                        if (!currentItem.isRead()) {
                            model.getItems().get(position).setRead(true);
                            adapter.notifyItemChanged(position);
                            sendStatusUpdate(selectedId, selectedKey, position);
                        }

                    }

                    // A second tap while a popup is showing does nothing more, though any read
                    // update above has already been sent.
                    if (popupDialog != null) {
                        if (popupDialog.isShowing()) {
                            return;
                        }
                    }


                    showDetailsPopup(currentItem);

                    break;

                case R.id.imageView_delete:

                    MessageDialogs.showMessageDialog(activity, "Are you sure you want to delete this notification?", "Confirm",
                            "YES", new DeleteClickListener(this, position), "NO", null);

                    break;

            }
        }
    }

    /**
     * Must run after model.setIsParent in onCreate: the delete icon shown at first is hidden again
     * for the ward list, so only the user's own list offers delete-all.
     */
    private void setupToolbar() {
        toolbarHelper = new CustomToolbar(this, toolbar, R.layout.custom_toolbar);
        toolbarHelper.setIcon(CustomToolbar.ToolbarElement.NAVIGATION_ICON, R.drawable.ic_close);

        toolbarHelper.setIcon(CustomToolbar.ToolbarElement.NOTIFICATION_ICON, android.R.drawable.ic_menu_delete);
        toolbarHelper.showView(CustomToolbar.ToolbarElement.NOTIFICATION_ICON);
        toolbarHelper.hideView(CustomToolbar.ToolbarElement.LOGO);
        toolbarHelper.showView(CustomToolbar.ToolbarElement.HEADER);



        if(!model.getIsParent().equals("0")) {
            toolbarHelper.hideView(CustomToolbar.ToolbarElement.NOTIFICATION_ICON);

        }

        toolbarHelper.hideView(CustomToolbar.ToolbarElement.USAGE_REPORT_ICON);
        toolbarHelper.hideView(CustomToolbar.ToolbarElement.NOTIFICATION_COUNT);

        toolbarHelper.setIconClickListener(CustomToolbar.ToolbarElement.NAVIGATION_ICON, navigationClickListener);
        toolbarHelper.setIconClickListener(CustomToolbar.ToolbarElement.NOTIFICATION_ICON, deleteClickListener);
        toolbarHelper.setHeaderText(screenTitle);
    }

    /**
     * Builds a non-cancelable dialog from the detail layout that only the close image dismisses.
     * The body is HTML converted to plain text, and type 12 is wrapped with a greeting using the
     * session's first and last name plus a fixed closing paragraph. Style tags are set on the text
     * views before TextStyler runs over the dialog view, and the dialog is kept in popupDialog for
     * the double-tap check.
     */
    private void showDetailsPopup(NotificationItem item) {


        // create a custom dialog from the layout resource
        LayoutInflater inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.layout_popup_notification_details, null);
        ImageView closeView = dialogView.findViewById(R.id.img_btn_close_popup);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(NotificationActivity.this);
        alertDialog.setView(dialogView);

        alertDialog.setCancelable(false);

        popupDialog = alertDialog.create();
        String bodyText = "";

        if(item.getNotificationType().equals("12")) {

            String firstPart = "Dear "+ SessionPrefs.getFirstName(appContext)+" "+SessionPrefs.getLastName(appContext)+",<br><br />";
            String secondPart = item.getBody().toString();
            String thirdPart="<br><br />Through your login id you will be able to access your wards Usage Reports, Assessment Reports and get Teacher Notifications. <br /><br>Wish you have a pleasant experience with us.<br />";
            bodyText  = Html.fromHtml(firstPart+secondPart+thirdPart).toString();

        } else {
            bodyText  = Html.fromHtml(item.getBody()).toString();
        }


        TextView notificationDescription = dialogView.findViewById(R.id.notification_description_text);
        notificationDescription.setTag(R.id.textStyles,
                getResources().getString(R.string.notification_text));

        TextView notificationSubject = dialogView.findViewById(R.id.notification_subject_text);
        notificationSubject.setTag(R.id.textStyles,
                getResources().getString(R.string.notification_text));


        TextView textViewImportance = dialogView.findViewById(R.id.textView_importance_text);
        textViewImportance.setTag(R.id.textStyles,
                getResources().getString(R.string.notification_header_text));

        // Lets a long body scroll inside its own text view.
        notificationDescription.setMovementMethod(new ScrollingMovementMethod());
        closeView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupDialog.cancel();
            }
        });

        notificationDescription.setText(bodyText.trim());
        textViewImportance.setText(item.getImportance());
        if(item.getSubject().isEmpty()) {
            notificationSubject.setText("Notification");
        }else {
            notificationSubject.setText(item.getSubject());
        }
        TextStyler.getInstance().applyStyles(this, dialogView, true);
        popupDialog.show();
    }


    /**
     * Called once from onCreate after isParent is known. Views are looked up and their style tags
     * placed, then TextStyler runs once over the whole window after all tags are set.
     */
    public void bindViews() {
        toolbar = findViewById(R.id.activities_toolbar);
        setupToolbar();
        startDateText = findViewById(R.id.notification_header_startDate);
        endDateText = findViewById(R.id.notification_header_endDate);
        startDateText.setOnClickListener(this);
        endDateText.setOnClickListener(this);
        totalCountText = findViewById(R.id.notification_totalCount);
        unreadCountText = findViewById(R.id.notification_unreadCount);
        recyclerView = findViewById(R.id.recyclerView_notification);
        refreshLayout =  findViewById(R.id.mSwipeRefreshLayout);
        refreshLayout.setOnRefreshListener(refreshListener);
        summaryLayout = findViewById(R.id.include_layout_notifications_summary);
        findViewById(R.id.notification_totalCount)
                .setTag(R.id.textStyles,
                getResources().getString(R.string.notification_totalcount));

        findViewById(R.id.notification_unreadCount)
                .setTag(R.id.textStyles,
                getResources().getString(R.string.notification_unreadcount));

        findViewById(R.id.notification_totalCount_text)
                .setTag(R.id.textStyles,
                getResources().getString(R.string.notification_totalcount_text));

        findViewById(R.id.notification_unRead_text)
                .setTag(R.id.textStyles,
                getResources().getString(R.string.notification_unreadcount_text));

        noDataText = findViewById(R.id.nodata);
        noDataText.setTag(R.id.textStyles,
                getResources().getString(R.string.no_data_text));

        ConstraintLayout mainView = findViewById(R.id.notification);

        legendText = findViewById(R.id.notification_legend);

        if(model.getIsParent().equals("0")) {
            legendText.setVisibility(View.VISIBLE);
        } else {
            legendText.setVisibility(View.GONE);
        }

        // The summary block follows the legend, so both are shown only for the user's own list.
        summaryLayout.setVisibility(legendText.getVisibility());


        TextStyler.getInstance().applyStyles(this, getWindow().getDecorView().getRootView(), true);
        legendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showLegend();
            }
        });

    }

    // "1" same day, "2" valid range, "3" end before start, "4" start after today, "5" end after today
    public String getDateRangeStatus() {

        // Checks run in this order and the first match wins, so a start after today gives 4 even
        // if the end is also before the start. For example, a start three days ago and an end
        // yesterday give 2. Only the date part is parsed and the time suffix is ignored. If any
        // date fails to parse, including an empty one, the status stays empty.
        String dateStatus = "";

        try {
            Date startDate = new SimpleDateFormat("yyyyy-MM-dd").parse(model.getStartDate());
            Date endDate = new SimpleDateFormat("yyyyy-MM-dd").parse(model.getEndDate());
            Date currentDate = new SimpleDateFormat("yyyyy-MM-dd").parse(NotificationDateUtils.getCurrentDateTime());

            if (startDate.after(currentDate)) {
                dateStatus = "4";
            } else if (endDate.after(currentDate)) {
                dateStatus = "5";

            } else if (endDate.before(startDate)) {
                dateStatus = "3";

            } else if (endDate.after(startDate)) {

                dateStatus = "2";
            } else if (endDate.equals(startDate)) {

                dateStatus = "1";
            }
        } catch(Exception e){
            e.printStackTrace();
        }
        return dateStatus;
    }


    private void showLegend() {


        LayoutInflater inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.notification_legend_view, null);

        Button okButton = dialogView.findViewById(R.id.close_button);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(NotificationActivity.this);
        alertDialog.setView(dialogView);
        alertDialog.setCancelable(false);
        final AlertDialog dialog = alertDialog.create();

        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();

            }
        });
        dialog.show();
    }


    //Header ClickListeners
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // Picking a start date shows it as day, short month name and year. It stores the date
            // as year-month-day 00:00:00, with the zero-based picker month raised by one, so month
            // 0 is stored as 1. It also clears the end date so a new end must be chosen; no load
            // happens here.
            case R.id.notification_header_startDate:
                DatePickerHelper tempPicker = new DatePickerHelper();
                tempPicker.showDatePicker(this, R.id.notification_header_startDate, new OnDateSetCallback() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth, int tag) {

                        SimpleDateFormat monthString = new SimpleDateFormat("MMM");
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(view.getYear(), view.getMonth(), view.getDayOfMonth(), 0, 0, 0);
                        String text = dayOfMonth + " " + monthString.format(calendar.getTime()) + " " + year;
                        model.setStartDate(year+"-"+(month+1)+"-"+dayOfMonth+" 00:00:00");
                        startDateText.setText(text);
                        endDateText.setText("Select End Date");
                        model.setEndDate("");
                    }
                });
                break;

            case R.id.notification_header_endDate:
                DatePickerHelper tempEndDatePicker = new DatePickerHelper();
                tempEndDatePicker.showDatePicker(this, R.id.notification_header_endDate, new OnDateSetCallback() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth, int tag) {
                        SimpleDateFormat monthString = new SimpleDateFormat("MMM");
                        Calendar calendar = Calendar.getInstance();



                        calendar.set(view.getYear(), view.getMonth(), view.getDayOfMonth(), 0, 0, 0);
                        String date = dayOfMonth + " " + monthString.format(calendar.getTime()) + " " + year;

                        endDateText.setText(date);
                        model.setEndDate(year+"-"+(month+1)+"-"+dayOfMonth+" 00:00:00");

                        // The new end date is stored before validation because getDateRangeStatus
                        // reads both dates from the model.
                        String dateStatus = getDateRangeStatus();

                        // Same-day or forward ranges reload the list behind a progress dialog.
                        // Other statuses reset the offending field and explain why, and an empty
                        // status, such as when no start date is set, does nothing further.
                        if(dateStatus.equals("1")||dateStatus.equals("2")){

                            model.setEndDate(year+"-"+(month+1)+"-"+dayOfMonth+" 00:00:00");
                            ProgressDialogManager.showWithMessage(NotificationActivity.this, NotificationActivity.this.getResources().getString(R.string.please_wait));
                            loadNotifications();


                        } else {

                            if(dateStatus.equals("3")) {

                                endDateText.setText("Select End Date");
                                model.setEndDate("");

                                MessageDialogs.showMessageDialog(NotificationActivity.this, NotificationActivity.this.getResources().getString(R.string.Enddate_validation_message3), NotificationActivity.this.getResources().getString(R.string.date_validation), NotificationActivity.this.getResources().getString(R.string.ok), null, null, null);
                            }else if(dateStatus.equals("4")) {

                                startDateText.setText("Select Start Date");
                                model.setStartDate("");

                                MessageDialogs.showMessageDialog(NotificationActivity.this, NotificationActivity.this.getResources().getString(R.string.Enddate_validation_message1), NotificationActivity.this.getResources().getString(R.string.date_validation), NotificationActivity.this.getResources().getString(R.string.ok), null, null, null);

                            } else if(dateStatus.equals("5")) {

                                endDateText.setText("Select End Date");
                                model.setEndDate("");
                                MessageDialogs.showMessageDialog(NotificationActivity.this, NotificationActivity.this.getResources().getString(R.string.Enddate_validation_message2), NotificationActivity.this.getResources().getString(R.string.date_validation), NotificationActivity.this.getResources().getString(R.string.ok), null, null, null);
                            }
                        }

                    }
                });
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_notification);

        try {

            // An nType of nTypeWard switches to the ward's list using the stored ward id; a
            // missing extra throws and falls back to the user's own list.
            String argValue = getIntent().getExtras().getString("nType");
            if(argValue.equals("nTypeWard")) {
                wardId = SessionPrefs.getWardId(this);
            } else {
                wardId= "";
                isParentView = true;
            }
        } catch(Exception e) {
            wardId="";
        }

        // isParent is derived from wardId and set before bindViews and loadNotifications, both of
        // which read it.
        if (!wardId.equals("")) {
            model.setIsParent("1");
            screenTitle = "Ward Notifications";
        } else {
            model.setIsParent("0");
            screenTitle = "Notifications";
        }


        appContext = getApplicationContext();
        // This dialog is hidden by handleIntent when the first response arrives, or by
        // loadNotifications when offline.
        ProgressDialogManager.showWithMessage(this, this.getResources().getString(R.string.please_wait));
        activityName = NotificationActivity.class.getName();
        // The receiver is registered before the first request is sent, on the class-name action
        // that is also given to every broadcaster, so the getNotifications response can reach
        // handleIntent.
        statusReceiver = new WeakIntentReceiver(this);
        registerReceiver(statusReceiver, new IntentFilter(activityName));
        bindViews();
        loadNotifications();


        // The tracking module is chosen by which list is shown, so the ward view and the own view
        // are recorded as separate pages.
        trackingStore = new TrackingStore(this);
        if(!wardId.equals("")) {
            moduleInfo = trackingStore.findModuleByName("NotificationActivityWard");
        } else {
            moduleInfo = trackingStore.findModuleByName("NotificationActivityParent");
        }



    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(statusReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each pause closes the interval opened by the latest onResume and saves it as one usage
        // event.
        pauseTime = AppUtils.currentTimestamp();
        saveUsageEvent(resumeTime,pauseTime);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeTime = AppUtils.currentTimestamp();
    }


}

package b.d.a.a;

import com.google.android.gms.common.R;

public final class StringIds {

    /**
     * The Google Play services resource for the unknown issue message.
     *
     */
    public static final int common_google_play_services_unknown_issue = R.string.common_google_play_services_unknown_issue;
    /**
     * The Fcm resource for the notification fallback channel label.
     *
     */
    public static final int fcm_fallback_notification_channel_label = R.string.fcm_fallback_notification_channel_label;
}

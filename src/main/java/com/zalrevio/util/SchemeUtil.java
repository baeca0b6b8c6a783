/*
 * Classifies the deep link that started an activity, and matches and launches in-app actions given
 * as URIs. parseScheme turns the intent's data path into a Scheme with a Type. checkYzsActionWhite
 * tells whether an action URI is one of the three listed YZS_ACTION entries. execAction opens the
 * schedule detail, report writing or report detail screen for those same three. Both action
 * methods compare only the scheme, authority and path, so query parameters do not affect matching,
 * and execAction reads them afterwards as arguments.
 */
package com.zalrevio.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zalrevio.common.util.LogUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.db.entity.ScheduleV2;
import com.zalrevio.mobileplatform.report.activity.ReportDetailActivity;
import com.zalrevio.mobileplatform.report.activity.WriteReportActivity;
import com.zalrevio.mobileplatform.report.entity.FilterBean;
import com.zalrevio.mobileplatform.report.entity.FromType;
import com.zalrevio.mobileplatform.schedule.activity.ScheduleDetailActivity;
import com.zalrevio.mobileplatform.schedule.util.ScheduleHelper;

import java.util.ArrayList;
import java.util.Calendar;

public class SchemeUtil {

    /**
     * Kinds of deep link. The stored strings lack the leading slash of the LINK and CONTACT
     * constants below, and parseScheme matches against those constants, not against these values.
     */
    public enum Type {
        LINK("h5/link/"),
        CONTACT("contact/"),
        DEFAULT("");

        Type(String _v) {
            value = _v;
        }

        private String value = "";

        public String value() {
            return value;
        }
    }

    /**
     * Result of parseScheme: the intent's data URI, or null when there is none, and its Type,
     * which stays DEFAULT unless the path matched.
     */
    public static class Scheme {
        public Uri uri;
        public Type type = Type.DEFAULT;
    }

    private static final String TAG = "SchemeUtil";
    public static final String LINK = "/h5/link/";

    public static final String CONTACT = "/contact/";

    /**
     * The action URLs accepted by checkYzsActionWhite, filled once in an initializer block; they
     * are the same three that execAction handles.
     */
    private static ArrayList<String> YZS_ACTION_WHITE_LIST = new ArrayList<String>() {
        {
            add(YZS_ACTION.SCHEDULE_DETAIL.value());
            add(YZS_ACTION.WRITE_REPORT.value());
            add(YZS_ACTION.REPORT_DETAIL.value());
        }
    };

    /**
     * Never returns null: a null activity or null intent gives a Scheme with no URI and type
     * DEFAULT.
     */
    public static Scheme parseScheme(Activity activity) {
        Scheme scheme = new Scheme();
        if (activity == null) {
            return scheme;
        }
        Intent intent = activity.getIntent();
        if (intent == null) {
            return scheme;
        }
        scheme.uri = intent.getData();

        if (scheme.uri != null) {
            String path = StringUtils.getNoneNullString(scheme.uri.getPath());
            // A trailing slash is added so that paths with and without one match alike, and the
            // comparison also ignores case: /h5/link and /H5/LINK/ both become LINK. Deeper paths
            // such as /h5/link/x/ match neither constant and stay DEFAULT.
            if (!path.endsWith("/")) {
                path = path + "/";
            }
            LogUtil.i(TAG, path);
            if (LINK.equalsIgnoreCase(path)) {
                scheme.type = Type.LINK;
            } else if (CONTACT.equalsIgnoreCase(path)) {
                scheme.type = Type.CONTACT;
            }
        }

        return scheme;
    }

    /**
     * Null or empty input returns false. The URI is rebuilt from scheme, "://", authority and
     * path, which drops the query and fragment, and is then compared with each list entry ignoring
     * case. An action that adds query parameters therefore still passes if its base matches.
     */
    public static boolean checkYzsActionWhite(String action) {
        if (TextUtils.isEmpty(action)) return false;

        Uri uri = Uri.parse(action);
        String actionUrl = uri.getScheme() + "://" + uri.getAuthority() + uri.getPath();
        String whiteItem;
        for (int i = 0; i < YZS_ACTION_WHITE_LIST.size(); i++) {
            whiteItem = StringUtils.getNoneNullString(YZS_ACTION_WHITE_LIST.get(i));
            if (whiteItem.equalsIgnoreCase(actionUrl)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns without action for a null activity or an empty action, and does not consult the
     * white list itself. Any exception, such as one from a missing or non-numeric id, is caught
     * and logged, and no screen opens. An action matching none of the three URLs is ignored.
     */
    public static void execAction(Activity activity, String action) {
        try {
            if (activity == null) return;
            if (TextUtils.isEmpty(action)) return;
            Uri uri = Uri.parse(action);
            String actionUrl = uri.getScheme() + "://" + uri.getAuthority() + uri.getPath();

            if (YZS_ACTION.SCHEDULE_DETAIL.value().equalsIgnoreCase(actionUrl)) {
                ScheduleV2 entity = new ScheduleV2();
                entity.scheduleId = Integer.parseInt(uri.getQueryParameter("id"));

                String tmp = null;

                // begin_time and end_time are given in seconds
                Calendar calendar = Calendar.getInstance();
                // Multiplying by 1000 turns seconds into the milliseconds Calendar expects, so 90
                // becomes 90000. An empty or absent value leaves that field unset, and a
                // non-numeric value ends the whole action in the catch below.
                tmp = uri.getQueryParameter("begin_time");
                if (!TextUtils.isEmpty(tmp)) {
                    calendar.setTimeInMillis(Long.parseLong(tmp) * 1000);
                    entity.startTime = ScheduleHelper.format4.format(calendar.getTime());
                }
                tmp = uri.getQueryParameter("end_time");
                if (!TextUtils.isEmpty(tmp)) {
                    calendar.setTimeInMillis(Long.parseLong(tmp) * 1000);
                    entity.endTime = ScheduleHelper.format4.format(calendar.getTime());
                }
                Intent intent = new Intent(activity, ScheduleDetailActivity.class);
                intent.putExtra("schedule", entity);
                activity.startActivity(intent);
            } else if (YZS_ACTION.WRITE_REPORT.value().equalsIgnoreCase(actionUrl)) {
                Intent intent = new Intent(activity, WriteReportActivity.class);
                activity.startActivity(intent);
            } else if (YZS_ACTION.REPORT_DETAIL.value().equalsIgnoreCase(actionUrl)) {
                Intent intent = new Intent(activity, ReportDetailActivity.class);
                FilterBean bean = new FilterBean();
                // A missing report_id is passed as an empty query key instead of null, and the
                // screen is told through the FromType.MSG ordinal that it was opened from a
                // message.
                String tmp = uri.getQueryParameter("report_id");
                bean.setQueryKey(tmp == null ? "" : tmp);
                bean.setFrom(FromType.MSG.ordinal());
                intent.putExtra("filterBean", bean);
                activity.startActivity(intent);
            }

        } catch (Throwable e) {
            LogUtil.i(TAG, e.getMessage());
        }
    }
}

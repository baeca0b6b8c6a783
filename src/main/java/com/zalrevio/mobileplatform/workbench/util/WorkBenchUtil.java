/*
 * Loads the current user's workbench data, either from a JSON cache file on disk or from the
 * server, and passes it to MicroAppHttpService.parseWorkBenchData. readDataFromDisk gives a quick
 * fill from the cache, and getTenantAppAndModules or getTenantApp refreshes from the server. A
 * successful answer is parsed and then written back to the same cache file on a background thread.
 * Both sides build the cache path from the stored "wzs_user_id" at the moment they run.
 * getMyOftenUsed sends the same kind of encrypted request for the often-used modules. It hands a
 * good answer to QuickEntryHttpService and reports any failure to the caller's handler.
 */
package com.zalrevio.mobileplatform.workbench.util;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zalrevio.common.MySoftCommonDataManager;
import com.zalrevio.common.aes.MysoftAesCrypt;
import com.zalrevio.common.http.Constant;
import com.zalrevio.common.http.NewHttpUtil;
import com.zalrevio.common.util.LogUtil;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.MySoftDataManager;
import com.zalrevio.mobileplatform.mine.MainPageSettingUtil;
import com.zalrevio.mobileplatform.quick.http.QuickEntryHttpService;
import com.zalrevio.mobileplatform.workbench.http.MicroAppHttpService;
import com.zalrevio.util.FileUtil;

import java.nio.charset.StandardCharsets;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 工作台数据：租户的应用与模块（/api/wzs/get-tenant-app-and-modules，返回 group 列表，由
 * MicroAppHttpService 解析）、我的常用（/api/wzs/get-my-often-used，返回 modules 列表），以及工作台数据的本地缓存
 */
public class WorkBenchUtil {
    private static final String TAG = "WorkBenchUtil";

    /**
     * The cached workbench answer of the current user, relative to the app's storage.
     */
    public static String workBenchRelativePath() {
        // Each stored user id gets its own directory, so user id 42 gives
        // "42/workbench/workbench.json".
        return SpfUtil.getValue("wzs_user_id", "") + "/workbench/workbench.json";
    }

    /**
     * Fills the workbench from the cache, then tells the workbench to redraw.
     */
    public static void readDataFromDisk() {
        // The file read and the JSON parse run on a new thread, so the caller is not blocked; the
        // redraw request is also made from that thread.
        new Thread(() -> {
            try {
                byte[] content = FileUtil.readFileFromStorage(MySoftDataManager.getInstance().getContext(), workBenchRelativePath());
                // A missing or empty file skips both the parse and the redraw, so the workbench
                // keeps whatever it already shows.
                if (content != null && content.length > 0) {
                    // Passes no handler, which is the same form the server path uses when it was
                    // called without one.
                    MicroAppHttpService.parseWorkBenchData(null, new JSONObject(new String(content, StandardCharsets.UTF_8)));
                    MainPageSettingUtil.notifyMicroAppFragment();
                }
            } catch (Exception e) {
                // A read or JSON error is only logged, and nothing is redrawn.
                LogUtil.i(TAG, e.getMessage());
            }
        }).start();
    }

    /**
     * Refreshes the workbench from the server; the workbench redraws when the answer is in, and
     * keeps what it shows when the request fails.
     */
    public static boolean getTenantAppAndModules() {
        // Uses the app context and no handler, so both success and failure end in a call to
        // notifyMicroAppFragment rather than a message.
        return getTenantApp(MySoftDataManager.getInstance().getContext(), null);
    }

    /**
     * With a handler, the outcome arrives as 69905 (the workbench data is replaced) or 69906;
     * without one, the workbench is told to redraw.
     */
    public static boolean getTenantApp(Context context, final Handler handler) {
        RequestParams ps = new RequestParams();
        ps.put("access_token", MySoftCommonDataManager.getInstance().getAccessToken());
        StringEntity entity = null;
        try {
            // The body is the default POST JSON encrypted with MysoftAesCrypt; if building it
            // throws, entity stays null and the post goes out without that body.
            entity = new StringEntity(MysoftAesCrypt.encrypt(NewHttpUtil.defaultPost().toString()), "utf-8");
        } catch (Exception e) {
        }
        // Returns whatever NewHttpUtil.post returns, and the outcome arrives later through the
        // callbacks below.
        return NewHttpUtil.getInstance().post(context, Constant.getV3AddressURL("/api/wzs/get-tenant-app-and-modules"), ps, entity, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                // A non-200 status or an empty body falls through to onFailed.
                if (statusCode == 200 && !StringUtils.isNull(res)) {
                    // preProcessResponse gives a type and a jsonObject, and only HTTP_ERROR_OK
                    // counts as success.
                    NewHttpUtil.BASE_RESPONSE base_response = NewHttpUtil.preProcessResponse(res);
                    if (base_response.type == NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_OK) {
                        MicroAppHttpService.parseWorkBenchData(handler, base_response.jsonObject);
                        // The path is read before the writer thread starts, so the file lands
                        // under the user id stored when the answer arrived.
                        final String path = workBenchRelativePath();
                        // Writes exactly the JSON that was just parsed, so the next
                        // readDataFromDisk replays this answer.
                        new Thread(() -> FileUtil.writeFileInStorage(context, path,
                                base_response.jsonObject.toString().getBytes(StandardCharsets.UTF_8))).start();
                        // With a handler, no redraw is requested here.
                        if (handler == null) {
                            MainPageSettingUtil.notifyMicroAppFragment();
                        }
                        // Returning here keeps a good answer from also reaching onFailed.
                        return;
                    }
                }
                onFailed(handler);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable error) {
                onFailed(handler);
            }
        });
    }

    /**
     * Shared by both failure paths: a handler receives 69906, and without one the workbench is
     * told to redraw with the data it already has.
     */
    private static void onFailed(Handler handler) {
        if (handler != null) {
            handler.sendEmptyMessage(69906);
        } else {
            MainPageSettingUtil.notifyMicroAppFragment();
        }
    }

    /**
     * Fills the user's often-used modules; the outcome arrives as 1 (loaded) or 2 (failed).
     */
    public static boolean getMyOftenUsed(Context context, final Handler handler) {
        RequestParams ps = new RequestParams();
        ps.put("access_token", MySoftCommonDataManager.getInstance().getAccessToken());
        StringEntity entity = null;
        try {
            entity = new StringEntity(MysoftAesCrypt.encrypt(NewHttpUtil.defaultPost().toString()), "utf-8");
        } catch (Exception e) {
        }
        // The handler must not be null here, because both failure paths send 2 to it without
        // checking.
        return NewHttpUtil.getInstance().post(context, Constant.getV3AddressURL("/api/wzs/get-my-often-used"), ps, entity, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                if (statusCode == 200 && !StringUtils.isNull(res)) {
                    NewHttpUtil.BASE_RESPONSE base_response = NewHttpUtil.preProcessResponse(res);
                    if (base_response.type == NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_OK) {
                        // Here the success message is left to parseMyOftenUsed, which receives the
                        // handler.
                        QuickEntryHttpService.parseMyOftenUsed(base_response.jsonObject, handler);
                        return;
                    }
                }
                // A non-200 status, an empty body or a non-OK type all end here.
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable error) {
                handler.sendEmptyMessage(2);
            }
        });
    }

    /**
     * The face of the workbench tip poster's text.
     */
    public static Typeface getTypeFace(Context context) {
        // Returns the platform's default bold face whatever context is passed in.
        return Typeface.DEFAULT_BOLD;
    }
}

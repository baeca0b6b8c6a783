/*
 * Talks to the quick-entry endpoints and reports results to the caller through Handler messages.
 * Each request sends the access token as a parameter, with a body made of the default post JSON,
 * AES-encrypted. getAllOftenUsed parses its response into a flat grid list stored in
 * MySoftDataManager, then sends 1, or sends 2 on failure. parseMyOftenUsed stores the user's own
 * selection, and parseAllOftenUsed reads that stored selection to mark and order modules, so the
 * selection must be loaded first. setMyOftenUsed uploads a new selection and answers with 3 or 4.
 */
package com.zalrevio.mobileplatform.quick.http;

import android.content.Context;
import android.os.Handler;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zalrevio.common.MySoftCommonDataManager;
import com.zalrevio.common.aes.MysoftAesCrypt;
import com.zalrevio.common.http.Constant;
import com.zalrevio.common.http.NewHttpUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.MySoftDataManager;
import com.zalrevio.mobileplatform.quick.adapter.DraggableGridAdapter;
import com.zalrevio.mobileplatform.quick.entity.QuickEntryBean;
import com.zalrevio.util.ListUtil;
import com.zalrevio.util.UriCodecUtil;

import java.util.ArrayList;

import org.apache.cordova.PluginUtils;
import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class QuickEntryHttpService {

    public static final String TAG = "QuickEntryHttpService";

    //查询我的常用服务
    public static Boolean getAllOftenUsed(Context context, final Handler handler) {
        // The body is the default post JSON, encrypted by MysoftAesCrypt and sent as a UTF-8
        // string.
        RequestParams params = new RequestParams();
        params.put("access_token", MySoftCommonDataManager.getInstance().getAccessToken());
        StringEntity entity = null;
        try {
            final JSONObject obj = NewHttpUtil.defaultPost();
            final String objEncrypt = MysoftAesCrypt.encrypt(obj.toString());
            entity = new StringEntity(objEncrypt, "utf-8");

        } catch (Exception ex) {
        }
        return NewHttpUtil.getInstance().post(context, Constant.getV3AddressURL("/api/wzs/get-all-often-used"), params, entity, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                // Message 2 covers every failed outcome: a non-200 status, a body
                // StringUtils.isNull rejects, a response preProcessResponse does not classify as
                // HTTP_ERROR_OK, or a transport failure in onFailure.
                if (i != 200 || StringUtils.isNull(s)) {
                    handler.sendEmptyMessage(2);
                } else {
                    final NewHttpUtil.BASE_RESPONSE res = NewHttpUtil.preProcessResponse(s);
                    if (res.type == NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_OK) {
                        // Parsing runs inside this callback, and message 1 follows only once the
                        // parsed list has been stored.
                        parseAllOftenUsed(res.jsonObject, handler);
                    } else {
                        handler.sendEmptyMessage(2);
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                handler.sendEmptyMessage(2);
            }
        });
    }

    protected static void parseAllOftenUsed(final JSONObject respObj, final Handler handler) {
        try {
            // The user's saved selection is read at parse time, so modules come out selected and
            // ordered only if that list was already loaded, for example by parseMyOftenUsed.
            ArrayList<QuickEntryBean> transferData = MySoftDataManager.getInstance().getMyQuickEntry();
            ArrayList<QuickEntryBean> data = new ArrayList<>();
            final JSONArray appJson = respObj.optJSONArray("apps");
            if (appJson != null) {
                for (int i = 0; i < appJson.length(); i++) {
                    final JSONObject app = appJson.optJSONObject(i);
                    if (app != null) {
                        final String appCode = StringUtils.optString(app, "app_code");
                        final JSONArray moduleJson = app.optJSONArray("modules");
                        // Apps whose module array PluginUtils.isJsonArrayEmpty reports as empty
                        // add nothing, not even a header.
                        if (!PluginUtils.isJsonArrayEmpty(moduleJson)) {
                            //把app_name作为header加入到列表中
                            QuickEntryBean header = new QuickEntryBean(appCode,
                                    "",
                                    StringUtils.optString(app, "app_name"),
                                    "",
                                    "", DraggableGridAdapter.ItemType.ALL_OFTEN_USE_CATEGORY.value());

                            // The header goes in before its modules, so the flat list reads
                            // category first, then its cells.
                            data.add(header);

                            ArrayList<QuickEntryBean> extraList = new ArrayList<>();
                            //模块的计数器 只有可用的模块计数
                            int appModuleSize = 0;
                            for (int j = 0; j < moduleJson.length(); j++) {
                                QuickEntryBean quickEntry = parseQuickEntryBean(appCode, moduleJson.optJSONObject(j));

                                if (null != quickEntry) {
                                    appModuleSize++;
                                    //这个当前的模块是否已经选中 并且需要确定顺序
                                    mergeSelectState(transferData, quickEntry);
                                    // Placement uses the raw JSON index, not the count of parsed
                                    // modules. Take seven modules with a null at index 2: indices
                                    // 0, 1, 3 and 4 go inline, 5 and 6 go to extraList, and the
                                    // header's count becomes 6.
                                    if (j <= 4) {
                                        data.add(quickEntry);
                                    } else {
                                        //如果超过 5个 后面的就归纳到一个扩展的list中
                                        extraList.add(quickEntry);
                                    }
                                }
                            }

                            //有些模块是不正常地 这里把header 模块计数器进行修改
                            header.setAllCount(appModuleSize);

                            // A collapsed MORE cell named after the app is added only when
                            // overflow modules exist; it carries them in extraList.
                            if (!ListUtil.isEmpty(extraList)) {
                                //把拓展的模块列表加入到 数据中
                                QuickEntryBean moreItem = new QuickEntryBean(appCode
                                        , ""
                                        , StringUtils.optString(app, "app_name")
                                        , ""
                                        , ""
                                        , DraggableGridAdapter.ItemType.ALL_OFTEN_USE_MORE.value());


                                moreItem.setExpand(false);
                                moreItem.setExtraList(extraList);
                                data.add(moreItem);
                            }

                        }
                    }
                }
            }

            // The stored list is replaced only after the loop completes. An exception anywhere
            // skips this step and sends 2, leaving the stored list unchanged.
            MySoftDataManager.getInstance().setAllQuickEntry(data);
            handler.sendEmptyMessage(1);

        } catch (Exception ex) {
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Takes app_code from the module itself and leaves the view type at its REAL_DATA default;
     * icon and open URLs pass through UriCodecUtil.dealUrl.
     */
    public static QuickEntryBean parseQuickEntryBean(final JSONObject module) {
        if (module != null) {
            QuickEntryBean entry = new QuickEntryBean();
            entry.setAppCode(StringUtils.optString(module, "app_code"));
            entry.setIconUrl(UriCodecUtil.dealUrl(StringUtils.optString(module, "icon_url")));
            entry.setId(StringUtils.optString(module, "id"));
            entry.setModuleName(StringUtils.optString(module, "module_name"));
            entry.setOpenUrl(UriCodecUtil.dealUrl(StringUtils.optString(module, "open_url")));
            return entry;
        }
        return null;
    }

    //应用模块解析  使用所属应用的appCode
    private static QuickEntryBean parseQuickEntryBean(String parentAppCode, final JSONObject module) {
        // Unlike the public overload, this one stamps the parent app's code and sets REAL_DATA
        // explicitly.
        if (module != null) {
            QuickEntryBean entry = new QuickEntryBean();
            entry.setIconUrl(UriCodecUtil.dealUrl(StringUtils.optString(module, "icon_url")));
            entry.setAppCode(parentAppCode);
            entry.setId(StringUtils.optString(module, "id"));
            entry.setModuleName(StringUtils.optString(module, "module_name"));
            entry.setOpenUrl(UriCodecUtil.dealUrl(StringUtils.optString(module, "open_url")));
            entry.setViewType(DraggableGridAdapter.ItemType.REAL_DATA.value());
            return entry;
        }
        return null;
    }

    //判断是否设置模块被选中 并且确定模块顺序
    private static void mergeSelectState(ArrayList<QuickEntryBean> transferData, QuickEntryBean serverBean) {
        // Takes the first case-insensitive id match in the saved list. With saved ids [X,Y,Z], a
        // server bean with id z becomes selected with sortIndex 2; a bean without a match stays
        // unselected at Integer.MAX_VALUE.
        if (transferData != null) {
            for (int i = 0; i < transferData.size(); i++) {
                QuickEntryBean transferBean = transferData.get(i);
                if (transferBean != null && StringUtils.getNoneNullString(transferBean.getId())
                        .equalsIgnoreCase(serverBean.getId())) {
                    //本地保存的id和服务器的一样 把server的设置成选中
                    serverBean.setSortIndex(i);
                    serverBean.setSelect(true);
                    return;
                }
            }
        }
    }

    //我的常用服务 解析
    public static void parseMyOftenUsed(final JSONObject respObj, final Handler handler) {
        // Server order is kept as the user's order, and every entry is marked selected; sortIndex
        // is not set here.
        final JSONArray moduleJson = respObj.optJSONArray("modules");
        ArrayList<QuickEntryBean> data = new ArrayList<>();
        try {
            if (moduleJson != null) {
                for (int i = 0; i < moduleJson.length(); i++) {
                    final JSONObject module = moduleJson.optJSONObject(i);
                    if (module != null) {
                        QuickEntryBean entry = parseQuickEntryBean(module);
                        if (entry != null) {
                            //我的常用服务 位置需要按照列表顺序 并且设置状态为选中
                            entry.setViewType(DraggableGridAdapter.ItemType.REAL_DATA.value());
                            entry.setSelect(true);
                            data.add(entry);
                        }
                    }
                }
            }
            // The handler may be null, which lets this run as a plain loader of the saved
            // selection without sending a message.
            MySoftDataManager.getInstance().setMyQuickEntry(data);
            if (handler != null) {
                handler.sendEmptyMessage(1);
            }
        } catch (Exception ex) {
            if (handler != null) {
                handler.sendEmptyMessage(2);
            }
        }
    }

    //设置我的常用服务
    public static Boolean setMyOftenUsed(Context context, JSONArray moduleJson, final Handler handler) {
        // The new selection travels in the encrypted body as a modules array added to the default
        // post JSON.
        RequestParams params = new RequestParams();
        params.put("access_token", MySoftCommonDataManager.getInstance().getAccessToken());
        StringEntity entity = null;
        try {
            //传递一个modules jsonarray
            final JSONObject obj = NewHttpUtil.defaultPost();
            obj.put("modules", moduleJson);
            final String objEncrypt = MysoftAesCrypt.encrypt(obj.toString());
            entity = new StringEntity(objEncrypt, "utf-8");

        } catch (Exception ex) {
        }
        return NewHttpUtil.getInstance().post(context, Constant.getV3AddressURL("/api/wzs/set-my-often-used"), params, entity, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                // Message 3 means the server accepted the selection. Message 4 covers a non-200
                // status, a blank body, a response other than HTTP_ERROR_OK, or a transport
                // failure.
                if (i != 200 || StringUtils.isNull(s)) {
                    handler.sendEmptyMessage(4);
                } else {
                    final NewHttpUtil.BASE_RESPONSE res = NewHttpUtil.preProcessResponse(s);
                    if (res.type == NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_OK) {
                        handler.sendEmptyMessage(3);
                    } else {
                        handler.sendEmptyMessage(4);
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                handler.sendEmptyMessage(4);
            }
        });
    }
}

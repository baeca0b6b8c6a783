/*
 * Supplies dialling-code data for countries and areas, plus helpers that format and split phone
 * numbers. The list of CountryArea entries is read once from a JSON asset chosen by the current
 * language. getCodeDataSync parses it and caches it in the shared list held by MySoftDataManager,
 * and later calls reuse that list until refreshCountryAreaCode clears and reloads it. Lookups by
 * code scan that list and fall back to a default entry when nothing matches. The load, the lookup
 * and the refresh all hold the CountryAreaUtil class lock, so a reload does not interleave with a
 * parse or a lookup.
 */
package com.zalrevio.mobileplatform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.activity.CountryAreaCodeActivity;
import com.zalrevio.mobileplatform.mine.MultiLangUtil;
import com.zalrevio.util.ListUtil;
import com.zalrevio.weizhushou.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.apache.cordova.PluginUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description:
 * 国家或 地区区号 【包括国家、地区名称(name)、国家、地区代码(code)、国家、地区号码最大位数（不包括区号）】
 * 注意：请确认读取的json文件格式是一致的,主要通过 readCountryAreaCode() 读取和 getCodeDataSync() 解析
 */

public class CountryAreaUtil {

    public static final String KEY_COUNTRY_AREA = "COUNTRY_AREA";

    /**
     * Request code passed to startActivityForResult, so the caller's onActivityResult can tell the
     * picker's result apart from other results.
     */
    public static final int GET_COUNTRY_AREA_CODE = 0x555;

    /**
     * Receives the whole cached list; getCodeData calls it on its worker thread, not on the
     * caller's thread.
     */
    public interface CountryAreaListResultCallBack{
        void onResult(ArrayList<CountryArea> countryAreas);
    }

    /**
     * When called from getCountryAreaByCodeAsyn the entry is never null, because the lookup falls
     * back to the default.
     */
    public interface CountryAreaResultCallBack{
        void onResult(CountryArea countryArea);
    }

    public enum CodeEnum {

        China("+86"), ChinaHongKong("+852");

        private String value = "";

        CodeEnum(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }
    /**
     * 默认返回 中国区号
     * @param context
     * @return
     */
    public static CountryArea defaultCountryArea(Context context){
        // Builds a new object on each call, so callers may change it without touching the cached
        // list; the 11 becomes the maxLength that both formatting helpers compare the number's
        // length against.
        CountryArea countryArea = new CountryArea();
        countryArea.setType(CountryArea.Type.CHILD.value());
        countryArea.setName(context.getString(R.string.country_china));
        countryArea.setCode(CountryAreaEnum.Chinese.value());
        countryArea.setMaxLength(11);
        return countryArea;
    }

    /**
     * 通过code 返回 国家或地区名称
     * @param context
     * @param resultCallBack
     */
    public static void getCountryAreaByCodeAsyn(final Context context, final String code, final CountryAreaResultCallBack resultCallBack) {

        // Both the load and the code lookup run on getCodeData's background thread, so
        // resultCallBack also runs there and must switch threads before touching views; with a
        // null callback the call only warms the cache.
        getCodeData(new CountryAreaListResultCallBack() {
            @Override
            public void onResult(ArrayList<CountryArea> countryAreas) {
                if (resultCallBack != null) {
                    resultCallBack.onResult(CountryAreaUtil.getCountryAreaByCodeSync(context, countryAreas, code));
                }
            }
        });
    }


    /**
     * 根据缓存的手机号码区号 返回国家或地区，找不到时返回中国
     * @param context
     */
    public static CountryArea getSelfCountryArea(Context context){
        // The stored phone is reduced to its dialling prefix before the lookup; a number without a
        // known prefix gives an empty code, which resolves to the default entry. The list load
        // runs on the calling thread and may read an asset on first use.
        final String phone = (String) SpfUtil.getValue("phone", "");

        return CountryAreaUtil.getCountryAreaByCodeSync(context,
                CountryAreaUtil.getCodeDataSync(), CountryAreaUtil.splitCodeByPhone(phone));

    }

    /**
     * Returns the first entry whose code equals the given code, ignoring case; an empty list, an
     * empty code or no match each return a fresh default entry, so the result is never null.
     */
    private static synchronized CountryArea getCountryAreaByCodeSync(Context context, ArrayList<CountryArea> countryAreas, String code){
        CountryArea cacheCountryArea = null;
        if(!ListUtil.isEmpty(countryAreas) && !TextUtils.isEmpty(code)){
            for (CountryArea countryArea : countryAreas) {
                if (countryArea != null && StringUtils.getNoneNullString(countryArea.getCode()).equalsIgnoreCase(code)) {
                    cacheCountryArea = countryArea;
                    break;
                }
            }
        }
        if(cacheCountryArea == null){
            cacheCountryArea = CountryAreaUtil.defaultCountryArea(context);
        }

        return cacheCountryArea;
    }




    /**
     * 打开 国家、地区区号选择页面
     *
     * @param activity
     */
    public static void startCountryAreaActivity(Activity activity) {
        // A null activity makes this do nothing; the chosen entry comes back through the caller's
        // onActivityResult, with GET_COUNTRY_AREA_CODE as the request code.
        if (activity != null) {
            Intent intent = new Intent(activity, CountryAreaCodeActivity.class);
            activity.startActivityForResult(intent, CountryAreaUtil.GET_COUNTRY_AREA_CODE);
        }
    }


    /**
     * 根据是否是中国或香港区号 格式化输入的手机号码
     * 注意：非中国或香港 原样返回手机号码
     * @param phone 手机号码
     * @return
     */
    public static String formatPhoneWithBlank(String phone, CountryArea countryArea) {
        // Blanks are stripped first, so an already spaced number is re-spaced from scratch rather
        // than gaining extra spaces; a null entry, another code, or a number longer than maxLength
        // gets the number back without blanks but otherwise unchanged.
        phone = StringUtils.replaceAllBlank(phone);
        if (countryArea != null) {
            StringBuilder builder = new StringBuilder(phone);
            if (StringUtils.getNoneNullString(countryArea.getCode()).equalsIgnoreCase(CountryAreaEnum.Chinese.value())) {
                if (phone.length() <= countryArea.getMaxLength()) {
                    if (phone.length() >= 4) {
                        // The second insert index counts the space added here: "13812345678"
                        // becomes "138 12345678" and then "138 1234 5678", while the seven digits
                        // "1381234" only get the first space, giving "138 1234".
                        builder.insert(3, " ");
                        if (phone.length() >= 8) {
                            builder.insert(8, " ");
                        }
                    }
                    phone = builder.toString();
                }
            }else if (StringUtils.getNoneNullString(countryArea.getCode()).equalsIgnoreCase(CountryAreaEnum.Hongkong.value())) {

                if (phone.length() <= countryArea.getMaxLength()) {
                    if (phone.length() >= 5) {
                        // "12345678" becomes "1234 5678"; "1234" has no fifth digit and stays as
                        // it is.
                        builder.insert(4, " ");
                    }
                    phone = builder.toString();
                }
            }
        }

        return phone;
    }


    /**
     * 根据是否是中国或香港号码，返回格式化手机号码
     *注意：非中国或香港 直接返回空，按正常情况 传过来的 参数 都是从列表中 取出来的
     * @param phone
     * @param countryArea
     * @return
     */
    public static String formatPhone(String phone, CountryArea countryArea) {
        // Unlike formatPhoneWithBlank, this returns an empty string rather than the input for an
        // empty phone, a null entry, any other code, or a number shorter than maxLength.
        StringBuilder builder = new StringBuilder();

        if (!TextUtils.isEmpty(phone) && countryArea != null) {
            if (CountryAreaEnum.Chinese.value().equalsIgnoreCase(countryArea.getCode())) {
                // Takes the first 11 characters as 3-4-4 groups, e.g. "13812345678" gives
                // "138-1234-5678"; anything after the eleventh character is dropped.
                if(phone.length() >= countryArea.getMaxLength()){
                    builder.append(phone.substring(0, 3));
                    builder.append("-");
                    builder.append(phone.substring(3, 7));
                    builder.append("-");
                    builder.append(phone.substring(7, 11));
                }
            }else if (CountryAreaEnum.Hongkong.value().equalsIgnoreCase(countryArea.getCode())) {
                // Takes the first 8 characters as 4-4 groups, e.g. "12345678" gives "1234-5678".
                if(phone.length() >= countryArea.getMaxLength()) {
                    builder.append(phone.substring(0, 4));
                    builder.append("-");
                    builder.append(phone.substring(4, 8));
                }
            }
        }
        return builder.toString();
    }


    /**
     * Gives the callback the shared cached list itself rather than a copy, so changes the callback
     * makes reach every later reader.
     */
    public static void getCodeData(final CountryAreaListResultCallBack resultCallBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                getCodeDataSync();
                if (resultCallBack != null) {
                    resultCallBack.onResult(MySoftDataManager.getInstance().getCountryAreas());
                }
            }
        }).start();

    }

    /**
     * 刷新国家地区列表，主要针对 中英文 切换处理
     */
    public static void refreshCountryAreaCode(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                //因为需要根据当前语言 读取对应的国家或者地区列表，所以清空刷新
                synchronized (CountryAreaUtil.class) {
                    // The clear and the reload share one class-locked block, so getCodeDataSync
                    // and the lookups never see the emptied list between the two steps.
                    MySoftDataManager.getInstance().getCountryAreas().clear();
                    getCodeDataSync();
                }
            }
        }).start();
    }


    /**
     * Fills the shared list only when it is empty, so later calls return the live cache without
     * reading the asset. A read or parse error is printed, and any entries added before it stay
     * cached. An empty result lets the next call try again.
     */
    public static synchronized ArrayList<CountryArea> getCodeDataSync() {
        if (ListUtil.isEmpty(MySoftDataManager.getInstance().getCountryAreas())) {
            //内存中没有数据 从assets中的json文件读取
            String countryAreaOldStr = CountryAreaUtil.readCountryAreaCode();
            if (!TextUtils.isEmpty(countryAreaOldStr)) {
                try {
                    JSONObject dataJson = new JSONObject(countryAreaOldStr);
                    if (dataJson != null) {

                        //解析Json 顺便缓存到内存
                        JSONArray countryAreaArray = dataJson.optJSONArray("countryArea");
                        if (PluginUtils.isJsonArrayEmpty(countryAreaArray)) {
                            return MySoftDataManager.getInstance().getCountryAreas();

                        }

                        for (int i = 0; i < countryAreaArray.length(); i++) {
                            JSONObject countryAreaJson = countryAreaArray.optJSONObject(i);
                            if (countryAreaJson == null) {
                                continue;
                            }
                            CountryArea countryArea = new CountryArea();
                            // Each field has a fallback: a missing type becomes the group type,
                            // name and code pass through getNoneNullString, and a missing
                            // maxLength becomes 0.
                            countryArea.setType(countryAreaJson.optInt("type", CountryArea.Type.GROUP.value()));
                            countryArea.setName(StringUtils.getNoneNullString(StringUtils.optString(countryAreaJson, "name")));
                            countryArea.setCode(StringUtils.getNoneNullString(StringUtils.optString(countryAreaJson, "code")));
                            countryArea.setMaxLength(countryAreaJson.optInt("maxLength", 0));

                            MySoftDataManager.getInstance().getCountryAreas().add(countryArea);
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        return MySoftDataManager.getInstance().getCountryAreas();
    }

    /**
     * Opens the English asset only when the current language equals "en-US", ignoring case, and
     * joins the lines without separators, which JSON parsing tolerates. It needs the context
     * already set on MySoftDataManager. On any error it prints the exception and returns whatever
     * was read, possibly an empty string.
     */
    private static String readCountryAreaCode() {
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        StringBuilder builder = new StringBuilder();
        try {
            if(MultiLangUtil.getCurrentLanguage().equalsIgnoreCase("en-US")){
                inputStreamReader = new InputStreamReader(MySoftDataManager.getInstance().getContext().getAssets().open("country_area_code_en.json"));
            }else{
                inputStreamReader = new InputStreamReader(MySoftDataManager.getInstance().getContext().getAssets().open("country_area_code.json"));
            }

            reader = new BufferedReader(inputStreamReader);
            String line = null;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }

            reader.close();
            if (inputStreamReader != null) {
                inputStreamReader.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return builder.toString();
    }


    /**
     * 获取手机号码 对应的区号代码
     *
     * @param phone
     * @return
     */
    public static String splitCodeByPhone(String phone) {
        // The two prefixes differ in their third character, so checking "+86" first does not
        // change any result. For example, "+8613812345678" gives "+86", and null, empty or other
        // input gives an empty string.
        if(!TextUtils.isEmpty(phone)) {
            if (phone.startsWith(CodeEnum.China.value())) {
                return CodeEnum.China.value();
            } else if (phone.startsWith(CodeEnum.ChinaHongKong.value())) {
                return CodeEnum.ChinaHongKong.value();
            }
        }
        return "";
    }

    /**
     * 获取手机号码 去除区号(区号为中国或者香港区号)，取手机号码
     *
     * @param phone
     * @return
     */
    public static String splitPhoneNoCode(String phone) {

        if (TextUtils.isEmpty(phone)) {
            return "";
        }

        // Pattern.quote is needed because the plus sign is a regex quantifier. With no known
        // prefix the empty pattern matches at the start and removes nothing. For example,
        // "+85212345678" gives "12345678", while "13812345678" comes back unchanged.
        return phone.replaceFirst(Pattern.quote(CountryAreaUtil.splitCodeByPhone(phone)), "");
    }

    /**
     * Same prefix test as splitCodeByPhone, returned as a boolean, and false for null or empty
     * input.
     */
    public static boolean startWithAreaCode(String phone){
        return !TextUtils.isEmpty(phone) && (phone.startsWith(CodeEnum.China.value()) || phone.startsWith(CodeEnum.ChinaHongKong.value()));
    }


}

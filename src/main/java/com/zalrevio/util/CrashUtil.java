/*
 * Configures the CrashReport library at start-up. A strategy carries the crash callbacks and the
 * exact app version. Initialisation then differs by product mode: the debug argument and channel
 * label change, and outside product mode a scene tag is chosen from the user mode. setUserId tags
 * reports with account fields read from SpfUtil.
 */
package com.zalrevio.util;

import android.content.Context;

import com.zalrevio.common.util.Constants;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.mobileplatform.workbench.util.MyAppUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.LinkedHashMap;
import java.util.Map;

public class CrashUtil {

	public static void initCrashReport(Context appContext){
		CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(appContext);
		// Both callbacks are synchronized, so concurrent crashes enter them one at a time. The
		// first adds no key-value pairs. The second attaches a fixed UTF-8 text and returns null
		// if encoding throws.
		strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback(){
			@Override
			public synchronized Map<String, String> onCrashHandleStart(int crashType,
											String errorType, String errorMessage, String errorStack) {
				LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
				return map;
			}

			@Override
			public synchronized byte[] onCrashHandleStart2GetExtraDatas(int crashType,
																		String errorType, String errorMessage, String errorStack) {
				try{
					String result = "Extra data.";
					return result.getBytes("UTF-8");
				} catch (Exception e){
					return null;
				}
			}
		});
		strategy.setAppVersion(MyAppUtil.getExactVersionName());
		// The third argument of initCrashReport is the library's debug switch. Product mode passes
		// false; every other mode passes true.
		if(Constants.PRODUCT_MODE.PRODUCT == Constants.productMode){
			CrashReport.initCrashReport(appContext, "YOUR_BUGLY_APP_ID", false, strategy);
			strategy.setAppChannel("正式版本");
		}else{
			CrashReport.initCrashReport(appContext, "YOUR_BUGLY_APP_ID", true, strategy);
			strategy.setAppChannel("测试版本");
			setInnerVersionTag(appContext);
		}
	}

	private static void setInnerVersionTag(Context appContext){
		// Sets at most one tag, matching userMode against the five modes in order. A mode outside
		// these five sets no tag.
		if(Constants.USER_MODE.NORMAL == Constants.userMode){
			CrashReport.setUserSceneTag(appContext,4937);
		}else if(Constants.USER_MODE.MONKEY == Constants.userMode){
			CrashReport.setUserSceneTag(appContext,4938);
		}else if(Constants.USER_MODE.IDE == Constants.userMode){
			CrashReport.setUserSceneTag(appContext,4939);
		}else if(Constants.USER_MODE.TESTIN == Constants.userMode){
			CrashReport.setUserSceneTag(appContext,5320);
		}else if(Constants.USER_MODE.AUTO_TEST == Constants.userMode){
			CrashReport.setUserSceneTag(appContext,26325);
		}
	}

	/**
	 * 设置当前账号
	 * */
	public static void setUserId(){
		// The value has the form 【tenant code, ERP user code, phone, name】, comma-separated. A
		// missing value is read as the empty default.
		CrashReport.setUserId("【"+SpfUtil.getValue("tenant_code", "")+","+SpfUtil.getValue("erp_user_code", "")+","+SpfUtil.getValue("phone", "")+","+SpfUtil.getValue("name", "")+"】");
	}
}

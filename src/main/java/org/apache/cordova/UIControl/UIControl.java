/*
 * Cordova plugin that turns JavaScript UI actions into native work on the host screen. Title bar,
 * window, back-key, orientation, header, progress-bar colour and modal actions are checked and
 * handed to a UIControlCallBack that the host registers through setUIControlCallback. The alert,
 * confirm, prompt, toast and actionSheet actions are built here as PluginDialog dialogs or toasts
 * on the UI thread. Replies go back through the CallbackContext as JSON with "code" and "message",
 * and dialogs add "buttonIndex" and, for prompt, "value". Forwarded actions are skipped when no
 * host callback is set, yet several still report success.
 */
package org.apache.cordova.UIControl;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.zalrevio.common.util.LogUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.activity.SoftBaseActivity;
import com.zalrevio.util.ColorUtil;
import com.zalrevio.util.SoftKeyboardUtil;
import com.zalrevio.util.ToastUtil;
import com.zalrevio.util.UriCodecUtil;
import com.zalrevio.weizhushou.R;

import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.apache.cordova.PluginResult.Status;
import org.apache.cordova.PluginUtils;
import org.apache.cordova.UIControl.PluginDialog.BindViewListener;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * execute returns true for every action name it recognises, even after replying with an error, and
 * false only for unknown names, which lets Cordova report an invalid action.
 */
public class UIControl extends CordovaPlugin {

	/**
	 * Host-side receiver for the forwarded actions. It stays null until setUIControlCallback is
	 * called, and every use checks for null first.
	 */
	private UIControlCallBack uiControlCallback;

	/**
	 * Must be called before JavaScript starts invoking actions; until then, forwarded actions are
	 * dropped silently.
	 */
	public void setUIControlCallback(UIControlCallBack controlInteface) {
		this.uiControlCallback = controlInteface;
	}

	/**
	 * Action names are compared case-insensitively, so "SETTITLE" and "setTitle" both match. The
	 * forwarded actions run on the thread Cordova calls from. The dialog and toast actions post to
	 * the UI thread and return true at once, before the user responds.
	 */
	@Override
	public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext)
			{
		if (action.equalsIgnoreCase("setTitle")) {
			if (args != null) {
				String title = StringUtils.optString(args, 0);
				if (uiControlCallback != null) {
					uiControlCallback.setCustomTitle(title);
				}
				// Success is sent whether or not a host callback was registered.
				if(null!=callbackContext){
					callbackContext.success(PluginUtils.jsonObectWithCodeAndMessage(0, "success"));
				}
				LogUtil.i(getClass(), "title=" + title);
			}
			return true;
		}

		if (action.equalsIgnoreCase("showTitleBar")) {
			if (args != null) {
				// A missing or non-boolean argument defaults to true, so the title bar is shown.
				Boolean b = args.optBoolean(0, true);
				if (uiControlCallback != null) {
					uiControlCallback.showTitleBar(b);
				}
				if(null!=callbackContext){
					callbackContext.success(PluginUtils.jsonObectWithCodeAndMessage(0, "success"));
				}
				LogUtil.i(getClass(), "show=" + b);
			}
			return true;
		}

		// No result is ever sent for this action, so a JavaScript success or error handler for it
		// never fires.
		if (action.equalsIgnoreCase("closeWindow")) {
			LogUtil.i(getClass(), "closeWindow");
			if (uiControlCallback != null) {
				uiControlCallback.closeWindow();
			}
			return true;
		}

		if (action.equalsIgnoreCase("goBack")) {
			LogUtil.i(getClass(), "goBack");
			// The success reply is inside the callback check, so without a registered host the
			// JavaScript side gets no reply.
			if (uiControlCallback != null) {
				uiControlCallback.goBack();
				if(null!=callbackContext){
					callbackContext.success(PluginUtils.jsonObectWithCodeAndMessage(0, "success"));
				}
			}
			return true;
		}

		if (action.equalsIgnoreCase("enableLandscape")) {
			LogUtil.i(getClass(), "enableLandscape");
			if (args != null) {
				// Unlike showTitleBar, the default is false, so a missing argument disables
				// landscape.
				Boolean b = args.optBoolean(0, false);
				if (uiControlCallback != null) {
					uiControlCallback.enableLandscape(b);
				}
				if(null!=callbackContext){
					callbackContext.success(PluginUtils.jsonObectWithCodeAndMessage(0, "success"));
				}
				LogUtil.i(getClass(), "enable=" + b);
			}
			return true;
		}
		if (action.equalsIgnoreCase("setHeadViewRight")) {
			if (args != null) {
				// isShow is false only when argument 0 is not an object; an object without
				// "isShow" yields true. No reply is sent here, so the host answers through the
				// callbackContext it receives.
				boolean isShow = false;
				String text = "";
				JSONObject jsonObject = args.optJSONObject(0);
				if (null != jsonObject) {
					isShow = jsonObject.optBoolean("isShow", true);
					text = StringUtils.optString(jsonObject, "text");
				}
				if (uiControlCallback != null) {
					uiControlCallback.setHeadViewRight(isShow, text, callbackContext);
				}
			}
			return true;
		}
		// Subscribes to back-key events. An initial OK result with action "-1" and eventId "0" is
		// sent first. Then the same callbackContext goes to the host, so it can push later events
		// through that one callback.
		if (action.equalsIgnoreCase("watchBackClose")) {
			if (args != null) {
				if (uiControlCallback != null) {
					JSONObject pluginResultObj = new JSONObject();
					try {
						pluginResultObj.put("code", 0);
						pluginResultObj.put("message", "success");
						pluginResultObj.put("action", "-1");
						pluginResultObj.put("eventId", "0");
						// The callback is kept so later back events can be reported through it.
						PluginResult pluginResult = new PluginResult(Status.OK, pluginResultObj);
						pluginResult.setKeepCallback(true);
						if (null != callbackContext) {
							callbackContext.sendPluginResult(pluginResult);
						}
						// The host gets the context only after the kept initial result was sent.
						// Later results the host sends therefore reach a callback that is still
						// open.
						uiControlCallback.watchBackClose(callbackContext);
					} catch (Exception e) {
						if (null != callbackContext) {
							callbackContext.error(e.getMessage());
						}
					}
				}
			}
			return true;
		}
		// Sends the final result with keepCallback false so that Cordova releases the JavaScript
		// callback opened by watchBackClose.
		if (action.equalsIgnoreCase("unWatchBackClose")) {
			try {
				if (uiControlCallback != null) {
					uiControlCallback.unWatchBackClose();
				}
				if (null != callbackContext) {
					JSONObject pluginResultObj = new JSONObject();
					pluginResultObj.put("code", 0);
					pluginResultObj.put("message", "success");
					PluginResult pluginResult = new PluginResult(Status.OK, pluginResultObj);
					pluginResult.setKeepCallback(false);
					callbackContext.sendPluginResult(pluginResult);
				}
			} catch (Exception e) {
				if (null != callbackContext) {
					callbackContext.error(e.getMessage());
				}
			}
			return true;
		}
		// Builds one ModalEntity per non-null object in "entity". Null entries are skipped. The
		// first entry whose title or content StringUtils.isNull flags ends the scan and marks the
		// data inadequate, and an empty or missing "entity" array does the same.
		if (action.equalsIgnoreCase("modal")) {
			ArrayList<ModalEntity> entities = new ArrayList<ModalEntity>();
			boolean isDataAdequate=true;
			final ArrayList<String> buttonLabelList = new ArrayList<String>();
			final JSONObject jsonObject = args.optJSONObject(0);
			if (null != jsonObject) {
				JSONArray entity = jsonObject.optJSONArray("entity");
				if (!PluginUtils.isJsonArrayEmpty(entity)) {
					for (int i = 0, size = entity.length(); i < size; i++) {
						JSONObject childJSON = entity.optJSONObject(i);
						if (null != childJSON) {
							ModalEntity modalEntity = new ModalEntity();
							// The image value is passed through UriCodecUtil.dealUrl before it is
							// stored.
							modalEntity.image = UriCodecUtil.dealUrl(StringUtils.optString(childJSON, "image"));
							modalEntity.title = StringUtils.optString(childJSON,"title");
							modalEntity.content = StringUtils.optString(childJSON, "content");
							if (StringUtils.isNull(modalEntity.title) || StringUtils.isNull(modalEntity.content)) {
								isDataAdequate = false;
								break;
							}
							entities.add(modalEntity);
						}
					}
				}else{
					isDataAdequate=false;
				}
				if(!isDataAdequate){
					if(callbackContext!=null){
						callbackContext.error(PluginUtils.jsonObectWithCodeAndMessage(-1, cordova.getActivity().getString(R.string.plugin_param_err)));
						return true;
					}
				}
				// One or two button labels are accepted. For example, ["OK"] and ["No","Yes"]
				// pass, while an empty array or three labels is answered with a parameter error.
				final JSONArray buttonLabels = jsonObject.optJSONArray("buttonLabels");
				if(PluginUtils.isJsonArrayEmpty(buttonLabels)||buttonLabels.length()>2){
					if(callbackContext!=null){
						callbackContext.error(PluginUtils.jsonObectWithCodeAndMessage(-1, cordova.getActivity().getString(R.string.plugin_param_err)));
						return true;
					}
				}
				for (int i = 0, size = buttonLabels.length(); i < size; i++) {
					buttonLabelList.add(StringUtils.optString(buttonLabels, i));
				}
			}
			// When argument 0 is not an object, both lists stay empty and are still forwarded.
			// Success is not sent here, so any reply comes from the host.
			if (uiControlCallback != null) {
				uiControlCallback.model(entities, buttonLabelList,callbackContext);
			}
			return true;
		}
		if(action.equalsIgnoreCase("setProgressBarColor")){
			JSONObject jsonObject = args.optJSONObject(0);
			String color = "";
			if(null!=jsonObject){
				color =StringUtils.optString(jsonObject, "color");
			}
			// Validation runs on the colour after ColorUtil.replaceAllSymbol, but the host
			// receives the string as passed in.
			if(!ColorUtil.isLegalColor(ColorUtil.replaceAllSymbol(color))){
				if(null!=callbackContext){
					callbackContext.error(PluginUtils.jsonObectWithCodeAndMessage(-1, cordova.getActivity().getString(R.string.plugin_param_err)));
				}
				return true;
			}
			if (uiControlCallback != null) {
				uiControlCallback.setProgressBarColor(callbackContext,color);
			}
			return true;
		}
		if(action.equalsIgnoreCase("alert")){
			// Dialogs are built inside runOnUiThread because Android views may only be touched on
			// the main thread. Errors thrown while building the dialog are reported through
			// callbackContext.error.
			cordova.getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					try {
						String message = "";
						String title = "";
						// This default is overwritten when argument 0 is an object, even by an
						// empty "buttonName", so the empty check below restores it.
						String buttonName = cordova.getActivity().getString(R.string.ok);
						JSONObject jsonObject = args.optJSONObject(0);
						if (null != jsonObject) {
							message = StringUtils.getNoneNullString(StringUtils.optString(jsonObject, "message"));
							title = StringUtils.getNoneNullString(StringUtils.optString(jsonObject, "title"));
							buttonName = StringUtils.getNoneNullString(StringUtils.optString(jsonObject, "buttonName"));
						}
						// An empty or missing message is rejected through sendCallBack with code
						// -1, an empty message and Status.ERROR.
						if (TextUtils.isEmpty(message)) {
							sendCallBack(callbackContext, -1, "", Status.ERROR, false);
						} else {
							if (TextUtils.isEmpty(buttonName)) {
								buttonName = cordova.getActivity().getString(R.string.ok);
							}
							final String titleText = title;
							final String finalMessage = message;
							final String finalButtonName = buttonName;
							// The bind listener fills the views of the layout given to show. The
							// dialog reference it captures lets the button close the dialog.
							final PluginDialog pluginDialog = new PluginDialog();
							pluginDialog.setBindViewListener(new BindViewListener() {
								
								@Override
								public void onBindView(AlertDialog dialog) {
									if (null != dialog) {
										TextView titleTV = (TextView) dialog.findViewById(androidx.media.R.id.title);
										View dividerBlue = (View) dialog.findViewById(R.id.divider_blue);
										TextView summaryTV = (TextView) dialog.findViewById(R.id.summary);
										TextView confirmButtonTV = (TextView) dialog.findViewById(R.id.btn_confirm);
										// With an empty title, both the title view and the divider
										// below it are hidden, so no blank header remains.
										if (TextUtils.isEmpty(titleText)) {
											titleTV.setVisibility(View.GONE);
											dividerBlue.setVisibility(View.GONE);
										} else {
											titleTV.setVisibility(View.VISIBLE);
											dividerBlue.setVisibility(View.VISIBLE);
											titleTV.setText(titleText);
										}
										summaryTV.setText(finalMessage);
										confirmButtonTV.setText(finalButtonName);
										// The confirm button dismisses the dialog and then replies
										// code 0 with an empty message and no button index.
										confirmButtonTV.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												pluginDialog.dismiss();
												JSONObject json = new JSONObject();
												try {
													json.put("code", 0);
													json.put("message", "");
													if (null != callbackContext) {
														callbackContext.success(json);
													}
												} catch (Exception e) {
													if (null != callbackContext) {
														callbackContext.error(e.getMessage());
													}
												}
											}
										});
									}
								}
							});
							pluginDialog.show(cordova.getActivity(), R.layout.view_plugin_alert);
						}
					} catch (Exception e) {
						if(null!=callbackContext){
							callbackContext.error(e.getMessage());
						}
					}
				}
			});
			
			return true;
		}
		// Needs a non-empty message and exactly two non-empty labels. For example,
		// {"message":"Delete?","buttonLabels":["No","Yes"]} shows "No" on the left button and
		// "Yes" on the right.
		if(action.equalsIgnoreCase("confirm")){
			cordova.getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						String message = "";
						String title = "";
						JSONArray jsonArray = null;
						JSONObject jsonObject = args.optJSONObject(0);
						if (null != jsonObject) {
							message = StringUtils.getNoneNullString(StringUtils.optString(jsonObject, "message"));
							title = StringUtils.getNoneNullString(StringUtils.optString(jsonObject, "title"));
							jsonArray = jsonObject.optJSONArray("buttonLabels");
						}
						if (TextUtils.isEmpty(message) || null == jsonArray || jsonArray.length() != 2
								|| TextUtils.isEmpty(jsonArray.optString(0)) || TextUtils.isEmpty(jsonArray.optString(1))) {
							sendCallBack(callbackContext, -1, "", Status.ERROR, false);
						} else {
							final String titleText = title;
							final String finalMessage = message;
							final JSONArray buttonLabels = jsonArray;
							final PluginDialog pluginDialog = new PluginDialog();
							pluginDialog.setBindViewListener(new BindViewListener() {

								@Override
								public void onBindView(AlertDialog dialog) {
									if (null != dialog) {
										TextView titleTV = (TextView) dialog.findViewById(androidx.media.R.id.title);
										View dividerBlue = (View) dialog.findViewById(R.id.divider_blue);
										TextView summaryTV = (TextView) dialog.findViewById(R.id.summary);
										TextView leftButtonTV = (TextView) dialog.findViewById(R.id.btn_left);
										TextView rightButtonTV = (TextView) dialog.findViewById(R.id.btn_right);
										if (TextUtils.isEmpty(titleText)) {
											titleTV.setVisibility(View.GONE);
											dividerBlue.setVisibility(View.GONE);
										} else {
											titleTV.setVisibility(View.VISIBLE);
											dividerBlue.setVisibility(View.VISIBLE);
											titleTV.setText(titleText);
										}
										summaryTV.setText(finalMessage);
										leftButtonTV.setText(buttonLabels.optString(0));
										leftButtonTV.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												pluginDialog.dismiss();
												JSONObject json = new JSONObject();
												try {
													json.put("code", 0);
													json.put("message", "");
													// The left button reports buttonIndex 0 and the
													// right one reports 1, matching the order of
													// buttonLabels.
													json.put("buttonIndex", 0);
													if (null != callbackContext) {
														callbackContext.success(json);
													}
												} catch (Exception e) {
													if (null != callbackContext) {
														callbackContext.error(e.getMessage());
													}
												}
											}
										});
										rightButtonTV.setText(buttonLabels.optString(1));
										rightButtonTV.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												pluginDialog.dismiss();
												JSONObject json = new JSONObject();
												try {
													json.put("code", 0);
													json.put("message", "");
													json.put("buttonIndex", 1);
													if (null != callbackContext) {
														callbackContext.success(json);
													}
												} catch (Exception e) {
													if (null != callbackContext) {
														callbackContext.error(e.getMessage());
													}
												}
											}
										});
									}
								}
							});
							pluginDialog.show(cordova.getActivity(), R.layout.view_plugin_confirm);
						}

					} catch (Exception e) {
						if (null != callbackContext) {
							callbackContext.error(e.getMessage());
						}
					}
				}
			});
			return true;
		}
		// Same validation and two-button layout as confirm, plus a text field whose current text
		// is returned as "value" with either button's index.
		if(action.equalsIgnoreCase("prompt")){
			cordova.getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					try {
						String message = "";
						String title = "";
						JSONArray jsonArray = null;
						JSONObject jsonObject = args.optJSONObject(0);
						if (null != jsonObject) {
							message = StringUtils.getNoneNullString(StringUtils.optString(jsonObject, "message"));
							title = StringUtils.getNoneNullString(StringUtils.optString(jsonObject, "title"));
							jsonArray = jsonObject.optJSONArray("buttonLabels");
						}
						if (TextUtils.isEmpty(message) || null == jsonArray || jsonArray.length() != 2
								|| TextUtils.isEmpty(jsonArray.optString(0)) || TextUtils.isEmpty(jsonArray.optString(1))) {
							sendCallBack(callbackContext, -1, "", Status.ERROR, false);
						} else {
							final String titleText = title;
							final String finalMessage = message;
							final JSONArray buttonLabels = jsonArray;
							final PluginDialog pluginDialog = new PluginDialog();
							pluginDialog.setBindViewListener(new BindViewListener() {

								@Override
								public void onBindView(AlertDialog dialog) {
									if (null != dialog) {
										// Hide the soft keyboard shortly after the prompt is dismissed.
										dialog.setOnDismissListener(
												new DialogInterface.OnDismissListener() {
													
													@Override
													public void onDismiss(DialogInterface dialog) {
														SoftBaseActivity activity = (SoftBaseActivity) cordova.getActivity();
															if (null != activity&&null!=activity.getHandler()) {
																Handler handler = activity.getHandler();
																handler.postDelayed(new Runnable() {
																	
																	@Override
																	public void run() {
																		SoftKeyboardUtil.hideSoftKeyboard(cordova.getActivity());
																	}
																}, 50);
														}
													}
												});
										TextView titleTV = (TextView) dialog.findViewById(androidx.media.R.id.title);
										View dividerBlue = (View) dialog.findViewById(R.id.divider_blue);
										TextView summaryTV = (TextView) dialog.findViewById(R.id.summary);
										TextView leftButtonTV = (TextView) dialog.findViewById(R.id.btn_left);
										TextView rightButtonTV = (TextView) dialog.findViewById(R.id.btn_right);
										// Both button listeners read this field at click time, so
										// the reply carries whatever the user typed before
										// pressing.
										EditText value = (EditText) dialog.findViewById(R.id.value);
										if (TextUtils.isEmpty(titleText)) {
											titleTV.setVisibility(View.GONE);
											dividerBlue.setVisibility(View.GONE);
										} else {
											titleTV.setVisibility(View.VISIBLE);
											dividerBlue.setVisibility(View.VISIBLE);
											titleTV.setText(titleText);
										}
										summaryTV.setText(finalMessage);
										leftButtonTV.setText(buttonLabels.optString(0));
										leftButtonTV.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												pluginDialog.dismiss();
												JSONObject json = new JSONObject();
												try {
													json.put("code", 0);
													json.put("message", "");
													json.put("buttonIndex", 0);
													json.put("value",value.getText().toString());
													if (null != callbackContext) {
														callbackContext.success(json);
													}
												} catch (Exception e) {
													if (null != callbackContext) {
														callbackContext.error(e.getMessage());
													}
												}
											}
										});
										rightButtonTV.setText(buttonLabels.optString(1));
										rightButtonTV.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												pluginDialog.dismiss();
												JSONObject json = new JSONObject();
												try {
													json.put("code", 0);
													json.put("message", "");
													json.put("buttonIndex", 1);
													json.put("value",value.getText().toString());
													if (null != callbackContext) {
														callbackContext.success(json);
													}
												} catch (Exception e) {
													if (null != callbackContext) {
														callbackContext.error(e.getMessage());
													}
												}
											}
										});
									}
								}
							});
							pluginDialog.show(cordova.getActivity(), R.layout.view_plugin_prompt);
						}
					} catch (Exception e) {
						if (null != callbackContext) {
							callbackContext.error(e.getMessage());
						}
					}
				}
			});
			
			return true;
		}
		// Only failures reach the callback here; a toast that is shown sends no result.
		if(action.equalsIgnoreCase("toast")){
			cordova.getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					try {
						String message = "";
						int duration = 0;
						JSONObject jsonObject = args.optJSONObject(0);
						if (null != jsonObject) {
							message = StringUtils.getNoneNullString(StringUtils.optString(jsonObject, "text"));
							duration = jsonObject.optInt("duration", 0);
						}
						if (TextUtils.isEmpty(message)) {
							sendCallBack(callbackContext, -1, "", Status.ERROR, false);
						} else {
							// Duration is in milliseconds and only picks between the two toast
							// lengths. For example, 2000 or a missing value gives LENGTH_SHORT,
							// and 2001 gives LENGTH_LONG.
							if (duration <= 2000) {
								ToastUtil.showToastDefault(message,Toast.LENGTH_SHORT);
							} else {
								ToastUtil.showToastDefault(message,Toast.LENGTH_LONG);
							}
						}
					} catch (Exception e) {
						if (null != callbackContext) {
							callbackContext.error(e.getMessage());
						}
					}
				}
			});
			
			return true;
		}
		// Arguments are validated on the calling thread, and only a valid request posts the dialog
		// to the UI thread. A title and a non-empty "otherButtons" array are required, and every
		// label in it must be non-empty.
		if(action.equalsIgnoreCase("actionSheet")){
			try {
				String title = "";
				String cancelButtonStr = "";
				JSONArray jsonArray = null;
				JSONObject jsonObject = args.optJSONObject(0);
				if (null != jsonObject) {
					title = StringUtils.getNoneNullString(StringUtils.optString(jsonObject, "title"));
					cancelButtonStr = StringUtils.getNoneNullString(StringUtils.optString(jsonObject, "cancelButton"));
					jsonArray = jsonObject.optJSONArray("otherButtons");
				}
				boolean isParamError = false;
				final String finalTitleStr = title;
				// An empty or missing cancelButton falls back to the app's cancel string, so the
				// bottom button always has a label.
				final String finalCancelButtonStr = TextUtils.isEmpty(cancelButtonStr)
						? cordova.getActivity().getString(R.string.cancel) : cancelButtonStr;
				final JSONArray otherButtons = jsonArray;
				if (TextUtils.isEmpty(finalTitleStr) || null == otherButtons || otherButtons.length() == 0) {
					isParamError = true;
				} else {
					// The first empty label stops the scan. For example, ["Copy","","Share"] is
					// rejected as a whole.
					for (int i = 0, count = otherButtons.length(); i < count; i++) {
						if (TextUtils.isEmpty(otherButtons.optString(i))) {
							isParamError = true;
							break;
						}
					}
				}
				if (isParamError) {
					sendCallBack(callbackContext, -1, "", Status.ERROR, false);
				} else {
					
					cordova.getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							final PluginDialog pluginDialog = new PluginDialog();
							pluginDialog.setBindViewListener(new BindViewListener() {

								@Override
								public void onBindView(AlertDialog dialog) {
									if (null != dialog) {
										TextView titleTV = (TextView) dialog.findViewById(androidx.media.R.id.title);
										titleTV.setText(finalTitleStr);
										ListView listView = (ListView) dialog.findViewById(R.id.itemList);
										// The adapter shows one row per entry of otherButtons.
										// Because the list was validated above, every row has a
										// label.
										listView.setAdapter(new ActionSheetAdapter(cordova.getActivity(), otherButtons));
										listView.setOnItemClickListener(new OnItemClickListener() {

											@Override
											public void onItemClick(AdapterView<?> parent, View view, int position,
													long id) {
												pluginDialog.dismiss();
												JSONObject json = new JSONObject();
												try {
													json.put("code", 0);
													json.put("message", "");
													// The list position is the 0-based index into
													// otherButtons, so the third button reports 2.
													json.put("buttonIndex", position);
													if (null != callbackContext) {
														callbackContext.success(json);
													}
												} catch (Exception e) {
													if (null != callbackContext) {
														callbackContext.error(e.getMessage());
													}
												}
											}
										});
										TextView cancelBottom = (TextView) dialog.findViewById(R.id.btn_bottom);
										cancelBottom.setText(finalCancelButtonStr);
										cancelBottom.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												pluginDialog.dismiss();
												JSONObject json = new JSONObject();
												try {
													json.put("code", 0);
													json.put("message", "");
													// Cancel reports buttonIndex -1, which no list
													// position can produce.
													json.put("buttonIndex", -1);
													if (null != callbackContext) {
														callbackContext.success(json);
													}
												} catch (Exception e) {
													if (null != callbackContext) {
														callbackContext.error(e.getMessage());
													}
												}
											}
										});
									}
								}
							});
							pluginDialog.show(cordova.getActivity(), R.layout.view_plugin_action_sheet);
						}
					});
				}
			} catch (Exception e) {
				if (null != callbackContext) {
					callbackContext.error(e.getMessage());
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Shared reply helper. It does nothing when callbackContext is null. isKeep decides whether
	 * Cordova keeps the JavaScript callback open for more results. Exceptions from building the
	 * JSON propagate, and the callers catch them.
	 */
	public static void sendCallBack(CallbackContext callbackContext,int code,String message,Status status,boolean isKeep)throws Exception{
		if(null!=callbackContext){
			JSONObject json = new JSONObject();
			json.put("code", code);
			json.put("message",message);
			PluginResult pluginResult = new PluginResult(status, json);
			pluginResult.setKeepCallback(isKeep);
			callbackContext.sendPluginResult(pluginResult);
		}
	}

	/**
	 * List adapter for the action sheet, backed directly by the otherButtons array. getItem
	 * returns null, so the click handler relies on the row position instead.
	 */
	class ActionSheetAdapter extends BaseAdapter {
		private JSONArray array;
		private Context context;

		public ActionSheetAdapter(Context context, JSONArray array) {
			this.array = array;
			this.context = context;
		}

		@Override
		public int getCount() {
			// A null or empty array yields zero rows instead of throwing on length().
			if (PluginUtils.isJsonArrayEmpty(array)) {
				return 0;
			}
			return array.length();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// Rows are recycled: a new row is inflated once and its Holder is stored in the tag,
			// and later calls reuse the holder and skip findViewById.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(context).inflate(R.layout.view_plugin_action_sheet_list_item, parent,
						false);
				holder.textView = (TextView) convertView.findViewById(R.id.itemLabel);
				if (convertView != null) {
					convertView.setTag(holder);
				}
			} else {
				holder = (Holder) convertView.getTag();
			}
			// The bounds check keeps a recycled row from being filled with a position past the end
			// of the array.
			if (this.array != null && position < this.array.length()) {
				holder.textView.setText(StringUtils.getNoneNullString(this.array.optString(position, "")));
			}
			return convertView;
		}
	}

	/**
	 * Host-side contract for the forwarded actions. setHeadViewRight, model and
	 * setProgressBarColor get no success reply from the plugin, so any reply for them must come
	 * from the implementation through the CallbackContext it receives.
	 */
	public interface UIControlCallBack {
		public void setCustomTitle(String title);

		public void showTitleBar(boolean show);

		public void closeWindow();

		public void goBack();

		public void enableLandscape(boolean enable);

		public void setHeadViewRight(boolean isShow, String text, CallbackContext callbackContext);

		/**
		 * The context passed here has already received a kept result, so the implementation can
		 * keep sending back-key events through it until unWatchBackClose.
		 */
		public void watchBackClose(CallbackContext callbackContext);

		public void unWatchBackClose();

		public void model(ArrayList<ModalEntity> entities, ArrayList<String> buttonLabelList,CallbackContext callbackContext);
		
		public void setProgressBarColor(CallbackContext callbackContext,String color);
	}

	/**
	 * One parsed modal entry. Title and content are checked by execute before the entry is added,
	 * and image holds the value after UriCodecUtil.dealUrl.
	 */
	public class ModalEntity {
		public String image;
		public String title;
		public String content;
	}

	/**
	 * Caches the label view of a recycled action-sheet row; getView stores it in the row's tag.
	 */
	public class Holder {
		public TextView textView;
	}
}

/*
 * A chat screen for one-to-one chats, group chats and chat rooms, built on the Hyphenate EMClient
 * SDK and the EaseUI widgets. onCreateView reads the intent extras (sessionId, chatType, title,
 * discussGroupInfo), builds the header, input menu and message list, and for groups loads topic
 * info from a local cache and then the network. Typed text, voice clips, big emoji, camera shots
 * and gallery picks all end in sendMessage, which tags, sends and refreshes. SDK message
 * listeners, ImEventListener callbacks, a local broadcast and a user-info observer mostly refresh
 * the list on the UI thread. Registrations made in initView and setUpView are removed in
 * onDestroy.
 */
package com.zalrevio.mobileplatform.im.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.widget.EaseChatExtendMenu;
import com.hyphenate.easeui.widget.EaseChatInputMenu;
import com.hyphenate.easeui.widget.EaseChatMessageList;
import com.hyphenate.easeui.widget.EaseVoiceRecorderView;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowVoicePlayClickListener;
import com.zalrevio.common.http.NewHttpUtil;
import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.common.util.LogUtil;
import com.zalrevio.common.util.PermissionUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.MySoftDataManager;
import com.zalrevio.mobileplatform.activity.SoftBaseActivity;
import com.zalrevio.mobileplatform.app.LockUtil;
import com.zalrevio.mobileplatform.im.entity.DiscussGroupInfo;
import com.zalrevio.mobileplatform.im.http.ImHttpService;
import com.zalrevio.mobileplatform.im.receiver.ImUserInfoChangeObserver;
import com.zalrevio.mobileplatform.im.util.AtHelper;
import com.zalrevio.mobileplatform.im.util.IMExceptionUtil;
import com.zalrevio.mobileplatform.im.util.ImEventListener;
import com.zalrevio.mobileplatform.im.util.ImHelper;
import com.zalrevio.mobileplatform.im.util.ImNotifyUtil;
import com.zalrevio.mobileplatform.im.util.MysoftChatRowProvider;
import com.zalrevio.mobileplatform.webapp.JumpParam;
import com.zalrevio.mobileplatform.webapp.WebAppActivity;
import com.zalrevio.mobileplatform.work.activity.OnScrollInterface;
import com.zalrevio.mobileplatform.workbench.util.MyAppUtil;
import com.zalrevio.util.FileUriUtil;
import com.zalrevio.util.FileUtil;
import com.zalrevio.util.IntentUtil;
import com.zalrevio.util.ListUtil;
import com.zalrevio.util.ToastUtil;
import com.zalrevio.util.ViewUtil;
import com.zalrevio.weizhushou.R;
import com.zalrevio.widget.WaterMarkRelativeLayout;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.BasePhotoPreviewActivity;
import com.photoselector.ui.PhotoPreviewActivity;
import com.photoselector.util.CommonUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
* im会话窗口
*/
public class ConversationActivity extends SoftBaseActivity implements 
		EMMessageListener, OnScrollInterface, SensorEventListener, ImEventListener{
	/**
	 * Log tag passed to LogUtil from the voice, bubble and send paths.
	 */
	private final String TAG = "ConversationActivity";
	
	// 相机
	private static final int ITEM_TAKE_PICTURE = 1;
	// 图片
	private static final int ITEM_PICTURE = 2;
	//requestCode拍照
	private static final int REQUEST_CODE_CAMERA = 1;
	//requestCode本地图片
	private static final int REQUEST_CODE_LOCAL = 2;
	//requestCode @好友
	private static final int REQUEST_CODE_CHOOSE_AT = 3;
	//会话ID
	private String sessionId = "";
	//标题
	private String title = "";
	//是否初始化ChatMessageList
	private boolean isMessageListInited = false;
	//会话类型 1单聊 2群聊 3聊天室
	private int chatType = 1;
	/**
	 * Action of the local broadcast that msgChangeReceiver handles; the sender adds a "sessionId"
	 * extra, and only a broadcast naming this screen's session refreshes the list.
	 */
	public static final String MSG_CHANGE_ACTION = "MSG_CHANGE_ACTION";
	// 扩展栏
	private int[] itemStrings = { 
			R.string.attach_picture,
			com.hyphenate.easeui.R.string.attach_take_pic };
	// 扩展栏图标,按顺序需要与上面一一对应
	private int[] itemdrawables = {
			R.drawable.ease_chat_image_selector,
			R.drawable.ease_chat_takepic_selector };

	// 扩展栏点击ID,按顺序需要与上面一一对应
	private int[] itemIds = { 
			ITEM_PICTURE,
			ITEM_TAKE_PICTURE };
	
	/**
	 * Obtained in initView; hideKeyboard relies on it.
	 */
	private InputMethodManager inputManager;
	/**
	 * Target file for a camera capture, created in selectPicFromCamera only after permission is
	 * granted; onActivityResult sends it only if the file exists.
	 */
	protected File cameraFile;
	/**
	 * The watermark is turned on only for group chats (chatType 2).
	 */
	private WaterMarkRelativeLayout rootView;
	/**
	 * Topic header row inside the ListView header view; it scrolls away with the list.
	 */
	private LinearLayout headerRoot;
	/**
	 * Copy of the topic header in the activity layout that sits over the list; it is shown while
	 * the list header has scrolled out of view.
	 */
	private View floatingHeadView;//悬浮头部
	/**
	 * Set true only by refreshTopic() when a topic title exists; MyScrollListener toggles
	 * floatingHeadView only while this is true.
	 */
	private boolean hasFloatingHead;//悬浮头部 是否显示
	//聊天列表
	private EaseChatMessageList easeChatMessageList;	
	//输入菜单栏
	private EaseChatInputMenu easeChatInputMenu;	
	//语音录制控件
	private EaseVoiceRecorderView voiceRecorder;
	//EaseChatExtendMenuItemClickListener适配器
	private MyEaseChatExtendMenuItemClickListener myEaseChatExtendMenuItemClickListener ;
	/**
	 * Stays null for chat rooms, because setUpView skips onConversationInit, and when ImHelper
	 * reports IM disabled or not initialised; the refresh and send paths check for null.
	 */
	private EMConversation conversation;
	//选择照片列表
	private ArrayList<PhotoModel> photos ;
	//可下拉刷新控件
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Checked by the pull-to-refresh callback before loading older messages; that callback sets it
	 * back to false when it finishes.
	 */
	private boolean isloading;
	//群组信息
	private DiscussGroupInfo discussGroupInfo;
	/**
	 * Handler codes for handleMessage; GET_DISCUSSION_GROUP_INFO_SUCCESS has no case there and
	 * falls to default.
	 */
	public static final int GET_DISCUSSION_GROUP_INFO_SUCCESS = 291;
	public static final int GET_DISCUSSION_GROUP_INFO_FAIL = 292;
	public static final int REFRESH_TOPIC = 293;
	/**
	 * Posted by the background group-fetch threads so that the HTTP request for topic info starts
	 * from mHandler rather than from the worker thread.
	 */
	public static final int CALL_DISCUSS_HTTP = 294;
	/**
	 * Becomes false once a page from the database comes back empty or shorter than PAGE_SIZE; it
	 * is never set back to true, so later pulls only stop the spinner.
	 */
	private boolean haveMoreData = true; 
	// 分页大小
	private final int PAGE_SIZE = 20;
	// 是否在消息列表底部
	private boolean isCurrentBottom = false;
	//toBottomTv
	private TextView bubble;
	//新消息 messageId
    private ArrayList<String> newMsgId = new ArrayList<>();
    // 用于监听系统权限开启，关闭的监听
    private Disposable mDisposable;

	// 用户信息变化监听
	private ImUserInfoChangeObserver imUserInfoChangeObserver = new ImUserInfoChangeObserver(mHandler, new ImUserInfoChangeObserver.ImUserInfoChange() {
                // Runs when user info changes: for a one-to-one chat it re-reads the peer's
                // nickname as the title, then redraws the list so avatars and nicknames update.
                @Override
                public void onChange(boolean selfChange) {
					ConversationActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Only one-to-one chats, where sessionId is the peer's user id and can
							// be passed to EaseUserUtils.getUserInfo.
							if (chatType == 1) {
								EaseUser easeUser = EaseUserUtils.getUserInfo(
										sessionId);
								// If no user record is found, title keeps its earlier value and
								// the label is left alone.
								if (easeUser != null) {
									title = StringUtils.getNoneNullString(easeUser.getNickname());

								}
								// This already runs on the UI thread, so runOnUiThread runs the
								// inner block at once.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (! TextUtils.isEmpty(title)) {
											setLeftLableText(title);
										}
									}
								});
							}
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// easeChatMessageList is assigned only in
									// initEaseChatMessageList, which chat rooms skip, so the flag
									// keeps refresh from touching a null list.
									if (isMessageListInited&&ImHelper.checkApiAvailable())
										easeChatMessageList.refresh();
								}
							});
						}
					});
                }
            });
            // 消息更改通知
	private BroadcastReceiver msgChangeReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					// Broadcasts that arrive while the activity is finishing are dropped.
					if (isFinishing())
						return;
					if (intent != null &&
							MSG_CHANGE_ACTION.equalsIgnoreCase(intent.getAction())) {
						final String change_sessionId = intent.getStringExtra("sessionId");
						ConversationActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Compares the sessions ignoring case, so "abc" and "ABC" both
								// match; a match scrolls to the newest message.
								if (isMessageListInited && !TextUtils.isEmpty(change_sessionId)
										&& StringUtils.getNoneNullString(change_sessionId).equalsIgnoreCase(sessionId)) {
									easeChatMessageList.refreshSelectLast();
								}

							}
						});

					}
				}
			};

	/**
	 * Gets or creates the SDK conversation, marks it read and tops up the in-memory messages to
	 * one page. For example, with 5 messages in memory and 50 stored, it loads 15 older than the
	 * first one, giving 20.
	 */
	protected void onConversationInit(){
	    if(ImHelper.enableIM()&&ImHelper.init()){
            this.conversation = EMClient.getInstance().chatManager().getConversation(sessionId, EaseCommonUtils.getConversationType(chatType), true);
            if (conversation != null) {
                // 把此会话的未读数置为0

                conversation.markAllMessagesAsRead();
                // 已加载的消息数比期望进入会话界面时显示的个数少时，就多加载一些
                final List<EMMessage> msgs = conversation.getAllMessages();
                // A null list from getAllMessages is counted as 0 messages.
                int msgCount = msgs != null ? msgs.size() : 0;
                if (msgCount < conversation.getAllMsgCount() && msgCount < PAGE_SIZE) {
                    // Stays null when nothing is in memory yet, and is passed as the anchor of the
                    // database load as it is.
                    String msgId = null;
                    if (msgs != null && msgs.size() > 0) {
                        msgId = msgs.get(0).getMsgId();
                    }

                    conversation.loadMoreMsgFromDB(msgId, PAGE_SIZE - msgCount);
                }
            }
        }
	}
	
	/**
	 * Does nothing when the window's soft-input mode is already STATE_HIDDEN or no view has focus,
	 * because hiding needs the focused view's window token.
	 */
	protected void hideKeyboard() {
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Order matters: initData fills sessionId, chatType and title, which initView reads, and
	 * getDiscussGroupInfo runs last because refreshTopic needs headerRoot and floatingHeadView
	 * that initView creates.
	 */
	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_conversation);
		hasFloatingHead = false;
		initData();
		initView();
		getDiscussGroupInfo();
	}

	/**
	 * Clears the mention map held by the AtHelper singleton, so names picked in an earlier
	 * conversation are not turned into mentions here. Missing extras go through
	 * StringUtils.getNoneNullString, and chatType defaults to 1.
	 */
	private void initData() {
		AtHelper.getInstance().clearToAt();
		photos = new ArrayList<>();
		Intent intent = getIntent();
		if (intent != null){
			sessionId = StringUtils.getNoneNullString(intent.getStringExtra("sessionId"));
			chatType = intent.getIntExtra("chatType", 1);
			title = StringUtils.getNoneNullString(intent.getStringExtra("title"));
			Bundle data = intent.getBundleExtra("data");
			if (data != null) {
				discussGroupInfo = data.getParcelable("discussGroupInfo");
			}
		}

	}

	/**
	 * Only for group chats. If the caller passed group info, the header is drawn at once.
	 * Otherwise it builds info from sessionId, fills it from the cached JSON file, and a worker
	 * thread fetches the EMGroup, copies owner, name and members, then posts CALL_DISCUSS_HTTP to
	 * fetch topic details.
	 */
	private void getDiscussGroupInfo() {
		//处理群聊 给话题群组的必须id不为空
		if (chatType == 2){
			// Emptied first so the member ids added by the group fetch do not pile on top of an
			// earlier list.
			viewPersonIds.clear();
			if (discussGroupInfo == null){
				discussGroupInfo = new DiscussGroupInfo();
				discussGroupInfo.setDiscussionId(sessionId);
				//读取本地缓存
				try{
					byte[] bytes = FileUtil.readFileFromStorage(this, ImHttpService.groupCacheRelativePath(discussGroupInfo.getDiscussionId()));
					// The cache is read as UTF-8 JSON; any read or parse error is only logged, and
					// the remote fetch below runs anyway.
					if (bytes != null && bytes.length > 0){
						ImHttpService.parseDiscussGroupInfo(mHandler, new JSONObject(new String(bytes, "utf-8")), discussGroupInfo, null);
					}
				}catch (Exception e)
				{
					LogUtil.i(getClass(), e);
				}
				//访问远程
				new Thread(new Runnable() {
					@Override
					public void run() {
						EMGroup group = ImHelper.getGroupFromLocalOrServer(discussGroupInfo.getDiscussionId(), true);
						if (group != null){
							discussGroupInfo.setOwner(group.getOwner());
							discussGroupInfo.setDiscussionGroupName(group.getGroupName());
							viewPersonIds.addAll(group.getMembers());
						}
						// Posted even when the group lookup returns null, so the topic HTTP
						// request is still tried.
						mHandler.sendEmptyMessage(CALL_DISCUSS_HTTP);
					}
				}).start();
			}else {
				refreshTopic();
			}

		}

	}

	//刷新headerRoot
	private void refreshTopic(View headerRoot){
		// Draws one header view from discussGroupInfo; refreshTopic() calls it for both the list
		// header and the floating copy so the two match. An empty topic icon falls back to the
		// default drawable, otherwise the image loads with a placeholder.
		RoundedImageView icon = headerRoot.findViewById(R.id.icon);
		if (icon != null){
			if (TextUtils.isEmpty(discussGroupInfo.getTopicIcon())){
				icon.setImageResource(R.drawable.bg_header_icon);
			}else {
				MyAppUtil.displayImageView(R.drawable.img_placeholder_3, R.drawable.img_placeholder_3, icon, discussGroupInfo.getTopicIcon(), 0, false);
			}
		}
		TextView title = headerRoot.findViewById(R.id.title);
		if (title != null){
			title.setText(discussGroupInfo.getTopicTitle());
		}
		ImageView enterIcon = headerRoot.findViewById(R.id.enterIcon);

		// The header becomes clickable only when an open URL exists; a tap opens the web page with
		// a source of the form "<topic label>|<group name>".
		if (!TextUtils.isEmpty(discussGroupInfo.getOpenUrl())){
			ViewUtil.setBackground(headerRoot, ContextCompat.getDrawable(getBaseContext(), R.drawable.list_addressbook_bg_1));
			enterIcon.setVisibility(View.VISIBLE);
			//处理点击
			headerRoot.setOnClickListener(v -> {
				String source = getString(R.string.im_associate_work_topic) + "|" + discussGroupInfo.getDiscussionGroupName();
				JumpParam jumpParam = new JumpParam(this, discussGroupInfo.getOpenUrl());
				jumpParam.setSource(source);
				WebAppActivity.jumpToWebPage(jumpParam);
			});
		}else {
			headerRoot.setBackgroundColor(Color.WHITE);
			enterIcon.setVisibility(View.GONE);
		}
	}

	//根据discussGroupInfo 刷新ListHeaderView
	private void refreshTopic() {
		// Both headers are shown only when a topic title exists; the floating one appears at once,
		// and the scroll listener hides it while list item 0 is fully in view.
		if (discussGroupInfo != null && !TextUtils.isEmpty(discussGroupInfo.getTopicTitle())){
			hasFloatingHead = true;
			headerRoot.setVisibility(View.VISIBLE);
			floatingHeadView.setVisibility(View.VISIBLE);
			refreshTopic(headerRoot);
			refreshTopic(floatingHeadView);
		}else {
			headerRoot.setVisibility(View.GONE);
			floatingHeadView.setVisibility(View.GONE);
			hasFloatingHead = false;
		}

	}

	/**
	 * Group chats get a 27dp icon at the top right that opens ConversationDetailActivity, passing
	 * discussGroupInfo under the same "data" bundle key that initData reads.
	 */
	private void refreshRightTopMenu() {

		if (chatType == 2){
			setRightOneVisibility(View.VISIBLE);
			setRightOneLayoutParams(new LinearLayout.LayoutParams(DensityUtils.dip2px(27f), DensityUtils.dip2px(27f)));
			setRightOneBackground(R.drawable.icon_im_group_add);
			setRightOneLayoutClickListener(v -> {
				Intent intent = new Intent(ConversationActivity.this, ConversationDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("discussGroupInfo", discussGroupInfo);
				intent.putExtra("data", bundle);
				startActivity(intent);
			});
		}else {
			setRightOneVisibility(View.GONE);
		}

	}

	/**
	 * Proximity sensor, looked up in initManager; null when the device has none, which both
	 * onSensorChanged and onResume check.
	 */
	private Sensor sensor;
	private SensorManager sensorManager;
	@Override
	protected void onPause() {
		super.onPause();
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (sensor == null) {
			return;
		}

		if (event.values[0] >= sensor.getMaximumRange()) {
			EaseUI.setSpeakerphoneOn(true);
		} else {
			EaseUI.setSpeakerphoneOn(false);
		}
		LogUtil.i(getClass(), "isSpeakerphoneOn:" + EaseUI.isSpeakerphoneOn());
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * Filled by the group-fetch thread and handed to ImHttpService.getDiscussGroupInfo along with
	 * discussGroupInfo.
	 */
	private ArrayList<String> viewPersonIds = new ArrayList<>();
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			// Shows the server's message when the response carries one, and the generic "get info
			// failed" text otherwise.
			case GET_DISCUSSION_GROUP_INFO_FAIL:
				//解析失败
				if (msg != null && msg.obj != null && msg.obj instanceof NewHttpUtil.BASE_RESPONSE){
					NewHttpUtil.BASE_RESPONSE response = (NewHttpUtil.BASE_RESPONSE) msg.obj;

					if (TextUtils.isEmpty(response.message)) {
						ToastUtil.showToastDefault(R.string.im_get_discuss_info_fail);
					} else {
						ToastUtil.showToastDefault(response.message);
					}
				}else {
					ToastUtil.showToastDefault(R.string.im_get_discuss_info_fail);
				}
				break;
			case REFRESH_TOPIC:
				refreshTopic();
				break;
			case CALL_DISCUSS_HTTP:
				// A false return from the request shows the no-network toast.
				if (!ImHttpService.getDiscussGroupInfo(this, mHandler, discussGroupInfo, viewPersonIds)) {//拉取不成功
					ToastUtil.showToastDefault(R.string.no_net);
				}
				break;
			default:
				break;
		}
	}

	private void initManager() {
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		if(sensorManager != null)
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
	}

	/**
	 * Builds the title bar, watermark and new-message bubble, then the input menu, then setUpView,
	 * which creates the conversation and list; the observer, receiver and event listener
	 * registered at the end are removed in onDestroy.
	 */
	private void initView() {
		initManager();
		initHeadView();
		rootView = findViewById(R.id.rootView);
		if (chatType == 2){
			rootView.setShowWater(true);
		}else {
			rootView.setShowWater(false);
		}

		bubble = findViewById(R.id.bubble);
		// INVISIBLE rather than GONE, so the bubble keeps its place in the layout.
		bubble.setVisibility(View.INVISIBLE);
		// 快速回到底部按钮
		bubble.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 回到底部，刷新消息到最后一条
				easeChatMessageList.refreshSelectLast();
			}
		});
		// Widens the bubble's tap area by 7 on each side.
		ViewUtil.enlargeClickRect(bubble, 7, 7, 7, 7);

		inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		voiceRecorder = (EaseVoiceRecorderView) findViewById(R.id.voiceRecorder);

		initEaseChatInputMenu();
		setUpView();
		// Registered with the app-wide context from MySoftDataManager; onDestroy unregisters with
		// the same context.
		ImHelper.registerImUserInfoChangeObserver(MySoftDataManager.getInstance().getContext(), imUserInfoChangeObserver);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(MSG_CHANGE_ACTION);// 消息更改通知
		LocalBroadcastManager.getInstance(MySoftDataManager.getInstance().getContext()).registerReceiver(msgChangeReceiver, intentFilter);
		ImHelper.addImEventListener(this);
	}

	/**
	 * Inflates the list header with attachToRoot false so that addHeaderView can add it.
	 * floatingHeadView is looked up before the header is added, so findViewById returns the
	 * activity layout's view with that id, not the list header's copy.
	 */
	private void initListHeaderView(ListView listView){
		View headerView = LayoutInflater.from(this).inflate(R.layout.view_conversation_activity_list_header, listView, false);
		headerRoot = headerView.findViewById(R.id.headerRoot);
		floatingHeadView = findViewById(R.id.headerRoot);
		floatingHeadView.setVisibility(View.INVISIBLE);
		if (listView != null){
			listView.addHeaderView(headerView);
			if (headerRoot != null){
				headerRoot.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Sets the left label to the title from the intent and sets up the right menu according to
	 * chatType.
	 */
	private void initHeadView() {
		setLeftLabelVisibility(View.VISIBLE);
		setLeftLableText(title);
		setLeftEnableClick(true);
		setRightTwoVisibility(View.GONE);
		refreshRightTopMenu();
	}
	
	/**
	 * Extend-menu items are registered before init(null). The listener sends typed text, finished
	 * voice clips and big emoji through the matching send methods.
	 */
	private void initEaseChatInputMenu(){
		easeChatInputMenu = (EaseChatInputMenu) findViewById(R.id.easeChatInputMenu);
		registerExtendMenuItem();
		easeChatInputMenu.init(null);
		easeChatInputMenu.setChatInputMenuListener(new EaseChatInputMenu.ChatInputMenuListener() {
			
			@Override
			public void onSendMessage(String content) {
				// 发送消息
				sendTextMessage(content);
			}			
			
			@Override
			public boolean onPressToSpeakBtnTouch(View v, MotionEvent event) {
				// Hands the touch to the recorder: a good recording is sent as voice, a failed one
				// shows the record-permission tip, and a failed start shows the no-audio prompt.
				return voiceRecorder.onPressToSpeakBtnTouch(v, event, new EaseVoiceRecorderView.EaseVoiceRecorderCallback() {
					
					@Override
					public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength, boolean success) {
						LogUtil.i(TAG, "  success=" + success);
						if(success){ // 发送语音消息
							sendVoiceMessage(voiceFilePath, voiceTimeLength);
						}else{
							PermissionUtil.showPermissionTip(ConversationActivity.this, com.zalrevio.common.R.string.p_record, true);
						}
					}

					@Override
					public void onVoiceRecordStart(boolean success) {
						LogUtil.i(TAG, " success=" + success);
						if (!success) {
							showNoAudioPrompt(ConversationActivity.this);
						}
					}
				});
			}
			
			@Override
			public void onBigExpressionClicked(EaseEmojicon emojicon) {
				sendBigExpressionMessage(emojicon.getName(), emojicon.getIdentityCode());
			}
		});

		// Opens the mention picker when "@" is typed in a group chat. beforeTextChanged keeps the
		// old text; afterTextChanged acts only when the text grew and the text up to the cursor
		// ends with "@". For example, "hi" becoming "hi @" with the cursor at 4 opens
		// ImAtActivity.
		easeChatInputMenu.getEditText().addTextChangedListener(new TextWatcher() {
			String original = "";

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
				original = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any exception here is caught and ignored, so typing carries on.
				try {
					if (s.toString().length() > original.length()) {
						int selection = easeChatInputMenu.getEditText().getSelectionStart();
						String content = s.toString().substring(0, selection);
						//@
						if (ConversationActivity.this.chatType == 2
								&& content.endsWith("@")) {
							Intent intent = new Intent(ConversationActivity.this, ImAtActivity.class);
							intent.putExtra("sessionId", ConversationActivity.this.sessionId);
							startActivityForResult(intent, REQUEST_CODE_CHOOSE_AT);
						}
					}
				}catch (Exception e){

				}

			}
		});
		// Makes backspace delete a whole mention. On DEL key-down it scans "@...space" tokens,
		// each matched up to the first space; a token ending exactly at the cursor whose name
		// AtHelper knows is removed in one step. For example, "hey @abc " with the cursor at 9
		// becomes "hey " with the cursor at 9 - 5 = 4.
		easeChatInputMenu.getEditText().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				try{
					if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
						String content = easeChatInputMenu.getEditText().getText().toString();
						int selection = easeChatInputMenu.getEditText().getSelectionStart();
						Pattern pattern = Pattern.compile("@.*? ", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
						Matcher matcher = pattern.matcher(content);
						if (matcher != null) {
							while (matcher.find()) {
								LogUtil.i(TAG, "selection=" + selection + " match=" + matcher.group() + " start=" + matcher.start() + " end=" + matcher.end());
								String nick = matcher.group();
								// Strips the leading "@" and the trailing space to get the name
								// AtHelper stores.
								nick = nick.substring(1, nick.length() - 1);
								String start = content.substring(0, matcher.start());
								String end = content.substring(matcher.end());
								if (matcher.end() == selection) {
									if (AtHelper.getInstance().containName(nick)) {
										content = start + end;
										Spannable span = EaseSmileUtils.getSmiledText(ConversationActivity.this, content);
										// The text is re-rendered with EaseSmileUtils so emoji
										// spans survive the rewrite.
										easeChatInputMenu.getEditText().setText(span, TextView.BufferType.SPANNABLE);
										easeChatInputMenu.getEditText().setSelection(selection - matcher.group().length());
										// Returning true consumes the key, so the normal
										// one-character delete does not also run.
										return true;
									}
								}
							}
						}
					}
				}
				catch (Exception e)
				{

				}
				// No mention ends at the cursor, so the normal delete goes ahead.
				return false;
			}
		});
	}
	
	/**
	 * The three arrays are read by the same index, so itemStrings[i], itemdrawables[i] and
	 * itemIds[i] describe one item; one shared listener tells items apart by their id.
	 */
	private void registerExtendMenuItem(){
		myEaseChatExtendMenuItemClickListener = new MyEaseChatExtendMenuItemClickListener();
		for(int i = 0; i < itemStrings.length; i++){
			easeChatInputMenu.registerExtendMenuItem(itemStrings[i], itemdrawables[i], itemIds[i], myEaseChatExtendMenuItemClickListener);
		}
	}
	
	/**
	 * Chat rooms skip the conversation and list setup; the SDK message listener is added for every
	 * chat type.
	 */
	private void setUpView() {

		if(chatType != 3){// 聊天室不需要此步
			onConversationInit();
			initEaseChatMessageList();
		}
		ImHelper.addMessageListener(this);
	}
	private void addAtName(String imUserId, boolean isAddAtCharacter){
		try{
			if (!TextUtils.isEmpty(imUserId)){
				EaseUser easeUser = null;
				if (imUserId.equalsIgnoreCase("ALL")){
					easeUser = new EaseUser(imUserId);
					easeUser.setNickname(getString(com.hyphenate.easeui.R.string.all_members));
				}else {
					easeUser = EaseUserUtils.getUserInfo(imUserId);
				}
				if (easeUser != null && !TextUtils.isEmpty(easeUser.getNickname())){
					AtHelper.getInstance().addToAt(easeUser.getNickname(), imUserId);
					StringBuilder content = new StringBuilder(easeChatInputMenu.getEditText().getText().toString());
					int index = easeChatInputMenu.getEditText().getSelectionStart();
					String atStr = "@"+ easeUser.getNickname() + " ";
					// From the picker the "@" is already typed, so only "nick " is inserted; a
					// long-pressed avatar passes true and gets "@nick ".
					if (!isAddAtCharacter){
						atStr = easeUser.getNickname() + " ";
					}
					content.insert(index, atStr);
					// "+ +" is a unary plus, so the cursor simply moves past the inserted text.
					index = index + + atStr.length();
					Spannable span = EaseSmileUtils.getSmiledText(this, content.toString());
					easeChatInputMenu.getEditText().setText(span, TextView.BufferType.SPANNABLE);
					easeChatInputMenu.getEditText().setSelection(index);
				}
			}
		}catch (Exception e)
		{

		}

	}
	/**
	 * Taken from easeChatMessageList; the scroll listener, pull-to-refresh and onSeekToMsg read
	 * positions from it.
	 */
	private ListView listView;
	/**
	 * Shows sender nicknames for group chats and chat rooms only. initListHeaderView runs before
	 * easeChatMessageList.init, and the isMessageListInited flag is set only at the end, after the
	 * first scroll to the newest message.
	 */
	private void initEaseChatMessageList() {
		easeChatMessageList = (EaseChatMessageList) findViewById(R.id.easeChatMessageList);
		if (chatType != 1 ){
			easeChatMessageList.setShowUserNick(true);
		}else {
			easeChatMessageList.setShowUserNick(false);
		}
		listView = easeChatMessageList.getListView();
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				easeChatInputMenu.hideExtendMenuContainer();
				// Returning false lets the list handle the touch and scroll as usual after the
				// keyboard and extend menu are closed.
				return false;
			}
		});
		//处理listView滑动相关
		initListHeaderView(listView);
		easeChatMessageList.init(sessionId, chatType, new MysoftChatRowProvider(this));
		MyScrollListener myScrollListener = new MyScrollListener(this);
		listView.setOnScrollListener(myScrollListener);
		
		easeChatMessageList.setItemClickListener(new EaseChatMessageList.MessageListItemClickListener() {


			@Override
			public void onUserAvatarClick(String username) {
				LogUtil.i(TAG, "username =" + username);
				//聊天界面上头像点击的回调
				ImHelper.jumpContactDetailByFindUserIdFromMemory(ConversationActivity.this, username);
			}

			@Override
			public void onUserAvatarLongClick(String username) {
				// Long-pressing someone else's avatar in a group inserts "@nick "; one's own
				// avatar and one-to-one chats are ignored.
				if (chatType == 2 && !ImHelper.getCurrentUser().imUserId.equalsIgnoreCase(username)) {
					addAtName(username, true);
				}
			}

			@Override
			public void onResendClick(final EMMessage message) {
				sendMessage(message);
			}

			@Override
			public boolean onBubbleClick(EMMessage message) {
				LogUtil.i(TAG, " message = " + (message == null ? "":message.toString()));
				// Image bubbles open the photo viewer and consume the click; other types return
				// false.
				if (message!=null&&message.getType()==EMMessage.Type.IMAGE) {
					onImageBubbleClick(message);
					return true;
				}
				return false;
			}

			@Override
			public void onBubbleLongClick(EMMessage message) {

			}

		});
		swipeRefreshLayout = easeChatMessageList.getSwipeRefreshLayout();
		swipeRefreshLayout.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light,
				R.color.holo_orange_light, R.color.holo_red_light);
		// After a 600 ms delay it loads one page of older messages before the first shown item,
		// but only when the list is at the top, not loading, and more data exists. For example, 20
		// loaded messages seek to index 19 and keep paging on; 7 seek to index 6 and set
		// haveMoreData to false.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (listView.getFirstVisiblePosition() != 0  // 当前没有位于顶部或正在加载数据
								|| isloading || !haveMoreData) {
							swipeRefreshLayout.setRefreshing(false);
							return;
						}
						List<EMMessage> more = null;
						try {
							// An exception while reading the first item or loading stops the
							// spinner and returns, leaving haveMoreData unchanged.
							more = conversation != null ? conversation.loadMoreMsgFromDB(easeChatMessageList.getItem(0).getMsgId(),
									PAGE_SIZE) : null;
						} catch (Exception e) {
							swipeRefreshLayout.setRefreshing(false);
							return;
						}
						if (!ListUtil.isEmpty(more)) {// 加载数据，更新listView
							easeChatMessageList.refreshSeekTo(more.size() - 1);
							if (more.size() != PAGE_SIZE) {
								haveMoreData = false;
							}
						} else {
							haveMoreData = false;
						}
						isloading = false;
						swipeRefreshLayout.setRefreshing(false);
					}
				}, 600);

			}
		});
		easeChatMessageList.refreshSelectLast();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		isMessageListInited = true;
	}

	/**
	 * 处理图片点击
	 */
	private void onImageBubbleClick(final EMMessage message) {
		// A null message does nothing.
		if (message == null) {
			return;
		}
		// On a worker thread it collects up to 200 image messages through ImHelper.searchImageMsg
		// and turns each into a PhotoModel; received images use the remote URL and sent ones the
		// local path. The viewer opens at the tapped image's index, or at 0 if the image is not in
		// the list.
		new Thread(new Runnable() {
            @Override
            public void run() {
                // 搜索指定会话内容为图片的消息集合
                showProgressDialog();
                String msgId = StringUtils.getNoneNullString(message.getMsgId());
                // photos is reused between taps, so it is cleared before it is refilled.
                photos.clear();
                List<EMMessage> list = ImHelper.searchImageMsg(conversation, 200, easeChatMessageList.getViewLatestMultiImageMsg());
				int currentIndex = 0;
                for (int i = 0; i < list.size(); i++){
                    EMMessage msg = list.get(i);
                    if (msg != null){
                        EMImageMessageBody imageMessageBody = (EMImageMessageBody) msg.getBody();
						if (imageMessageBody != null) {
							// 接收的消息取远程地址，发送的消息取本地地址
							String imageUrl = msg.direct() == EMMessage.Direct.RECEIVE?imageMessageBody.getRemoteUrl():imageMessageBody.getLocalUrl();
							PhotoModel photoModel = new PhotoModel(imageUrl);
							photos.add(photoModel);
							if (msgId.equalsIgnoreCase(msg.getMsgId())) {
								// For example, if the tapped message is the third image added,
								// currentIndex is 2.
								currentIndex = photos.size() - 1;
							}
                        }
                    }
                }
                hideProgressDialog();
                Bundle bundle = new Bundle();
                bundle.putSerializable("photos", photos);
                bundle.putInt("position", currentIndex);
				bundle.putInt("showMode", BasePhotoPreviewActivity.ShowMode.CHECK.value());
				bundle.putInt("previewMode", BasePhotoPreviewActivity.PreviewMode.PLUGIN.value());
                CommonUtils.launchActivity(ConversationActivity.this, PhotoPreviewActivity.class, bundle);
            }
        }).start();

	}
	
	/**
	 * send big expression message
	 * @param name
	 * @param identityCode
	 */
	protected void sendBigExpressionMessage(String name, String identityCode){
		// Builds the expression message for this session and sends it through sendMessage.
		EMMessage message = EaseCommonUtils.createExpressionMessage(sessionId, name, identityCode);
		sendMessage(message);
	}
	
	/**
	 * send voice message
	 * @param filePath
	 * @param length
	 */
	protected void sendVoiceMessage(String filePath, int length) {
		// The voice file path and duration come from the recorder callback.
		sendMessage(EMMessage.createVoiceSendMessage(filePath, length, sessionId));
	}
	
	/**
	 * 发送文字消息
	 * @param content
	 */
	private void sendTextMessage(String content) {
		// For groups, the "@name " tokens in the text are matched against AtHelper, and the ids of
		// known names go into "em_at_list" with the "mysoft_at_flag" attribute; unknown names stay
		// plain text. For example, "@abc hi" with abc mapped to id u1 adds ["u1"].
		EMMessage message = EMMessage.createTxtSendMessage(content, sessionId);
		if (chatType == 2) {
			Pattern pattern = Pattern.compile("@.*? ", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
			Matcher matcher = pattern.matcher(content);
			if (matcher != null) {
				JSONArray atJsonArray = new JSONArray();
				while (matcher.find()) {
					String nick = matcher.group();
					nick = nick.substring(1, nick.length() - 1);
					if (AtHelper.getInstance().containName(nick)) {
						atJsonArray.put(AtHelper.getInstance().getValue(nick));
					}
				}
				if(atJsonArray.length() > 0) {
					message.setAttribute("mysoft_at_flag", "mysoft_at_flag");
					message.setAttribute("em_at_list", atJsonArray);
				}
			}
			// Cleared after every group send, whether or not any mention was found, so the next
			// message starts with no mentions.
			AtHelper.getInstance().clearToAt();
		}
		//发送消息
		sendMessage(message);
	}
	
	/**
	 * send image
	 * @param filePath
	 */
	protected void sendImageMessage(String filePath) {
		// Image messages go through the same sendMessage path as text.
		EMMessage message = EMMessage.createImageSendMessage(filePath, false, sessionId);
		sendMessage(message);
	}

	/**
	 * Static so any caller can attach it. Success and progress are only logged; an error passes
	 * the code, the message type, the message digest and the recipient to IMExceptionUtil.
	 */
	public static void setMessageStatusCallback(final EMMessage message) {
		if (message != null) {
			message.setMessageStatusCallback(new EMCallBack() {
				@Override
				public void onSuccess() {
					LogUtil.i(getClass(), "消息发送:onSuccess");
				}

				@Override
				public void onError(int i, String s) {
					LogUtil.i(getClass(), "消息发送:onError---" + s);
					IMExceptionUtil.imSendMsgException(i, s, ImHelper.messageTypeToString(message.getType()),
							EaseSmileUtils.getSmiledText(EaseCommonUtils.getMessageDigest(message, MySoftDataManager.getInstance().getContext())), message.getTo());
				}

				@Override
				public void onProgress(int i, String s) {
					LogUtil.i(getClass(), "消息发送:onProgress");
				}
			});
		}
	}
	
	/**
	 * 根据图库图片uri发送图片
	 * @param selectedImage
	 */
	protected void sendPicByUri(Uri selectedImage) {
		// Reads the file path from the MediaStore DATA column. An empty path or the literal text
		// "null" shows a centred toast and sends nothing. If the query returns no row, the URI's
		// own path is tried as a file instead. The cursor is closed on both paths.
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = this.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
		String picturePath="";
		if (cursor != null && cursor.moveToFirst()) {
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			if(columnIndex!=-1){
				picturePath = cursor.getString(columnIndex);
			}
			cursor.close();
			if(StringUtils.isNull(picturePath)||picturePath.equals("null")){
				Toast toast = Toast.makeText(getBaseContext(), R.string.cant_find_pictures, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			sendImageMessage(picturePath);
		} else {
			if (cursor != null) {
				cursor.close();
			}
			// Fallback for URIs that MediaStore cannot resolve; the image is sent only if a file
			// exists at that path.
			File file = new File(selectedImage.getPath());
			if (!file.exists()) {
				Toast toast = Toast.makeText(getBaseContext(), R.string.cant_find_pictures, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			sendImageMessage(file.getAbsolutePath());
		}
	}
	
	/**
	 * 发送消息
	 * @param message
	 */
	private void sendMessage(EMMessage message) {
		// Every outgoing message passes through here. Groups and chat rooms get their chat type
		// set, and one-to-one chats keep the message's default. The push extension "em_apns_ext"
		// carries the title and content; a JSON error is only printed, and the attribute is set
		// anyway.
		if(message == null){
			return;
		}
		if(chatType == 2){
			message.setChatType(EMMessage.ChatType.GroupChat);
		}else if(chatType == 3){
			message.setChatType(EMMessage.ChatType.ChatRoom);
		}
		//厂商推送 扩展
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("em_push_name", ImNotifyUtil.getImPushTitle(message));
			jsonObject.put("em_push_content", ImNotifyUtil.getImPushContent(message));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		message.setAttribute("em_apns_ext", jsonObject);

		//发送消息
		setMessageStatusCallback(message);
		LogUtil.i(TAG, " 环信发送消息");
		EMClient.getInstance().chatManager().sendMessage(message);
		//埋点
		String appCode;
		// Analytics use app code "20000" for one-to-one chats or when no group info exists, and
		// otherwise the group's own app code.
		if (chatType == 1 || discussGroupInfo == null){
			appCode = "20000";
		}else {
			appCode = discussGroupInfo.getAppCode();
		}
		ImHelper.msgSendCountEvent(sessionId, chatType, message, appCode);
		if(isMessageListInited){
			easeChatMessageList.refreshSelectLast();
		}
	}	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_CAMERA) { // 发送照片
				if (cameraFile != null && cameraFile.exists()) {
					sendImageMessage(cameraFile.getAbsolutePath());
				}
			} else if (requestCode == REQUEST_CODE_LOCAL) { // 发送本地图片
				if (data != null) {
					Uri selectedImage = data.getData();
					if (selectedImage != null) {
						sendPicByUri(selectedImage);
					}
				}
			}else if (requestCode == REQUEST_CODE_CHOOSE_AT){
				if (data != null){
					String imUserId = data.getStringExtra("imUserId");
					// false because the user already typed the "@" that opened the picker.
					addAtName(imUserId, false);
				}
			}
		}
	}

	/**
	 * Needs external storage, then asks for the CAMERA permission through RxPermissions, keeping
	 * the Disposable for onDestroy. When granted, it saves to <external
	 * storage>/<imUserId>/<current millis>.jpg, makes the parent folders, grants the camera app
	 * access to the file URI, and starts capture only if an app can handle it.
	 */
	private void selectPicFromCamera() {
		if (!EaseCommonUtils.isSdcardExist()) {
			Toast.makeText(getBaseContext(), R.string.sd_card_does_not_exist, Toast.LENGTH_SHORT).show();
			return;
		}
		mDisposable = new RxPermissions(this).request(Manifest.permission.CAMERA).subscribe(aBoolean -> {
			if (aBoolean) {
				cameraFile = new File(FileUtil.getExternalStoragePath(this) + "/" + ImHelper.getCurrentUser().imUserId,
						System.currentTimeMillis() + ".jpg");

				File paretnFile = cameraFile.getParentFile();
				if (paretnFile != null && !paretnFile.exists()) {
					paretnFile.mkdirs();
				}

				Uri fileUri = FileUriUtil.getUriForFile(this, cameraFile);
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

				intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
				if (fileUri != null) {
					FileUriUtil.grantUriPermission(this, fileUri, intent);
				}

				if (IntentUtil.isFound(this, intent)) {
					try {
						startActivityForResult(intent, REQUEST_CODE_CAMERA);
						// Called right after the camera starts, and also after the gallery starts
						// in selectPicFromLocal.
						LockUtil.setControlEnableLock(false);
					} catch (Exception e) {
						LogUtil.i(getClass(), e);
					}
				} else {
					ToastUtil.showToastDefault(R.string.no_camera_app);
				}

			} else {
				PermissionUtil.showPermissionTip(this, R.string.p_camera, true);
			}
		});
	}
	
	/**
	 * Opens the system image picker if one exists; a missing picker or any exception shows the
	 * no-gallery toast.
	 */
	private void selectPicFromLocal() {
		try {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			if(IntentUtil.isFound(MySoftDataManager.getInstance().getContext(), intent))
			{
				startActivityForResult(intent, REQUEST_CODE_LOCAL);
				LockUtil.setControlEnableLock(false);
			}
			else
			{
				ToastUtil.showToastDefault(R.string.no_gallery_app);
			}
		} catch (Exception e) {
			ToastUtil.showToastDefault(R.string.no_gallery_app);
		}
	}
	/**
	 * Maps extend-menu ids, the same values as the itemIds array, to camera or gallery.
	 */
	class MyEaseChatExtendMenuItemClickListener implements EaseChatExtendMenu.EaseChatExtendMenuItemClickListener{

        @Override
        public void onClick(int itemId, View view) {
            switch (itemId) {
                case ITEM_TAKE_PICTURE: // 拍照
                    selectPicFromCamera();
                    break;
				case ITEM_PICTURE: // 相册
					selectPicFromLocal();
                    break;
                default:
                    break;
            }

        }
	}
	
	/**
	 * Registers the proximity sensor at normal delay while the screen is in the foreground.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(sensor != null && sensorManager != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		if(mDisposable != null && !mDisposable.isDisposed()){
			mDisposable.dispose();
		}

		if(EaseChatRowVoicePlayClickListener.currentPlayListener != null){
			EaseChatRowVoicePlayClickListener.currentPlayListener.removeSpeakerPhoneChangeListener();
			if(EaseChatRowVoicePlayClickListener.isPlaying){
				EaseChatRowVoicePlayClickListener.currentPlayListener.stopPlayVoice();
			}
			EaseChatRowVoicePlayClickListener.currentPlayListener = null;
		}

		// Exceptions from the SDK calls are swallowed so the unregistrations after this block
		// still run.
		try {
			if (chatType == 3) {
				EMClient.getInstance().chatroomManager().leaveChatRoom(sessionId);
			}
			if (conversation != null) {
				ImHelper.markConversationAsRead(conversation);
			}
			ImHelper.removeMessageListener(this);
		}catch (Exception e)
		{

		}
		ImHelper.unregisterImUserInfoChangeObserver(MySoftDataManager.getInstance().getContext(), imUserInfoChangeObserver);
		LocalBroadcastManager.getInstance(MySoftDataManager.getInstance().getContext()).unregisterReceiver(msgChangeReceiver);
		ImHelper.removeImEventListener(this);
	}

	@Override
	public void onBottomVisible(boolean isBottom) {
		isCurrentBottom = isBottom;
		if (isCurrentBottom) {
			newMsgId.clear();
			bubble.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onPositionVisible(int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onNewMsgVisible(boolean isFirst) {
		if (isFirst) {
			newMsgId.clear();
			bubble.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * 监听listView滚动的listview
	 */
	class MyScrollListener implements AbsListView.OnScrollListener {

		/**
		 * Receives the results of each scroll; this activity passes itself in.
		 */
		private OnScrollInterface onScrollInterface = null;

		public MyScrollListener(OnScrollInterface onScrollInterface) {
			this.onScrollInterface =  onScrollInterface;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			int pos = firstVisibleItem + visibleItemCount;
			//显示悬浮头部

			if (hasFloatingHead){
				//第0个item被完全显示，并且向下滚动了
				if (firstVisibleItem == 0 && getFirstViewY() >= 0f){
					// Item 0 is fully in view, so the list's own header shows and the floating
					// copy is hidden.
					floatingHeadView.setVisibility(View.INVISIBLE);
				}else if (discussGroupInfo != null && !TextUtils.isEmpty(discussGroupInfo.getTopicTitle())){
					floatingHeadView.setVisibility(View.VISIBLE);
				}
			}

			boolean isBottom = false;
			// For example, with 25 items, first 20 and 5 visible, pos is 25; the last row's bottom
			// must also be within the list, so a half-visible last row does not count, and a
			// one-message list that cannot scroll still counts as bottom.
			if (pos == totalItemCount) {//滚动到最后一条消息  需要考虑listView只有一条消息无法滚动的情况
				View lastChildView = listView.getChildAt(listView.getChildCount() - 1);

				if (lastChildView != null && listView.getBottom() >= lastChildView.getBottom()) {
					isBottom = true;
				}
			}
			boolean isNewVisibile = false;
			int bottomItem = listView.getLastVisiblePosition();
			// List positions include header views, so the header count is taken off to get the
			// message index; for example, last visible 10 with 1 header reads message 9.
			if ((bottomItem - listView.getHeaderViewsCount()) > -1) {
				EMMessage message = easeChatMessageList.getItem(bottomItem - listView.getHeaderViewsCount());
				String messageId = "";
				if (message != null) {
					messageId = StringUtils.getNoneNullString(message.getMsgId());
				}

				// Compares with newMsgId.get(0), the oldest new message still unseen.
				if (message != null && newMsgId.size() > 0 && messageId.equalsIgnoreCase(newMsgId.get(0))) {
					isNewVisibile = true;
				}
			}

			if (onScrollInterface != null) {
				onScrollInterface.onNewMsgVisible(isNewVisibile);
				onScrollInterface.onBottomVisible(isBottom);
				onScrollInterface.onPositionVisible(firstVisibleItem, visibleItemCount, totalItemCount);
			}
		}
	}

	//获取悬浮头部下拉位移
	private float getFirstViewY(){
		// Returns -1 when the list has no child, which fails the "at or above 0" test in onScroll,
		// so the floating header stays visible while a topic title exists.
		float y = -1f;
		View view = listView.getChildAt(0);
		if (view != null) {
			y = view.getY();
		}
		return y;
	}

	@Override
	public void onMessageReceived(List<EMMessage> messages) {
		// Picks the session id to compare: group messages by recipient (the group id), one-to-one
		// messages by sender, and chat room messages get an empty name.
		for (EMMessage message : messages) {
			String username;
			// 群组消息
			if (message.getChatType() == EMMessage.ChatType.GroupChat) {
				username = message.getTo();
			}else if (message.getChatType() == EMMessage.ChatType.Chat) {// 单聊消息
				username = message.getFrom();
			} else {// 聊天室消息
				username = "";
			}

			// 如果是当前会话的消息，刷新聊天页面
			if (username.equals(sessionId)) {
				final String receivedMsgId = message.getMsgId();
				// The id is added on the UI thread; when the user is not at the bottom, the bubble
				// shows the pending count 100 ms later.
				runOnUiThread(() -> newMsgId.add(receivedMsgId));

				if (!isCurrentBottom) {
					bubble.postDelayed(new Runnable() {
						@Override
						public void run() {
							bubble.setVisibility(View.VISIBLE);
							bubble.setText(newMsgId.size() + "");
						}
					}, 100);
				}

				//刷新消息列表
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Redraws so the new message appears.
						easeChatMessageList.refresh();
					}
				});
			}

		}
	}

	@Override
	public void onCmdMessageReceived(List<EMMessage> messages) {

	}

	@Override
	public void onMessageRecalled(List<EMMessage> messages) {

	}

	@Override
	public void onMessageRead(List<EMMessage> list) {
		// Read receipts redraw the list to update read marks.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isMessageListInited&&ImHelper.checkApiAvailable())
					easeChatMessageList.refresh();
			}
		});
	}

	@Override
	public void onMessageDelivered(List<EMMessage> list) {
		// Delivery receipts redraw the list in the same way.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isMessageListInited&&ImHelper.checkApiAvailable())
					easeChatMessageList.refresh();
			}
		});
	}

	@Override
	public void onMessageChanged(EMMessage message, Object change) {
		// Any change to a message also redraws the list.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isMessageListInited&&ImHelper.checkApiAvailable())
					easeChatMessageList.refresh();
			}
		});
	}

	@Override
	protected void onLeftButtonClick() {
		hideKeyboard();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 200);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			String session_id = StringUtils.getNoneNullString(intent.getStringExtra("sessionId"));
			int type = intent.getIntExtra("chatType", 1);
			String sessionTitle = StringUtils.getNoneNullString(intent.getStringExtra("title"));
			Bundle data = intent.getBundleExtra("data");
			DiscussGroupInfo discussGroupInfo = null;
			if (data != null) {
				discussGroupInfo = data.getParcelable("discussGroupInfo");
			}
			//单聊不同人 或者话题群 不同群
			if (!StringUtils.isNull(session_id) && !session_id.equalsIgnoreCase(sessionId)) {
				ImHelper.startConversationActivity(this, session_id, sessionTitle, type, discussGroupInfo);
				finish();
			}
		}
	}

	@Override
	public void onTopicChange(String groupId) {
		if (discussGroupInfo != null && groupId.equalsIgnoreCase(discussGroupInfo.getDiscussionId())){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(isMessageListInited&&ImHelper.checkApiAvailable()){
						easeChatMessageList.refresh();
					}
					//拉取详情回调
					ImHttpService.getDiscussGroupInfo(ConversationActivity.this, mHandler, discussGroupInfo, viewPersonIds);
				}
			});
		}

	}

	@Override
	public void onGroupNameChange(final String groupId, final String groupName) {
		if (discussGroupInfo != null && StringUtils.getNoneNullString(discussGroupInfo.getDiscussionId()).equalsIgnoreCase(groupId)){

			if (discussGroupInfo != null){
				discussGroupInfo.setDiscussionGroupName(StringUtils.getNoneNullString(groupName));
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setLeftLableText(discussGroupInfo.getDiscussionGroupName());
					if(isMessageListInited&&ImHelper.checkApiAvailable()){
						easeChatMessageList.refresh();
					}
				}
			});
		}

	}

	@Override
	public void onOperateChange(String groupId) {

	}

	@Override
	public void onOwnerChanged(String groupId) {
		if (discussGroupInfo != null && groupId.equalsIgnoreCase(discussGroupInfo.getDiscussionId())){
			new Thread(new Runnable() {
				@Override
				public void run() {
					EMGroup group = ImHelper.getGroupFromLocalOrServer(discussGroupInfo.getDiscussionId(), false);
					if (group != null){
						discussGroupInfo.setOwner(group.getOwner());
					}
					mHandler.sendEmptyMessage(CALL_DISCUSS_HTTP);
				}
			}).start();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(isMessageListInited&&ImHelper.checkApiAvailable()){
						easeChatMessageList.refresh();
					}
				}
			});

		}
	}

	@Override
	public void onMemberJoined(String groupId, String memberId) {

	}

	@Override
	public void onMemberExited(String groupId, String memberId) {

	}

	@Override
	public void onClearRecord(String sessionId) {
		//如果是讨论组
		if (discussGroupInfo != null && sessionId.equalsIgnoreCase(discussGroupInfo.getDiscussionId())){
			if(isMessageListInited&&ImHelper.checkApiAvailable()){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						easeChatMessageList.refresh();
					}
				});
			}
		}
	}

	/**
	 * 关闭讨论组时，如果已经进入了会话，需要finish会话详情页
	 * @param groupId
	 */
	@Override
	public void onGroupDestroyed(String groupId) {
		// Closes the screen when the destroyed group is this conversation's group.
		if (discussGroupInfo != null && !TextUtils.isEmpty(groupId) && !isFinishing()){
			if (groupId.equalsIgnoreCase(discussGroupInfo.getDiscussionId())){
				finish();
			}
		}

	}


	@Override
	public void onSeekToMsg(final String locateMsgId) {//搜索得到具体消息并且跳转的回调
		if (TextUtils.isEmpty(locateMsgId)) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean find = false;
				int position = listView.getFirstVisiblePosition();
				List<EMMessage> currentList = easeChatMessageList.getViewMsg();
				if (!ListUtil.isEmpty(currentList)) {
					for (int i = 0; i < currentList.size(); i++) {
						EMMessage message = currentList.get(i);
						if (message == null) {
							continue;
						}
						String messageId = StringUtils.getNoneNullString(message.getMsgId());
						if (locateMsgId.equalsIgnoreCase(messageId)) {
							find = true;
							// The index within the shown list; for example, a match at the fifth
							// shown message gives 4.
							position = i;
							break;
						}
					}

					if (!find) {
						// Paging starts from the oldest message currently shown.
						String msgId = currentList.get(0).getMsgId();
						do {
							List<EMMessage> more = conversation.loadMoreMsgFromDB(msgId, PAGE_SIZE);
							for (int i = 0; i < more.size(); i++) {
								EMMessage message = more.get(i);
								if (message == null) {
									continue;
								}
								String messageId = StringUtils.getNoneNullString(message.getMsgId());
								if (locateMsgId.equalsIgnoreCase(messageId)) {
									find = true;
									// The index within the page just loaded, not within the whole
									// list; a match at index 3 of that page seeks to 3.
									position = i;
									break;
								}
							}
							// The next page is anchored on the oldest message now held in memory.
							msgId = conversation.getAllMessages().get(0).getMsgId();
							if (ListUtil.isEmpty(more)) {
								break;
							}
							// A page shorter than PAGE_SIZE means no older messages are left, so
							// the search stops.
							if (more.size() < PAGE_SIZE) {
								break;
							}
						} while (!find);
					}
				}
				LogUtil.i("onSeekToMsg", "position=" + position);
				final int finalPosition = position;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						easeChatMessageList.refreshSeekTo(finalPosition);
					}

				});
			}
		}).start();

	}

}

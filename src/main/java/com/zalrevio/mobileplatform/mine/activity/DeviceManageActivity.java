/*
 * Lists devices, lets a tap rename a device in an edit dialog, and lets a long press delete one
 * after a confirm prompt. Each action calls a SettingV3HttpService method with mHandler, and the
 * result comes back to handleMessage as one of the codes below. The list is copied from
 * MySoftDataManager into deviceList with a SUMMARY header entity put in at index 0, so list
 * positions run one ahead of the shared list. After a rename or delete succeeds, the shared list
 * is rewritten from deviceList and the header is dropped again. The entity being renamed or
 * deleted is kept in a field before the request, and the success handler works on that field.
 */
package com.zalrevio.mobileplatform.mine.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zalrevio.common.http.NetWorkUtil;
import com.zalrevio.common.http.NewHttpUtil;
import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.MySoftDataManager;
import com.zalrevio.mobileplatform.activity.SoftBaseActivity;
import com.zalrevio.mobileplatform.activity.TwoBtnPromptDialog;
import com.zalrevio.mobileplatform.mine.adapter.DeviceManageAdapter;
import com.zalrevio.mobileplatform.mine.entity.DeviceEntity;
import com.zalrevio.mobileplatform.mine.http.SettingV3HttpService;
import com.zalrevio.util.ListUtil;
import com.zalrevio.util.ToastUtil;
import com.zalrevio.weizhushou.R;
import com.zalrevio.widget.MultiStateListView;

import java.util.ArrayList;

/**
 * 设备管理页面
 */
public class DeviceManageActivity extends SoftBaseActivity {
    /**
     * Result codes for the list request; all three are handled alike, since bindDeviceData
     * re-reads the shared list whatever the outcome.
     */
    public static final int GET_DEVICE_LIST_FAIL = 272;
    public static final int GET_DEVICE_LIST_SUCCESS = 273;
    public static final int GET_DEVICE_LIST_NO_DATA = 274;

    public static final int UPDATE_DEVICE_NAME_FAIL = 275;
    public static final int UPDATE_DEVICE_NAME_SUCCESS = 276;

    public static final int DEL_DEVICE_FAIL = 279;
    public static final int DEL_DEVICE_SUCCESS = 280;

    private MultiStateListView listView;

    private ArrayList<DeviceEntity> deviceList;
    private DeviceManageAdapter adapter;

    //修改设备名称
    private AlertDialog popupWindow;

    /**
     * Name from the most recent rename request; read when UPDATE_DEVICE_NAME_SUCCESS arrives. It
     * is set only when the network status is not noneNet.
     */
    private String newDeviceName = "";
    //修改设备名称的实体
    private DeviceEntity updateNamedeviceEntity;

    //删除设备的实体
    private DeviceEntity delDeviceEntity;

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_device_manage);
        initView();
        getDeviceList();
    }

    @Override
    public void handleMessage(Message msg) {
        // Hidden before any case runs, so every result code ends a progress dialog started by
        // rename or delete; the list request itself shows none.
        hideProgressDialog();
        switch (msg.what) {
            case GET_DEVICE_LIST_FAIL: //获取失败
            case GET_DEVICE_LIST_SUCCESS: //获取成功
            case GET_DEVICE_LIST_NO_DATA: //无数据
                bindDeviceData();
                break;
            case UPDATE_DEVICE_NAME_FAIL:
                ToastUtil.showToastDefault(R.string.device_modify_name_fail);
                break;
            case UPDATE_DEVICE_NAME_SUCCESS:
                ToastUtil.showToastDefault(R.string.device_modify_name_success);
                // Uses the field, not the text in the dialog, which is gone by now;
                // refreshUIByUpdateDeviceName writes it into updateNamedeviceEntity.
                refreshUIByUpdateDeviceName(newDeviceName);
                break;

            case DEL_DEVICE_FAIL:
                ToastUtil.showToastDefault(R.string.device_delete_fail);
                break;
            case DEL_DEVICE_SUCCESS:
                ToastUtil.showToastDefault(R.string.device_delete_success);
                refreshUIByDelDevice();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Dismissing before super.onDestroy keeps the AlertDialog window from staying attached to
        // a destroyed activity.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        super.onDestroy();
    }

    // 获取设备列表
    private void getDeviceList() {
        // A false return means the request was not sent and is reported as no network; the list
        // stays unbound until a result message arrives.
        if (!SettingV3HttpService.getDeviceList(this, mHandler)) {
            ToastUtil.showToastDefault(R.string.no_net);
        }
    }

    private void initView() {
        initHead();
        initDeviceListView();
    }

    private void initDeviceListView() {
        listView = (MultiStateListView) findViewById(R.id.multilistview);
        // deviceList is still null at this point; bindDeviceData creates it later and hands it
        // over with setData.
        adapter = new DeviceManageAdapter(this, deviceList);
        adapter.setBinderViewListener(bindView);
        listView.setAdapter(adapter);

        //点击:修改设备名称
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bounds check covers positions past the list, and the type check excludes the
                // SUMMARY header at position 0 from renaming.
                if (ListUtil.isNotOutOfBounds(deviceList, position)) {
                    DeviceEntity deviceEntity = deviceList.get(position);
                    if (deviceEntity != null && deviceEntity.getType() == DeviceManageAdapter.ItemType.DEVICE.value()) {
                        showUpdateDeviceNamePop(deviceEntity);
                    }

                }
            }
        });

        //长按:删除设备
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (ListUtil.isNotOutOfBounds(deviceList, position)) {
                    DeviceEntity deviceEntity = deviceList.get(position);
                    if (deviceEntity != null && deviceEntity.getType() == DeviceManageAdapter.ItemType.DEVICE.value()) {
                        showDelDevicePop(deviceEntity);
                    }
                }
                // Returning true consumes the long press, so the click listener does not also open
                // the rename dialog.
                return true;
            }
        });
    }

    //修改设备名称
    private void showUpdateDeviceNamePop(final DeviceEntity deviceEntity) {
        // Any exception while building the dialog is caught and ignored, so the tap then shows
        // nothing rather than ending the activity.
        try {
            final String temp;
            //设备名称
            String deviceName = deviceEntity.getDeviceName();
            //设备id
            final String device_id = deviceEntity.getDeviceId();

            // An earlier dialog is closed before popupWindow is pointed at the new one, so only
            // one is open at a time.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            popupWindow = new AlertDialog.Builder(this).create();
            // The dialog is shown first and its window content is replaced afterwards with the
            // custom edit layout.
            popupWindow.show();

            Window window = popupWindow.getWindow();
            window.setContentView(R.layout.view_edit_name_pop_up_window);
            // AlertDialog windows can carry FLAG_ALT_FOCUSABLE_IM, which keeps the soft keyboard
            // away from the EditText; clearing it lets the user type.
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

            if (TextUtils.isEmpty(deviceName)) {
                deviceName = getString(R.string.device_unknown);
            }
            // temp is the starting text, the placeholder string when the name is empty; confirm
            // compares the edited text against it.
            temp = deviceName;
            final EditText et_name = (EditText) popupWindow.findViewById(R.id.et_name);
            et_name.setText(temp);
            et_name.requestFocus();//获得焦点
            et_name.setHint(R.string.device_modify_name);

            et_name.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Caps the name at 30 characters: pasting 35 leaves the first 30, moves the
                    // cursor to the end and shows the tip. The setText call runs this listener
                    // again at length 30, which matches neither branch.
                    if (s.length() >= 31) {
                        et_name.setText(s.toString().substring(0, 30));
                        Selection.setSelection(et_name.getText(), et_name.getText().length());
                        ToastUtil.showToastDefault(R.string.device_modify_name_tip);
                    }
                    // An empty field only shows the tip here; the confirm button also refuses
                    // empty text.
                    if (s.length() == 0) {
                        ToastUtil.showToastDefault(R.string.device_modify_name_tip);
                    }
                }
            });

            ((TextView) popupWindow.findViewById(R.id.title)).setText(R.string.device_modify_name);

            popupWindow.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            });
            popupWindow.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A request is sent only for non-empty text that differs from temp ignoring
                    // case and a non-empty device id; changing "Phone" to "phone" counts as
                    // unchanged and sends nothing.
                    if (et_name.getText().toString().length() > 0) {
                        if (!temp.equalsIgnoreCase(et_name.getText().toString())) {
                            if (device_id.length() > 0) {
                                // The entity and name are stored only when the network is reported
                                // up; modifyDevice is still called, and a false return shows the
                                // no-network toast instead of progress.
                                if (NewHttpUtil.getInstance().getNetStatus() != NetWorkUtil.NetType.noneNet) {
                                    updateNamedeviceEntity = deviceEntity;
                                    newDeviceName = StringUtils.getNoneNullString(et_name.getText().toString());
                                }
                                if (!SettingV3HttpService.modifyDevice(DeviceManageActivity.this, mHandler, et_name.getText().toString(), device_id)) {
                                    ToastUtil.showToastDefault(R.string.no_net);
                                } else {
                                    showProgressDialog();
                                }
                            }
                        }
                    } else {
                        ToastUtil.showToastDefault(R.string.device_modify_name_tip);
                    }

                    // The dialog closes after every confirm click, including those that sent
                    // nothing.
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    // 删除设备
    private void showDelDevicePop(final DeviceEntity deviceEntity) {
        // A new prompt dialog is built on each long press; only its right button starts the
        // delete.
        final TwoBtnPromptDialog mBtnPromptDialog = new TwoBtnPromptDialog(this);
        mBtnPromptDialog.setPromptLeftBtnText(R.string.cancel);
        mBtnPromptDialog.setPromptRightBtnText(R.string.ok);

        mBtnPromptDialog.setPromptLeftBtnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBtnPromptDialog.closePromptDialog();
            }
        });

        mBtnPromptDialog.setPromptRightBtnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same order as rename: delDeviceEntity is stored only when the network is
                // reported up, and refreshUIByDelDevice removes it on success.
                if (NewHttpUtil.getInstance().getNetStatus() != NetWorkUtil.NetType.noneNet) {
                    delDeviceEntity = deviceEntity;
                }
                if (!SettingV3HttpService.delDevice(DeviceManageActivity.this, mHandler, deviceEntity.getDeviceId())) {
                    ToastUtil.showToastDefault(R.string.no_net);
                } else {
                    showProgressDialog();
                }
                mBtnPromptDialog.closePromptDialog();
            }
        });

        mBtnPromptDialog.showPromptDialog(R.string.device_delete_tip, TwoBtnPromptDialog.ContentPosition.LEFT);
    }

    /**
     * Rebuilds deviceList in place from the shared list. For three shared devices it holds four
     * entries, the header first. The header is added only when devices exist, so an empty shared
     * list leaves deviceList empty and the EMPTY state is shown.
     */
    private void bindDeviceData() {
        if (deviceList == null) {
            deviceList = new ArrayList<>();
        }
        deviceList.clear();
        if (!ListUtil.isEmpty(MySoftDataManager.getInstance().getDeviceList())) {
            deviceList.addAll(MySoftDataManager.getInstance().getDeviceList());

            //标题
            DeviceEntity deviceEntity = new DeviceEntity();
            deviceEntity.setType(DeviceManageAdapter.ItemType.SUMMARY.value());
            deviceList.add(0, deviceEntity);
        }

        if (adapter != null) {
            adapter.setData(deviceList);

            if (ListUtil.isEmpty(deviceList)) {
                adapter.setState(MultiStateListView.State.EMPTY);
            } else {
                adapter.setState(MultiStateListView.State.NORMAL);
            }
        }
    }

    /**
     * Called by the adapter for each row. DEVICE rows get name, OS version and divider layout, and
     * the SUMMARY row gets a fixed tip string; other types are left as they are.
     */
    private DeviceManageAdapter.BinderViewListener bindView = new DeviceManageAdapter.BinderViewListener() {

        @Override
        public void onBinderView(DeviceManageAdapter.DeviceManageHolder holder, ArrayList<DeviceEntity> listData, int position) {
            if (holder != null && adapter != null && position > -1 && ListUtil.isNotOutOfBounds(listData, position)) {
                DeviceEntity deviceEntity = listData.get(position);
                if (deviceEntity.getType() == DeviceManageAdapter.ItemType.DEVICE.value()) {
                    holder.deviceNameView.setText(deviceEntity.getDeviceName());
                    holder.osVersionView.setText(deviceEntity.getOsVerison());

                    resetDividingLine(holder, listData, position);

                } else if (deviceEntity.getType() == DeviceManageAdapter.ItemType.SUMMARY.value()) {
                    holder.summaryView.setText(R.string.device_login_device_manage_tip);
                }
            }
        }
    };

    //更新设备名称的UI
    private void refreshUIByUpdateDeviceName(String newDeviceName) {
        if (updateNamedeviceEntity != null && adapter != null) {
            // updateNamedeviceEntity is the same object held in deviceList, so setting its name
            // and notifying the adapter redraws that row.
            updateNamedeviceEntity.setDeviceName(StringUtils.getNoneNullString(newDeviceName));
            adapter.notifyDataSetChanged();

            // The shared list is refilled from deviceList and then index 0 is removed to drop the
            // header: [header, A, B] becomes [A, B].
            MySoftDataManager.getInstance().getDeviceList().clear();
            if (!ListUtil.isEmpty(deviceList)) {
                MySoftDataManager.getInstance().getDeviceList().addAll(deviceList);
            }

            if (!ListUtil.isEmpty(deviceList)) {
                MySoftDataManager.getInstance().getDeviceList().remove(0);
            }
        }
    }

    //删除设备的UI
    private void refreshUIByDelDevice() {
        if (delDeviceEntity != null && !ListUtil.isEmpty(deviceList) && adapter != null) {
            // Removes the entity that was long-pressed. Deleting A from [header, A] leaves
            // deviceList as [header], and the shared list ends up empty after the header is
            // removed.
            deviceList.remove(delDeviceEntity);
            adapter.notifyDataSetChanged();

            MySoftDataManager.getInstance().getDeviceList().clear();
            MySoftDataManager.getInstance().getDeviceList().addAll(deviceList);

            if (!ListUtil.isEmpty(deviceList)) {
                MySoftDataManager.getInstance().getDeviceList().remove(0);
            }
        }
    }

    //分割线
    private void resetDividingLine(DeviceManageAdapter.DeviceManageHolder holder, ArrayList<DeviceEntity> datas, int position) {
        // Divider layout by size and position. Two entries (header plus one device) gets both
        // dividers at full width. Otherwise position 1 gets a full top line and no bottom line,
        // the last row gets a top line inset 15dp and a full bottom line, and middle rows get only
        // the inset top line. With four entries, rows 1, 2 and 3 are first, middle and last.
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.topDivider.getLayoutParams();
        final RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) holder.bottomDivider.getLayoutParams();

        if (datas.size() == 2) {
            holder.topDivider.setVisibility(View.VISIBLE);
            layoutParams.leftMargin = DensityUtils.dip2px(0);

            holder.bottomDivider.setVisibility(View.VISIBLE);
            layoutParams1.leftMargin = DensityUtils.dip2px(0);
        } else {
            if (position == 1) { //头
                holder.topDivider.setVisibility(View.VISIBLE);
                layoutParams.leftMargin = DensityUtils.dip2px(0);

                holder.bottomDivider.setVisibility(View.GONE);

            } else if (position == datas.size() - 1) { //尾
                holder.topDivider.setVisibility(View.VISIBLE);
                layoutParams.leftMargin = DensityUtils.dip2px(15);

                holder.bottomDivider.setVisibility(View.VISIBLE);
                layoutParams1.leftMargin = DensityUtils.dip2px(0);
            } else { //中间
                holder.topDivider.setVisibility(View.VISIBLE);
                layoutParams.leftMargin = DensityUtils.dip2px(15);

                holder.bottomDivider.setVisibility(View.GONE);
            }
        }

        // The changed params objects are set back only on visible dividers so the new margins are
        // laid out; hidden ones keep theirs.
        if (holder.topDivider.getVisibility() == View.VISIBLE) {
            holder.topDivider.setLayoutParams(layoutParams);
        }

        if (holder.bottomDivider.getVisibility() == View.VISIBLE) {
            holder.bottomDivider.setLayoutParams(layoutParams1);
        }
    }

    private void initHead() {
        setLeftLayoutVisibility(View.VISIBLE);
        setLeftLabelVisibility(View.VISIBLE);
        setLeftLableText(R.string.device_manage);
    }
}

/*
 * Confirmation dialog for sharing into an IM conversation. It shows the target's name with a link
 * card, a screenshot or both, takes optional extra text, and sends everything through ImHelper
 * when OK is pressed. The content type chooses the layout in onCreate, the views bound in
 * updateContent and the messages built in sendMessage, so these three branches must stay in step.
 * updateContent finds its views in the layout set by onCreate, so it must be called after the
 * dialog is shown. Sends are chained through callbacks: the card goes first, then the screenshot,
 * then the typed text.
 */
package com.zalrevio.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.common.util.LogUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.im.entity.ConversationCreate;
import com.zalrevio.mobileplatform.im.entity.MysoftShareMessage;
import com.zalrevio.mobileplatform.im.util.ImHelper;
import com.zalrevio.mobileplatform.im.util.MessageStatusCallback;
import com.zalrevio.mobileplatform.share.util.YzsContentType;
import com.zalrevio.mobileplatform.workbench.util.MyAppUtil;
import com.zalrevio.util.ToastUtil;
import com.zalrevio.weizhushou.R;

import java.io.File;

import org.apache.cordova.MContact.CHHelper;
import org.apache.cordova.camera.CameraLauncher;

public class ImShareDialog extends AlertDialog {


    private Context context;
    private ConversationCreate conversationCreate;
    /**
     * Copied once from the ConversationCreate. A value matching none of the three YzsContentType
     * values takes none of the type branches in this class.
     */
    private int yzsContentType;


    private Window window;


    public ImShareDialog(Context context, ConversationCreate conversationCreate) {
        super(context);
        this.context = context;
        this.conversationCreate = conversationCreate;
        this.yzsContentType = conversationCreate.contentType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        window = getWindow();
        if (yzsContentType == YzsContentType.WEB_AND_IMAGE.value()) {
            setContentView(R.layout.view_im_share_web_and_image);
        } else if (yzsContentType == YzsContentType.WEB.value()) {
            setContentView(R.layout.view_im_share_web);
        } else if (yzsContentType == YzsContentType.IMAGE.value()) {
            setContentView(R.layout.view_im_share_image);
        }
        // Clearing these flags lets the window take focus and input so the sendTxt field can bring
        // up the keyboard. The keyboard starts hidden, and when it opens the window pans instead
        // of resizing.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // The dialog is as wide as the screen less 42 dp on each side; for example, if dip2px(42)
        // gives 126 on a 1080 px screen, the width is 1080 - 252 = 828 px.
        int w = DensityUtils.screenWidth - DensityUtils.dip2px(42.0F) * 2;
        window.getAttributes().width = w;
    }

    /**
     * Binds a fresh Holder to the current layout and fills in the name, the link icon and title,
     * and the screenshot, each according to the content type. It then wires both buttons; the same
     * Holder is handed on to sendMessage.
     */
    public void updateContent() {
        Holder holder = new Holder();
        holder.title = findViewById(R.id.title);
        if (yzsContentType == YzsContentType.WEB_AND_IMAGE.value()) {
            holder.icon = findViewById(R.id.icon);
            holder.description = findViewById(R.id.description);
            holder.sendImage = findViewById(R.id.sendImage);
        } else if (yzsContentType == YzsContentType.WEB.value()) {
            holder.icon = findViewById(R.id.icon);
            holder.description = findViewById(R.id.description);
        } else if (yzsContentType == YzsContentType.IMAGE.value()) {
            holder.sendImage = findViewById(R.id.sendImage);
        }
        // These views are bound for every type, so each of the three layouts must contain sendTxt,
        // cancelBtn and okBtn.
        holder.sendTxt = findViewById(R.id.sendTxt);
        holder.cancelBtn = findViewById(R.id.cancelBtn);
        holder.okBtn = findViewById(R.id.okBtn);
        holder.title.setText(conversationCreate.name);
        if (yzsContentType == YzsContentType.WEB_AND_IMAGE.value()
                || yzsContentType == YzsContentType.WEB.value()) {
            MyAppUtil.displayImageView(R.drawable.im_share_icon_default,
                    R.drawable.im_share_icon_default, holder.icon,
                    conversationCreate.iconUrl, 0.0F, false);
            holder.description.setText(conversationCreate.title);
        }
        if (yzsContentType == YzsContentType.WEB_AND_IMAGE.value()
                || yzsContentType == YzsContentType.IMAGE.value()) {
            // The screenshot's local resource id is resolved to a file path and shown through a
            // file URI string.
            String screenShotFilePath = CameraLauncher.localIdToPath(
                    conversationCreate.localResourceId);
            MyAppUtil.displayImageView(R.drawable.bg_dadada,
                    R.drawable.bg_dadada, holder.sendImage,
                    Uri.fromFile(new File(StringUtils.getNoneNullString(screenShotFilePath))).toString(),
                    0.0F, false);
        }

        holder.cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                dismiss();
            }
        });
        holder.okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                // Dismissing first does not lose the typed text, because sendMessage reads it from
                // the Holder's EditText, which keeps its content after dismissal.
                dismiss();
                sendMessage(holder);
                // When the recipient had to be chosen first, CHHelper.goBack is also called once
                // sending has been started.
                if (conversationCreate.needChooseUser) {
                    CHHelper.goBack();
                }
            }
        });
    }

    /**
     * The text is read once here, so every callback uses the value present when OK was pressed.
     * The toast at the end runs straight away, before any callback, so it reports that sending
     * began, not that it succeeded.
     */
    private void sendMessage(Holder holder) {
        final String sendStr = holder.sendTxt.getText().toString();
        if (yzsContentType == YzsContentType.WEB_AND_IMAGE.value()) {
            MysoftShareMessage mysoftShareMessage = new MysoftShareMessage();
            mysoftShareMessage.title = conversationCreate.title;
            mysoftShareMessage.icon = conversationCreate.iconUrl;
            mysoftShareMessage.description = conversationCreate.description;
            mysoftShareMessage.openUrl = conversationCreate.openUrl;
            // Resolved before the asynchronous chain starts and captured as final for the nested
            // callbacks.
            final String screenShotFilePath = CameraLauncher.localIdToPath(conversationCreate.localResourceId);
            ImHelper.sendMysoftShareMessage(conversationCreate.imUserId, conversationCreate.chatType,
                    mysoftShareMessage, new MessageStatusCallback() {
                @Override
                public void onResult(MessageStatus status) {
                    // Both success and error move the chain on, so a failed card still lets the
                    // screenshot and text go out; any other status does not advance it.
                    if (status == MessageStatus.onSuccess || status == MessageStatus.onError) {
                        ImHelper.sendImageMessage(conversationCreate.imUserId,
                                conversationCreate.chatType, screenShotFilePath, new MessageStatusCallback() {
                            @Override
                            public void onResult(MessageStatus status) {
                                if (status == MessageStatus.onSuccess || status == MessageStatus.onError) {
                                    // An empty field sends nothing more. The text message gets no
                                    // callback, so it ends the chain.
                                    if (!TextUtils.isEmpty(sendStr)) {
                                        ImHelper.sendTxtMessage(conversationCreate.imUserId,
                                                conversationCreate.chatType, sendStr, null);
                                    }
                                }
                            }
                        });
                    }
                }
            });
        } else if (yzsContentType == YzsContentType.WEB.value()) {
            MysoftShareMessage mysoftShareMessage = new MysoftShareMessage();
            mysoftShareMessage.title = conversationCreate.title;
            mysoftShareMessage.icon = conversationCreate.iconUrl;
            mysoftShareMessage.description = conversationCreate.description;
            mysoftShareMessage.openUrl = conversationCreate.openUrl;
            ImHelper.sendMysoftShareMessage(conversationCreate.imUserId, conversationCreate.chatType,
                    mysoftShareMessage, new MessageStatusCallback() {
                @Override
                public void onResult(MessageStatus status) {
                    if (status == MessageStatus.onSuccess || status == MessageStatus.onError) {
                        if (!TextUtils.isEmpty(sendStr)) {
                            ImHelper.sendTxtMessage(conversationCreate.imUserId,
                                    conversationCreate.chatType, sendStr, null);
                        }
                    }
                }
            });
        } else if (yzsContentType == YzsContentType.IMAGE.value()) {
            final String screenShotFilePath = CameraLauncher.localIdToPath(conversationCreate.localResourceId);
            ImHelper.sendImageMessage(conversationCreate.imUserId, conversationCreate.chatType, screenShotFilePath, new MessageStatusCallback() {
                @Override
                public void onResult(MessageStatus status) {
                    if (status == MessageStatus.onSuccess || status == MessageStatus.onError) {
                        if (!TextUtils.isEmpty(sendStr)) {
                            ImHelper.sendTxtMessage(conversationCreate.imUserId,
                                    conversationCreate.chatType, sendStr, null);
                        }
                    }
                }
            });
        }
        ToastUtil.showToastDefault(R.string.send_already);
    }


    /**
     * If nothing has focus, getCurrentFocus returns null. That exception, like any other here, is
     * only logged, so the buttons still go on to dismiss the dialog.
     */
    private void hideSoftInput() {
        try {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            LogUtil.i(this.getClass(), e);
        }
    }


    /**
     * Views of the current layout. Fields a content type does not use stay null, and they are read
     * only inside branches for the same type.
     */
    class Holder {
        public RoundedImageView sendImage;
        public ImageView icon;
        public TextView title;
        public TextView description;
        public EditText sendTxt;
        public TextView cancelBtn, okBtn;
    }

}

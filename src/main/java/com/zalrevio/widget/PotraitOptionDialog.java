/*
 * Bottom-sheet dialog with portrait, native, photo and cancel buttons. Constructors only set the
 * showCheck flag and the two label strings; nothing touches views until onCreate inflates
 * portraitdialog, shows or hides the portrait button by showCheck, applies any custom labels, and
 * sends all four buttons to one click listener keyed on view id. onAttachedToWindow then stretches
 * the window to the full screen width and pins it to the bottom. The action listener is read at
 * click time, so setmActionListener may be called any time before a tap, and each button dismisses
 * the dialog whether or not a listener is set.
 */
package com.zalrevio.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.zalrevio.common.util.StringUtils;
import com.zalrevio.weizhushou.R;

public class PotraitOptionDialog extends Dialog {

    private OnActionClickListener mActionListener;
    /**
     * Defaults to true, so the single-argument constructor shows the portrait button.
     */
    private boolean showCheck = true;
    /**
     * An empty value means the layout's own text is kept for that button.
     */
    private String nativeUpString = "";
    private String takePhotoString = "";

    public interface OnActionClickListener {
        void onActionNative();
        void onActionPhoto();
        void OnActionPortrait();
        void OnActionCancel();
    }

    public PotraitOptionDialog(Context context) {
        super(context, R.style.MyDialogStyle);
        // Tapping outside cancels the dialog without calling any listener method; only the cancel
        // button reaches OnActionCancel.
        setCanceledOnTouchOutside(true);
    }
    
    /**
     * Always hides the portrait button and takes custom labels for the native and photo buttons.
     */
    public PotraitOptionDialog(Context context, String nativeUp, String takePhotoString) {
        super(context, R.style.MyDialogStyle);
        setCanceledOnTouchOutside(true);
		showCheck = false;
		nativeUpString = nativeUp;
		this.takePhotoString = takePhotoString;
    }

    public PotraitOptionDialog(Context context, boolean showCheck) {
        super(context, R.style.MyDialogStyle);
        setCanceledOnTouchOutside(true);
        this.showCheck = showCheck;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.portraitdialog);

        Button lookPortrait = (Button) findViewById(R.id.btn_portrait);

        Button nativeUpload = (Button) findViewById(R.id.btn_native);
        Button takePhoto = (Button) findViewById(R.id.btn_photo);
        Button cancel = (Button) findViewById(R.id.btn_cancel);
        if(showCheck){
        	lookPortrait.setVisibility(View.VISIBLE);
        }else {
        	lookPortrait.setVisibility(View.GONE);
		}   
        // Labels are replaced only when isNull reports them present, so null or missing strings
        // leave the layout text in place.
        if(!StringUtils.isNull(nativeUpString))nativeUpload.setText(nativeUpString);
        if(!StringUtils.isNull(takePhotoString))takePhoto.setText(takePhotoString);
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // One shared listener branches on the clicked view's id; ids other than the four
                // buttons do nothing.
                switch (v.getId()) {
                case R.id.btn_portrait:
                    if (mActionListener != null)
                        mActionListener.OnActionPortrait();
                    dismiss();
                    break;
                case R.id.btn_photo:
                    if (mActionListener != null)
                        mActionListener.onActionPhoto();
                    dismiss();
                    break;
                case R.id.btn_native:
                    if (mActionListener != null)
                        mActionListener.onActionNative();
                    dismiss();
                    break;
                case R.id.btn_cancel:

                    if (mActionListener != null)
                        mActionListener.OnActionCancel();
                    dismiss();
                default:
                    break;
                }
            }
        };
        
        lookPortrait.setOnClickListener(clickListener);
        nativeUpload.setOnClickListener(clickListener);
        takePhoto.setOnClickListener(clickListener);
        cancel.setOnClickListener(clickListener);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // The width is the display's pixel width, for example 1080 on a 1080-pixel-wide screen,
        // while the height follows the content and gravity puts the dialog at the bottom.
        lp.width = dm.widthPixels;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        w.setAttributes(lp);
    }

    /**
     * The listener may be null, in which case buttons only dismiss the dialog.
     */
    public void setmActionListener(OnActionClickListener mActionListener) {
        this.mActionListener = mActionListener;
    }

}

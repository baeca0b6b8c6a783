/*
 * Shows a one-button message dialog built from an inflated layout, with a text view for the
 * message and a confirm button that closes the dialog by default. The constructor builds the
 * Dialog and its views once. Each showPromptDialog overload shows the dialog if it is not already
 * visible and fills in the message, centred or placed left or right. closePromptDialog dismisses
 * the dialog and drops it, so after one close every show call on the same instance does nothing
 * and callers create a new instance for each prompt.
 */
package com.zalrevio.mobileplatform.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.fidolibrary.R;

import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.common.util.LogUtil;

public class OneBtnPromptDialog {

	private TextView btn_confirm;

	/**
	 * Shared layout params for the message view with 25dp top and bottom margins; the gravity set
	 * by one show call stays on this object for later calls.
	 */
	private LinearLayout.LayoutParams lp;
	private Dialog dialog;
	private View view;
	private TextView content;
	private Context context;

	/**
	 * Builds the dialog, inflates its view with a fixed width taken from DensityUtils.px2dip(900),
	 * and wires the confirm button to close the dialog until setPromptBtnClick replaces that
	 * listener.
	 */
	public OneBtnPromptDialog(Context context){
		this.context = context;
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = DensityUtils.dip2px( 25);
		lp.bottomMargin = DensityUtils.dip2px(25);
		if(dialog == null)
			dialog = new Dialog(context,R.style.MyDialogStyle);

		view = LayoutInflater.from(context).
				inflate(com.zalrevio.weizhushou.R.layout.view_one_btn_prompt, null);

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(DensityUtils.px2dip(900),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		LogUtil.i(context.getClass(), DensityUtils.px2dip(900) + "");
		view.setLayoutParams(params);
		dialog.setContentView(view );
		btn_confirm = (TextView) view.findViewById(com.zalrevio.weizhushou.R.id.btn_confirm);
		btn_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					closePromptDialog();
			}
		});
		content = (TextView) view.findViewById(com.lxj.xpopup.R.id.content);
	}
	
	public	void setCancelable(boolean result){
		if(dialog !=null)
			dialog.setCancelable(result);
	}
	
	/**
	 * Shows the dialog first and then sets the message with centred gravity; a null or empty
	 * message leaves the text view with its layout's own content, and a call while the dialog is
	 * visible is ignored.
	 */
	public void showPromptDialog(String msg){
		
		if(!isDialogShowing() ){
			if(dialog !=null){
				dialog.show();
				if(msg != null && !msg.equalsIgnoreCase("")){
					if(content != null){
						lp.gravity = Gravity.CENTER;
						content.setLayoutParams(lp);
						content.setText(msg);
					}
				}
			}
		}
	}
	
	
	/**
	 * Maps the given position to a gravity; a null position matches no branch, so the gravity left
	 * by an earlier call on the shared params is kept.
	 */
	public void showPromptDialog(String msg,TwoBtnPromptDialog.ContentPosition mContentPosition){
		if(!isDialogShowing() ){
			if(dialog !=null){
				dialog.show();
				if(msg != null && !msg.equalsIgnoreCase("")){
					if(content != null){
						if(mContentPosition == TwoBtnPromptDialog.ContentPosition.CENTER)
							lp.gravity = Gravity.CENTER ;
						else if(mContentPosition == TwoBtnPromptDialog.ContentPosition.LEFT){
							lp.gravity =  Gravity.LEFT ;
						}else if(mContentPosition == TwoBtnPromptDialog.ContentPosition.RIGHT){
							lp.gravity = Gravity.RIGHT ;
						}
						content.setLayoutParams(lp);
						content.setText(msg);
					}
				}
			}
		}
	}
	
	public void showPromptDialog(int msgId,TwoBtnPromptDialog.ContentPosition mContentPosition){
		if(!isDialogShowing() ){
			if(context !=null){
				// Resolves the string resource before showing, so an unknown id throws from
				// getString and the dialog never appears.
				String msg = context.getResources().getString(msgId);
				if(dialog !=null){
					dialog.show();
					if(msg != null && !msg.equalsIgnoreCase("")){
						if(content != null){
							if(mContentPosition == TwoBtnPromptDialog.ContentPosition.CENTER)
								lp.gravity = Gravity.CENTER ;
							else if(mContentPosition == TwoBtnPromptDialog.ContentPosition.LEFT){
								lp.gravity =  Gravity.LEFT ;
							}else if(mContentPosition == TwoBtnPromptDialog.ContentPosition.RIGHT){
								lp.gravity = Gravity.RIGHT ;
							}
							content.setLayoutParams(lp);
							content.setText(msg);
						}
					}
				}
			}
		}
	}
	
	
	public void showPromptDialog(int msgId){
		if(!isDialogShowing() ){
			if(context !=null){
				String msg = context.getResources().getString(msgId);
				if(dialog !=null){
					dialog.show();
					if(msg != null && !msg.equalsIgnoreCase("")){
						if(content != null){
							lp.gravity = Gravity.CENTER;
							content.setLayoutParams(lp);
							content.setText(msg);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Sets dialog to null after dismissing, so isDialogShowing returns false from then on and
	 * every show method skips its dialog != null branch.
	 */
	public void closePromptDialog(){
		if(dialog != null && isDialogShowing() ){
			dialog.dismiss();
			dialog =  null;
		}
	}
	
	public Boolean isDialogShowing(){
		if(dialog !=null){
			return dialog.isShowing();
		}else{
			return false;
		}
	}
	
	
	/**
	 * Replaces the default close-on-click listener, so a listener set here must call
	 * closePromptDialog itself if the button should close the dialog.
	 */
	public void setPromptBtnClick(View.OnClickListener listener ){
		btn_confirm.setOnClickListener(listener);
	}
	
	public void setPromptBtnText(String text){
		btn_confirm.setText(text);
	}
	
	public void setPromptBtnText(int resId){
		btn_confirm.setText(resId);
	}
	
	/**
	 * Has an effect only while the dialog still exists, meaning before closePromptDialog has run.
	 */
	public void setOnDismissListener(final DialogInterface.OnDismissListener listener){
		if(dialog != null){
			dialog.setOnDismissListener(listener);
		}
	}
	
	
}

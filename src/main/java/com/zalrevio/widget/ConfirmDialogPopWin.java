/*
 * Full-screen popup confirm dialog with a content text, a left button and an optional right
 * button. The constructor stores the content, labels and listener, inflates d_confirm_popup, then
 * runs initViews to fill the views and install them as the popup's content, and initListeners to
 * wire the buttons. initViews reads the stored fields, so they must be set before it runs. Each
 * button calls its listener method when a listener was given and then dismisses the popup.
 */
package com.zalrevio.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalrevio.common.util.StringUtils;
import com.zalrevio.weizhushou.R;

public class ConfirmDialogPopWin extends PopupWindow {

	private Context innerContext;

	private View dialogView = null;

	private CharSequence innerContent;
	
	private TextView tvContent, btLeft, btRight, tvTitle;
	private View titleDivider;
	private OnActionClickListener listener;
	private String leftlabel, rightlabel;
	public interface OnActionClickListener {
		void onActionLeft();
		void onActionRight();
	}

	public ConfirmDialogPopWin(Context context, CharSequence content, String btnLeft,
			String btnRight, OnActionClickListener actionListener) {
		super(context);

		this.innerContext = context;
		this.innerContent = content;

		// Inflated with no parent, so the XML root's layout params are not applied; the popup's
		// size is set explicitly in initViews.
		dialogView = LayoutInflater.from(context).inflate(
				R.layout.d_confirm_popup, null);
		this.listener = actionListener;
		this.leftlabel = btnLeft;
		this.rightlabel = btnRight;
		initViews();
		initListeners();

	}

	private void initViews() {

		tvContent = (TextView) dialogView.findViewById(R.id.hint_content);
		btLeft = (TextView) dialogView.findViewById(R.id.btn_left);
		btRight = (TextView) dialogView.findViewById(R.id.btn_right);
		tvContent.setText(innerContent);
		btLeft.setText(leftlabel);
		// When StringUtils.isNull reports the right label as missing, the right button and the
		// view with id divider are hidden, leaving a one-button dialog.
		if(StringUtils.isNull(rightlabel)){
			btRight.setVisibility(View.GONE);
			dialogView.findViewById(R.id.divider).setVisibility(View.GONE);
		}else btRight.setText(rightlabel);
		tvTitle = (TextView) dialogView.findViewById(R.id.hint_title);
		titleDivider = dialogView.findViewById(R.id.title_divider);

		setContentView(dialogView);

		setBackgroundDrawable(innerContext.getResources().getDrawable(
				R.drawable.bg_transparent));

		// -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the popup covers the whole window in both
		// directions.
		setWidth(-1);
		setHeight(-1);

	}
	
	/**
	 * Exposed so callers can restyle or change the message after construction.
	 */
	public TextView getContentTextView(){
		return tvContent;
	}
	
	/**
	 * tvTitle and titleDivider are found in initViews during construction, so this is usable on
	 * any constructed instance.
	 */
	public void setTitle(String title){
		tvTitle.setVisibility(View.VISIBLE);
		titleDivider.setVisibility(View.VISIBLE);
		tvTitle.setText(title);
	}
	
	private void initListeners(){
		btLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener runs before dismiss, while the popup is still showing.
				if(listener!=null)listener.onActionLeft();
				dismiss();
			}
		});
		
		btRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener!=null)listener.onActionRight();
				dismiss();
			}
		});
	} 

}

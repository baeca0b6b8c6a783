package com.zalrevio.mobileplatform.mine.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.WriterException;
import com.zalrevio.common.MySoftCommonDataManager;
import com.zalrevio.mobileplatform.activity.SoftBaseActivity;
import com.zalrevio.mobileplatform.mine.EncodingHandler;
import com.zalrevio.weizhushou.R;

public class DimensionalCodeActivity extends SoftBaseActivity {

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		setContentView(R.layout.dimensionalcode);
		setLeftLayoutVisibility(View.VISIBLE);
		setTitle(R.string.dimensionalcode);
		
		ImageView imageView = (ImageView)findViewById(R.id.im_dcode);
		String initCode = "http://"+ MySoftCommonDataManager.getInstance().getWzsV3Address();
		Bitmap qrCodeBitmap;
		try {
			// If encoding throws WriterException, the stack trace is printed and the image view is
			// left without a bitmap.
			qrCodeBitmap = EncodingHandler.createQRCode(initCode, 350);
			imageView.setImageBitmap(qrCodeBitmap);
		} catch (WriterException e) {
			e.printStackTrace();
 		}
	}

	@Override
	public void handleMessage(Message msg) {
	}
}

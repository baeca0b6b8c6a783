/*
 * Lets the user draw signatures on a SignaturePad and saves each page as a half-size JPEG under a
 * per-user Signature folder. It returns the saved file paths to the caller. The folder is passed
 * to BaseFileUtils.Remove and recreated on entry, and passed to Remove again when the user leaves
 * by back or the header button. Pad callbacks show and hide the save, clear, undo and add buttons.
 * Add stores the current page and clears the pad, while save stores any last page and finishes
 * with the list under the key "paths".
 */
package com.zalrevio.mobileplatform.webapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.zalrevio.common.util.BaseFileUtils;
import com.zalrevio.common.util.LogUtil;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.mobileplatform.activity.SoftBaseActivity;
import com.zalrevio.mobileplatform.webapp.signature.SignaturePad;
import com.zalrevio.util.FileUtil;
import com.zalrevio.weizhushou.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * 电子密签页面
 * 
 */
public class SignatureActivity extends SoftBaseActivity{
	
	private SignaturePad signaturePad;
	private Button btn_save;
	private Button btn_clear;
	private Button btn_cancel;
	private Button btn_add;
    /**
     * Paths of pages already written, in the order they were saved, and returned as the result on
     * save.
     */
    private ArrayList<String> filePathStrings = new ArrayList<String>();
    /**
     * Upper limit on pages, counting the one on the pad. initView replaces it with the MAXPAGE
     * extra.
     */
    private int MAX_PAGE = 5;
    
    private String signaturePathString = "";
    
	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		
		setContentView(R.layout.activity_signature);
        initView();
        String userId =(String) SpfUtil.getValue("wzs_user_id", "");
        // The path is storage root, then user id, then Signature, so each user's pages go in their
        // own folder.
        signaturePathString = new StringBuilder(String.valueOf(FileUtil.getStoragePath(this))).append(File.separator).append(userId).append(File.separator).append("Signature").toString();
        // Together with the mkdirs and the clear below, this starts each visit with a fresh folder
        // and no recorded pages.
        BaseFileUtils.Remove(signaturePathString);
        new File(signaturePathString).mkdirs();
        filePathStrings.clear();
	}

	private void initView() {
		initHeadView();
        btn_save = (Button)this.findViewById(R.id.btn_save);
        btn_save.setOnClickListener(mClickListener);
        btn_clear = (Button)this.findViewById(R.id.btn_clear);
        btn_clear.setOnClickListener(mClickListener);
        btn_cancel = (Button)this.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(mClickListener);
        btn_add = (Button)this.findViewById(R.id.btn_add);
        btn_add.setOnClickListener(mClickListener);
        signaturePad = (SignaturePad)this.findViewById(R.id.signature_pad);
        signaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {

            @Override
            public void onSigned() {
                btn_save.setVisibility(View.VISIBLE);
                btn_clear.setVisibility(View.VISIBLE);
                // The pad holds one more page, so add is hidden once saved pages reach MAX_PAGE -
                // 1. With MAX_PAGE 5, after 4 added pages only save remains, and it stores the
                // fifth.
                if (filePathStrings.size() >= (MAX_PAGE - 1)) {
                    btn_add.setVisibility(View.GONE);
                } else {
                    btn_add.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onClear() {
                // After a clear, save stays visible if earlier pages exist, since it can still
                // return them.
                if (filePathStrings.size() > 0) {
                    btn_save.setVisibility(View.VISIBLE);
                } else {
                    btn_save.setVisibility(View.GONE);
                }
                btn_clear.setVisibility(View.GONE);
                btn_cancel.setVisibility(View.GONE);
                btn_add.setVisibility(View.GONE);
            }

            @Override
            public void onStokeFinish() {
                if (signaturePad.canCancel()) {
                    btn_cancel.setVisibility(View.VISIBLE);
                } else {
                    btn_cancel.setVisibility(View.GONE);
                }
            }
        });
        btn_save.setVisibility(View.GONE);
        btn_clear.setVisibility(View.GONE);
        btn_cancel.setVisibility(View.GONE);
        btn_add.setVisibility(View.GONE);
        
        // Read after the listener is set, which still works because the callbacks read MAX_PAGE
        // when they run. Values of 0 or below fall back to 5.
        MAX_PAGE = getIntent().getIntExtra("MAXPAGE",5);
        
        if(MAX_PAGE < 1){
            MAX_PAGE =  5;
        }
	}
	
	@Override
	protected void onLeftButtonClick() {
	 	signaturePad.destory();
	 	// Leaving without saving hands the folder to BaseFileUtils.Remove, as on entry, before the
	 	// usual header handling.
	 	BaseFileUtils.Remove(signaturePathString);
		super.onLeftButtonClick();
	 
	}
	
	@Override
	public void onBackPressed() {
	 	signaturePad.destory();
        BaseFileUtils.Remove(signaturePathString);
		super.onBackPressed();
	}

	private void initHeadView(){
        setLeftLayoutVisibility(View.VISIBLE);
        setTitle(R.string.signatrue_title);
    }
    @Override

    public void handleMessage(Message msg) {}
	
	private void saveBitmapToJPG(Bitmap bitmap, File photo) throws IOException {
		if (bitmap != null) {
		    Matrix matrix = new Matrix();
		    // Halves both sides, so an 800 by 400 pad bitmap is written as 400 by 200.
		    matrix.postScale(0.5f,0.5f);
		    Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		    // The source bitmap is recycled here, so the caller must not use it after this call.
		    bitmap.recycle();
			Bitmap existResault = resizeBmp;
			OutputStream stream = new FileOutputStream(photo);
			if(existResault!=null){
				// The scaled copy is recycled right after compressing, since only the file is
				// kept.
				existResault.compress(Bitmap.CompressFormat.JPEG, 80, stream);
				existResault.recycle();
			}
			if (stream != null) {
				stream.close();
			}
		}
	}
	
	/**
	 * 保存到本地缓存
	 * @return 如果成功存储，返回true 
	 */
	private boolean addSignatureToCache(Bitmap signature) {
		boolean result = false;
		try {
			// The file name is the current time in milliseconds with no extension, so names sort
			// in save order.
			String filePath = new StringBuilder(String.valueOf(signaturePathString)).append(File.separator).append(String.valueOf(System.currentTimeMillis())).toString();
            // The path is added only after the write succeeds.
			File photo = new File(filePath);
			saveBitmapToJPG(signature, photo);
            filePathStrings.add(filePath);
            result = true;
		} catch (IOException e) {
			LogUtil.i(getClass(), e);
		}
        
        return result;
	}
	private View.OnClickListener mClickListener = new View.OnClickListener() {  
        @Override  
        public void onClick(View v) {  
            switch (v.getId()) {  
            case R.id.btn_save:  
                // An empty pad adds nothing, but pages added earlier are still returned.
                if(!signaturePad.isEmpty()){
                    addSignatureToCache(signaturePad.getSignatureBitmap());
				}
				signaturePad.destory();
                Bundle bundle = new Bundle();  
                bundle.putStringArrayList("paths", filePathStrings);   
                // With no pages at all, the result still carries RESULT_OK and an empty list.
                setResult(Activity.RESULT_OK, new Intent().putExtras(bundle));  
                finish();
                break;  
            case R.id.btn_clear:  
                signaturePad.clear();
                break;  
            case R.id.btn_cancel:  
                // Undoes the last stroke, and the undo button stays shown only while more strokes
                // can be undone.
                signaturePad.cancel();
                if(signaturePad.canCancel()){
                    btn_cancel.setVisibility(View.VISIBLE);
                }else{
                    btn_cancel.setVisibility(View.GONE);
                }
                break;  
            case R.id.btn_add:  
                // Stores the current page and clears the pad for the next one; on an empty pad it
                // does nothing.
                if(!signaturePad.isEmpty()){
                    SignatureActivity.this.addSignatureToCache(signaturePad.getSignatureBitmap());
                    signaturePad.clear();
                }
                break; 
            default:
                break;
            }  
        }
        
    };
};

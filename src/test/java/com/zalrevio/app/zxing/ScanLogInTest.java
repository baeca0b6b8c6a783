package com.zalrevio.app.zxing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ScanLogInTest {
    @Test
    public void probe() throws Exception {
        Bitmap qr = QRCodeUtil.createQRImage("http://127.0.0.1:1/api/wzs/qrcode-login?uuid=1&title=OA", 300);
        System.out.println("DIRECT " + QRCodeUtil.decode2DCodeImage(qr));
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(f)) { qr.compress(Bitmap.CompressFormat.PNG, 100, out); }
        System.out.println("FILE " + f.length() + " " + QRCodeUtil.decode2DCodeImage(BitmapFactory.decodeFile(f.getPath())));
        System.out.println("MODE " + org.robolectric.annotation.GraphicsMode.class + " " + System.getProperty("robolectric.graphicsMode"));
    }
}

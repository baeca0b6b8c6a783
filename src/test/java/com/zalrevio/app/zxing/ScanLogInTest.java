/*
 * A Robolectric test of logging in to another system by scanning its QR code from an album
 * picture, run against the test back end. scanScreen drives the logged-in app to the scan screen.
 * pickPicture feeds that screen a generated picture through the album's result and waits for its
 * reaction. The two tests then check the confirm screen and the back end's stored log-in record,
 * and how a blank picture and a code without a uuid are refused.
 */
package com.zalrevio.app.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalrevio.mobileplatform.work.fragment.WorkListV3Fragment;
import com.zalrevio.test.AppTestSupport;
import com.zalrevio.weizhushou.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Scan to log in on another system: the message tab's '+' menu, 扫一扫, a picture of the other
 * system's QR code from the album, the confirm screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanLogInTest {

    @BeforeClass
    public static void startServer() {
        // Starts the test back end once for the class; the log-ins and the QR-code call go to it.
        AppTestSupport.startServer();
    }

    /** logged in, on the message tab: '+', 扫一扫, the camera allowed; returns the scan screen */
    private static Activity scanScreen() {
        FragmentActivity main = (FragmentActivity) AppTestSupport.logIn(AppTestSupport.ACCOUNT, AppTestSupport.PASSWORD);
        // Granting the camera permission up front lets the scan screen open once its prompt is
        // confirmed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WorkListV3Fragment) {
                // The '+' button is in the message-list fragment's view, so the fragments are
                // searched for that fragment.
                AppTestSupport.click(fragment.getView().findViewById(R.id.layout_right_two));
            }
        }
        // The '+' menu is a popup window, reached as the latest one the shadow application
        // recorded.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        AppTestSupport.click(menu.getContentView().findViewById(R.id.menu_scan));
        AppTestSupport.click(AppTestSupport.dialog().findViewById(R.id.btn_confirm)); // the camera permission's prompt
        Activity scan = AppTestSupport.next();
        assertTrue(scan instanceof ScanActivity);
        return scan;
    }

    /** taps 相册 and picks a picture of a QR code with this text (null: a picture without one); waits until the scan screen told or opened something */
    private static void pickPicture(Activity scan, String text) throws IOException {
        AppTestSupport.clickText(scan.getWindow().getDecorView(), "相册");
        // The album is an ACTION_GET_CONTENT intent that Robolectric records instead of starting.
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A plain 300 by 300 bitmap holds no code; otherwise QRCodeUtil encodes the text at the
        // same size.
        Bitmap picture = text == null ? Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888) : QRCodeUtil.createQRImage(text, 300);
        File file = new File(scan.getCacheDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Clearing earlier toasts makes message() reflect only this pick's reaction.
        ShadowToast.reset();
        // Hands the saved file back as the album's result.
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The picture is handled asynchronously, so this waits for either a message or a newly
        // started screen.
        assertTrue(AppTestSupport.until(() -> AppTestSupport.message() != null
                || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
    }

    @Test
    public void scannedLogInCodeIsConfirmedForTheSignedInUser() throws IOException {
        Activity scan = scanScreen();
        // The code's URL points at the test back end and carries the session uuid and the title
        // that the confirm screen shows.
        pickPicture(scan, AppTestSupport.server().getAddress() + "/api/wzs/qrcode-login?uuid=s-4711&title=OA");
        Activity confirm = AppTestSupport.next();
        assertTrue(confirm instanceof QRCodeLogin);
        // The confirm screen shows the signed-in user's display name and the title taken from the
        // code.
        assertTrue(AppTestSupport.texts(confirm.getWindow().getDecorView())
                .containsAll(List.of("张三", "即将登录OA，请确认是本人操作", "确认登录OA")));

        AppTestSupport.click(confirm.findViewById(R.id.button_confirm));
        AppTestSupport.run(1000);

        assertEquals("登录成功", AppTestSupport.message());
        assertTrue(confirm.isFinishing());
        // The back end's record for that uuid now holds the signed-in user's id.
        assertEquals("w1001", AppTestSupport.stored("qrcode_logins", "uuid", "s-4711").get("wzs_user_id").getAsString());
    }

    @Test
    public void pictureWithoutACodeAndAnInvalidCodeAreRefused() throws IOException {
        Activity scan = scanScreen();
        // A picture with no code is refused with a message, and no screen opens.
        pickPicture(scan, null);
        assertEquals("未识别到二维码", AppTestSupport.message());

        // A code without a uuid still opens the confirm screen; only the back end refuses it.
        pickPicture(scan, AppTestSupport.server().getAddress() + "/api/wzs/qrcode-login?title=OA");
        Activity confirm = AppTestSupport.next();
        AppTestSupport.click(confirm.findViewById(R.id.button_confirm));
        AppTestSupport.run(1000);

        assertEquals("二维码已失效，请刷新后重新扫描", AppTestSupport.message());
        // After the refusal the screen stays open with its button enabled, so the user can try
        // again.
        assertFalse(confirm.isFinishing());
        assertTrue(confirm.findViewById(R.id.button_confirm).isEnabled());
    }
}

/*
 * Robolectric tests of the web-app container. Pages open in WebAppActivity against the test
 * server, and plug-in calls go straight into the Cordova bridge's _cordovaNative interface. call()
 * runs a service action with a unique callback id, polls the last evaluated JavaScript for that
 * id's callbackFromNative, and parses the flag and message into an Answer. It returns null when
 * the plug-in answers only after user action; answerOf then reads that later answer. Other tests
 * drive dialogs, sensors, the clipboard, activity results and a hand-run DownloadManager through
 * shadows.
 */
package com.zalrevio.mobileplatform.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;

import cn.jarlen.photoedit.scrawl.DrawingBoardView;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import com.iflytek.cloud.SpeechRecognizer;
import com.photoselector.ui.PhotoSelectorActivity;
import com.tencent.tauth.Tencent;
import com.orm.query.Select;
import com.zalrevio.app.zxing.QRCodeUtil;
import com.zalrevio.app.zxing.QRSacnnerResultActivity;
import com.zalrevio.app.zxing.ScanActivity;
import com.zalrevio.db.entity.EventEntityV2;
import com.zalrevio.gray.GrayUtil;
import com.zalrevio.mobileplatform.contact.activity.ContactDetailV3Activity;
import com.zalrevio.mobileplatform.file.activity.FileReaderPreActivity;
import com.zalrevio.mobileplatform.graffiti.activity.GraffitiActivity;
import com.zalrevio.mobileplatform.share.util.ShareType;
import com.zalrevio.mobileplatform.webapp.signature.SignaturePad;
import com.zalrevio.test.AppTestSupport;
import com.zalrevio.weizhushou.R;

import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.SensorEventBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * The web-app container: an H5 page in WebAppActivity (its address, head view and back handling), the
 * bridge's plug-ins, file preview, screenshot and doodle, and the signature pad.
 */
@RunWith(RobolectricTestRunner.class)
public class WebAppTest {
    /**
     * Counter shared by every call in the class. Appended to the service name, it makes each
     * callback id unique, so the first UIControl call gets UIControl1 and an older answer is never
     * taken for the current one.
     */
    private static int calls;

    @BeforeClass
    public static void startServer() {
        AppTestSupport.startServer();
    }

    /** what the plug-in sent back to the page for one call */
    private static final class Answer {
        /**
         * The success flag taken from the callback script.
         */
        final boolean ok;
        /**
         * The message as an object, or an object holding a non-object message under the message
         * key.
         */
        final JSONObject json;

        Answer(boolean ok, JSONObject json) {
            this.ok = ok;
            this.json = json;
        }

        int code() {
            // MIN_VALUE marks an answer without a code, so it never equals a real code such as 0,
            // -1 or 5.
            return json.optInt("code", Integer.MIN_VALUE);
        }
    }

    private static SystemWebView webView(Activity web) {
        // Returns the first SystemWebView under the decor view; every bridge call and shadow check
        // goes through it.
        return AppTestSupport.find(web.getWindow().getDecorView(), SystemWebView.class);
    }

    /** logs in and opens 我的 - 在线客服: the help page in WebAppActivity, loaded */
    private static WebAppActivity openHelpPage() {
        Activity main = AppTestSupport.logIn(AppTestSupport.ACCOUNT, AppTestSupport.PASSWORD);
        AppTestSupport.openTab(main, "我的");
        AppTestSupport.clickText(main.getWindow().getDecorView(), "在线客服");
        WebAppActivity web = (WebAppActivity) AppTestSupport.next();
        // Reports the page loaded with the URL the web view was last asked to load, so tests act
        // on a settled screen.
        AppTestSupport.pageLoaded(web, shadowOf(webView(web)).getLastLoadedUrl());
        return web;
    }

    /** cordova.exec(service, action, args) from the page, through the bridge; the answer the page got, or null */
    private static Answer call(WebAppActivity web, String service, String action, String args) throws Exception {
        SystemWebView view = webView(web);
        // Pre-increment, so the first call's id ends in 1.
        String id = service + ++calls;
        ((SystemWebViewEngine.Bridge) shadowOf(view).getJavascriptInterface("_cordovaNative")).exec(service, action, id, args);
        // The prefix with this call's quoted id picks out the answer to this call from the
        // evaluated script.
        String head = "cordova.callbackFromNative(" + JSONObject.quote(id) + ",";
        String script = null;
        // Polls up to 20 times at 100 ms each, about 2 s of scheduler time, and stops once the
        // last evaluated script holds the prefix. Only the last script is checked, so an answer
        // replaced by a later one is missed.
        for (int waited = 0; waited < 20 && (script == null || !script.contains(head)); waited++) {
            AppTestSupport.run(100);
            script = shadowOf(view).getLastEvaluatedJavascript();
        }
        // No answer yet means the plug-in is waiting for the user or a later event; those tests
        // assert null and read the answer later with answerOf.
        if (script == null || !script.contains(head)) {
            return null;
        }
        String rest = script.substring(script.indexOf(head) + head.length());
        // rest starts with the success flag. The message is the text after the first comma and
        // before the last, so true,{"code":0},false gives {"code":0}.
        boolean ok = rest.startsWith("true");
        String message = rest.substring(rest.indexOf(',') + 1, rest.lastIndexOf(','));
        return answer(ok, message);
    }

    private static Answer answer(boolean ok, String message) throws Exception {
        // An object message is parsed directly. Anything else, such as a quoted string, is wrapped
        // in a one-element array to parse it and is kept under message, so "INVALID_ACTION"
        // becomes {"message":"INVALID_ACTION"}.
        return new Answer(ok, message.startsWith("{") ? new JSONObject(message)
                : new JSONObject().put("message", new org.json.JSONArray("[" + message + "]").get(0)));
    }

    private static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void customerServiceOpensTheHelpPageWithItsButtonsAndBackHandling() {
        WebAppActivity web = openHelpPage();
        WebView view = webView(web);

        String url = shadowOf(view).getLastLoadedUrl();
        // The URL carries a __from=setting marker and a language parameter whose value is not
        // checked.
        assertTrue(url, url.startsWith(AppTestSupport.server().getAddress() + "/feedback/feedback/index?__from=setting&__language__="));
        assertEquals("吐槽", web.getHeadView().getRightTwoContent());
        assertEquals(View.GONE, web.getHeadView().getLeftThree().getVisibility());

        // 吐槽 opens the support site's page for the product
        AppTestSupport.click(web.findViewById(R.id.layout_right_two));
        Activity tuCao = AppTestSupport.next();
        assertTrue(tuCao instanceof WebAppActivity);
        assertTrue(tuCao.getIntent().getStringExtra("url").startsWith("https://support.qq.com/product/"));
        // The opened page is finished and back() returns to the help page, so the checks below act
        // on it.
        tuCao.finish();
        AppTestSupport.back();

        // a link followed: the close button shows, back goes back a page and the screen stays
        String more = AppTestSupport.server().getAddress() + "/feedback/feedback/more";
        // Two history entries plus the visited-history callback give the view a page to go back
        // to; the test then expects the close button to show.
        shadowOf(view).pushEntryToHistory(url);
        shadowOf(view).pushEntryToHistory(more);
        shadowOf(view).getWebViewClient().doUpdateVisitedHistory(view, more, false);
        AppTestSupport.pageLoaded(web, more);
        assertEquals(View.VISIBLE, web.getHeadView().getLeftThree().getVisibility());
        // With history present, back calls goBack once instead of closing the screen.
        web.onBackPressed();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(web.isFinishing());

        // on the first page back leaves the screen
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }

    @Test
    public void thePagesSharePanelCopiesTheLinkRefreshesAndSetsTheTextSize() {
        Activity main = AppTestSupport.logIn(AppTestSupport.ACCOUNT, AppTestSupport.PASSWORD);
        String page = AppTestSupport.server().getAddress() + "/wzsdownload/index.html";
        // ShareType.ALL makes the right head button open the share panel used below.
        JumpParam param = new JumpParam(main, page);
        param.setShareType(ShareType.ALL.value());
        WebAppActivity.jumpToWebPage(param);
        WebAppActivity web = (WebAppActivity) AppTestSupport.next();
        WebView view = webView(web);
        AppTestSupport.pageLoaded(web, shadowOf(view).getLastLoadedUrl());

        AppTestSupport.click(web.findViewById(R.id.layout_right_two));
        View panel = AppTestSupport.dialog().getWindow().getDecorView();
        assertTrue(AppTestSupport.texts(panel).toString(), AppTestSupport.texts(panel).containsAll(
                List.of("收藏", "QQ好友", "复制链接", "字体大小", "吐槽", "刷新")));
        assertFalse(AppTestSupport.texts(panel).contains("微信好友"));    // WeChat is not installed
        AppTestSupport.clickText(panel, "复制链接");
        ClipboardManager clipboard = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
        // startsWith is used because the copied link may carry added query parameters.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith(page));
        assertEquals("已复制到剪贴板", AppTestSupport.message());

        // The panel is opened again before each action.
        AppTestSupport.click(web.findViewById(R.id.layout_right_two));
        AppTestSupport.clickText(AppTestSupport.dialog().getWindow().getDecorView(), "刷新");
        assertEquals(1, shadowOf(view).getReloadInvocations());

        AppTestSupport.click(web.findViewById(R.id.layout_right_two));
        AppTestSupport.clickText(AppTestSupport.dialog().getWindow().getDecorView(), "字体大小");
        SeekBar size = AppTestSupport.dialog().findViewById(R.id.fontSeekBar);
        // Calls the listener directly with progress 3, as if the user had moved the bar; that step
        // must set the web view's text zoom to 140.
        shadowOf(size).getOnSeekBarChangeListener().onProgressChanged(size, 3, true);
        assertEquals(140, view.getSettings().getTextZoom());
    }

    @Test
    public void anArticleShowsItsReadsAndPraisesAndTakesTheUsersPraise() throws Exception {
        Activity main = AppTestSupport.logIn(AppTestSupport.ACCOUNT, AppTestSupport.PASSWORD);
        AppTestSupport.until(() -> GrayUtil.hasGray("DCYJY-READ-NUM"));    // the tenant's gray functions arrive
        String article = "https://research.example/articles/q1";
        // The article address is URL-encoded into the url parameter, while praises are recorded
        // against the plain address.
        String page = AppTestSupport.server().getAddress() + "/dcyjy/article/view?url=" + URLEncoder.encode(article, "utf-8");
        WebAppActivity.jumpToWebPage(new JumpParam(main, page));
        WebAppActivity web = (WebAppActivity) AppTestSupport.next();
        AppTestSupport.pageLoaded(web, shadowOf(webView(web)).getLastLoadedUrl());
        // The read and praise counters appear only after the page loads, so the test waits for the
        // view to exist.
        AppTestSupport.until(() -> web.findViewById(R.id.read_num) != null);

        assertEquals("阅读 1", text(web, R.id.read_num));
        assertEquals("0", text(web, R.id.praise_num));
        // right_view toggles the praise: the first click adds this user's praise and the second
        // removes it. Each time the test waits for the server before checking the counter.
        AppTestSupport.click(web.findViewById(R.id.right_view));
        AppTestSupport.until(() -> AppTestSupport.server().praisesOf(article).size() == 1);
        assertEquals("1", text(web, R.id.praise_num));
        assertEquals(List.of("w1001"), AppTestSupport.server().praisesOf(article));
        AppTestSupport.click(web.findViewById(R.id.right_view));
        AppTestSupport.until(() -> AppTestSupport.server().praisesOf(article).isEmpty());
        assertEquals("0", text(web, R.id.praise_num));
        assertTrue(AppTestSupport.server().praisesOf(article).isEmpty());
    }

    @Test
    public void aLongPressedQrCodeImageOffersItsMenuAndOpensWhatTheCodeSays() throws Exception {
        WebAppActivity web = openHelpPage();
        String link = AppTestSupport.server().getAddress() + "/wzsdownload/jump.html";
        File image = new File(web.getCacheDir(), "qr.png");
        // Writes a real 300-pixel QR image of the link as a PNG in the cache, so the web view can
        // point at it by file URL.
        try (FileOutputStream out = new FileOutputStream(image)) {
            QRCodeUtil.createQRImage(link, 300).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SystemWebView view = webView(web);
        // The hit test result makes the long press look as if it landed on that image.
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "file://" + image.getPath()));
        assertTrue(shadowOf(view).getOnLongClickListener().onLongClick(view));    // the press the web view reports
        // Polls up to 300 times at 100 ms each for the menu dialog.
        for (int i = 0; i < 300 && AppTestSupport.dialog() == null; i++) {
            AppTestSupport.run(100);    // the picture is read on a thread
        }

        View menu = AppTestSupport.dialog().getWindow().getDecorView();
        assertTrue(AppTestSupport.texts(menu).toString(), AppTestSupport.texts(menu).containsAll(List.of("保存图片", "查看大图", "识别图中二维码")));
        AppTestSupport.clickText(menu, "识别图中二维码");
        Activity result = AppTestSupport.next();
        assertTrue(result instanceof QRSacnnerResultActivity);
        // The decoded text must be exactly the link encoded above.
        assertEquals(link, result.getIntent().getStringExtra("result"));
    }

    @Test
    public void uiControlSetsTheTitleAndAnswersAlertsAndRefusesWhatItDoesNotKnow() throws Exception {
        WebAppActivity web = openHelpPage();

        // setTitle answers at once with success.
        assertTrue(call(web, "UIControl", "setTitle", "[\"报销审批\"]").ok);
        assertEquals("报销审批", web.getHeadView().getTitle());

        // alert answers only when its button is pressed, so call() returns null; answerOf then
        // reads the code 0 sent on close.
        assertNull(call(web, "UIControl", "alert", "[{\"message\":\"已提交\",\"buttonName\":\"知道了\"}]"));
        AppTestSupport.clickText(AppTestSupport.dialog().getWindow().getDecorView(), "知道了");
        Answer closed = answerOf(web);
        assertTrue(closed.ok);
        assertEquals(0, closed.code());

        // An alert without a message fails with code -1, and an unknown action fails with the
        // message INVALID_ACTION.
        Answer noMessage = call(web, "UIControl", "alert", "[{}]");
        assertFalse(noMessage.ok);
        assertEquals(-1, noMessage.code());
        assertEquals("INVALID_ACTION", call(web, "UIControl", "shakeHands", "[]").json.getString("message"));
    }

    @Test
    public void appControlOpensWindowsAndTheSharePanelAndRejectsBadArguments() throws Exception {
        WebAppActivity web = openHelpPage();

        // The plug-in refuses type 9 with a parameter-error message.
        Answer badType = call(web, "AppControl", "share", "[{\"type\":9,\"url\":\"http://a.example/\"}]");
        assertFalse(badType.ok);
        assertEquals("参数错误", badType.json.getString("message"));

        assertTrue(call(web, "AppControl", "share", "[{\"type\":0,\"title\":\"帮助中心\"}]").ok);
        assertTrue(AppTestSupport.texts(AppTestSupport.dialog().getWindow().getDecorView()).contains("复制链接"));
        AppTestSupport.clickText(AppTestSupport.dialog().getWindow().getDecorView(), "QQ好友");
        AppTestSupport.run(1000);
        assertEquals("分享到QQ成功", AppTestSupport.message());
        // Tencent.lastShare gives the bundle the app passed for sharing: the title from the call
        // and the current page URL as target.
        assertEquals("帮助中心", Tencent.lastShare().getString("title"));
        assertEquals(shadowOf(webView(web)).getLastLoadedUrl(), Tencent.lastShare().getString("targetUrl"));

        String page = AppTestSupport.server().getAddress() + "/wzsdownload/index.html";
        assertTrue(call(web, "AppControl", "openWindow", "[{\"url\":\"" + page + "\"}]").ok);
        Activity opened = AppTestSupport.next();
        assertTrue(opened instanceof WebAppActivity);
        // openWindow adds a __from=wzs marker as the first query parameter.
        assertTrue(shadowOf(webView(opened)).getLastLoadedUrl().startsWith(page + "?__from=wzs"));
    }

    @Test
    public void aPictureThePageSharesToQQShowsThatQQTookIt() throws Exception {
        WebAppActivity web = openHelpPage();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 8 PNG is sent inline as a base64 data URL; the app must write it to a local file
        // for QQ to read.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String image = "data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray());

        assertTrue(call(web, "AppControl", "share2", "[{\"way\":0,\"image\":\"" + image + "\"}]").ok);
        AppTestSupport.run(1000);
        assertEquals("分享到QQ成功", AppTestSupport.message());
        assertTrue(new File(Tencent.lastShare().getString("imageLocalUrl")).isFile());
    }

    @Test
    public void devicePlugInsAnswerFromTheDevice() throws Exception {
        WebAppActivity web = openHelpPage();

        Answer device = call(web, "DeviceInfo", "getDeviceInfo", "[]");
        assertEquals("com.zalrevio.weizhushou", device.json.getString("appId"));
        assertEquals("android", device.json.getString("phoneType"));
        // Only installed packages come back: the app itself is installed, and com.tencent.mm is
        // not in this environment.
        Answer installed = call(web, "DeviceInfo", "checkInstalledApps", "[{\"apps\":[\"com.zalrevio.weizhushou\",\"com.tencent.mm\"]}]");
        assertEquals("[\"com.zalrevio.weizhushou\"]", installed.json.getJSONArray("data").toString());
        // A missing apps list fails with -1.
        assertEquals(-1, call(web, "DeviceInfo", "checkInstalledApps", "[{}]").code());

        assertTrue(call(web, "MAppStore", "openAppStore", "[{\"appId\":\"com.zalrevio.weizhushou\"}]").ok);
        assertEquals("market://details?id=com.zalrevio.weizhushou",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        assertTrue(call(web, "MIm", "isImEnable", "[]").json.getBoolean("enable"));
        // Without the FIDO gray function, checkFidoStatus gives -2.
        assertEquals(-2, call(web, "MFido", "checkFidoStatus", "[]").code());
    }

    @Test
    public void fidoPlugInOffersToOpenThenRegistersAndAuthenticatesAgainstTheBackEnd() throws Exception {
        // FIDO is switched on by adding it to the first tenant's gray functions on the server. The
        // finally block removes it, so later tests in the class see it off again.
        JsonArray gray = AppTestSupport.server().data().getAsJsonArray("tenants").get(0).getAsJsonObject().getAsJsonArray("gray_functions");
        gray.add("FIDO");
        try {
            WebAppActivity web = openHelpPage();
            AppTestSupport.until(() -> GrayUtil.hasGray("FIDO"));
            // The keyguard is reported secure before any FIDO call.
            shadowOf((KeyguardManager) web.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);

            // nothing registered: the device has no key for the user, the app offers to open FIDO
            assertNull(call(web, "MFido", "fidoAuth", "[]"));
            // The first fidoAuth gets no immediate answer; the open prompt comes up as a dialog.
            AppTestSupport.until(() -> AppTestSupport.dialog() != null);
            assertEquals("您还未开启生物识别认证，是否开启？", AppTestSupport.message());
            AppTestSupport.clickText(AppTestSupport.dialog().getWindow().getDecorView(), "取消");
            // Declining answers the page with code 5.
            assertEquals(5, answerOf(web).code());

            // opened: the way is registered with the back end, then the page's authentication is signed with its key
            String refused = shadowOf(webView(web)).getLastEvaluatedJavascript();
            // The second fidoAuth also waits, this time for the open prompt to be confirmed.
            assertNull(call(web, "MFido", "fidoAuth", "[]"));
            AppTestSupport.until(() -> AppTestSupport.dialog() != null);
            AppTestSupport.clickText(AppTestSupport.dialog().getWindow().getDecorView(), "确认开启");
            // Waits until the last evaluated script differs from the refusal saved above, which
            // means the authentication answer has arrived.
            AppTestSupport.until(() -> !refused.equals(shadowOf(webView(web)).getLastEvaluatedJavascript()));
            Answer auth = answerOf(web);
            assertEquals(0, auth.code());
            assertEquals("认证成功", auth.json.getString("message"));
            // The server now holds exactly one FIDO registration for this user.
            assertEquals(1, AppTestSupport.stored("users", "wzs_user_id", "w1001").getAsJsonObject("fido_registrations").size());
        } finally {
            gray.remove(new JsonPrimitive("FIDO"));
        }
    }

    @Test
    public void statisticsPlugInRecordsTheEventAndRefusesOneWithoutAnApp() throws Exception {
        WebAppActivity web = openHelpPage();

        long now = System.currentTimeMillis();
        assertTrue(call(web, "MStatistics", "buryingPoint",
                "[{\"eventId\":\"10002_01_01\",\"eventType\":0,\"value\":{\"appcode\":\"10002\"},\"startTime\":" + now + "}]").ok);
        // The event is stored locally in EventEntityV2 as one row under its eventId.
        assertEquals(1, Select.from(EventEntityV2.class).where("EVENT_ID=?", new String[]{"10002_01_01"}).list().size());
        // Without appcode in value, the call fails with -1.
        Answer noApp = call(web, "MStatistics", "buryingPoint", "[{\"eventId\":\"10002_01_01\",\"value\":{},\"startTime\":" + now + "}]");
        assertFalse(noApp.ok);
        assertEquals(-1, noApp.code());
    }

    @Test
    public void contactPlugInOpensThePersonAndNeedsAUserId() throws Exception {
        WebAppActivity web = openHelpPage();

        // Without userId the call fails with -1; with one, it opens the contact detail with the
        // plug-in flag set.
        assertEquals(-1, call(web, "MContact", "openContactDetail", "[{}]").code());
        assertTrue(call(web, "MContact", "openContactDetail", "[{\"userId\":\"1002\"}]").ok);
        Activity detail = AppTestSupport.next();
        assertTrue(detail instanceof ContactDetailV3Activity);
        assertTrue(detail.getIntent().getBooleanExtra("openContactDetailByPlugin", false));
    }

    @Test
    public void scanPlugInAsksForTheCameraThenScansAndRefusesAnUnknownMode() throws Exception {
        WebAppActivity web = openHelpPage();

        // scanMode 5 is refused with -1 before any prompt.
        assertEquals(-1, call(web, "MQRcode", "scan", "[{\"scanMode\":5}]").code());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Even with the camera granted, the scan waits for a dialog to be confirmed, and only then
        // starts ScanActivity.
        assertNull(call(web, "MQRcode", "scan", "[{\"scanMode\":0}]"));
        AppTestSupport.clickText(AppTestSupport.dialog().getWindow().getDecorView(), "确定");
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
    }

    @Test
    public void audioPlugInRecordsAndTranslatesWhatWasSaid() throws Exception {
        WebAppActivity web = openHelpPage();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        // The answer to startRecord is not read here; answerOf after the wait gives its code 0.
        call(web, "MAudio", "startRecord", "[]");
        // the microphone gives its sound in real time: recording until some of it is written, however long that takes
        assertTrue(AppTestSupport.until(() -> AppTestSupport.recorded(web)));
        assertEquals(0, answerOf(web).code());
        Answer stopped = call(web, "MAudio", "stopRecord", "[]");
        String localId = stopped.json.getString("localId");
        assertTrue(localId, localId.startsWith("wzslocalresource://") && localId.endsWith(".pcm"));

        // The recogniser's preset text is what the translation must carry back to the page.
        SpeechRecognizer.setSpeechInput("明天上午开会");
        call(web, "MAudio", "translateVoice", "[{\"localId\":\"" + localId + "\"}]");
        AppTestSupport.run(2000);
        // Polls until a script containing the phrase reaches the page, then parses that script as
        // the answer.
        AppTestSupport.until(() -> shadowOf(webView(web)).getLastEvaluatedJavascript().contains("明天上午开会"));
        Answer translated = answerOf(web);
        assertTrue(translated.ok);
        assertTrue(translated.json.toString(), translated.json.toString().contains("明天上午开会"));
    }

    @Test
    public void shakePlugInAnswersAShakeOfTheDevice() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        WebAppActivity web = openHelpPage();

        // watchShake answers 0 at once, and a later shake sends code 1; clearShake then answers 0.
        assertEquals(0, call(web, "MShake", "watchShake", "[{\"vibrating\":false}]").code());
        shake(sensors);
        assertEquals(1, answerOf(web).code());
        assertEquals(0, call(web, "MShake", "clearShake", "[]").code());
    }

    static void shake(SensorManager sensors) {
        // One accelerometer reading of 25 on x and 9.8 on z, stamped with the current clock,
        // followed by 300 ms of scheduler time.
        SensorEvent event = SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[]{25f, 0f, 9.8f})
                .setTimestamp(SystemClock.elapsedRealtimeNanos()).build();
        shadowOf(sensors).sendSensorEventToListeners(event);
        AppTestSupport.run(300);
    }

    @Test
    public void cameraPlugInOpensThePickerAndAnswersThePickedPictures() throws Exception {
        WebAppActivity web = openHelpPage();

        // The positional arguments include the album source; no answer comes until the picker
        // returns.
        assertNull(call(web, "Camera", "chooseImage", "[3,200,200,false,[\"album\"]]"));
        Activity picker = AppTestSupport.next();
        assertTrue(picker instanceof PhotoSelectorActivity);
        Bundle picked = new Bundle();
        ArrayList<String> paths = new ArrayList<>();
        paths.add("/sdcard/DCIM/a.jpg");
        picked.putStringArrayList("paths", paths);
        // The result is a bundle under result that holds a paths list, which is the shape the
        // plug-in reads back.
        picker.setResult(Activity.RESULT_OK, new Intent().putExtra("result", picked));
        picker.finish();
        AppTestSupport.back();
        AppTestSupport.run(300);

        Answer answer = answerOf(web);
        assertEquals("[\"wzslocalresource:\\/\\/\\/sdcard\\/DCIM\\/a.jpg\"]", answer.json.getJSONArray("localIds").toString());
    }

    @Test
    public void filePreviewDownloadsTheFileFromTheBackEndAndShowsIt() throws Exception {
        WebAppActivity web = openHelpPage();

        String fileUrl = AppTestSupport.server().getAddress() + "/files/meeting.txt";
        // A relative fileUrl is refused with -1.
        assertEquals(-1, call(web, "MFile", "filePreview", "[{\"fileUrl\":\"files/meeting.txt\"}]").code());
        assertTrue(call(web, "MFile", "filePreview", "[{\"fileUrl\":\"" + fileUrl + "\",\"fileName\":\"会议纪要.txt\"}]").ok);
        FileReaderPreActivity reader = (FileReaderPreActivity) AppTestSupport.next();
        assertTrue(AppTestSupport.texts(reader.getWindow().getDecorView()).contains("会议纪要.txt"));
        // asked again while that download runs: the second screen follows it and opens the file too
        assertTrue(call(web, "MFile", "filePreview", "[{\"fileUrl\":\"" + fileUrl + "\",\"fileName\":\"会议纪要.txt\"}]").ok);
        FileReaderPreActivity again = (FileReaderPreActivity) AppTestSupport.next();

        // Two screens asked, but only one download is queued, which systemDownloads asserts;
        // completing it must show both screens' web views.
        File file = systemDownloads(again);
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("三楼会议室"));
        assertEquals(View.VISIBLE, reader.findViewById(R.id.webView).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.webView).getVisibility());
    }

    /** plays Android's DownloadManager: fetches the one queued download and tells the app it completed */
    private static File systemDownloads(Activity activity) throws Exception {
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one request must be queued.
        assertEquals(1, shadowOf(manager).getRequestCount());
        long id = 0;
        // Finds the lowest id that has a request, counting from 0.
        while (shadowOf(manager).getRequest(id) == null) {
            id++;
        }
        DownloadManager.Request request = shadowOf(manager).getRequest(id);
        // The file is written where the request's destination points, with bytes fetched from the
        // request URI on the test server.
        File target = new File(shadowOf(request).getDestination().getPath());
        target.getParentFile().mkdirs();
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            Files.write(target.toPath(), in.readAllBytes());
        }
        // Marks the request successful and broadcasts DOWNLOAD_COMPLETE with its id, then runs 500
        // ms for receivers to act.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        AppTestSupport.run(500);
        return target;
    }

    @Test
    public void screenshotThenDoodleGivesThePageTheDrawnPicture() throws Exception {
        WebAppActivity web = openHelpPage();

        Answer shot = call(web, "MScreenShot", "screenShot", "[]");
        String localId = shot.json.getString("localResourceId");
        assertTrue(new File(localId.substring("wzslocalresource://".length())).isFile());

        // A missing file gives -2.
        assertEquals(-2, call(web, "MScreenShot", "graffiti", "[{\"url\":\"wzslocalresource:///none.jpg\"}]").code());
        // graffiti answers only when the doodle screen sends its picture; rightBtn sets the button
        // label clicked below.
        assertNull(call(web, "MScreenShot", "graffiti", "[{\"url\":\"" + localId + "\",\"rightBtn\":\"发送\"}]"));
        GraffitiActivity graffiti = (GraffitiActivity) AppTestSupport.next();
        DrawingBoardView board = graffiti.findViewById(R.id.drawView);
        // Polls up to 200 times at 100 ms each.
        for (int i = 0; i < 200 && !board.isReady(); i++) {
            AppTestSupport.run(100);    // the picture is put on the board once the screen is laid out
        }
        long t = SystemClock.uptimeMillis();
        // A down, move and up stroke from (10,10) to (60,60) draws a line before sending.
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 60, 60, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 60, 60, 0));
        AppTestSupport.clickText(graffiti.getWindow().getDecorView(), "发送");
        assertTrue(graffiti.isFinishing());
        AppTestSupport.back();

        Answer drawn = answerOf(web);
        String drawnPath = drawn.json.getString("localResourceId").substring("wzslocalresource://".length());
        // decodeFile returns null unless the file is a readable image.
        assertNotNull(BitmapFactory.decodeFile(drawnPath));
    }

    @Test
    public void signaturePadHandsBackTheSignedPages() {
        Activity main = AppTestSupport.logIn(AppTestSupport.ACCOUNT, AppTestSupport.PASSWORD);
        // The pad is asked for at most two pages with request code 7; only one page is signed, so
        // one path comes back.
        main.startActivityForResult(new Intent(main, SignatureActivity.class).putExtra("MAXPAGE", 2), 7);
        Activity pad = AppTestSupport.next();

        SignaturePad signature = pad.findViewById(R.id.signature_pad);
        long t = SystemClock.uptimeMillis();
        // A stroke across the pad must make the save button visible.
        signature.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        signature.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 120, 80, 0));
        signature.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 160, 90, 0));
        AppTestSupport.run(100);
        assertEquals(View.VISIBLE, pad.findViewById(R.id.btn_save).getVisibility());
        AppTestSupport.click(pad.findViewById(R.id.btn_save));

        assertTrue(pad.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pad).getResultCode());
        ArrayList<String> paths = shadowOf(pad).getResultIntent().getStringArrayListExtra("paths");
        assertEquals(1, paths.size());
        Bitmap page = BitmapFactory.decodeFile(paths.get(0));
        assertNotNull(page);
    }

    /** the last answer the page got */
    private static Answer answerOf(WebAppActivity web) throws Exception {
        // Unlike call(), this matches no id: it reads whatever answer was evaluated last and skips
        // past the id up to the first comma.
        String script = shadowOf(webView(web)).getLastEvaluatedJavascript();
        String head = "cordova.callbackFromNative(";
        String rest = script.substring(script.indexOf(head) + head.length());
        rest = rest.substring(rest.indexOf(',') + 1);
        boolean ok = rest.startsWith("true");
        // Parses the flag and the message between the next comma and the last one, in the same way
        // as call().
        return answer(ok, rest.substring(rest.indexOf(',') + 1, rest.lastIndexOf(',')));
    }

    /**
     * Delegates to JUnit; tests pass call results here, which are null when no answer came yet.
     */
    private static void assertNull(Object value) {
        org.junit.Assert.assertNull(value);
    }
}

package tw.com.peltanor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import adapter.TabPagerAdapter;
import helper.ImageHelper;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import tw.com.peltanor.app.util.MyViewPager;
import tw.com.peltanor.twtm.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String SITE = "http://www.site.example/app/";

    private MainActivity activity;

    private MainActivity launch(String link) {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        activity = Robolectric.buildActivity(MainActivity.class, intent.putExtra("link", link)).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void store(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString(key, value).commit();
    }

    private MyViewPager pager() {
        return activity.findViewById(R.id.viewpager);
    }

    private View tab(int position) {
        return ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(position);
    }

    private WebView page(int position) {
        return (WebView) ((TabPagerAdapter) pager().getAdapter()).getItem(position).getView();
    }

    private WebView containerPage() {
        return (WebView) activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    private String title(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        idle();
    }

    @Test
    public void launchShowsHeaderTabsAndFirstPage() {
        store("push_id", "tok");
        store("national_id", "A123");
        launch(null);
        assertEquals(activity.getString(R.string.title_1), title(R.id.titleTextView2));
        assertEquals(activity.getString(R.string.title_2), title(R.id.titleTextView3));
        assertEquals(13, ((ViewGroup) tab(0).getParent()).getChildCount());
        assertTrue(((TextView) tab(12)).getCompoundDrawables()[0] != null);
        assertEquals(SITE + "new.php?appToken=tok", shadowOf(page(0)).getLastLoadedUrl());
        assertEquals("national_id=A123", CookieManager.getInstance().getCookie("http://www.site.example"));
    }

    @Test
    public void selectingTabShowsTitlesAndReloadsPage() {
        launch(null);
        tab(2).performClick();
        idle();
        assertEquals(activity.getString(R.string.title_2), title(R.id.titleTextView1));
        assertEquals(activity.getString(R.string.title_3), title(R.id.titleTextView2));
        assertEquals(activity.getString(R.string.title_4), title(R.id.titleTextView3));
        page(3).loadUrl("about:blank");
        pager().setCurrentItem(3);
        idle();
        assertEquals(activity.getString(R.string.title_4), title(R.id.titleTextView2));
        assertEquals(SITE + "index.php", shadowOf(page(3)).getLastLoadedUrl());
    }

    @Test
    public void reselectingTabReloadsPage() {
        launch(null);
        page(0).loadUrl("about:blank");
        tab(0).performClick();
        assertEquals(SITE + "new.php", shadowOf(page(0)).getLastLoadedUrl());
    }

    @Test
    public void shareTabStartsChooserAndReturnsToPreviousTab() {
        launch(null);
        pager().setCurrentItem(11);
        idle();
        pager().setCurrentItem(12);
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(activity.getString(R.string.app_name) + "App" + activity.getString(R.string.good_msg)
                + activity.getString(R.string.share_link), send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(11, pager().getCurrentItem());
        activity.getSupportFragmentManager().beginTransaction().add(EmptyFragment.newInstance(), null).commitNow();
    }

    @Test
    public void backGoesBackInPageElseAsksToExit() {
        launch(null);
        shadowOf(page(0)).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(page(0)).getGoBackInvocations());
        assertEquals(null, ShadowDialog.getLatestDialog());
        shadowOf(page(0)).setCanGoBack(false);
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.exit_msg1) + activity.getString(R.string.app_name),
                shadowOf(dialog).getTitle());
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void linkExtraOpensPageOverPager() {
        store("push_id", "tok");
        launch(SITE + "x.php?id=1");
        View container = activity.findViewById(R.id.container);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(SITE + "x.php?id=1&appToken=tok", shadowOf(containerPage()).getLastLoadedUrl());
        tab(1).performClick();
        idle();
        assertEquals(View.GONE, container.getVisibility());
        activity.onNewIntent(new Intent().putExtra("link", SITE + "y.php"));
        idle();
        assertEquals(SITE + "y.php?appToken=tok", shadowOf(containerPage()).getLastLoadedUrl());
        activity.onBackPressed();
        idle();
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(SITE + "x.php?id=1&appToken=tok", shadowOf(containerPage()).getLastLoadedUrl());
        activity.onBackPressed();
        idle();
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void offlineShowsNetworkErrorUntilConnected() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        launch(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.err_network), shadowOf((AlertDialog) dialog).getMessage());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(dialog, again);
        assertTrue(again.isShowing());
        shadowOf(manager).setActiveNetworkInfo(online);
        click(again, AlertDialog.BUTTON_POSITIVE);
        assertSame(again, ShadowDialog.getLatestDialog());
        assertFalse(again.isShowing());
    }

    @Test
    public void qrScanOpensScannedPage() {
        ActivityController<QRCodeActivity> controller = Robolectric.buildActivity(QRCodeActivity.class,
                new Intent().putExtra("QRCODE_URL", "www.site.example").putExtra("QRCODE_TYPE", "url")).setup();
        QRCodeActivity scanner = controller.get();
        scanner.handleResult(new Result("123", null, null, BarcodeFormat.EAN_13));
        assertEquals(scanner.getString(R.string.qrcode_error), ShadowToast.getTextOfLatestToast());
        assertFalse(scanner.isFinishing());
        scanner.handleResult(new Result("/app/x.php", null, null, BarcodeFormat.QR_CODE));
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        controller.pause();
        launch(null);
        activity.onActivityResult(ImageHelper.REQUEST_QR_CODE, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container).getVisibility());
        assertEquals(SITE + "x.php", shadowOf(containerPage()).getLastLoadedUrl());
    }

    @Test
    public void galleryPhotoIsUploadedWithQueryPartsThenPageReloads() throws Exception {
        store("push_id", "tok");
        launch(null);
        File picked = new File(activity.getCacheDir(), "picked.jpg");
        Files.write(picked.toPath(), new byte[] {1, 2, 3, 4});
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse());
            server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
            activity.setUploadUrl(server.url("/upload?member=7&kind=photo").toString());
            activity.setBaseUrl("www.site.example/app/member.php");
            page(0).loadUrl("about:blank");
            activity.onActivityResult(ImageHelper.REQUEST_GALLERY, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(picked)));
            Dialog confirm = ShadowDialog.getLatestDialog();
            assertEquals(activity.getString(R.string.upload_confirm), shadowOf(confirm).getTitle());
            click(confirm, AlertDialog.BUTTON_POSITIVE);
            Dialog progress = ShadowDialog.getLatestDialog();
            RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
            assertEquals("POST", request.getMethod());
            assertTrue(request.getHeader("Content-Type").startsWith("multipart/form-data"));
            String body = request.getBody().readString(java.nio.charset.StandardCharsets.ISO_8859_1);
            assertTrue(body.matches("(?s).*name=\"image\"; filename=\"img_\\d{8}_\\d{6}\\.jpg\".*\r\n\r\n\u0001\u0002\u0003\u0004\r\n.*"));
            assertTrue(body.contains("name=\"member\"\r\nContent-Length: 1\r\n\r\n7\r\n"));
            assertTrue(body.contains("name=\"kind\"\r\nContent-Length: 5\r\n\r\nphoto\r\n"));
            for (int i = 0; i < 100 && !"https://www.site.example/app/member.php?appToken=tok"
                    .equals(shadowOf(page(0)).getLastLoadedUrl()); i++) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
            assertEquals("https://www.site.example/app/member.php?appToken=tok", shadowOf(page(0)).getLastLoadedUrl());
            assertFalse(progress.isShowing());
        }
    }

    @Test
    public void cameraPhotoWithoutUploadUrlSendsNothing() throws Exception {
        launch(null);
        Files.write(new File(activity.getImageHelper().outputPath).toPath(), new byte[] {1});
        activity.onActivityResult(ImageHelper.REQUEST_CAMERA, Activity.RESULT_OK, null);
        Dialog confirm = ShadowDialog.getLatestDialog();
        click(confirm, AlertDialog.BUTTON_POSITIVE);
        assertSame(confirm, ShadowDialog.getLatestDialog());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.tag.equals("NULL UPLOAD URL: ")));
    }

    @Test
    public void pagerIgnoresSwipesWhenNotSwipable() {
        launch(null);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        pager().setIsSwipable(false);
        assertFalse(pager().onTouchEvent(down));
        pager().setIsSwipable(true);
        assertTrue(pager().onTouchEvent(down));
    }
}

/*
 * Hosts a swipeable tab pager of web pages plus an action tab, an overlay container for pages
 * opened from links and QR scans, and a photo upload flow. initViews builds the fragment list and
 * icons, wires the tab indicator so page changes reach onPageSelected, and checks the launch
 * intent for a "link" extra right away and again 1.5 seconds later. Every WebFragment URL goes
 * through appendPushToken, which reads the application helper, so onCreate must assign
 * applicationHelper before initViews. Image results from onActivityResult pass through
 * uploadCallback to a confirmation dialog and then uploadFile, which posts photoPath to uploadUrl
 * and afterwards reloads the current web tab with baseUrl. Back presses unwind the overlay back
 * stack first, then the current page's history, and finally ask before exiting.
 */
package tw.com.peltanor.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.TabPageIndicator;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import adapter.TabPagerAdapter;

import helper.ImageHelper;
import helper.ImageLoader;
import helper.LogHelper;
import helper.MemberHelper;
import helper.NetworkChecker;
import helper.PreferenceStore;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import pages.LinkPage;
import pages.MainPage;
import pages.OptionPage;
import pages.QueryPage;
import pages.UserPage;

import tw.com.peltanor.app.util.ApplicationHelper;
import tw.com.peltanor.app.util.MyViewPager;
import tw.com.peltanor.app.util.NetworkConnectListener;
import tw.com.peltanor.twtm.R;

public class MainActivity
        extends FragmentActivity
        implements ViewPager.OnPageChangeListener, TabPageIndicator.OnTabReselectedListener {
    private MyViewPager viewPager;
    private RelativeLayout topLayout;
    /**
     * Overlay container that switchFragment fills and shows; onPageSelected hides it, and
     * onBackPressed hides it when the last back-stack entry is popped.
     */
    public RelativeLayout contentContainer;

    private TextView title1View, title2View, title3View;
    private ImageHelper imageHelper;
    /**
     * Set from outside through setUploadUrl and setPhotoPath; uploadFile posts the file at
     * photoPath to uploadUrl, and cameraCallback replaces photoPath with the crop helper's output
     * path.
     */
    private String uploadUrl, photoPath;
    /**
     * Address reloaded in the current web tab after an upload gets a response; set through
     * setBaseUrl.
     */
    private String baseUrl;
    /**
     * Most recent intent, from onCreate or onNewIntent; openPendingLink checks it again 1.5
     * seconds after initViews.
     */
    private Intent launchIntent;
    private ApplicationHelper applicationHelper;

    /**
     * Last selected page that was not an EmptyFragment, starting at 0; after an EmptyFragment tab
     * runs its action the pager jumps back here.
     */
    private int pendingPosition;
    /**
     * When true, initViews hides the header bar and the tab indicator.
     */
    private Boolean hideHeader = false;
    /**
     * Bound in onCreate and unbound in onDestroy; the callbacks do nothing, so the binding only
     * keeps the NetworkConnectListener service created, through BIND_AUTO_CREATE, while the
     * activity lives.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder binder) {
        }

        public void onServiceDisconnected(ComponentName name) {
        }
    };
    private ImageLoader.Callback cameraCallback = new ImageLoader.Callback() {
        public void onLoaded(Bitmap bitmap, Object tag) {
            try {
                File file = new File(MainActivity.this.photoPath);
                // FileProvider needs a content URI whose authority matches a declared provider;
                // here the authority is the package name plus ".provider", and a mismatch or a
                // file outside the provider's paths throws and lands in the catch below.
                Uri uri = FileProvider.getUriForFile(MainActivity.this.getApplicationContext(), MainActivity.this.getApplicationContext().getPackageName() + ".provider", file);
                imageHelper.startCrop(uri, ImageHelper.CROP_WIDTH, ImageHelper.CROP_HEIGHT, ImageHelper.REQUEST_CROP);
                // Set after the crop starts, so a later upload reads imageHelper.outputPath
                // instead of the camera file.
                MainActivity.this.photoPath = imageHelper.outputPath;
                LogHelper.log("Image Uri: ", uri);
            } catch (Exception e) {
                LogHelper.log("Error On Camera", e);
            }
        }
    };
    /**
     * Receives every OK camera, gallery and crop result from onActivityResult and asks the user to
     * confirm before uploadFile runs; cancelling changes nothing. The bitmap is not read here,
     * since the upload sends the file at photoPath.
     */
    private final ImageLoader.Callback uploadCallback = new ImageLoader.Callback() {
        public void onLoaded(Bitmap bitmap, Object tag) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle(MainActivity.this.getString(R.string.upload_confirm));
                builder.setPositiveButton(MainActivity.this.getString(R.string.ok_text), (dialog, which) -> confirmUpload(dialog, which));
                builder.setNegativeButton(MainActivity.this.getString(R.string.cancel_text), (dialog, which) -> cancelUpload(dialog, which));
                builder.show();
            } catch (Exception e) {
                LogHelper.log("Error On Camera", e);
            }
        }

        private void confirmUpload(DialogInterface dialog, int which) {
            // uploadFile splits uploadUrl right away, so without an upload address the attempt is
            // only logged and nothing is sent.
            if (uploadUrl != null) {
                uploadFile();
                return;
            }
            LogHelper.log("NULL UPLOAD URL: ", "");
        }

        private static void cancelUpload(DialogInterface dialog, int which) {
        }
    };


    /**
     * Shows a progress dialog, posts photoPath as a multipart form asynchronously, and on any HTTP
     * response reloads the current web tab after 500 ms; a network failure only dismisses the
     * dialog and logs. Requires photoPath and uploadUrl to be set.
     */
    private void uploadFile() {
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setCancelable(true);
        progress.setMessage(getString(R.string.upload_processing));
        // The button only dismisses the dialog; it does not cancel the request enqueued below.
        progress.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.cancel_btn), (dialog, which) -> dismissDialog(progress, dialog, which));
        progress.show();

        MediaType fileMime = MediaType.parse("image/jpeg");
        OkHttpClient client = new OkHttpClient();

        // The part's file name is img_ followed by the local time in yyyyMMdd_HHmmss form, so two
        // uploads within the same second share a name.
        String datetime = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());

        MultipartBody.Builder requestBody = new MultipartBody.Builder();
        requestBody.setType(MultipartBody.FORM)
                .addFormDataPart("image", "img_" + datetime + ".jpg", RequestBody.create(fileMime, new File(photoPath)));

        String[] params = uploadUrl.split("\\?");

        String url = uploadUrl;
        // Without "?" the split returns the whole string, so params[0] equals uploadUrl and the
        // URL is the same either way.
        if (!url.contains("?")) {
            url = params[0];
        } else {
            if (params.length > 1) {
                String[] splits = params[1].split("&");
                for (String s : splits) {
                    String[] sub = s.split("=");
                    requestBody.addFormDataPart(sub[0], sub.length > 1 ? sub[1] : "");
                }
            }
        }

        MultipartBody body = requestBody.build();

        Request.Builder builder = new Request.Builder();
        builder.url(url).post(body);

        Request request = builder.build();
        // OkHttp runs these callbacks off the main thread; the reload is posted through the view
        // pager so it runs on the UI thread.
        client.newCall(request).enqueue(new Callback() {
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                LogHelper.log(" IOException e ", e);
            }

            // Any status code, errors included, counts as done: the code is only logged, the body
            // is closed unread to release the connection, and the reload follows.
            public void onResponse(Call call, Response response) {
                progress.dismiss();

                LogHelper.log("statusCode ", response.code());
                response.close();
                viewPager.postDelayed(() -> refreshWebFragment(), 500L);
            }

            private void refreshWebFragment() {
                // Asks the pager adapter for the fragment at the current page, so the reload
                // targets whatever tab is showing 500 ms after the response.
                Fragment fragment =
                        (Fragment) MainActivity.this
                                .viewPager
                                .getAdapter()
                                .instantiateItem(
                                        MainActivity.this.viewPager,
                                        MainActivity.this.viewPager.getCurrentItem()
                                );
                if (fragment instanceof WebFragment) {
                    WebFragment webFragment = (WebFragment) fragment;
                    // canReload lets the fragment decline; baseUrl must have been set through
                    // setBaseUrl first, because appendPushToken calls contains on the string it is
                    // given.
                    if (webFragment.canReload())
                        webFragment.loadUrl(appendPushToken(baseUrl));
                }
            }
        });
    }

    /**
     * Throws with a localized message naming the setting when value is null; otherwise does
     * nothing.
     */
    private void checkConfig(Object value, String name) {
        if (value == null) {
            throw new NullPointerException(getString(R.string.error_config, name));
        }
    }


    private void setupServices() {
        PreferenceStore store = new PreferenceStore(this);
        // Each activity creation overwrites the value at the store's key with an empty string
        // before the next call runs.
        store.putString(store.key, "");
        w3.c_2.d(this);
    }

    /**
     * Called by onPageSelected on every page change. An EmptyFragment tab works as a button: key
     * 100 opens a share chooser, 200 starts AppTutorialActivity, 400 opens a web page, any other
     * key does nothing, and the pager then returns to pendingPosition. Any other page is recorded
     * as pendingPosition. Example: on page 3, selecting the share tab at 12 opens the chooser and
     * moves back to 3, whose own selection records 3 again.
     */
    private void handleFragmentAction(Fragment fragment, int position) {
        if (fragment instanceof EmptyFragment) {
            int emptyKey = ((EmptyFragment) fragment).getEmptyKey();
            Intent intent;
            switch (emptyKey) {
                default:
                    break;
                case 400:
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://www.google.com"));
                    startActivity(intent);
                    break;
                case 200:
                    intent = new Intent();
                    intent.setClass(this, AppTutorialActivity.class);
                    // With CLEAR_TOP, a tutorial activity already in this task is brought forward
                    // and the activities above it are closed, instead of stacking a second copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
                case 100:
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    // The share text joins the app name, the literal "App", the message and the
                    // link with no separators between them.
                    shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + "App" + getString(R.string.good_msg) + getString(R.string.share_link));
                    shareIntent.setType("text/plain");
                    intent = Intent.createChooser(shareIntent, getString(R.string.share_btn));
                    startActivity(intent);
                    break;
            }
            // Runs after the action is launched so the empty tab never stays selected.
            viewPager.setCurrentItem(pendingPosition);
            return;
        }
        pendingPosition = position;
    }

    /**
     * Opens a non-empty "link" extra in the overlay container with the push token added, then
     * removes the extra so the delayed check from initViews, which reads the same Intent object,
     * does not open it twice.
     */
    private void handleLinkIntent(Intent intent) {
        String link = intent.getStringExtra("link");
        if (!TextUtils.isEmpty(link)) {
            switchFragment(WebFragment.class, appendPushToken(link));
            intent.removeExtra("link");
        }
    }

    /**
     * Builds the pager's pages; each WebFragment gets its URL and REFRESH_SESSION flag through
     * createArgs, so push_id is appended at build time if it is already stored. The add order at
     * the end, not creation order, sets the tab positions and must match tabIcons.
     */
    private List<Fragment> buildFragments() {

        List<Fragment> list = new ArrayList<>();

        Fragment indexFragment = new WebFragment();
        indexFragment.setArguments(createArgs("http://www.site.example/app/index.php", true));

        Fragment newsFragment = new WebFragment();
        newsFragment.setArguments(createArgs("http://www.site.example/app/new.php", true));

        Fragment columnistFragment = new WebFragment();
        columnistFragment.setArguments(createArgs("http://www.site.example/app/columnist.php", true));

        new WebFragment().setArguments(createArgs("http://www.site.example/app/category.php", true));

        Fragment pushLogFragment = new WebFragment();
        pushLogFragment.setArguments(createArgs("http://www.site.example/app/pushLog.php", true));

        Fragment aboutFragment = new WebFragment();
        aboutFragment.setArguments(createArgs("http://www.site.example/app/about.php", true));

        Fragment eventFragment = new WebFragment();
        eventFragment.setArguments(createArgs("http://www.site.example/app/event.php", true));

        Fragment memberFragment = new WebFragment();
        memberFragment.setArguments(createArgs("http://www.site.example/app/member.php", true));

        Fragment linkFragment = new WebFragment();
        linkFragment.setArguments(createArgs("http://www.site.example/app/link.php", true));

        Fragment pelFragment = new WebFragment();
        pelFragment.setArguments(createArgs("http://www.site.example/app/pel.php", true));

        new WebFragment().setArguments(createArgs("https://m.facebook.com/", true));

        Fragment educateFragment = new WebFragment();
        educateFragment.setArguments(createArgs("http://www.site.example/app/educate.php", true));

        new WebFragment().setArguments(createArgs("http://www.site.example/app/service-h.php", true));

        Fragment contactFragment = new WebFragment();
        contactFragment.setArguments(createArgs("http://www.site.example/app/contact.php", true));

        Fragment downloadFragment = new WebFragment();
        downloadFragment.setArguments(createArgs("http://www.site.example/app/download.php", true));

        new WebFragment().setArguments(createArgs("http://www.site.example/app/on_link.php", true));

        MainPage.newInstance();
        QueryPage.newInstance();
        UserPage.newInstance();
        LinkPage.newInstance();

        // Key 100 makes this tab open the share chooser through handleFragmentAction instead of
        // showing a page.
        Fragment shareFragment = EmptyFragment.newInstance();
        shareFragment.setArguments(createBundle(100));
        EmptyFragment.newInstance().setArguments(createBundle(200));
        EmptyFragment.newInstance().setArguments(createBundle(400));

        OptionPage.newInstance();

        // Gives positions 0 to 12; position 12, the share tab, is the only EmptyFragment in the
        // list.
        list.add(newsFragment);
        list.add(pushLogFragment);
        list.add(memberFragment);
        list.add(indexFragment);
        list.add(aboutFragment);
        list.add(columnistFragment);
        list.add(pelFragment);
        list.add(eventFragment);
        list.add(linkFragment);
        list.add(contactFragment);
        list.add(downloadFragment);
        list.add(educateFragment);
        list.add(shareFragment);

        return list;
    }


    /**
     * Ends the whole process with System.exit rather than finishing the activity.
     */
    private static void exitApp(DialogInterface dialog, int which) {
        System.exit(0);
    }

    /**
     * Does nothing; the AlertDialog closes itself after a button click.
     */
    private static void ignoreClick(DialogInterface dialog, int which) {
    }

    /**
     * Rechecks launchIntent, which onNewIntent may have replaced since initViews ran.
     */
    private void openPendingLink() {
        handleLinkIntent(launchIntent);
    }


    /**
     * The button click closes the dialog; if the device is still offline the same builder shows a
     * fresh one, so the user stays in this loop until connected or until choosing to leave.
     */
    private void retryConnection(AlertDialog.Builder builder, DialogInterface dialog, int which) {
        if (!new NetworkChecker().isConnected(this)) {
            builder.show();
        }
    }

    private static void exitAfterDismiss(DialogInterface dialog, int which) {
        dialog.dismiss();
        System.exit(0);
    }

    /**
     * progressDialog is the dialog whose button was pressed; dismissing it leaves the upload
     * running.
     */
    private static void dismissDialog(ProgressDialog progressDialog, DialogInterface dialog, int which) {
        progressDialog.dismiss();
    }

    /**
     * Not cancelable, so the back key or an outside touch cannot close it; only OK, which ends the
     * process, or Cancel.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.exit_msg1) + getString(R.string.app_name));
        builder.setMessage(getString(R.string.exit_msg2));
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ok_text), (dialog, which) -> exitApp(dialog, which));
        builder.setNegativeButton(getString(R.string.cancel_text), (dialog, which) -> ignoreClick(dialog, which));
        builder.show();
    }

    /**
     * setContentView must come first so the findViewById calls below find their views.
     */
    private void initViews() {

        setContentView(R.layout.activity_main);

        checkConfig("http://push.site.example/push", "SERVER_URL");
        checkConfig("YOUR_SENDER_ID", "SENDER_ID");

        viewPager = findViewById(R.id.viewpager);
        topLayout = findViewById(R.id.top);

        title1View = findViewById(R.id.titleTextView1);
        title2View = findViewById(R.id.titleTextView2);
        title3View = findViewById(R.id.titleTextView3);
        contentContainer = findViewById(R.id.container);

        // Keeps one page on each side of the current one alive, so neighbours are not rebuilt on
        // every swipe.
        viewPager.setOffscreenPageLimit(1);
        // buildFragments reads applicationHelper through createArgs, so this must run after
        // onCreate assigns it.
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), buildFragments(), tabIcons));

        TabPageIndicator indicator = findViewById(R.id.indicator);
        indicator.setViewPager(this.viewPager);
        // The page-change listener is given to the indicator, which passes selections on to
        // onPageSelected.
        indicator.setOnPageChangeListener(this);
        indicator.setOnTabReselectedListener(this);

        indicator.setCurrentItem(0);
        if (hideHeader) {
            topLayout.setVisibility(View.GONE);
            indicator.setVisibility(View.GONE);
        }

        this.viewPager.setIsSwipable(true);
        this.launchIntent = getIntent();
        // The link is handled right away and checked again after 1.5 seconds through
        // openPendingLink.
        handleLinkIntent(getIntent());
        this.viewPager.postDelayed(() -> openPendingLink(), 1500L);

        w3.c_2.a(this, 1);
    }


    /**
     * Icon at index i belongs to tab i; the array has 13 entries, the same count as the list from
     * buildFragments.
     */
    private static final int[] tabIcons = {
            // 順序要與上面排序對應
            R.drawable.btn_news_selected,
            R.drawable.btn_event_selected,
            R.drawable.btn_pel_selected,
            R.drawable.btn_homepage_selected,
            R.drawable.btn_intro_clinic_selected,
            R.drawable.btn_time_selected,
            R.drawable.btn_service_selected,
            R.drawable.btn_intro_doctor_selected,
            R.drawable.btn_product_selected,
            R.drawable.btn_contact_us_selected,
            R.drawable.btn_activity_selected,
            R.drawable.btn_media_selected,
            R.drawable.btn_share_selected,
    };

    public String appendPushToken(String url) {
        if (applicationHelper.getValue("push_id") != null && !url.contains(applicationHelper.getValue("push_id"))) {
            return url + (url.contains("?") ? "&" : "?") + "appToken=" + applicationHelper.getValue("push_id");
        }
        return url;
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Updates the three-title strip, notifies the selected fragment, then lets
     * handleFragmentAction react.
     */
    public void onPageSelected(int position) {
        String currentTitle;
        String nextTitle;
        String previousTitle = "";
        // Any page change hides the overlay container, so pages opened through switchFragment drop
        // out of view when the user moves to another tab.
        contentContainer.setVisibility(View.GONE);
        // Position p shows title_(p+1) in the middle with its neighbours on each side; position 2
        // shows title_2, title_3 and title_4. Position 0 has no previous title, 13 has no next,
        // and any other position clears all three.
        switch (position) {
            case 0:
                currentTitle = getString(R.string.title_1);
                nextTitle = getString(R.string.title_2);
                break;
            case 1:
                previousTitle = getString(R.string.title_1);
                currentTitle = getString(R.string.title_2);
                nextTitle = getString(R.string.title_3);
                break;
            case 2:
                previousTitle = getString(R.string.title_2);
                currentTitle = getString(R.string.title_3);
                nextTitle = getString(R.string.title_4);
                break;
            case 3:
                previousTitle = getString(R.string.title_3);
                currentTitle = getString(R.string.title_4);
                nextTitle = getString(R.string.title_5);
                break;
            case 4:
                previousTitle = getString(R.string.title_4);
                currentTitle = getString(R.string.title_5);
                nextTitle = getString(R.string.title_6);
                break;
            case 5:
                previousTitle = getString(R.string.title_5);
                currentTitle = getString(R.string.title_6);
                nextTitle = getString(R.string.title_7);
                break;
            case 6:
                previousTitle = getString(R.string.title_6);
                currentTitle = getString(R.string.title_7);
                nextTitle = getString(R.string.title_8);
                break;
            case 7:
                previousTitle = getString(R.string.title_7);
                currentTitle = getString(R.string.title_8);
                nextTitle = getString(R.string.title_9);
                break;
            case 8:
                previousTitle = getString(R.string.title_8);
                currentTitle = getString(R.string.title_9);
                nextTitle = getString(R.string.title_10);
                break;
            case 9:
                previousTitle = getString(R.string.title_9);
                currentTitle = getString(R.string.title_10);
                nextTitle = getString(R.string.title_11);
                break;
            case 10:
                previousTitle = getString(R.string.title_10);
                currentTitle = getString(R.string.title_11);
                nextTitle = getString(R.string.title_12);
                break;
            case 11:
                previousTitle = getString(R.string.title_11);
                currentTitle = getString(R.string.title_12);
                nextTitle = getString(R.string.title_13);
                break;

            case 12:
                previousTitle = getString(R.string.title_12);
                currentTitle = getString(R.string.title_13);
                nextTitle = getString(R.string.title_14);
                break;

            case 13:
                previousTitle = getString(R.string.title_13);
                currentTitle = getString(R.string.title_14);
                nextTitle = "";
                break;
            default:
                currentTitle = "";
                nextTitle = "";

        }
        title1View.setText(previousTitle);
        title2View.setText(currentTitle);
        title3View.setText(nextTitle);

        // The fragment is told whether to refresh its session from the REFRESH_SESSION argument
        // that createArgs stored in it.
        Fragment fragment = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, position);
        if (fragment instanceof WebFragment) {
            ((WebFragment) fragment).onTabSelected(fragment.getArguments().getBoolean("REFRESH_SESSION"));
        }

        if (fragment instanceof RefreshableFragment) {
            ((RefreshableFragment) fragment).onTabSelected();
        }
        // Runs last, after the titles and fragment updates, because it may move the pager to
        // another position.
        handleFragmentAction(fragment, position);
    }

    @Override
    public void onTabReselected(int position) {
        // Forwards a repeat tap on the current tab to the fragment behind it.
        Fragment fragment = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, position);

        if (fragment instanceof WebFragment) {
            ((WebFragment) fragment).onTabReselected();
        }

        if (fragment instanceof RefreshableFragment) {
            ((RefreshableFragment) fragment).onTabReselected();
        }
    }

    public ImageHelper getImageHelper() {
        return imageHelper;
    }

    /**
     * Argument bundle read by EmptyFragment.onCreate; the key picks the tab's action.
     */
    public Bundle createBundle(int emptyKey) {
        Bundle bundle = new Bundle();
        bundle.putInt("EMPTY_BUNDLE_KEY", emptyKey);
        return bundle;
    }

    /**
     * Arguments for a WebFragment; the push token is added to the URL here, when the fragment is
     * created.
     */
    public Bundle createArgs(String url, boolean refreshSession) {
        Bundle bundle = new Bundle();
        bundle.putString("WEBVIEW_URL", appendPushToken(url));
        bundle.putBoolean("REFRESH_SESSION", refreshSession);
        return bundle;
    }

    /**
     * Camera, gallery and crop results all lead to the upload confirmation; a QR result opens the
     * scanned URL in the overlay. Results other than RESULT_OK are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ImageHelper.REQUEST_CAMERA && resultCode == RESULT_OK) {
            imageHelper.loadCameraImage(this.uploadCallback);
        } else if (requestCode == ImageHelper.REQUEST_GALLERY && resultCode == RESULT_OK) {
            imageHelper.loadGalleryImage(data, this.uploadCallback);
        } else if (requestCode == ImageHelper.REQUEST_CROP && resultCode == RESULT_OK) {
            imageHelper.loadCroppedImage(this.uploadCallback);
        } else if (requestCode == ImageHelper.REQUEST_QR_CODE && resultCode == RESULT_OK) {
            // The extra is set by QRCodeActivity.handleResult.
            switchFragment(WebFragment.class, appendPushToken(data.getStringExtra("QR_CODE_URL")));
        }
    }

    public void onBackPressed() {
        // Counted before popping, and popBackStack is asynchronous, so the count still includes
        // the entry being removed: one entry means the container goes GONE, two keep it visible.
        int entries = getSupportFragmentManager().getBackStackEntryCount();
        if (contentContainer.getVisibility() == View.VISIBLE && entries > 0) {
            getSupportFragmentManager().popBackStack();
            contentContainer.setVisibility(entries == 1 ? View.GONE : View.VISIBLE);
            return;
        }
        // With no overlay to pop, the current tab's own history goes back one step before the exit
        // dialog is shown.
        Fragment currentFragment = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
        if (currentFragment instanceof WebFragment) {
            WebFragment webFragment = (WebFragment) currentFragment;

            if (webFragment.canGoBack()) {
                webFragment.goBack();
                return;
            }
        } else if (currentFragment instanceof RefreshableFragment) {
            RefreshableFragment refreshableFragment = (RefreshableFragment) currentFragment;

            if (refreshableFragment.canGoBack()) {
                refreshableFragment.goBack();
                return;
            }
        }
        showExitDialog();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindService(new Intent(this, NetworkConnectListener.class), this.serviceConnection, BIND_AUTO_CREATE);
        // The application object is cast to ApplicationHelper; this must precede initViews, since
        // building the tabs reads push_id through it.
        applicationHelper = (ApplicationHelper) getApplicationContext();
        PreferenceManager.getDefaultSharedPreferences(this).getBoolean("IsShortCutExists", false);
        // MemberHelper is initialised only when a national_id value is stored.
        if (applicationHelper.getValue("national_id") != null) {
            MemberHelper.init(this);
        }
        // Created before initViews so getImageHelper returns a helper once onCreate has finished.
        imageHelper = new ImageHelper(this);
        initViews();
        setupServices();
    }

    protected void onDestroy() {
        super.onDestroy();
        unbindService(this.serviceConnection);
    }

    /**
     * Keeps the newest intent for openPendingLink and opens its link right away.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.launchIntent = intent;
        handleLinkIntent(intent);
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setPhotoPath(String path) {
        photoPath = path;
    }

    public void setBaseUrl(String url) {
        if (!url.startsWith("http")) {
            baseUrl = "https://" + url;
            return;
        }
        baseUrl = url;
    }

    /**
     * Same rule as setBaseUrl, applied to the address uploadFile posts to.
     */
    public void setUploadUrl(String url) {
        if (!url.startsWith("http")) {
            uploadUrl = "https://" + url;
            return;
        }
        uploadUrl = url;
    }

    /**
     * The dialog cannot be dismissed with back; the positive button rechecks the connection and
     * reshows the dialog while offline, the negative one exits the process.
     */
    public void showNetworkError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.warning);
        builder.setMessage(R.string.err_network);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setCancelable(false);
        builder.setPositiveButton("確定已連線", (dialog, which) -> retryConnection(builder, dialog, which));
        builder.setNegativeButton("離開", (dialog, which) -> exitAfterDismiss(dialog, which));
        builder.show();
    }

    /**
     * Pushes a page onto the overlay container and back stack. A non-null url always creates a
     * WebFragment and ignores fragmentClass; only with a null url is fragmentClass built through
     * its no-argument constructor. createArgs appends the token again, but a URL that already went
     * through appendPushToken contains push_id and stays unchanged.
     */
    public void switchFragment(Class<?> fragmentClass, String url) {

        // Shown before the transaction, so if creating the fragment throws, the error is only
        // logged and the container stays visible.
        contentContainer.setVisibility(View.VISIBLE);
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Fragment fragment;
            if (url != null) {
                fragment = new WebFragment();
                fragment.setArguments(createArgs(url, true));
            } else {
                fragment = (Fragment) fragmentClass.newInstance();
            }
            transaction.replace(R.id.container, fragment, null);
            transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
            // The back-stack entry lets onBackPressed pop this page and hide the container when it
            // was the last one.
            transaction.addToBackStack(null);
            transaction.commit();
        } catch (Exception e) {
            LogHelper.log("Switch Fragment Error", e);
        }
    }

}

/*
 * Acts as the launch screen: it offers image picking and an album, shows a native ad, and lists
 * other apps fetched as JSON from a remote URL. onCreate sets up the views, starts the ad load and
 * starts FetchAppsTask. The task clears the static appList, parses the response on the main
 * thread, and calls showApps, which reveals the grid only if entries were added. A picked image
 * (request 907) is stored in EditorState and passed to EraserActivity. Pressing back opens a
 * non-cancelable exit dialog instead of closing the screen.
 */
package com.bramerel.clubphoto.playApps;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.bramerel.clubphoto.waterfallphotoeditor.Activity.AlbumActivity;
import com.bramerel.clubphoto.waterfallphotoeditor.Activity.EraserActivity;
import com.bramerel.clubphoto.waterfallphotoeditor.R;
import com.bramerel.clubphoto.waterfallphotoeditor.Utility.EditorState;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartAppActivity extends Activity implements View.OnClickListener {

    /**
     * Static field that onCreate sets to the most recently created instance.
     */
    public static Activity currentActivity;
    /**
     * JSON keys: the name of the top-level array, then the three string fields read from each
     * element in onPostExecute.
     */
    static String arrayKey = "coromandal";
    static String nameKey = "app_name";
    static String linksKey = "app_links";
    static String iconKey = "app_icon";
    public static String outputFolder;
    /**
     * A single static list shared across instances. The task clears it before fetching and appends
     * to it afterwards, and AppAdapter holds this same list object.
     */
    public static ArrayList<AppItem> appList = new ArrayList<>();
    private RecyclerView recyclerView;
    private TextView myCreationText;
    private TextView createText;
    private Dialog exitDialog;
    private Uri imageUri;

    private NestedScrollView scrollView;

    private LinearLayout moreAppLayout;

    private NativeAdLayout adContainer;
    private MediaView adMedia;
    private LinearLayout nativeAdView;
    private AppAdapter adapter;
    /**
     * Built in onCreate the same way as outputFolder: external storage root, then the Pictures
     * directory, then the app name, ending in a slash.
     */
    public static String outputFolderPath;
    String imagePath;
    /**
     * Set true in onPostExecute as soon as a non-null object arrives, before parsing, so it stays
     * true even if the array is missing.
     */
    boolean dataLoaded;

    /**
     * The fetch runs only when a network is reported. Otherwise the task never runs, showApps is
     * never called, and the more-apps section stays hidden.
     */
    private void loadApps() {
        if (isNetworkAvailable(StartAppActivity.this)) {
            new FetchAppsTask(ConnectionUtils.appsUrl, this).execute();
        }
    }

    /**
     * Builds a new dialog on each call. setCancelable(false) stops back presses and outside taps
     * from closing it, so only the three buttons act.
     */
    private void showExitDialog() {
        exitDialog = new Dialog(this, R.style.AppDialogMain);
        // Must be requested before setContentView.
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setCancelable(false);
        exitDialog.setContentView(R.layout.exit_dialog);
        exitDialog.show();
        // The buttons are looked up through the dialog after setContentView, so the ids resolve
        // against the exit_dialog layout.
        TextView exitYes = exitDialog.findViewById(R.id.c_yes);
        TextView exitNo = exitDialog.findViewById(R.id.no);
        TextView rateus = exitDialog.findViewById(R.id.rate);
        exitYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting the home intent moves the user to the launcher, and finish then removes
                // this activity.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        rateus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartAppActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + StartAppActivity.this.getPackageName())));
            }
        });
        exitNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                StartAppActivity.this.exitDialog.dismiss();
            }
        });

    }

    /**
     * Non-static inner task, because onPostExecute writes dataLoaded and appList and uses showApps
     * and scrollView from the enclosing activity.
     */
    private class FetchAppsTask extends AsyncTask<String, String, JSONObject> {

        JSONArray apps = new JSONArray();
        String url;
        Context context;

        FetchAppsTask(String url, Context context) {
            this.url = url;
            this.context = context;
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Runs off the main thread, and whatever JsonFetcher returns goes to onPostExecute. A
            // null result skips parsing entirely.
            return new JsonFetcher().getJsonFromUrl(url);
        }

        @Override
        protected void onPostExecute(JSONObject jsonObj) {
            if (jsonObj != null) {
                dataLoaded = true;
                try {
                    // getJSONArray and getString throw JSONException when a key is missing or has
                    // the wrong type. The catch then ends the loop, and items already added stay
                    // in appList.
                    apps = jsonObj.getJSONArray(arrayKey);
                    for (int i = 0; i < apps.length(); ++i) {
                        AppItem item = new AppItem();
                        JSONObject obj = apps.getJSONObject(i);
                        String name = obj.getString(nameKey);
                        String link = obj.getString(linksKey);
                        String icon = obj.getString(iconKey);
                        item.setName(name);
                        item.setLink(link);
                        item.setIcon(icon);
                        // Skip the entry that links to this app itself
                        if (!link.contains(getPackageName())) {
                            // The check is substring containment, so any link that contains this
                            // package name anywhere is left out.
                            appList.add(item);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Runs whether or not parsing succeeded. With an empty list, showApps leaves the
            // section hidden.
            showApps(context);
            scrollView.scrollTo(0, 0);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the request starts. A new fetch therefore replaces
            // the static list rather than appending to entries left by an earlier run.
            appList.clear();
        }

    }

    /**
     * unregisterView first detaches the ad from any earlier registration. The ad layout is then
     * inflated and added to native_ad_container, filled from the ad's text, and registered with
     * the ad library for clicks and impressions.
     */
    private void showNativeAd(NativeAd ad) {
        ad.unregisterView();
        adContainer = findViewById(R.id.native_ad_container);
        LayoutInflater inflater = LayoutInflater.from(this);
        nativeAdView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout_1, adContainer, false);
        adContainer.addView(nativeAdView);
        LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(StartAppActivity.this, ad, adContainer);
        // The choices container is cleared before inserting at index 0, so it holds only this ad's
        // options view.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);
        MediaView nativeAdIcon = nativeAdView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = nativeAdView.findViewById(R.id.native_ad_title);
        adMedia = nativeAdView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = nativeAdView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = nativeAdView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = nativeAdView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = nativeAdView.findViewById(R.id.native_ad_call_to_action);
        nativeAdTitle.setText(ad.getAdvertiserName());
        nativeAdBody.setText(ad.getAdBodyText());
        nativeAdSocialContext.setText(ad.getAdSocialContext());
        // INVISIBLE rather than GONE, so the button keeps its space in the layout when the ad has
        // no call to action.
        nativeAdCallToAction.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(ad.getAdCallToAction());
        sponsoredLabel.setText(ad.getSponsoredTranslation());
        // Only the title and the call-to-action button are clickable. The media and icon views are
        // passed separately as their own arguments.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        ad.registerViewForInteraction(
                nativeAdView,
                adMedia,
                nativeAdIcon,
                clickableViews);
    }

    private void setupRecyclerView() {
        recyclerView = findViewById(R.id.c_exgv_maindata);
        // A 4-column grid that scrolls vertically. The adapter is attached later, in showApps.
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL,  false);
        recyclerView.setLayoutManager(mGridLayoutManager);
    }

    private void loadNativeAd() {
        // The placement id comes from the fb_native string resource.
        final NativeAd nativeAd = new NativeAd(this, getResources().getString(R.string.fb_native));
        nativeAd.loadAd(
                nativeAd.buildLoadAdConfig()
                        .withAdListener(new NativeAdListener() {
                            @Override
                            public void onMediaDownloaded(Ad ad) {
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                // The ad is shown only for the callback about this same NativeAd
                                // instance. The error and other callbacks are empty, so the ad
                                // container stays empty if loading fails.
                                if (nativeAd == null || nativeAd != ad) {
                                    return;
                                }
                                // Inflate Native Ad into Container
                                showNativeAd(nativeAd);
                            }

                            @Override
                            public void onAdClicked(Ad ad) {


                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {

                            }
                        })
                        .build());

    }

    /**
     * Opens AlbumActivity with no transition animation and finishes this screen, so it is not kept
     * on the back stack.
     */
    private void openAlbum() {
        Intent intent = new Intent(StartAppActivity.this, AlbumActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
    }

    /**
     * Returns true only when there is an active network that is connected or connecting. With no
     * active network, getActiveNetworkInfo gives null, so the result is false.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();

        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        } else {
            return false;
        }
    }

    public void openImagePicker() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_picture)), 907);
    }

    /**
     * Does nothing when the list is empty, leaving the section GONE as set in onCreate. Otherwise
     * it makes the section visible and attaches a new adapter over the shared appList.
     */
    void showApps(Context context) {
        if (appList.size() > 0) {
            moreAppLayout.setVisibility(View.VISIBLE);
            adapter = new AppAdapter(context, appList);
            recyclerView.setAdapter(adapter);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 907) {
                // The returned URI is saved in EditorState.selectedImageUri and also set as the
                // data of the intent that starts EraserActivity.
                imageUri = data.getData();

                EditorState.selectedImageUri = imageUri;
                Intent intent = new Intent(StartAppActivity.this, EraserActivity.class);
                intent.setData(imageUri);
                startActivity(intent);
            }
        }

        // Request code 1 builds the URI from the imagePath field instead of from the result
        // intent.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            imageUri = Uri.parse(imagePath);
            Intent intent = new Intent(StartAppActivity.this, EraserActivity.class);
            intent.setData(imageUri);
            startActivity(intent);
        }
    }

    /**
     * Replaces the default back behaviour: the activity stays open and the exit dialog decides
     * what happens next.
     */
    public void onBackPressed() {
        showExitDialog();
    }

    public void onClick(View view) {
        // Each action runs only when EditorState.checkPermission returns true. c_playcreation
        // opens the image picker and rate opens the album.
        switch (view.getId()) {
            case R.id.c_playcreation:
                if (EditorState.checkPermission(StartAppActivity.this))
                    openImagePicker();
                break;
            case R.id.rate:
                if (EditorState.checkPermission(StartAppActivity.this))
                    openAlbum();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);

        // The ad library is initialised before loadNativeAd is called below.
        AudienceNetworkAds.initialize(this);
        // The result is ignored here, because the click handlers check permission again before
        // acting.
        EditorState.checkPermission(StartAppActivity.this);

        outputFolderPath = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_PICTURES + "/" + getResources().getString(R.string.app_name) + "/";
        outputFolder = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_PICTURES + "/" + getResources().getString(R.string.app_name) + "/";
        loadNativeAd();
        setupRecyclerView();
        scrollView = findViewById(R.id.scroll);
        createText = findViewById(R.id.c_playcreation);
        myCreationText = findViewById(R.id.rate);
        currentActivity = this;
        moreAppLayout = findViewById(R.id.moreapp);
        moreAppLayout.setVisibility(View.GONE);
        // Started only after recyclerView, scrollView and moreAppLayout are assigned, because
        // onPostExecute and showApps use all three.
        loadApps();
        createText.setOnClickListener(this);
        myCreationText.setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected void onResume() {
        super.onResume();
    }

}

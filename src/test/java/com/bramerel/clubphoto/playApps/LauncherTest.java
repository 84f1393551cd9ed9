/*
 * Robolectric tests for the launcher screen, StartAppActivity: its feed of other apps, link taps,
 * the exit dialog, and the create and rate buttons. Before each test the app's static feed URL is
 * pointed at a local HTTP server from AppsFeedServer, which starts on the first test and is reused
 * through a static field. Async tasks run inline, so the feed result is waiting on the main looper
 * once it idles. launch() builds, idles and clears started activities, so each test then sees only
 * the intents its own clicks start.
 */
package com.bramerel.clubphoto.playApps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.clubphoto.TestSupport;
import com.bramerel.clubphoto.waterfallphotoeditor.Activity.AlbumActivity;
import com.bramerel.clubphoto.waterfallphotoeditor.Activity.EraserActivity;
import com.bramerel.clubphoto.waterfallphotoeditor.R;
import com.bramerel.clubphoto.waterfallphotoeditor.Utility.EditorState;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import appsfeed.AppsFeedServer;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * Static, so a single server serves every test in the class; it is started with port 0, and
     * the port actually bound is read back from getAddress().
     */
    static HttpServer feed;

    @Before
    public void startFeed() throws Exception {
        if (feed == null) {
            feed = AppsFeedServer.start(0);
        }
        // Set again before every test because the field is static and
        // sectionStaysHiddenWithoutNetworkOrFeed points it at a file the server does not have.
        ConnectionUtils.appsUrl = "http://localhost:" + feed.getAddress().getPort() + "/apps.json";
        // The feed task runs as it is posted, so its result is on the main looper once it idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * setup() runs create, start and resume; the idle then lets the inline feed result and
     * anything else posted during start run before the test looks at views.
     */
    private StartAppActivity launch() {
        StartAppActivity activity = Robolectric.buildActivity(StartAppActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Drops the permission request made on start.
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    /**
     * Only false changes anything: a null active network makes the app see no connection, and true
     * leaves the shadowed manager as it is.
     */
    private static void setConnected(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!connected) {
            shadowOf(manager).setActiveNetworkInfo(null);
        }
    }

    /**
     * The grid must use four columns and hold four items, and no item may link to this app's own
     * package.
     */
    @Test
    public void feedShowsOtherAppsInFourColumns() {
        StartAppActivity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.moreapp).getVisibility());
        RecyclerView grid = activity.findViewById(R.id.c_exgv_maindata);
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(4, grid.getAdapter().getItemCount());
        for (AppItem item : StartAppActivity.appList) {
            assertFalse(item.getLink().contains(activity.getPackageName()));
        }
        // The stand-in ad is bound into its container.
        assertEquals("Sample advertiser", ((android.widget.TextView) activity.findViewById(R.id.native_ad_title)).getText().toString());
    }

    /**
     * Checks the two cases that hide the section: no active network, and a feed URL the server
     * answers without the file.
     */
    @Test
    public void sectionStaysHiddenWithoutNetworkOrFeed() {
        setConnected(false);
        assertEquals(View.GONE, launch().findViewById(R.id.moreapp).getVisibility());
        setConnected(true);
        ConnectionUtils.appsUrl = "http://localhost:" + feed.getAddress().getPort() + "/missing.json";
        assertEquals(View.GONE, launch().findViewById(R.id.moreapp).getVisibility());
    }

    @Test
    public void tapOpensLinkOnlyWhenConnected() {
        StartAppActivity activity = launch();
        RecyclerView grid = activity.findViewById(R.id.c_exgv_maindata);
        // The RecyclerView lays out its children after the adapter is set, so the test waits for
        // them before tapping.
        TestSupport.waitFor(() -> grid.getChildCount() > 0);
        grid.getChildAt(1).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The tapped cell is index 1, so the ACTION_VIEW data must equal the link of appList entry
        // 1.
        assertEquals(StartAppActivity.appList.get(1).getLink(), view.getData().toString());

        setConnected(false);
        // With no network the same tap starts nothing and only shows a toast.
        grid.getChildAt(1).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Start Internet Connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAsksThroughExitDialog() {
        StartAppActivity activity = launch();
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rate).performClick();
        // The rate button opens the market page for this package; the no button then closes the
        // dialog without starting anything.
        assertEquals(Uri.parse("market://details?id=" + activity.getPackageName()), shadowOf(activity).getNextStartedActivity().getData());
        dialog.findViewById(R.id.no).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.onBackPressed();
        // A second back press shows the dialog again; yes starts the home screen and finishes the
        // activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.c_yes).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void createPicksAnImageForTheEraserAndRateOpensAlbum() {
        StartAppActivity activity = launch();
        // Without permission the tap opens nothing; the start asked for it.
        activity.findViewById(R.id.c_playcreation).performClick();
        // Two permissions were asked for on start, so the tap without them starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.c_playcreation).performClick();
        // With both storage permissions granted, the tap starts a chooser that wraps an
        // ACTION_PICK for any image type.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        Uri picked = Uri.parse("file:///sdcard/picked.png");
        // Handing a picked URI back to the activity must start EraserActivity with that URI and
        // also store it in EditorState.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        Intent eraser = shadowOf(activity).getNextStartedActivity();
        assertEquals(EraserActivity.class.getName(), eraser.getComponent().getClassName());
        assertEquals(picked, eraser.getData());
        assertEquals(picked, EditorState.selectedImageUri);

        activity.findViewById(R.id.rate).performClick();
        // On this screen the rate button opens the album and finishes the launcher.
        assertEquals(AlbumActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}

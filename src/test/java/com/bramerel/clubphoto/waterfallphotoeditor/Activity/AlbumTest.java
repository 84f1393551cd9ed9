/*
 * Robolectric tests, with native graphics, for AlbumActivity, which lists saved creations from the
 * app's Pictures folder on external storage and lets the user preview, select, share and delete
 * them. Each test writes bitmaps with saveCreations, opens the album through the launcher's rate
 * button, and waits until both the static AlbumActivity.allImages list and the grid's child count
 * reach the expected size, since the list is loaded off the main thread. press() idles the main
 * looper after each click so work posted by one tap runs before the next. Setting
 * FileHelper.needsReload and pausing and resuming the controller makes the album load the folder
 * again.
 */
package com.bramerel.clubphoto.waterfallphotoeditor.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.clubphoto.TestSupport;
import com.bramerel.clubphoto.playApps.FileHelper;
import com.bramerel.clubphoto.playApps.StartAppActivity;
import com.bramerel.clubphoto.waterfallphotoeditor.R;
import com.bramerel.clubphoto.waterfallphotoeditor.Utility.GalleryImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumTest {

    /**
     * The folder saveCreations writes to; the tests expect the album to list its JPEGs.
     */
    File folder;
    ActivityController<AlbumActivity> controller;
    AlbumActivity album;
    RecyclerView grid;

    @Before
    public void findFolder() {
        folder = new File(Environment.getExternalStorageDirectory(), "Pictures/" + RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }

    private void saveCreations(String... names) throws Exception {
        // Each bitmap is 40 + i px wide and 30 high, so files can be told apart by width: the
        // first name gets 40, the second 41.
        for (int i = 0; i < names.length; i++) {
            TestSupport.save(Bitmap.createBitmap(40 + i, 30, Bitmap.Config.ARGB_8888), new File(folder, names[i]));
        }
    }

    /** Opens the album as the launcher's rate button does, and waits for its grid. */
    private void openAlbum(int expected) {
        StartAppActivity launcher = Robolectric.buildActivity(StartAppActivity.class).setup().get();
        shadowOf(launcher.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(launcher).clearNextStartedActivities();
        launcher.findViewById(R.id.rate).performClick();
        // The album is built from the very intent the launcher started, so it receives the same
        // extras as in the app.
        controller = Robolectric.buildActivity(AlbumActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        album = controller.get();
        grid = album.findViewById(R.id.gvCreationtList);
        // Both counts are checked because allImages can be full before the grid has laid out its
        // children.
        TestSupport.waitFor(() -> AlbumActivity.allImages.size() == expected && grid.getChildCount() == expected);
    }

    /** A tap or long press on a cell, then a frame, as between a person's taps. */
    private void press(int cell, boolean longPress) {
        View view = grid.getChildAt(cell);
        if (longPress) {
            view.performLongClick();
        } else {
            view.performClick();
        }
        // Idling runs what the click posted, such as selection and menu updates, before the next
        // press.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertEmptyShown(boolean empty) {
        // The empty-state image and the grid are never both shown: one is VISIBLE and the other
        // GONE.
        assertEquals(empty ? View.VISIBLE : View.GONE, album.findViewById(R.id.imgNoImg).getVisibility());
        assertEquals(empty ? View.GONE : View.VISIBLE, grid.getVisibility());
    }

    @Test
    public void listsJpegsNewestNameFirstAndReloadsOnRequest() throws Exception {
        openAlbum(0);
        assertEmptyShown(true);

        // Four files are written, but only the three IMG_ names are expected; other.jpg is not
        // listed.
        saveCreations("IMG_1.jpeg", "IMG_3.jpeg", "IMG_2.jpeg", "other.jpg");
        // A directory whose name ends in .jpeg must not be listed either.
        new File(folder, "sub.jpeg").mkdirs();
        FileHelper.needsReload = true;
        // needsReload set before pause and resume makes the album read the folder again; the
        // reload clears the flag, as checked below.
        controller.pause().resume();
        TestSupport.waitFor(() -> grid.getChildCount() == 3);
        assertFalse(FileHelper.needsReload);
        assertEmptyShown(false);
        // Sorted by name, newest first: IMG_3 is at index 0 and IMG_1 at index 2.
        assertEquals(new File(folder, "IMG_3.jpeg").getPath(), AlbumActivity.allImages.get(0).getPath());
        assertEquals(new File(folder, "IMG_1.jpeg").getPath(), AlbumActivity.allImages.get(2).getPath());

        // A reload fills a new list and leaves the one the grid shows as it was.
        ArrayList<GalleryImage> shown = AlbumActivity.allImages;
        saveCreations("IMG_4.jpeg");
        FileHelper.needsReload = true;
        controller.pause().resume();
        TestSupport.waitFor(() -> grid.getChildCount() == 4);
        // The grid now shows four cells while the list kept from before still has three.
        assertEquals(3, shown.size());
    }

    @Test
    public void tapOpensThePreview() throws Exception {
        saveCreations("IMG_1.jpeg", "IMG_2.jpeg");
        openAlbum(2);
        press(1, false);
        // A tap on cell 1 starts the preview with position 1; IMG_1 sits there because the list
        // runs from the highest name down.
        Intent preview = shadowOf(album).getNextStartedActivity();
        assertEquals(1, preview.getIntExtra("position", -1));
        ImagePreviewActivity activity = Robolectric.buildActivity(ImagePreviewActivity.class, preview).setup().get();
        // IMG_1 is second, and 40 px wide.
        assertEquals(40, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.img_preview)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void longPressSelectsUntilNothingIsLeft() throws Exception {
        saveCreations("IMG_1.jpeg", "IMG_2.jpeg");
        openAlbum(2);
        // A long press starts selection; while it is active a plain tap toggles a cell instead of
        // opening the preview.
        press(0, true);
        press(1, false);
        assertTrue(AlbumActivity.allImages.get(0).isSelected() && AlbumActivity.allImages.get(1).isSelected());
        assertTrue(album.shareItem.isVisible() && album.deleteItem.isVisible());
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.img_selected).getVisibility());
        press(0, false);
        press(1, false);
        // Deselecting the last selected cell ends selection mode and hides the share item.
        assertFalse(album.selectionActive || album.shareItem.isVisible());

        press(0, true);
        Toolbar toolbar = album.findViewById(R.id.toolbar);
        // The loop clicks every ImageButton the toolbar holds, which must end the selection
        // without needing an id.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(album.selectionActive || AlbumActivity.allImages.get(0).isSelected());
        press(0, true);
        // With a selection, back only clears it and keeps the activity open; the second back opens
        // the launcher and finishes.
        album.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(album.selectionActive || AlbumActivity.allImages.get(0).isSelected());
        assertFalse(album.isFinishing());
        album.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(StartAppActivity.class.getName(), shadowOf(album).getNextStartedActivity().getComponent().getClassName());
        assertTrue(album.isFinishing());
    }

    @Test
    public void shareSendsContentUrisInOneChooser() throws Exception {
        saveCreations("IMG_1.jpeg", "IMG_2.jpeg");
        openAlbum(2);
        press(0, true);
        press(1, false);
        shadowOf(album).clickMenuItem(R.id.action_share);
        // Sharing two selected files sends one ACTION_SEND_MULTIPLE inside a chooser, with content
        // URIs from the package's .fileProvider authority.
        Intent send = shadowOf(album).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertEquals("content", uris.get(0).getScheme());
        assertEquals(album.getPackageName() + ".fileProvider", uris.get(0).getAuthority());
    }

    @Test
    public void deleteAsksThenRemovesTheSelection() throws Exception {
        saveCreations("IMG_1.jpeg", "IMG_2.jpeg");
        openAlbum(2);
        // Cell 0 is IMG_2, the highest name, so that is the file the delete should remove.
        press(0, true);
        shadowOf(album).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(new File(folder, "IMG_2.jpeg").exists());

        shadowOf(album).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The file goes in the background; the list the grid shows changes on the main thread.
        while (album.progressDialog == null) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Polls up to 100 times, 20 ms apart, about 2 s, for the background delete to remove the
        // file.
        for (int i = 0; i < 100 && new File(folder, "IMG_2.jpeg").exists(); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(100);
        // The main looper has not run since, so the list still holds both entries even though the
        // file is gone.
        assertEquals(2, AlbumActivity.allImages.size());
        // waitFor idles the looper, letting the update drop the entry and end selection mode.
        TestSupport.waitFor(() -> AlbumActivity.allImages.size() == 1 && !album.selectionActive);
        assertFalse(new File(folder, "IMG_2.jpeg").exists());
        assertEmptyShown(false);

        press(0, true);
        shadowOf(album).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting the only remaining creation leaves the list empty and brings back the
        // empty-state image.
        TestSupport.waitFor(() -> AlbumActivity.allImages.isEmpty());
        assertEmptyShown(true);
    }
}

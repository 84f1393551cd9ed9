/*
 * Shows the saved ".jpeg" images of the app's output folder in a two-column grid, in descending
 * path order, and lets the user pick several of them with a long press to share or delete.
 * onCreate creates the static lists and starts LoadImagesTask. That task lists the folder off the
 * main thread, and refreshGrid then builds a new adapter over allImages. A long press sets
 * longPressed and starts selection; while it is set, plain taps toggle items as well, and
 * enterSelectionMode and exitSelectionMode redraw the menu, whose share and delete items follow
 * longPressed. Deletion removes the files on a worker thread and posts to DeleteHandler, which
 * updates the lists and views on the main thread.
 */
package com.bramerel.clubphoto.waterfallphotoeditor.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.bramerel.clubphoto.playApps.FileHelper;
import com.bramerel.clubphoto.playApps.StartAppActivity;
import com.bramerel.clubphoto.waterfallphotoeditor.R;
import com.bramerel.clubphoto.waterfallphotoeditor.Utility.EditorState;
import com.bramerel.clubphoto.waterfallphotoeditor.Utility.GalleryImage;

import app.creation.album.grid.adapter.CreationAdapter;
import app.creation.album.grid.adapter.CreationClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AlbumActivity extends AppCompatActivity
{
    private ImageView noImageView;
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private CreationAdapter adapter;
    /**
     * Index in the sorted allImages of the last tapped item; openPreview sends it as the
     * "position" extra.
     */
    public int selectedPosition;
    /**
     * Static so the preview reads the same list; initLists replaces both lists on each onCreate and
     * LoadImagesTask replaces allImages, so every other member reads whatever was created last.
     */
    public static ArrayList<GalleryImage> allImages, selectedImages;
    /**
     * Set by enterSelectionMode and cleared by exitSelectionMode; while it is true, back
     * navigation leaves selection first instead of closing the screen.
     */
    public boolean selectionActive = false;
    /**
     * True from the first long press until the selection empties or is exited. It decides whether
     * a tap toggles selection or opens the preview, and whether share and delete are shown.
     */
    boolean longPressed = false;
    /**
     * Kept from onCreateOptionsMenu so that onPrepareOptionsMenu can show or hide them each time
     * the menu is invalidated.
     */
    MenuItem shareItem, deleteItem;
    ArrayList<Uri> shareUris;
    ProgressDialog progressDialog;

    /**
     * Created together with the activity on the main thread, so the no-argument Handler binds to
     * the main looper and handleMessage runs where views may be touched.
     */
    Handler handler = new DeleteHandler();




    private int pendingRequest;

    /**
     * Requests a native banner ad. Only onAdLoaded acts: it renders a banner 120 high and adds it
     * to native_banner_ad_container. A failed load leaves the container empty.
     */
    private void loadNativeBanner() {
        final NativeBannerAd nativeBannerAd = new NativeBannerAd(this, getResources().getString(R.string.fb_native_banner));
        nativeBannerAd.loadAd(nativeBannerAd.buildLoadAdConfig()
                .withAdListener(new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                        // Native ad finished downloading all assets
                    }

                    @Override
                    public void onError(Ad ad, AdError error) {
                        // Native ad failed to load
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Native ad is loaded and ready to be displayed
                        View adView = NativeBannerAdView.render(AlbumActivity.this, nativeBannerAd, NativeBannerAdView.Type.HEIGHT_120);
                        LinearLayout nativeAdContainer = findViewById(R.id.native_banner_ad_container);
                        nativeAdContainer.addView(adView);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // Native ad clicked
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Native ad impression
                    }
                })
                .build());
    }

    /**
     * The toolbar arrow mirrors the back key in onKeyDown. It first leaves selection mode, and
     * only when no selection is active does it return to StartAppActivity and finish this screen.
     */
    private void setupNavigation() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionActive)
                    exitSelectionMode();
                else {
                    startActivity(new Intent(AlbumActivity.this, StartAppActivity.class));
                    finish();
                }
            }
        });
    }

    private void initViews() {
        noImageView = findViewById(R.id.imgNoImg);
        recyclerView = findViewById(R.id.gvCreationtList);
        // Two equal columns, scrolling vertically.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false));
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Drawable drawable = getResources().getDrawable(R.drawable.icon_back);
        // SRC_ATOP tints the opaque pixels of the back icon white and keeps its transparent areas.
        drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        EditorState.setupToolbar(this, toolbar);
    }

    /**
     * Asks before deleting. The count in the message is selectedImages.size() at the moment the
     * dialog is built, and choosing No only closes the dialog.
     */
    private void showDeleteConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppAlertDialog);
        builder.setTitle(R.string.delete);
        builder.setMessage("Are you want to Delete " + selectedImages.size() + " Images?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Stored in the field so that DeleteHandler can dismiss it once the files are
                // gone.
                progressDialog = new ProgressDialog(AlbumActivity.this, R.style.AppAlertDialog);
                progressDialog.setTitle("Please Wait");
                progressDialog.setMessage("Deleting...");
                progressDialog.show();

                Thread deleteThread = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // Runs off the main thread and only deletes the files; the lists are
                        // changed afterwards, in DeleteHandler, so selectedImages must stay
                        // intact until then.
                        for (int i = 0; i < selectedImages.size(); i++) {
                            File file = new File(selectedImages.get(i).getPath());
                            FileHelper.delete(file);
                        }

                        // DeleteHandler acts only on what 0; any other value is ignored.
                        Message msg = new Message();
                        msg.what = 0;
                        handler.sendMessage(msg);
                    }
                });

                deleteThread.start();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Finishes a delete on the main thread: it drops the deleted items from the grid, ends
     * selection and switches between the grid and the empty-state image.
     */
    class DeleteHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Removal relies on the same GalleryImage instances being in both lists,
                    // since selectedImages holds references taken from allImages.
                    allImages.removeAll(selectedImages);
                    // Clearing before exitSelectionMode makes that method's loop run zero times.
                    // Otherwise indexOf would return -1 for the removed items and
                    // allImages.get(-1) would throw.
                    selectedImages.clear();
                    adapter.notifyDataSetChanged();
                    progressDialog.dismiss();
                    exitSelectionMode();
                    // Same empty check as refreshGrid, repeated here because the grid is only
                    // notified, not rebuilt.
                    if (allImages.size() <= 0) {
                        noImageView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        noImageView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Both lists start empty, so a new activity drops any selection left in the static lists by an
     * earlier instance.
     */
    private void initLists() {
        allImages = new ArrayList<>();
        selectedImages = new ArrayList<>();
    }

    /**
     * Lists the images in the background while showing a dialog that cannot be cancelled, then
     * puts them in allImages and rebuilds the grid on the main thread, so the grid never reads a
     * list that is being filled.
     */
    public class LoadImagesTask extends AsyncTask<Void, Void, ArrayList<GalleryImage>> {
        ProgressDialog dialog;

        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(AlbumActivity.this, R.style.AppAlertDialog);
            dialog.setTitle("Please wait");
            dialog.setMessage("Preparing for Images");
            dialog.setCancelable(false);
            dialog.show();
        }

        public ArrayList<GalleryImage> doInBackground(Void... params) {
            return loadFiles();
        }

        protected void onPostExecute(ArrayList<GalleryImage> result) {
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
            }
            // Replaces the list instead of filling it, so an adapter from an earlier load keeps
            // the old list until refreshGrid sets a new adapter.
            allImages = result;
            refreshGrid();

            super.onPostExecute(result);
        }
    }

    /**
     * Lists the output folder in a new list, skipping subfolders and every name not ending
     * exactly in ".jpeg"; ".jpg" and upper-case extensions are left out. listFiles returns null
     * when the folder is missing or unreadable, which leaves the list empty.
     */
    public static ArrayList<GalleryImage> loadFiles() {

        ArrayList<GalleryImage> images = new ArrayList<>();

        File[] files = new File(StartAppActivity.outputFolder).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(".jpeg")) {
                    GalleryImage image = new GalleryImage();
                    image.setPath(file.getAbsolutePath());
                    images.add(image);
                }
            }
        }
        return images;
    }

    /**
     * Starts ImagePreviewActivity with only the index; the image itself is not put in the intent.
     */
    private void openPreview() {
        Intent intent = new Intent(this, ImagePreviewActivity.class);
        intent.putExtra("position", selectedPosition);
        startActivity(intent);
    }

    /**
     * Rebuilds the grid from allImages. It shows the empty-state image when the list is empty,
     * sorts by descending path and sets a new adapter whose click callbacks drive selection.
     */
    private void refreshGrid() {

        if (allImages.size() <= 0) {
            noImageView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            noImageView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        // An ascending sort followed by a reverse gives descending path order; for example a.jpeg,
        // c.jpeg, b.jpeg become c.jpeg, b.jpeg, a.jpeg. The sort works in place, so positions
        // reported by the adapter index this order.
        Collections.sort(allImages, pathComparator);
        Collections.reverse(allImages);
        adapter = new CreationAdapter(AlbumActivity.this, allImages, new CreationClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // Recorded on every tap, also in selection mode, but only the preview path reads
                // it.
                selectedPosition = position;
                Log.i("TAG", "islongclick " + longPressed);

                // In selection mode a tap toggles the item the same way a long press does, and
                // removing the last selected item ends selection.
                if (longPressed) {
                    Log.i("TAG", "on item : islongclick " + allImages.get(position).isSelected());
                    if (allImages.get(position).isSelected()) {
                        allImages.get(position).setSelected(false);
                        adapter.notifyDataSetChanged();
                        // remove compares with equals, so it finds the same instance that was
                        // added from allImages.
                        selectedImages.remove(allImages.get(position));
                        if (selectedImages.isEmpty()) {
                            exitSelectionMode();
                            longPressed = false;
                        } else {
                            // Calling enterSelectionMode again only redraws the menu; selection
                            // stays active.
                            enterSelectionMode();
                        }
                    } else {
                        allImages.get(position).setSelected(true);
                        adapter.notifyDataSetChanged();
                        selectedImages.add(allImages.get(position));
                        enterSelectionMode();
                    }
                } else {
                    //open the single image view
                    pendingRequest = 101;
                    openPreview();
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                //selection of the particular position in recy.
                longPressed = true;
                if (allImages.get(position).isSelected()) {
                    allImages.get(position).setSelected(false);
                    adapter.notifyDataSetChanged();
                    selectedImages.remove(allImages.get(position));
                    // Deselecting the last item ends selection and returns early, so the
                    // enterSelectionMode call below does not switch selection back on.
                    if (selectedImages.isEmpty()) {
                        exitSelectionMode();
                        longPressed = false;
                        return;
                    }
                } else {
                    allImages.get(position).setSelected(true);
                    adapter.notifyDataSetChanged();
                    selectedImages.add(allImages.get(position));
                }
                enterSelectionMode();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Sends every selected file through one ACTION_SEND_MULTIPLE chooser. FileProvider turns each
     * path into a content uri under the package name plus ".fileProvider", and getUriForFile
     * throws if no provider with that authority covers the file's folder.
     */
    private void shareSelected() {

        // A new list for each share, so uris from an earlier share are not sent again.
        shareUris = new ArrayList<>();

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("image/*");

        for (int i = 0; i < selectedImages.size(); i++) {
            shareUris.add(FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileProvider", new File(selectedImages.get(i).getPath())));
        }
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareUris);
        startActivity(Intent.createChooser(shareIntent, "Share Image using"));
    }

    /**
     * supportInvalidateOptionsMenu makes the framework call onPrepareOptionsMenu again, which
     * shows share and delete while longPressed is true.
     */
    public void enterSelectionMode() {
        selectionActive = true;
        supportInvalidateOptionsMenu();
    }

    /**
     * Ends selection: it hides the menu items, clears the selected flag of each selected item in
     * allImages, then empties selectedImages and resets the title. The flags must be cleared
     * before the list is emptied, because the loop walks selectedImages.
     */
    public void exitSelectionMode() {
        selectionActive = false;
        longPressed = false;
        supportInvalidateOptionsMenu();
        for (int i = 0; i < selectedImages.size(); i++) {
            allImages.get(allImages.indexOf(selectedImages.get(i))).setSelected(false);
        }
        adapter.notifyDataSetChanged();
        selectedImages.clear();
        toolbar.setTitle(R.string.my_creation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views and the toolbar are bound before setupNavigation uses the toolbar,
        // and initLists runs before the load task.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);
        loadNativeBanner();
        initViews();

        initLists();

        setupNavigation();

        // initLists must run before this task, because the grid's handlers use the selection list
        // it creates.
        new LoadImagesTask().execute();

    }

    /**
     * Compares full paths with String.compareTo, which orders by character code. Upper case
     * therefore sorts before lower case, and "img10" sorts before "img9".
     */
    static Comparator<GalleryImage> pathComparator = new Comparator<GalleryImage>() {
        @Override
        public int compare(GalleryImage image1, GalleryImage image2) {
            return image1.getPath().compareTo(image2.getPath());
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_my_creation, menu);
        shareItem = menu.findItem(R.id.action_share);
        deleteItem = menu.findItem(R.id.action_delete);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key follows the same rule as the toolbar arrow and always reports the key as
        // handled.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (selectionActive)
                    exitSelectionMode();
                else {
                    startActivity(new Intent(AlbumActivity.this, StartAppActivity.class));
                    finish();
                }
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_delete:
                showDeleteConfirm();
                break;
            case R.id.action_share:
                shareSelected();
                break;
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Visibility follows longPressed and is read again each time the menu is invalidated.
        if (longPressed) {
            shareItem.setVisible(true);
            deleteItem.setVisible(true);
        } else {
            shareItem.setVisible(false);
            deleteItem.setVisible(false);
        }
        return true;
    }

    public void onResume() {

        super.onResume();

        // FileHelper.needsReload is a shared flag. When it is set, the folder is listed again and
        // the grid rebuilt, and the flag is then cleared so later resumes skip the reload.
        if (FileHelper.needsReload) {
            new LoadImagesTask().execute();
            FileHelper.needsReload = false;
        }
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

}

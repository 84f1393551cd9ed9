/*
 * Runs an interactive eraser screen. It sizes a canvas from the display and takes a picture either
 * from EditorState.editBitmap, when the intent's isFromMain extra is true, or by decoding the
 * intent's data URI on a worker thread. The picture goes into an EraseView stacked above a
 * green-tinted overlay inside mainLayout. Tool taps switch the editor's MODE and which seek-bar
 * panel is visible, and seek bars feed offset, radius and threshold into the editor. Done hands
 * the editor's final bitmap to FeatherActivity through EditorState, while back or home asks before
 * returning to StartAppActivity.
 */
package com.bramerel.clubphoto.waterfallphotoeditor.Activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.eraser.core.image.view.EraseView;
import com.bramerel.clubphoto.playApps.StartAppActivity;
import com.bramerel.clubphoto.waterfallphotoeditor.R;
import com.bramerel.clubphoto.waterfallphotoeditor.Utility.BitmapUtils;
import com.bramerel.clubphoto.waterfallphotoeditor.Utility.EditorState;
import com.bramerel.clubphoto.waterfallphotoeditor.Utility.ImageTouchListener;

@SuppressLint({"NewApi"})
public class EraserActivity extends AppCompatActivity implements View.OnClickListener {
    // Display height less 120 dp, set in setupCanvas. It is paired with canvasWidth as the size
    // the decoded picture is fitted to.
    private int canvasHeight;
    private int canvasWidth;
    // Stays null until setupCanvas (isFromMain path) or setupEditorFromSource creates it. The
    // seek-bar listeners, onClick and the menu handlers all test it for null first.
    private EraseView editorView;
    private RelativeLayout insideCutLay;
    private ImageButton lassoBtn;
    private LinearLayout lassoCutLay;
    private RelativeLayout mainLayout;
    private RelativeLayout mainSeekContainer;
    // Tinted copy made by createOverlay and added to mainLayout beneath editorView. onClick makes
    // it visible only for the restore tool.
    private ImageView overlayView;

    private ProgressDialog progressDialog;
    private RelativeLayout lassoOffsetLayout;
    // Three bars sharing one listener. onClick re-syncs autoOffsetSeekBar for auto, offsetSeekBar
    // for erase and lassoOffsetSeekBar for lasso from the editor's current offset.
    private SeekBar offsetSeekBar, autoOffsetSeekBar, lassoOffsetSeekBar;
    private RelativeLayout outsideCutLay;

    private SeekBar radiusSeekBar;
    private ImageButton redoBtn;
    private ImageView restoreBtn;
    private SeekBar thresholdSeekBar;
    private LinearLayout thresholdSeekLay;
    private LinearLayout offsetSeekLay;
    private ImageButton undoBtn;
    private ImageView zoomBtn;
    private ImageView backgroundImage;
    private ImageView autoBtn;
    private ImageButton upBtn;
    private ImageView eraseBtn;
    // Written by the loader thread and read by the dialog's dismiss listener to choose between the
    // error toast and editor setup.
    private boolean loadFailed;
    // Picture decoded from the URI in loadImage and recycled at the end of setupEditorFromSource.
    private Bitmap sourceBitmap;
    // Static, and reassigned by findViews each time an instance is created.
    static Toolbar toolbar;
    Uri imageUri;
    Bitmap resultBitmap;

    public EraserActivity() {
        this.resultBitmap = null;
        this.sourceBitmap = null;
        this.loadFailed = false;
    }

    // Routes every tool button and both lasso cut panels to onClick, and connects the seek bars to
    // editor setters. onCreate calls this after setupCanvas, so setProgress calls made before this
    // point fire no listener.
    private void setClickListeners() {
        this.upBtn.setOnClickListener(this);
        this.undoBtn.setOnClickListener(this);
        this.redoBtn.setOnClickListener(this);
        // Undo and redo buttons start disabled and so report no clicks until enabled.
        this.undoBtn.setEnabled(false);
        this.redoBtn.setEnabled(false);
        this.eraseBtn.setOnClickListener(this);
        this.autoBtn.setOnClickListener(this);
        this.lassoBtn.setOnClickListener(this);
        this.restoreBtn.setOnClickListener(this);
        this.zoomBtn.setOnClickListener(this);
        this.insideCutLay.setOnClickListener(this);
        this.outsideCutLay.setOnClickListener(this);
        // Shared by all three offset seek bars; progress 150 means no offset
        SeekBar.OnSeekBarChangeListener offsetListener = new SeekBar.OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (EraserActivity.this.editorView != null) {
                    // Example: progress 225 gives offset 75, and progress 0 gives -150.
                    EraserActivity.this.editorView.setOffset(progress - 150);
                    EraserActivity.this.editorView.invalidate();
                }
            }
        };
        offsetSeekBar.setOnSeekBarChangeListener(offsetListener);
        autoOffsetSeekBar.setOnSeekBarChangeListener(offsetListener);
        lassoOffsetSeekBar.setOnSeekBarChangeListener(offsetListener);
        this.radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (EraserActivity.this.editorView != null) {
                    // Radius is progress plus 2. The initial progress 18 therefore sets radius 20,
                    // and progress 0 still gives 2.
                    EraserActivity.this.editorView.setRadius(progress + 2);
                    EraserActivity.this.editorView.invalidate();
                }
            }
        });
        this.thresholdSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (EraserActivity.this.editorView != null) {
                    // Threshold is progress plus 10, so the initial progress 20 gives 30.
                    // updateThreshold is called after each change rather than invalidate.
                    EraserActivity.this.editorView.setThreshold(seekBar.getProgress() + 10);
                    EraserActivity.this.editorView.updateThreshold();
                }
            }
        });
    }

    // Has to run before setupCanvas and setClickListeners, which both dereference these fields.
    private void findViews() {
        lassoOffsetLayout = findViewById(R.id.offset_seekbar_lay);
        this.mainSeekContainer = findViewById(R.id.main_seek_container);
        this.mainLayout = findViewById(R.id.relative_main);
        this.thresholdSeekLay = findViewById(R.id.lay_threshold_seek);
        this.offsetSeekLay = findViewById(R.id.seek_lay_offset);
        this.lassoCutLay = findViewById(R.id.lay_lasso_cut);
        this.insideCutLay = findViewById(R.id.inside_cut_lay);
        this.outsideCutLay = findViewById(R.id.outside_cut_lay);
        this.undoBtn = findViewById(R.id.btn_undo);
        this.redoBtn = findViewById(R.id.btn_redo);
        this.upBtn = findViewById(R.id.btn_up);
        this.autoBtn = findViewById(R.id.auto_btn);
        this.eraseBtn = findViewById(R.id.erase_btn);
        this.restoreBtn = findViewById(R.id.restore_btn);
        this.lassoBtn = findViewById(R.id.lasso_btn);
        this.zoomBtn = findViewById(R.id.zoom_btn);
        this.backgroundImage = findViewById(R.id.tbg_img);
        toolbar = findViewById(R.id.edit_toolbar);
        offsetSeekBar = findViewById(R.id.seekbar_offset);
        autoOffsetSeekBar = findViewById(R.id.offset_seekbar1);
        lassoOffsetSeekBar = findViewById(R.id.offset_seekbar2);
        this.radiusSeekBar = findViewById(R.id.radius_seekbar);
        this.thresholdSeekBar = findViewById(R.id.threshold_seekbar);
    }

    // Shows a spinner that can't be cancelled and decodes the picture on a worker thread. The
    // dialog's dismissal then drives the next step: the dismiss listener either reports an import
    // error and finishes, or calls setupEditorFromSource.
    private void loadImage(Uri uri) {
        EditorState.imageUri = uri;
        this.loadFailed = false;
        // The themed dialog is used only on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.progressDialog = new ProgressDialog(this, R.style.AppAlertDialog);
        } else {
            this.progressDialog = new ProgressDialog(this);
        }
        this.progressDialog.setMessage(EditorState.getStyledText(this, "Importing Image"));
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Passes the longer canvas side as the bound. Example: a canvas of 1080 by
                    // 1560 passes 1560.
                    EraserActivity.this.sourceBitmap = BitmapUtils.loadScaledBitmap(EditorState.imageUri, EraserActivity.this, EraserActivity.this.canvasWidth > EraserActivity.this.canvasHeight ? EraserActivity.this.canvasWidth : EraserActivity.this.canvasHeight);
                    // Rescales when either side exceeds the canvas, or when both sides fall short
                    // of it. With a 1080 by 1560 canvas, 2000 by 1500 is rescaled (too wide), 800
                    // by 1000 is rescaled (both smaller), and 1080 by 900 is kept (the width
                    // matches exactly).
                    if (EraserActivity.this.sourceBitmap.getWidth() > EraserActivity.this.canvasWidth || EraserActivity.this.sourceBitmap.getHeight() > EraserActivity.this.canvasHeight || (EraserActivity.this.sourceBitmap.getWidth() < EraserActivity.this.canvasWidth && EraserActivity.this.sourceBitmap.getHeight() < EraserActivity.this.canvasHeight)) {
                        EraserActivity.this.sourceBitmap = BitmapUtils.scaleBitmap(EraserActivity.this.sourceBitmap, EraserActivity.this.canvasWidth, EraserActivity.this.canvasHeight);
                    }
                    // Covers a null from scaleBitmap. A null from loadScaledBitmap instead throws
                    // at getWidth and lands in the catch block.
                    if (EraserActivity.this.sourceBitmap == null) {
                        EraserActivity.this.loadFailed = true;
                    }
                    // Holds the worker one extra second before the dialog is dismissed.
                    Thread.sleep(1000);
                } catch (Throwable th) {
                    th.printStackTrace();
                    EraserActivity.this.loadFailed = true;
                    EraserActivity.this.progressDialog.dismiss();
                }
                // Reached on success and failure alike. Dismissal hands control to the listener
                // below, which reads loadFailed.
                EraserActivity.this.progressDialog.dismiss();
            }
        }).start();
        this.progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                if (EraserActivity.this.loadFailed) {
                    Toast.makeText(EraserActivity.this, getResources().getString(R.string.import_error), Toast.LENGTH_SHORT).show();
                    // Without a picture the screen closes instead of showing an empty editor.
                    EraserActivity.this.finish();
                    return;
                }
                EraserActivity.this.setupEditorFromSource();
            }
        });
    }

    // Sizes the canvas as the full display width and the display height less 120 dp. When
    // isFromMain is true it builds the editor at once from EditorState.editBitmap; otherwise it
    // waits one second and then loads the picture named by the intent data. The toolbar setup at
    // the end runs on both paths.
    private void setupCanvas() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        this.canvasWidth = displayMetrics.widthPixels;
        this.canvasHeight = displayMetrics.heightPixels - BitmapUtils.dpToPx(this, 120);
        // Mirrors setupEditorFromSource, except that it uses the shared EditorState.editBitmap and
        // does not recycle it.
        if (getIntent().getBooleanExtra("isFromMain", false)) {
            this.backgroundImage.setImageBitmap(BitmapUtils.loadScaledResource(this, R.drawable.tbg1, this.canvasWidth, this.canvasHeight));
            this.editorView = new EraseView(this);
            this.overlayView = new ImageView(this);
            this.editorView.setImageBitmap(EditorState.editBitmap);
            this.overlayView.setImageBitmap(createOverlay(EditorState.editBitmap));
            this.editorView.setDrawEnabled(false);
            this.editorView.setMODE(0);
            this.editorView.invalidate();
            // setClickListeners has not run yet at this point, so these calls only move the bars
            // and nothing is forwarded to the editor.
            offsetSeekBar.setProgress(225);
            this.radiusSeekBar.setProgress(18);
            this.thresholdSeekBar.setProgress(20);
            RelativeLayout relativeLayout = findViewById(R.id.relative_main);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
            // Clears earlier children and any zoom scaling. The overlay is added first so that the
            // editor, added second, draws on top of it.
            this.mainLayout.removeAllViews();
            this.mainLayout.setScaleX(1.0f);
            this.mainLayout.setScaleY(1.0f);
            this.mainLayout.addView(this.overlayView);
            this.mainLayout.addView(this.editorView);
            // Reapplies the layout params read above without changing them.
            relativeLayout.setLayoutParams(layoutParams);
            this.editorView.invalidate();
            // The overlay stays hidden until the restore tool shows it.
            this.overlayView.setVisibility(View.GONE);
            // onEvent posts an empty runnable. onPanelToggle hides the seek-bar container for
            // state 0 and shows it for state 1; other values leave it as is.
            this.editorView.setActionListener(new EraseView.EraseActionListener() {
                public void onEvent(int mode) {
                    EraserActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                        }
                    });
                }

                public void onPanelToggle(final int state) {
                    EraserActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            if (state == 0) {
                                EraserActivity.this.mainSeekContainer.setVisibility(View.GONE);
                            }
                            if (state == 1) {
                                EraserActivity.this.mainSeekContainer.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            });
        } else {
            // Postpones the background image and the load by one second. The toolbar configured
            // below is ready before then.
            this.mainLayout.postDelayed(new Runnable() {
                public void run() {
                    EraserActivity.this.backgroundImage.setImageBitmap(BitmapUtils.loadScaledResource(EraserActivity.this, R.drawable.tbg1, EraserActivity.this.canvasWidth, EraserActivity.this.canvasHeight));
                    // Stores the URI in both the field and EditorState, and loadImage writes
                    // EditorState.imageUri again.
                    EraserActivity.this.imageUri = getIntent().getData();
                    EditorState.imageUri = EraserActivity.this.imageUri;
                    EraserActivity.this.loadImage(EraserActivity.this.getIntent().getData());
                }
            }, 1000);
        }
        // Runs on both paths. SRC_ATOP tints the back arrow white while keeping the icon's shape.
        setSupportActionBar(toolbar);
        Drawable drawable = getResources().getDrawable(R.drawable.icon_back);
        drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
    }

    // Passes the edited bitmap to FeatherActivity through EditorState.editBitmap and the
    // sharedBitmap and sharedUri that FeatherActivity reads, with the image URI as intent data. A
    // null result only closes this activity and opens nothing.
    private void applyEdits() {
        this.resultBitmap = this.editorView.getFinalBitmap();
        if (this.resultBitmap != null) {
            // The same bitmap object is placed in both EditorState fields.
            EditorState.editBitmap = this.resultBitmap;
            EditorState.sharedBitmap = this.resultBitmap;
            EditorState.sharedUri = EditorState.imageUri;
            Intent intent = new Intent(this, FeatherActivity.class);
            intent.setData(EditorState.imageUri);
            startActivity(intent);
            finish();
            return;
        }
        finish();
    }

    // Called from the load dialog's dismiss listener once sourceBitmap holds a picture. It builds
    // a new editor and overlay, stacks them in mainLayout, wires the panel listener and recycles
    // sourceBitmap.
    private void setupEditorFromSource() {
        this.editorView = new EraseView(this);
        this.overlayView = new ImageView(this);
        this.editorView.setImageBitmap(this.sourceBitmap);
        // createOverlay draws into a new bitmap, so the overlay keeps its own pixels after
        // sourceBitmap is recycled below.
        this.overlayView.setImageBitmap(createOverlay(this.sourceBitmap));
        this.editorView.setDrawEnabled(false);
        this.editorView.setMODE(0);
        this.editorView.invalidate();
        // The listeners exist by now, so each value that changes a bar reaches the editor: 225
        // gives offset 75, 18 gives radius 20 and 20 gives threshold 30.
        offsetSeekBar.setProgress(225);
        this.radiusSeekBar.setProgress(18);
        this.thresholdSeekBar.setProgress(20);
        RelativeLayout relativeLayout = findViewById(R.id.relative_main);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
        this.mainLayout.removeAllViews();
        this.mainLayout.setScaleX(1.0f);
        this.mainLayout.setScaleY(1.0f);
        this.mainLayout.addView(this.overlayView);
        this.mainLayout.addView(this.editorView);
        relativeLayout.setLayoutParams(layoutParams);
        this.editorView.invalidate();
        this.overlayView.setVisibility(View.GONE);
        // Comes only after setImageBitmap and createOverlay have used it. sourceBitmap must not be
        // drawn or read from here on.
        this.sourceBitmap.recycle();
        this.editorView.setActionListener(new EraseView.EraseActionListener() {
            public void onEvent(int mode) {
                EraserActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });
            }

            public void onPanelToggle(final int state) {
                EraserActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        if (state == 0) {
                            EraserActivity.this.mainSeekContainer.setVisibility(View.GONE);
                        }
                        if (state == 1) {
                            EraserActivity.this.mainSeekContainer.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
    }

    // Copy of the bitmap with a translucent green tint, shown while restoring
    public Bitmap createOverlay(Bitmap bitmap) {
        // Same width, height and config as the input.
        Bitmap overlay = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(overlay);
        Paint paint = new Paint();
        paint.setColor(Color.GREEN);
        // Alpha 80 out of 255 makes the green roughly 31 percent opaque.
        paint.setAlpha(80);
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
        // drawPaint fills the whole canvas over the copied pixels with the default SRC_OVER blend,
        // so fully transparent areas get tinted too.
        canvas.drawPaint(paint);
        return overlay;
    }

    // No only cancels the dialog. Yes opens StartAppActivity and finishes this screen without
    // applying the edits.
    public void confirmExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppDialogMain);
        builder.setMessage(getResources().getString(R.string.leave_page_msg));
        builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                EraserActivity.this.startActivity(new Intent(EraserActivity.this, StartAppActivity.class));
                EraserActivity.this.finish();
                dialog.cancel();
            }
        });
        Dialog dialog = builder.create();
        // Setting the animation style before show lets it apply to this dialog.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();
    }

    // Back always goes through the confirmation dialog instead of closing the screen directly.
    public void onBackPressed() {
        confirmExit();
    }

    // Each tool sets its own MODE on the editor: zoom 0, erase 1, auto 2, lasso 3, restore 4.
    // Every tool but zoom enables drawing and removes the container's touch listener. Until the
    // picture has loaded there is no editor, and a tap does nothing.
    public void onClick(View view) {
        if (this.editorView == null) {
            return;
        }
        switch (view.getId()) {
            // Shows the threshold panel and hides the offset and lasso panels.
            case R.id.auto_btn:
                this.mainSeekContainer.setVisibility(View.VISIBLE);
                this.autoBtn.setSelected(true);
                this.lassoBtn.setSelected(false);
                this.restoreBtn.setSelected(false);
                this.eraseBtn.setSelected(false);
                this.zoomBtn.setSelected(false);
                this.editorView.setDrawEnabled(true);
                this.overlayView.setVisibility(View.GONE);
                // Adding 150 inverts the listener's mapping. The resulting setProgress calls
                // setOffset again with the same offset.
                autoOffsetSeekBar.setProgress(this.editorView.getOffset() + 150);
                this.offsetSeekLay.setVisibility(View.GONE);
                this.thresholdSeekLay.setVisibility(View.VISIBLE);
                this.lassoCutLay.setVisibility(View.GONE);
                toolbar.setTitle(getResources().getString(R.string.auto));
                this.mainLayout.setOnTouchListener(null);
                this.editorView.setMODE(2);
                this.editorView.invalidate();
                return;
            // The worker only posts redo to the UI thread, then keeps the dialog up for 500 ms
            // before dismissing it from the worker.
            case R.id.btn_redo:
                final ProgressDialog redoDialog = ProgressDialog.show(this, "", getString(R.string.redoing) + "...", true);
                redoDialog.setCancelable(false);
                new Thread(new Runnable() {
                    class RedoRunnable implements Runnable {
                        public void run() {
                            EraserActivity.this.editorView.redo();
                        }
                    }

                    public void run() {
                        try {
                            EraserActivity.this.runOnUiThread(new RedoRunnable());
                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        redoDialog.dismiss();
                    }
                }).start();
                return;
            // Same pattern as redo, but posting undo.
            case R.id.btn_undo:
                final ProgressDialog undoDialog = ProgressDialog.show(this, "", getString(R.string.undoing) + "...", true);
                undoDialog.setCancelable(false);
                new Thread(new Runnable() {
                    class UndoRunnable implements Runnable {
                        public void run() {
                            EraserActivity.this.editorView.undo();
                        }
                    }

                    public void run() {
                        try {
                            EraserActivity.this.runOnUiThread(new UndoRunnable());
                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        undoDialog.dismiss();
                    }
                }).start();
                return;
            // Syncs offsetSeekBar from the editor's offset and shows only the offset panel.
            case R.id.erase_btn:
                this.mainSeekContainer.setVisibility(View.VISIBLE);
                this.autoBtn.setSelected(false);
                this.eraseBtn.setSelected(true);
                this.restoreBtn.setSelected(false);
                this.lassoBtn.setSelected(false);
                this.zoomBtn.setSelected(false);
                this.editorView.setDrawEnabled(true);
                this.mainLayout.setOnTouchListener(null);
                this.overlayView.setVisibility(View.GONE);
                this.editorView.setMODE(1);
                this.editorView.invalidate();
                offsetSeekBar.setProgress(this.editorView.getOffset() + 150);
                this.offsetSeekLay.setVisibility(View.VISIBLE);
                this.thresholdSeekLay.setVisibility(View.GONE);
                this.lassoCutLay.setVisibility(View.GONE);
                toolbar.setTitle(getResources().getString(R.string.erase));
                return;
            // Keeps the current tool and MODE. It only switches the editor to inside cutting,
            // shows the lasso offset bar and stops any running animation on both cut choices.
            case R.id.inside_cut_lay:
                this.lassoOffsetLayout.setVisibility(View.VISIBLE);
                this.editorView.setInsideMode(true);
                this.insideCutLay.clearAnimation();
                this.outsideCutLay.clearAnimation();
                return;
            // Shows the lasso cut panel and the lasso offset bar, and syncs lassoOffsetSeekBar
            // from the editor's offset.
            case R.id.lasso_btn:
                this.mainSeekContainer.setVisibility(View.VISIBLE);
                this.autoBtn.setSelected(false);
                this.eraseBtn.setSelected(false);
                this.restoreBtn.setSelected(false);
                this.lassoBtn.setSelected(true);
                this.zoomBtn.setSelected(false);
                this.overlayView.setVisibility(View.GONE);
                this.lassoOffsetLayout.setVisibility(View.VISIBLE);
                this.editorView.setDrawEnabled(true);
                this.mainLayout.setOnTouchListener(null);
                this.editorView.setMODE(3);
                this.editorView.invalidate();
                lassoOffsetSeekBar.setProgress(this.editorView.getOffset() + 150);
                this.offsetSeekLay.setVisibility(View.GONE);
                this.thresholdSeekLay.setVisibility(View.GONE);
                this.lassoCutLay.setVisibility(View.VISIBLE);
                toolbar.setTitle(getResources().getString(R.string.lasso));
                return;
            // Same as the inside choice, but with inside mode turned off.
            case R.id.outside_cut_lay:
                this.lassoOffsetLayout.setVisibility(View.VISIBLE);
                this.editorView.setInsideMode(false);
                this.insideCutLay.clearAnimation();
                this.outsideCutLay.clearAnimation();
                return;
            // Shows the offset panel without re-syncing offsetSeekBar. It is the only tool that
            // makes the tinted overlay visible behind the editor.
            case R.id.restore_btn:
                this.mainSeekContainer.setVisibility(View.VISIBLE);
                this.restoreBtn.setSelected(true);
                this.autoBtn.setSelected(false);
                this.eraseBtn.setSelected(false);
                this.lassoBtn.setSelected(false);
                this.zoomBtn.setSelected(false);
                this.editorView.setDrawEnabled(true);
                this.mainLayout.setOnTouchListener(null);
                this.editorView.setMODE(4);
                this.editorView.invalidate();
                this.overlayView.setVisibility(View.VISIBLE);
                toolbar.setTitle(getResources().getString(R.string.restore));
                this.offsetSeekLay.setVisibility(View.VISIBLE);
                this.lassoCutLay.setVisibility(View.GONE);
                this.thresholdSeekLay.setVisibility(View.GONE);
                return;
            // Turns drawing off, gives mainLayout a new ImageTouchListener for its touches and
            // hides every seek-bar panel.
            case R.id.zoom_btn:
                this.zoomBtn.setSelected(true);
                this.autoBtn.setSelected(false);
                this.eraseBtn.setSelected(false);
                this.restoreBtn.setSelected(false);
                this.lassoBtn.setSelected(false);
                this.editorView.setDrawEnabled(false);
                this.overlayView.setVisibility(View.GONE);
                this.mainLayout.setOnTouchListener(new ImageTouchListener());
                this.editorView.setMODE(0);
                this.editorView.invalidate();
                this.mainSeekContainer.setVisibility(View.GONE);
                this.offsetSeekLay.setVisibility(View.GONE);
                this.thresholdSeekLay.setVisibility(View.GONE);
                this.lassoCutLay.setVisibility(View.GONE);
                toolbar.setTitle(getResources().getString(R.string.zoom));
                return;
            default:
                return;
        }
    }

    // Call order matters. findViews fills the fields the next two calls use, and setupCanvas may
    // create the editor before setClickListeners runs.
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_eraser);
        // The black navigation bar is set only on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.black));
        }
        findViews();
        setupCanvas();
        setClickListeners();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_eraser, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    // Home shows the exit dialog and then falls through. The later id checks don't match it, so
    // only the superclass call follows.
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            confirmExit();
        }
        // Done, undo and redo need the editor, which exists only once the picture has loaded.
        if (this.editorView == null) {
            return super.onOptionsItemSelected(menuItem);
        }
        // applyEdits starts FeatherActivity and finishes this screen, or only finishes it when the
        // editor returns no bitmap.
        if (menuItem.getItemId() == R.id.menu_done) {
            applyEdits();
        }
        // Themed dialog with styled text, otherwise the same worker pattern as the undo case in
        // onClick.
        if (menuItem.getItemId() == R.id.menu_undo) {
            ProgressDialog dialog;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                dialog = new ProgressDialog(this, R.style.AppAlertDialog);
            } else {
                dialog = new ProgressDialog(this);
            }
            dialog.setMessage(EditorState.getStyledText(this, getString(R.string.undoing)));
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.show();
            new Thread(new Runnable() {
                class UndoRunnable implements Runnable {
                    public void run() {
                        EraserActivity.this.editorView.undo();
                    }
                }

                public void run() {
                    try {
                        EraserActivity.this.runOnUiThread(new UndoRunnable());
                        Thread.sleep(500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // dialog is assigned exactly once on each branch, so it is effectively final
                    // and the anonymous class can capture it.
                    dialog.dismiss();
                }
            }).start();
        }
        // Mirrors the undo handler above, posting redo instead.
        if (menuItem.getItemId() == R.id.menu_redo) {
            ProgressDialog dialog;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                dialog = new ProgressDialog(this, R.style.AppAlertDialog);
            } else {
                dialog = new ProgressDialog(this);
            }
            dialog.setMessage(EditorState.getStyledText(this, getString(R.string.redoing)));
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.show();
            new Thread(new Runnable() {
                class RedoRunnable implements Runnable {
                    public void run() {
                        EraserActivity.this.editorView.redo();
                    }
                }

                public void run() {
                    try {
                        EraserActivity.this.runOnUiThread(new RedoRunnable());
                        Thread.sleep(500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }
            }).start();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}

/*
 * Softens the edges of the image held in EditorState.sharedBitmap over a background the user can
 * switch, then passes the result on. onCreate binds the views, decodes maskBitmap from
 * EditorState.sharedUri, and sets up the toolbar, the touch listener and the seek bar. When the
 * finger leaves the seek bar, featherBitmap blurs the image's alpha, shrinks it inward and uses it
 * to cut the mask, and the outcome is stored in editBitmap. Done hands editBitmap to
 * MainEditActivity through EditorState, while back returns to EraserActivity.
 */
package com.bramerel.clubphoto.waterfallphotoeditor.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.bramerel.clubphoto.waterfallphotoeditor.R;
import com.bramerel.clubphoto.waterfallphotoeditor.Utility.BitmapUtils;
import com.bramerel.clubphoto.waterfallphotoeditor.Utility.EditorState;
import com.bramerel.clubphoto.waterfallphotoeditor.Utility.ImageTouchListener;

public class FeatherActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * The bitmap that is shown and passed on. It starts as the shared bitmap and is replaced by
     * each feather result.
     */
    Bitmap editBitmap = null;
    RelativeLayout rootLayout;
    /**
     * Position 1 to 5 in the background cycle. bgResId holds the drawable for that position, so
     * tbg1 starts out paired with index 1.
     */
    int bgIndex = 1;
    int bgResId = R.drawable.tbg1;
    private ImageView bgTransparentButton;
    /**
     * Decoded in initValues; featherBitmap overwrites it with a copy scaled to the image size.
     */
    private Bitmap maskBitmap;
    private ImageView backgroundImage;
    private ImageView mainImage;
    private RelativeLayout mainLayout;
    private SeekBar smoothSeekBar;
    static Toolbar featherToolbar;

    /**
     * These two values size every background load; canvasHeight is the screen height less 105 dp.
     */
    private int screenWidth, canvasHeight;
    MenuItem doneItem;
    private NativeBannerAd bannerAd;
    /**
     * Sends the uri in the intent and the bitmap through the static EditorState, then finishes, so
     * this screen does not stay on the back stack.
     */
    private void openMainEdit() {

        Intent intent = new Intent(FeatherActivity.this, MainEditActivity.class);
        intent.setData(EditorState.sharedUri);
        EditorState.sharedBitmap = editBitmap;
        startActivity(intent);
        finish();
    }

    private void setupListeners() {
        bgTransparentButton.setOnClickListener(this);
        ImageTouchListener touchListener = new ImageTouchListener();
        touchListener.setDragEnabled(true);
        mainImage.setOnTouchListener(touchListener);
        // Only onStopTrackingTouch acts, so feathering runs once when the finger lifts rather than
        // on every progress step.
        smoothSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Zero means no feathering: the untouched shared bitmap is shown and passed on.
                if (seekBar.getProgress() == 0) {
                    editBitmap = EditorState.sharedBitmap;
                    mainImage.setImageBitmap(editBitmap);
                } else {
                    // Always feathers the untouched shared bitmap, so effects never stack: moving
                    // from 10 to 5 gives a result blurred by 5 alone.
                    editBitmap = featherBitmap(EditorState.sharedBitmap, seekBar.getProgress());
                    mainImage.setImageBitmap(editBitmap);
                }
            }
        });
    }

    private void bindViews() {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        backgroundImage = findViewById(R.id.tbg_img);
        mainImage = findViewById(R.id.main_img);
        mainLayout = findViewById(R.id.relative_main);
        smoothSeekBar = findViewById(R.id.seekbar_smooth);
        featherToolbar = findViewById(R.id.feather_toolbar);
        bgTransparentButton = findViewById(R.id.imgbgtransparent);
        rootLayout = findViewById(R.id.rlmain);

    }

    /**
     * Each tap moves bgIndex from 1 to 2, 3, 4, 5 and back to 1, sets the button icon and loads
     * the matching background at screenWidth by canvasHeight; from 1 it loads tbg3 with the black
     * icon. An index outside 1 to 5 leaves everything unchanged.
     */
    private void cycleBackground() {
        int resId;
        if (bgIndex == 1) {
            bgIndex = 2;
            bgTransparentButton.setImageResource(R.drawable.icon_bg_black);
            resId = R.drawable.tbg3;
        } else if (bgIndex == 2) {
            bgIndex = 3;
            bgTransparentButton.setImageResource(R.drawable.icon_bg_green);
            resId = R.drawable.tbg;
        } else if (bgIndex == 3) {
            bgIndex = 4;
            bgTransparentButton.setImageResource(R.drawable.icon_gray_bg);
            resId = R.drawable.tbg5;
        } else if (bgIndex == 4) {
            bgIndex = 5;
            bgTransparentButton.setImageResource(R.drawable.icon_bg_white);
            resId = R.drawable.tbg4;
        } else if (bgIndex == 5) {
            bgIndex = 1;
            bgTransparentButton.setImageResource(R.drawable.icon_bg_transparent);
            resId = R.drawable.tbg1;
        } else {
            return;
        }
        bgResId = resId;
        backgroundImage.setImageBitmap(BitmapUtils.loadBackground(this, resId, screenWidth, canvasHeight));
        mainImage.setImageBitmap(editBitmap);
    }

    private void initValues() {

        try {
            // The mask is decoded from the image the uri points to at the current shared width; if
            // this throws, there is nothing to feather, so the screen reports it and closes.
            maskBitmap = BitmapUtils.decodeScaled(EditorState.sharedUri, this,
                    EditorState.sharedBitmap.getWidth());

            editBitmap = EditorState.sharedBitmap;

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getResources().getString(R.string.import_error), Toast.LENGTH_SHORT).show();
            finish();
        }
        // Screen metrics give the area for the background. If dpToPx gives 210 for 105 dp, a
        // 1920-pixel-high screen yields a canvasHeight of 1710.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        int toolbarH = BitmapUtils.dpToPx(this, 105);
        canvasHeight = screenHeight - toolbarH;
        // Posted to mainLayout's queue, so the images are set on a later main-thread pass after
        // onCreate has returned.
        mainLayout.post(new Runnable() {
            @Override
            public void run() {
                backgroundImage.setImageBitmap(
                        BitmapUtils.loadBackground(FeatherActivity.this, bgResId, screenWidth, canvasHeight));
                mainImage.setImageBitmap(editBitmap);
            }
        });
        // Progress 0 matches the unfeathered editBitmap set above.
        smoothSeekBar.setProgress(0);
        setSupportActionBar(featherToolbar);
        Drawable drawable = getResources().getDrawable(R.drawable.icon_back);
        drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        featherToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setupToolbar();
        EditorState.sharedUri = getIntent().getData();
    }

    private void setupToolbar() {
        EditorState.setupToolbar(this, featherToolbar);
    }
    private void loadBannerAd(){
        bannerAd =new NativeBannerAd(this, getResources().getString(R.string.fb_native_banner));
        bannerAd.loadAd(bannerAd.buildLoadAdConfig()

                .withAdListener(new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {

                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        NativeAdViewAttributes attributes = new NativeAdViewAttributes()
                                .setBackgroundColor(Color.BLACK)
                                .setTitleTextColor(Color.WHITE)
                                .setDescriptionTextColor(Color.LTGRAY)
                                .setButtonColor(Color.WHITE)
                                .setButtonTextColor(Color.BLACK);
                        // Native ad is loaded and ready to be displayed
                        View adView = NativeBannerAdView.render(FeatherActivity.this, bannerAd, NativeBannerAdView.Type.HEIGHT_120, attributes);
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
     * Builds a soft-edged alpha shape. extractAlpha keeps only transparency, and drawing it with
     * the default black paint and a BlurMaskFilter of the given radius spreads it. shrinkAndCenter
     * then pulls it in by the same radius so the blur stays inside the original outline. The
     * result keeps the source's size and config.
     */
    public Bitmap blurAlpha(Bitmap source, int radius) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
        Bitmap alpha = source.extractAlpha();
        Canvas canvas = new Canvas();
        canvas.setBitmap(result);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
        canvas.drawBitmap(alpha, 0, 0, paint);
        return shrinkAndCenter(result, radius);
    }

    /**
     * Scales the image down by 2*pad in each direction and draws it at (pad, pad), leaving a
     * transparent border pad pixels wide; 500x400 with pad 10 becomes 480x380 inside the same
     * 500x400 frame. Width and height must exceed 2*pad, because createScaledBitmap rejects sizes
     * of zero or less.
     */
    public Bitmap shrinkAndCenter(Bitmap source, int pad) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
        Bitmap shrunk = Bitmap.createScaledBitmap(source, (source.getWidth() - (pad * 2)), (source.getHeight() - (pad * 2)), true);
        Canvas canvas = new Canvas();
        canvas.setBitmap(result);
        canvas.drawBitmap(shrunk, pad, pad, null);
        return result;
    }

    /**
     * Keeps the mask's pixels inside the blurred outline. The blurred shape is drawn first, then
     * the mask with SRC_IN, which keeps the mask's colour scaled by the blurred alpha. amount is
     * both the blur radius and the inward shrink in pixels.
     */
    Bitmap featherBitmap(Bitmap image, int amount) {
        Bitmap result = Bitmap.createBitmap(image.getWidth(), image.getHeight(), image.getConfig());

        // Scaled without filtering to the image size so that both layers line up pixel for pixel.
        // Because the result is assigned back to the field, later calls scale a mask that already
        // has that size.
        maskBitmap = Bitmap.createScaledBitmap(maskBitmap, image.getWidth(), image.getHeight(), false);
        Bitmap blurred = blurAlpha(image, amount);

        Canvas canvas = new Canvas();
        canvas.setBitmap(result);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        canvas.drawBitmap(blurred, 0, 0, paint);
        // Keep only the mask pixels that fall inside the blurred outline
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(maskBitmap, 0, 0, paint);

        // Only the intermediate blurred bitmap is recycled; result and the mask stay in use.
        blurred.recycle();
        return result;
    }

    /**
     * Back leaves this step for EraserActivity, sending the shared uri and isFromMain true, then
     * finishes this screen.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, EraserActivity.class);
        intent.setData(EditorState.sharedUri);
        intent.putExtra("isFromMain", true);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgbgtransparent) {
            cycleBackground();
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // bindViews must run before initValues and setupListeners, since both use the views it
        // finds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feather);
        loadBannerAd();

        this.bindViews();
        this.initValues();
        this.setupListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Kept so that the home handler can show the Done item again.
        doneItem = menu.findItem(R.id.menu_done);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    private boolean inSmoothMode = false;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == (android.R.id.home)) {
            if (inSmoothMode) {
                doneItem.setVisible(true);

                rootLayout.setVisibility(View.VISIBLE);

                featherToolbar.setTitle("Smooth");
                inSmoothMode = false;
            } else {
                onBackPressed();
            }

        }

        if (item.getItemId() == R.id.menu_done) {
            openMainEdit();
        }
        return super.onOptionsItemSelected(item);
    }
}

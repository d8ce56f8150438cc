/*
 * Runs a frame editor: the picked photo is drawn inside a frame mask, over a background picture,
 * with the frame art on top and sticker and text views in a container above. The background is a
 * copy of the photo at first; a newly picked background is cropped square and blurred. onCreate
 * loads the photo from the intent extras, fills the frame list, selects a frame, adds the
 * EditorView and then wires the ads, fragments and seek bars. EditorView keeps its transforms in
 * shared activity fields: layoutImage rebuilds them, gestures and tool buttons change imageMatrix,
 * and each change reaches the stickers through getCombinedMatrix. Saving runs SaveImageTask, which
 * redraws everything into an offscreen bitmap, writes it to external storage and then saves,
 * shares or opens the save screen.
 */
package com.norsato.android.framelibrary;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import butterknife.BindView;
import butterknife.ButterKnife;

import beauty.plus.soda.beauty.camera.R;

import com.norsato.android.activity.SaveActivity;
import com.norsato.android.adapter.FrameAdapter;
import com.norsato.android.ads.AdConfig;
import com.norsato.android.bitmap.AdPolicy;
import com.norsato.android.canvas.CanvasItemData;
import com.norsato.android.canvas.CanvasMatrix;
import com.norsato.android.canvas.TextItemData;
import com.norsato.android.canvas.TextItemView;
import com.norsato.android.canvas.TextManager;
import com.norsato.android.d.CropFragment;
import com.norsato.android.image.BitmapUtils;
import com.norsato.android.image.ImagePicker;
import com.norsato.android.sticker.FrameCatalog;
import com.norsato.android.squareartlibrary.EffectParams;
import com.norsato.android.squareartlibrary.FullEffectFragment;
import com.norsato.android.stickerlibrary.StickerData;
import com.norsato.android.stickerlibrary.StickerManager;
import com.norsato.android.stickerlibrary.StickerView;
import com.norsato.android.e.ImageUtils;
import com.norsato.android.widget.RotationDetector;
import com.norsato.android.widget.StickerItemView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import permissions.dispatcher.PermissionRequest;
import image.blur.core.util.BlurOptions;
import image.blur.core.util.BlurProcessor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Pip activity for editing pip image.
 * Provides scale, rotate functions
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class FrameActivity extends FragmentActivity {
    protected static final String TAG = FrameActivity.class.getSimpleName();

    // view flipper child showing the main menu
    private static final int INDEX_MAIN_MENU = 4;

    /**
     * Color icon ids
     */
    private static final int PINK_ICON_IDS[] = {R.drawable.ic_frame_pic_pink,
            R.drawable.square_tools_pink,
            R.drawable.collage_border_pink,
            R.drawable.collage_blur_pink
    };

    /**
     * Highlighted icons for the selected button, in the same order as PINK_ICON_IDS. Both arrays
     * need four entries, because selectToolButton indexes them with tool indexes 0 to 3.
     */
    private static final int WHITE_ICON_IDS[] = {R.drawable.ic_frame_pic_white,
            R.drawable.square_tools,
            R.drawable.collage_border,
            R.drawable.collage_blur
    };
    /**
     * Views in this group are bound by ButterKnife.bind in onCreate and stay null until then.
     */
    @BindView(R.id.pip_activity_recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.pip_editor_background_layout)
    RelativeLayout mainLayout;
    /**
     * Holds the sticker and text views. ChildHierarchyListener casts each added child to
     * StickerItemView, and the export draws StickerView and TextItemView children on top of the
     * picture.
     */
    @BindView(R.id.sticker_view_container)
    FrameLayout textAndStickerViewContainer;
    /**
     * Shows the integer blur radius chosen on the blur bar.
     */
    @BindView(R.id.pip_blur_text)
    TextView blurText;

    /**
     * Made by initImagePicker before a pick starts, or in onActivityResult when no picker exists
     * yet; PickedImageHandler reads its imagePath.
     */
    ImagePicker imagePicker;

    /**
     * Contains frame information
     */
    ArrayList<FrameItem> frameItems;

    /**
     * Horizontal layout for the frame list; onCreate scrolls it to the preselected frame.
     */
    private RecyclerView.LayoutManager layoutManager;
    private FrameAdapter frameAdapter;
    /**
     * Children 0 to 3 are the tool pages and child INDEX_MAIN_MENU is the menu; switchToolPage
     * picks the slide direction by comparing these indexes.
     */
    @BindView(R.id.pip_view_flipper)
    ViewFlipper viewFlipper;

    /**
     * Global context.
     * Used to create alert dialog
     */
    Context context;

    /**
     * Global activity
     * Used by the sticker and text managers
     */
    FragmentActivity hostActivity;

    /**
     * Animation to show main menu
     */
    private Animation slideInLeft;
    /**
     * The four slide animations are loaded once in onCreate and reused on every page switch by
     * switchToolPage.
     */
    private Animation slideOutLeft;

    private Animation slideInRight;
    private Animation slideOutRight;

    // for effect mode editor
    int effectMode = 2;
    /**
     * Last applied effect settings, replaced by EditorView.setEffectState and handed back to the
     * effect fragment when it opens again.
     */
    EffectParams effectState;
    /**
     * Found by tag or created in initEffectFragment; setEffectVisible and showEffectEditor use it
     * without a null check, so that method must run first.
     */
    FullEffectFragment fullEffectFragment;

    // transform matrices
    Matrix imageMatrix;
    /**
     * Maps the background bitmap to the screen; layoutImage builds a new one each time.
     */
    Matrix previewMatrix;
    /**
     * Maps the frame art: scale by frameScale, then move to the frame offsets.
     */
    Matrix frameMatrix;
    /**
     * Maps the black mask bitmap; it is shifted further than frameMatrix by the frame item's
     * offsets, so the photo window sits inside the frame art.
     */
    Matrix maskMatrix;

    /**
     * Loaded in onCreate and handed to BitmapUtils.showInterstitial before the save screen opens.
     */
    private InterstitialAd interstitialAd;
    /**
     * Set in openCropFragment, from the fragment manager by tag or as a new fragment; the crop
     * callback removes it again.
     */
    private CropFragment cropFragment;
    AdView adView;
    /**
     * One callback is set on every ImagePicker instance; which picture it replaces depends on
     * pendingPickRequest.
     */
    ImagePicker.ImagePickerCallback imageLoadCallback = new PickedImageHandler();

    private final int saveRequestCode = 0x165;
    /**
     * Request codes for startActivityForResult; onActivityResult only acts on the two pick codes
     * and turns them into pendingPickRequest.
     */
    private final int requestPickBackground = 0xDD;
    private final int requestPickForeground = 0x1BB;
    /**
     * Action codes read by SaveImageTask.onPostExecute; a value matching none of the three only
     * triggers the media scan.
     */
    int actionSave = 4;
    int actionShareInstagram = 5;
    int actionShareOther = 3;

    final int initialMode = 1;
    /**
     * Replaced in onCreate by the MAX_SIZE extra, which bounds the first decode of the photo.
     */
    int maxSize = 600;

    // image being edited,
    // used as the source for effects and cropping
    Bitmap originalBitmap;
    /**
     * Filtered or blurred version of originalBitmap; it is drawn and cropped in place of the photo
     * only while it is not recycled and effectMode is 0 or 2.
     */
    Bitmap effectBitmap;
    /**
     * Background picture, drawn behind the frame through previewMatrix.
     */
    Bitmap sourceBitmap;
    /**
     * loadSourceImage only clears this; the blurred background is stored back into sourceBitmap.
     */
    Bitmap blurBitmap;
    /**
     * Solid black bitmap with the size of the current frame's mask resource; its opaque pixels
     * decide where the photo shows.
     */
    Bitmap maskBitmap;
    /**
     * Frame art, drawn last above the masked photo.
     */
    Bitmap overlayBitmap;

    boolean isReady = true;

    /**
     * Index of the highlighted tool button, -1 for none.
     */
    private int selectedToolIndex = -1;

    /**
     * Created in onCreate after the first selectFrame call, which is why selectFrame and the pick
     * handler check it for null.
     */
    EditorView editorView;
    /**
     * Reused result of getCombinedMatrix; applyMatrixToStickers reads this field directly.
     */
    Matrix transformMatrix = new Matrix();
    /**
     * Reset to identity on every getCombinedMatrix call before it is concatenated.
     */
    Matrix tempMatrix = new Matrix();
    /**
     * Display size in pixels, filled in onCreate before EditorView is built; all of EditorView's
     * layout math depends on these values.
     */
    int screenHeight = 0;
    int screenWidth = 0;

    // index of the selected frame
    int selectedFrame = 1;

    /**
     * Keep track of request code when activity result
     * comes back.
     * Currently using the same callback.
     */
    private int pendingPickRequest = -1;

    // Application data
    int stickerContainerId = R.id.sticker_grid_fragment_container;
    int textContainerId = R.id.pip_text_view_fragment_container;
    /**
     * Both managers are created in onCreate; onBackPressed and onRestoreInstanceState create them
     * again if they are still null.
     */
    StickerManager stickerManager;
    TextManager textManager;

    /**
     * Tool buttons highlighted by selectToolButton
     */

    Button[] toolButtons;
    /**
     * Smart banner height in pixels. layoutImage subtracts it from the free height and uses half
     * of it to push the frame down.
     */
    private float bannerHeight;
    /**
     * Stays 0 until the footer's first layout pass; layoutImage uses the header height in its
     * place while it is 0.
     */
    private int footerHeight;

    AlertDialog exitDialog;
    float topOffset;

    /**
     * topOffset and bottomOffset are 92 and 140 density units converted to pixels in onCreate;
     * topOffset moves the unframed photo down and bottomOffset shortens viewHeight.
     */
    float bottomOffset;

    /**
     * Both fields point at this instance from construction on, so they are set for every later
     * callback and inner class.
     */
    public FrameActivity() {
        hostActivity = this;
        context = this;
    }

    /**
     * Crop bitmap
     * @param src
     * @param x
     * @param y
     * @param width
     * @param height
     * @param antiAlias
     * @return
     */
    public static Bitmap cropBitmap(Bitmap src, int x, int y, int width, int height, boolean antiAlias) {
        // Draws src shifted by (-x, -y) onto a fresh width by height canvas, so only the requested
        // window lands inside. Example: an 800x600 src with x 100, y 0, width 600 and height 600
        // keeps columns 100 to 699. Any part of the window outside src stays transparent, and src
        // itself is not recycled here.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setFilterBitmap(antiAlias);
        canvas.drawBitmap(src, -x, -y, paint);
        return result;
    }

    /**
     * Load the source image, crop it to a centered square and blur it
     *
     * @param imagePath  string
     * @param maxPickSize small int
     */
    private void loadSourceImage(String imagePath, int maxPickSize) {
        // Decodes at half the given size limit. If the decode fails, the method returns and the
        // current background stays.
        Bitmap loadedBitmap = BitmapUtils.loadBitmap(imagePath, maxPickSize / 2);
        if (loadedBitmap == null) {
            return;
        }
        // The old background is recycled only once the new one has loaded.
        if (sourceBitmap != null) {
            sourceBitmap.recycle();
        }
        sourceBitmap = loadedBitmap;

        Bitmap cropped = null;
        // The longer side is cut to a centered square. Example: 1200x800 gives x = 600 - 400 = 200
        // and an 800x800 crop. A square input matches neither branch, so cropped stays null and
        // the bitmap is used as it is.
        if (sourceBitmap.getWidth() > sourceBitmap.getHeight()) {
            cropped = cropBitmap(sourceBitmap, sourceBitmap.getWidth() / 2 - sourceBitmap.getHeight() / 2,
                    0,
                    sourceBitmap.getHeight(),
                    sourceBitmap.getHeight(),
                    false);
        } else if (sourceBitmap.getWidth() < sourceBitmap.getHeight()) {
            cropped = cropBitmap(sourceBitmap, 0,
                    sourceBitmap.getHeight() / 2 - sourceBitmap.getWidth() / 2,
                    sourceBitmap.getWidth(),
                    sourceBitmap.getWidth(),
                    false);
        }
        // The uncropped bitmap is recycled and replaced only when a separate crop was made.
        if (null != cropped && cropped != sourceBitmap) {
            sourceBitmap.recycle();
            sourceBitmap = cropped;
        }

        if (blurBitmap != null) {
            blurBitmap.recycle();
        }
        blurBitmap = null;

        // The blur radius grows with the square's side compared to 400 pixels: scale = side / 400.
        // Example: side 800 gives scale 2 and radius round(18) = 18. Side 100 gives 0.25 and
        // round(2.25) = 2, and any result below 2 is raised to 2.
        int minResolution = 400 * 400;
        float scale = sourceBitmap.getWidth() * sourceBitmap.getWidth();
        scale = scale / minResolution;
        scale = (float) Math.sqrt(scale);

        // the larger the base value, the stronger the blur.
        int radius = Math.round(9.0f * scale);
        if (radius < 2) {
            radius = 2;
        }
        // context is set in the constructor, so this branch runs here. The blur output becomes the
        // background, sized like the square.
        if (context != null) {
            BlurOptions blurOptions = new BlurOptions();
            blurOptions.width = sourceBitmap.getWidth();
            blurOptions.height = sourceBitmap.getHeight();
            blurOptions.radius = radius;

            sourceBitmap = BlurProcessor.blur(context, sourceBitmap, blurOptions);
        }
    }

    /**
     * Create a black bitmap with the size of the given bitmap.
     * The given bitmap is recycled.
     *
     * @param img
     * @return
     */
    private Bitmap createBlackBitmap(Bitmap img) {
        // Only the input's size is used: the result is opaque black everywhere, so the mask is a
        // plain rectangle. The input is recycled before returning, so callers must not use it
        // afterwards.
        Bitmap blackFrame = Bitmap.createBitmap(img.getWidth(), img.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(blackFrame);
        canvas.drawColor(Color.BLACK);
        img.recycle();
        return blackFrame;
    }

    /**
     * Both paths remove the crop fragment with a normal commit. onCrop first lets EditorView cut
     * originalBitmap and effectBitmap and refit the layout, then clears the fragment's bitmap.
     */
    CropFragment.CropCallback cropListener = new CropFragment.CropCallback() {
        @Override
        public void onCancel() {
            getSupportFragmentManager().beginTransaction().remove(cropFragment).commit();
        }

        @Override
        public void onCrop(int left, int top, int right, int bottom) {
            // crop image here
            editorView.cropImage(left, top, right, bottom);
            cropFragment.setBitmap(null);
            getSupportFragmentManager().beginTransaction().remove(cropFragment).commit();
        }
    };

    /**
     * Values are applied only when the finger lifts from a bar, because onProgressChanged does
     * nothing; dragging alone changes nothing on screen.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            int progressValue = seekBar.getProgress();
            final int id = seekBar.getId();
            Paint paint;
            // The background bar sets the alpha of the paint used to draw the mask, the foreground
            // bar the alpha of the frame art paint. Progress goes straight into setAlpha, which
            // expects 0 to 255.
            if (id == R.id.skb_pip_background) {
                paint = editorView.backgroundPaint;
            } else if (id == R.id.skb_pip_foreground) {
                paint = editorView.framePaint;
            } else if (id == R.id.pip_blur_seek_bar) {

                // The blur radius is a quarter of the progress, limited to 0 to 25. Example:
                // progress 70 gives 17.5, shown and applied as 17; progress 120 gives 30, capped
                // at 25.
                double radius = progressValue / 4.0f;

                if (radius > 25) {
                    radius = 25;
                }
                if (radius < 0) {
                    radius = 0;
                }
                blurText.setText("" + (int) radius);
                editorView.setBlurRadius((int) radius);
                return;
            } else {
                return;
            }
            // An alpha below 255 on either paint also makes the export write PNG instead of JPEG.
            paint.setAlpha(progressValue);
            editorView.postInvalidate();
        }
    };

    /**
     * Change selected tools button css
     *
     * @param index
     */
    private void selectToolButton(int index) {
        // Buttons are looked up on the first call and cached. Their order must match the icon
        // arrays and the indexes switchToolPage passes.
        if (toolButtons == null) {
            toolButtons = new Button[4];
            toolButtons[0] = findViewById(R.id.button_pip);
            toolButtons[1] = findViewById(R.id.button_pip_layout);
            toolButtons[2] = findViewById(R.id.button_pip_blender);
            toolButtons[3] = findViewById(R.id.button_pip_blur);
        }

        // change unhighlighted view
        if (selectedToolIndex >= 0) {
            Button oldButton = toolButtons[selectedToolIndex];
            // change css
            oldButton.setBackgroundResource(R.drawable.collage_footer_button);
            oldButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, PINK_ICON_IDS[selectedToolIndex]), null, null);
            oldButton.setTextColor(ContextCompat.getColor(this, R.color.black_30));
        }

        // An index of -1 highlights nothing, so the main menu leaves every button unselected.
        if (index >= 0) {
            Button newButton = toolButtons[index];
            // change css
            newButton.setBackgroundResource(R.color.red_main);
            newButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, WHITE_ICON_IDS[index]), null, null);
            newButton.setTextColor(ContextCompat.getColor(this, R.color.white));
        }

        // save state
        selectedToolIndex = index;
    }


    /**
     * Update the selected frame
     *
     * @param frameNumber
     */

    private void selectFrame(final int frameNumber) {
        int frameIndex = frameNumber;

        // Negative indexes become 0. Index 0 means no frame: no bitmaps are loaded, and the old
        // overlay and mask stay in memory.
        if (frameIndex < 0) {
            frameIndex = 0;
        }

        // Layout still runs for frame 0, so the photo is refit to the editor area without a frame.
        if (frameIndex == 0) {
            selectedFrame = frameIndex;
            if (null != editorView) {
                editorView.layoutImage();
                editorView.invalidate();
            }
            return;
        }

        // Indexes past the end go to the last frame. Example: with five frames, 9 becomes 4. An
        // empty list would leave -1, which frameItems.get rejects.
        if (frameIndex > frameItems.size() - 1) {
            frameIndex = frameItems.size() - 1;
        }
        selectedFrame = frameIndex;
        // The old overlay and mask are recycled before their replacements are decoded, which
        // keeps at most one pair alive.
        if (null != overlayBitmap) {
            overlayBitmap.recycle();
        }

        // The frame art is decoded at resource size. The mask is a black bitmap the size of the
        // mask resource.
        overlayBitmap = BitmapFactory.decodeResource(getResources(), frameItems.get(selectedFrame).overlayResId);
        if (null != maskBitmap) {
            maskBitmap.recycle();
        }
        maskBitmap = loadMaskBitmap(frameItems.get(selectedFrame).maskResId);
        if (null != editorView) {
            editorView.layoutImage();
            editorView.invalidate();
        }
        ImageUtils.onFrameChanged(context);
    }

    /**
     * handles frames that are being loaded
     */
    private void loadFrames() {
        // Copies the shared catalog into frameItems in order, so adapter positions match catalog
        // positions. A null catalog leaves the list empty.
        if (FrameCatalog.frames != null) {
            for (FrameItem frame : FrameCatalog.frames) {
                frameItems.add(frame);
            }
        }
    }

    /**
     * Update source bitmap
     *
     * @param bitmap
     */
    public void setSourceBitmap(Bitmap bitmap) {
        // Only swaps the reference; the previous background is not recycled here, so the caller
        // handles its lifetime.
        sourceBitmap = bitmap;
    }

    /**
     * Apply matrix to stickers
     *
     * @param matrix
     */
    void applyMatrixToStickers(Matrix matrix) {
        // The argument is only checked for null. Each child gets its stored data matrix
        // post-concatenated with transformMatrix, which is the same object getCombinedMatrix
        // returns.
        if (matrix != null) {
            if (null != textAndStickerViewContainer && textAndStickerViewContainer.getChildCount() > 0) {
                final int childCount = textAndStickerViewContainer.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    // Every child must be a StickerItemView. Children whose data has no canvas
                    // matrix are skipped.
                    StickerItemView itemView = (StickerItemView) textAndStickerViewContainer.getChildAt(i);
                    CanvasItemData data = itemView.getData();
                    CanvasMatrix oldMatrix = data.getCanvasMatrix();
                    if (oldMatrix != null) {
                        itemView.setMatrix(oldMatrix);
                        // A fresh matrix is built from the data's stored base matrix each time, so
                        // repeated calls do not pile up transforms.
                        oldMatrix = new CanvasMatrix(data.getMatrix());
                        oldMatrix.postConcat(transformMatrix);
                        itemView.setMatrix(oldMatrix);
                        itemView.postInvalidate();
                    }
                }
            }
        }
    }

    /**
     * Shown before the storage permission request. The dialog cannot be dismissed with back, so
     * the request gets either proceed or cancel.
     */
    public void showPermissionRationale(final PermissionRequest request) {

        new AlertDialog.Builder(this)
                .setPositiveButton(R.string.positive_dialog_button,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                request.proceed();
                            }
                        })
                .setNegativeButton(R.string.negative_dialog_button,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                request.cancel();
                            }
                        })
                .setTitle(R.string.permission_education_title)
                .setCancelable(false)
                .setMessage(R.string.permission_write_storage_rationale)
                .show();
    }

    /**
     * Open the save activity for the given image file
     *
     * @param imagePath
     */
    void startSaveActivity(final String imagePath) {

        // The save screen opens only after BitmapUtils.showInterstitial reports it has finished; a
        // null path opens nothing.
        BitmapUtils.showInterstitial(new BitmapUtils.BitmapLoadCallback() {
            @Override
            public void onFinished() {
                final Intent imageSaver = new Intent(context, SaveActivity.class);
                if (imagePath != null) {
                    imageSaver.putExtra("imagePath", imagePath);
                    imageSaver.putExtra("folder", getString(R.string.directory));
                    imageSaver.putExtra("twitter_message", getString(R.string.hashtag_twitter) + " ");
                    // Ads on the save screen follow AdPolicy. The result returns under
                    // saveRequestCode, which onActivityResult does not act on.
                    imageSaver.putExtra("should_show_ads", !AdPolicy.isAdFree(context));
                    imageSaver.putExtra("show_inter_ad", true);
                    startActivityForResult(imageSaver, saveRequestCode);
                }
            }
        }, interstitialAd, this, "");
    }

    /**
     * Show/hide Effect fragment
     *
     * @param visible
     */
    void setEffectVisible(boolean visible) {
        // Show and hide commit with state loss allowed, so they still work after
        // onSaveInstanceState. The container is raised in both cases so the fragment draws above
        // the editor.
        if (visible && fullEffectFragment.isHidden()) {
            getSupportFragmentManager().beginTransaction().show(fullEffectFragment).commitAllowingStateLoss();
        }

        if (!visible && fullEffectFragment.isVisible()) {
            getSupportFragmentManager().beginTransaction().hide(fullEffectFragment).commitAllowingStateLoss();
        }

        findViewById(R.id.pip_effect_fragment_container).bringToFront();
    }

    /**
     * Each call starts a new background export; the action code decides what happens with the file
     * afterwards.
     */
    public void startSaveTask(int action) {
        new SaveImageTask().execute(action);
    }

    /**
     * Switch view flipper to index
     *
     * @param index
     */
    void switchToolPage(int index) {
        // Does nothing before the views are bound. Otherwise the matching tool button is
        // highlighted and, unless that page already shows, the flipper slides to it with a
        // direction chosen from the current child.
        if (null == viewFlipper) {
            return;
        }

        final int displayedChildIndex = viewFlipper.getDisplayedChild();
        // Indexes other than 0 to 3 and INDEX_MAIN_MENU change nothing.
        if (index == 0) {
            // select pip
            selectToolButton(0);
            if (displayedChildIndex == 0) {
                // showing pip
                // do nothing
            } else {
                viewFlipper.setInAnimation(slideInLeft);
                viewFlipper.setOutAnimation(slideOutRight);
                viewFlipper.setDisplayedChild(0);
            }
        }

        if (index == 1) {
            // select layout
            selectToolButton(1);
            if (displayedChildIndex == 1) {
                // already showing layout
                // do nothing
            } else {
                // Page 1 slides in from the right when coming from page 0, and from the left when
                // coming from any higher page.
                if (displayedChildIndex == 0) {
                    viewFlipper.setInAnimation(slideInRight);
                    viewFlipper.setOutAnimation(slideOutLeft);
                } else {
                    viewFlipper.setInAnimation(slideInLeft);
                    viewFlipper.setOutAnimation(slideOutRight);
                }
                viewFlipper.setDisplayedChild(1);
            }
        }

        if (index == 2) {
            // select blender
            selectToolButton(2);
            if (displayedChildIndex == 2) {
                // already showing here
                // do nothing
            } else {
                // check direction
                if (displayedChildIndex == INDEX_MAIN_MENU) {
                    viewFlipper.setInAnimation(slideInLeft);
                    viewFlipper.setOutAnimation(slideOutRight);
                } else {
                    viewFlipper.setInAnimation(slideInRight);
                    viewFlipper.setOutAnimation(slideOutLeft);
                }

                viewFlipper.setDisplayedChild(2);
            }
        }

        if (index == 3) {
            // select blur
            selectToolButton(3);
            if (displayedChildIndex == 3) {
                // already showing here
                // do nothing
            } else {
                // check direction
                if (displayedChildIndex == INDEX_MAIN_MENU) {
                    viewFlipper.setInAnimation(slideInLeft);
                    viewFlipper.setOutAnimation(slideOutRight);
                } else {
                    viewFlipper.setInAnimation(slideInRight);
                    viewFlipper.setOutAnimation(slideOutLeft);
                }
                viewFlipper.setDisplayedChild(3);
            }
        }

        // The menu clears the highlight and always slides in from the right.
        if (index == INDEX_MAIN_MENU) {
            selectToolButton(-1);

            // show menu here
            if (displayedChildIndex == INDEX_MAIN_MENU) {
                // already showing here
                // do nothing
            } else {
                viewFlipper.setInAnimation(slideInRight);
                viewFlipper.setOutAnimation(slideOutLeft);
                viewFlipper.setDisplayedChild(INDEX_MAIN_MENU);
            }
        }
    }

    /**
     * Create a black bitmap sized like the given drawable resource
     *
     * @param resourceId
     * @return
     */
    Bitmap loadMaskBitmap(int resourceId) {
        // The decoded drawable only provides the size and is recycled inside createBlackBitmap.
        Bitmap originalLoadedBitmap = BitmapFactory.decodeResource(getResources(), resourceId);
        return createBlackBitmap(originalLoadedBitmap);
    }

    /**
     * Init effect fragment
     */
    void initEffectFragment() {
        // Set up once per activity instance. After a recreation the fragment is found by tag and
        // gets the current photo and settings; otherwise a new one is added with the intent extras
        // as arguments.
        if (null == fullEffectFragment) {
            fullEffectFragment = (FullEffectFragment) getSupportFragmentManager().findFragmentByTag("FULL_FRAGMENT");
            if (null == fullEffectFragment) {
                fullEffectFragment = new FullEffectFragment();
                fullEffectFragment.setArguments(getIntent().getExtras());

                // add the effect fragment
                try {
                    // Exceptions from this add and from the hide below are ignored.
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.pip_effect_fragment_container, fullEffectFragment, "FULL_FRAGMENT")
                            .commitAllowingStateLoss();
                } catch (Exception ignored) {
                }
            } else {
                fullEffectFragment.applyBitmap(originalBitmap, effectState);
            }

            try {
                // The fragment starts hidden; showEffectEditor shows it.
                getSupportFragmentManager().beginTransaction().hide(fullEffectFragment).commitAllowingStateLoss();
            } catch (Exception e) {
            }

            // set listeners
            fullEffectFragment.setCallback(new FullEffectFragment.FilterCallback() {
                @Override
                public void onNoChange() {
                    // process interface cancel here
                    setEffectVisible(false);
                    editorView.postInvalidate();
                }

                // The result is stored as effectBitmap without changing effectMode, so it is drawn
                // only when effectMode is 0 or 2; effectMode starts at 2.
                @Override
                public void onBitmapApplied(Bitmap bitmap, EffectParams params) {
                    // process interface apply here
                    effectBitmap = bitmap;
                    editorView.setEffectState(params);
                    editorView.postInvalidate();
                    getSupportFragmentManager().beginTransaction().hide(fullEffectFragment).commitAllowingStateLoss();
                    editorView.postInvalidate();
                }
            });
            // bring the effect container to front
            findViewById(R.id.pip_effect_fragment_container).bringToFront();
        }
    }

    /**
     * Open crop fragment
     */
    void openCropFragment() {
        // The crop container is raised first so the crop view covers the editor. A new fragment
        // and one found by tag after recreation both get this activity's callback and the bitmap
        // the editor currently draws.
        findViewById(R.id.crop_fragment_container).bringToFront();
        cropFragment = (CropFragment) getSupportFragmentManager().findFragmentByTag("crop_fragment");
        if (null == cropFragment) {

            cropFragment = new CropFragment();
            cropFragment.setCallback(cropListener);
            // Same choice as drawEditor: the effect bitmap is used only while it is live and
            // effectMode is 0 or 2. cropImage cuts both bitmaps by the crop rectangle.
            if (effectBitmap != null && !effectBitmap.isRecycled()) {
                if (effectMode == 0 || effectMode == 2) {
                    cropFragment.setBitmap(effectBitmap);
                } else {
                    cropFragment.setBitmap(originalBitmap);
                }
            } else {
                cropFragment.setBitmap(originalBitmap);
            }
            // A new fragment gets the intent extras and is added under the tag that later lookups
            // and onCreate search for.
            cropFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.crop_fragment_container, cropFragment, "crop_fragment").commitAllowingStateLoss();
        } else {
            cropFragment.setCallback(cropListener);
            if (effectBitmap != null && !effectBitmap.isRecycled()) {
                if (effectMode == 0 || effectMode == 2) {
                    cropFragment.setBitmap(effectBitmap);
                } else {
                    cropFragment.setBitmap(originalBitmap);
                }
            } else {
                cropFragment.setBitmap(originalBitmap);
            }
        }
    }

    /**
     * Init ImagePicker
     */
    void initImagePicker() {
        // Each call builds a new picker in place of any earlier one; all of them report to
        // imageLoadCallback.
        imagePicker = new ImagePicker(this);
        imagePicker.setCallback(imageLoadCallback);
    }

    /**
     * Start Editor with effect menu
     */
    public void showEffectEditor() {
        // initEffectFragment must have run. The fragment gets the unfiltered photo and the last
        // settings, not the current effectBitmap.
        fullEffectFragment.applyBitmap(originalBitmap, effectState);
        setEffectVisible(true);
    }

    /**
     * Handles tool button event
     *
     * @param view
     */
    public void myClickHandler(View view) {
        // process each view here.
        final int id = view.getId();
        //***************** Handles global button ****************************
        if (id == R.id.button_pip_replace) {
            // change image
            final CharSequence[] items = {getString(R.string.bp_lib_foreground), getString(R.string.bp_lib_background), "Cancel"};
            // Choice 0 picks a foreground and 1 a background; the third entry, Cancel, starts
            // nothing in PickImageListener.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.bp_lib_select_image));
            builder.setItems(items, new PickImageListener());
            AlertDialog alert = builder.create();
            alert.show();
        } else if (id == R.id.button_pip_sticker) {
            // Sticker, text and effect buttons switch to the main menu page before opening their
            // fragment.
            switchToolPage(INDEX_MAIN_MENU);
            if (stickerManager != null) {
                stickerManager.openStickerPicker(hostActivity, textAndStickerViewContainer, stickerContainerId);
            }

        } else if (id == R.id.button_pip_text) {
            switchToolPage(INDEX_MAIN_MENU);
            if (textManager != null) {
                textManager.openTextEditor(hostActivity, textAndStickerViewContainer, textContainerId);
            }
        } else if (id == R.id.button_pip_adj) {
            switchToolPage(INDEX_MAIN_MENU);
            showEffectEditor();
        } else if (id == R.id.button_pip) {
            // user clicks pip
            switchToolPage(0);
        } else if (id == R.id.button_save_pip_image) {
            // actionShareOther is the code that SaveImageTask turns into opening the save screen.
            ImageSaveHelper.saveWithPermissionCheck(this, actionShareOther);
        } else if (id == R.id.button_cancel_pip_image) {
            showExitDialog();
        }

        //***************** Handles local control button ****************************
        else if (id == R.id.button_pip_layout) {
            switchToolPage(1);

        } else if (id == R.id.button_straighten_rotate_left) {
            // Rotate, flip and reset buttons change imageMatrix around the photo's current center;
            // see applyTransformAction.
            editorView.applyTransformAction(EditorView.ACTION_ROTATE_LEFT);
        } else if (id == R.id.button_straighten_rotate_right) {
            editorView.applyTransformAction(EditorView.ACTION_ROTATE_RIGHT);
        } else if (id == R.id.button_straighten_flip_horizontal) {
            editorView.applyTransformAction(EditorView.ACTION_HORIZONTAL_FLIP);
        } else if (id == R.id.button_straighten_flip_vertical) {
            editorView.applyTransformAction(EditorView.ACTION_VERTICAL_FLIP);
        } else if (id == R.id.nocrop_center) {
            editorView.applyTransformAction(EditorView.ACTION_RESET);
        } else if (id == R.id.button_pip_crop) {
            openCropFragment();
        } else if (id == R.id.button_pip_blur) {
            switchToolPage(3);
        } else if (id == R.id.button_pip_blender) {
            switchToolPage(2);
        }

        //************* Handles effect menu **************************
        else if (null != fullEffectFragment && fullEffectFragment.isVisible()) {
            // handles effect menu buttons
            fullEffectFragment.myClickHandler(view);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only RESULT_OK results for the two pick codes are handled. pendingPickRequest is set
        // before handleResult, so the shared callback knows which picture to replace.
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            // The activity may have been recreated while the chooser was open, leaving no picker.
            if (null == imagePicker) {
                initImagePicker();
            }

            // selected foreground image
            if (requestCode == requestPickForeground) {
                pendingPickRequest = requestPickForeground;
                imagePicker.handleResult(intent);

            }

            // selected background image
            if (requestCode == requestPickBackground) {
                pendingPickRequest = requestPickBackground;
                imagePicker.handleResult(intent);
            }
        }
    }


    /**
     * Handles return to main menu
     * Need to check if Sticker View is on and current view mode
     */
    @Override
    public void onBackPressed() {
        // Missing managers are created so the checks below can query them.
        if (null == stickerManager) {
            stickerManager = new StickerManager();
        }

        if (null == textManager) {
            textManager = new TextManager();
        }
        // check crop view
        if (null != cropFragment && cropFragment.isVisible()) {
            cropFragment.cancel();
        } else if (textManager == null || !textManager.closeEditorFragment(hostActivity)) {
            if ((null != textManager) && textManager.closeTextFragment(hostActivity)) {

            } else if ((null != stickerManager) && stickerManager.closeStickerFragment()) {

            } else if (null != textManager && null != textAndStickerViewContainer && TextManager.deselectAll(textAndStickerViewContainer)) {

            } else if ((null != fullEffectFragment) && fullEffectFragment.isVisible()) {
                // The effect fragment gets the first chance at back; it is hidden only when it
                // does not use the press itself.
                if (!fullEffectFragment.onBackPressed()) {
                    // current mode is full
                    setEffectVisible(false);
                }
            } else if (viewFlipper.getDisplayedChild() != INDEX_MAIN_MENU) {
                // go back to the tool
                switchToolPage(INDEX_MAIN_MENU);
            } else {
                showExitDialog();
            }
        }
    }


    /**
     * Start when activity starts
     * used to restore/init global variables
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so the title bar and fullscreen
        // flags come before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame_main);
        ButterKnife.bind(this);
        DisplayMetrics m = getResources().getDisplayMetrics();

        // 92 and 140 density units in pixels. Example: density 3 gives 276 and 420.
        this.topOffset = 92.0f * m.density;
        this.bottomOffset = m.density * 140.0f;

        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras with the image path and MAX_SIZE; getInt gives 0
        // when MAX_SIZE is absent.
        String takenImagePath = extras.getString("selectedImagePath");
        maxSize = extras.getInt("MAX_SIZE");
        this.originalBitmap = BitmapUtils.loadBitmap(takenImagePath, maxSize);

        // Without a decodable photo the activity shows an error toast and finishes before any view
        // or ad setup.
        if (originalBitmap == null) {
            Toast toastError = Toast.makeText(context, getString(R.string.bp_save_image_lib_loading_error_message), Toast.LENGTH_LONG);
            toastError.setGravity(Gravity.CENTER, toastError.getXOffset() / 2, toastError.getYOffset() / 2);
            toastError.show();
            finish();
            return;
        } else {
            // The background starts as its own copy of the picture: replacing either one recycles
            // only that one.
            setSourceBitmap(originalBitmap.copy(Bitmap.Config.ARGB_8888, false));
        }

        WindowManager wm = getWindowManager();
        // Display.getSize needs API 13; older releases use the deprecated width and height
        // getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            this.screenWidth = size.x;
            this.screenHeight = size.y;
        } else {
            Display display = wm.getDefaultDisplay();
            this.screenWidth = display.getWidth();
            this.screenHeight = display.getHeight();
        }
        this.mRecyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        this.mRecyclerView.setLayoutManager(this.layoutManager);
        // Frames must be loaded and one selected before EditorView exists: its constructor runs
        // layoutImage, which needs maskBitmap and overlayBitmap.
        this.frameItems = new ArrayList<>();
        loadFrames();
        this.frameAdapter = new FrameAdapter(this.frameItems);
        this.frameAdapter.setListener(new FrameSelectListener());
        selectFrame(this.selectedFrame);
        mRecyclerView.setAdapter(this.frameAdapter);

        // Adapter positions are one ahead of the passed selected_position; without that extra,
        // position 1 is selected. Example: selected_position 3 selects and scrolls to item 4.
        int selectedPosition = extras.getInt("selected_position", -1);
        if (selectedPosition == -1) {
            this.frameAdapter.selectFrame(1, false);
        } else {
            this.frameAdapter.selectFrame(selectedPosition + 1, false);
            this.layoutManager.scrollToPosition(selectedPosition + 1);
        }

        // The banner height must be known before EditorView is built, since layoutImage subtracts
        // it.
        this.bannerHeight = AdSize.SMART_BANNER.getHeightInPixels(this);
        this.editorView = new EditorView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        this.mainLayout.addView(this.editorView, params);
        this.slideInLeft = AnimationUtils.loadAnimation(this, R.anim.anim_slide_in_left);
        this.slideOutLeft = AnimationUtils.loadAnimation(this, R.anim.anim_slide_out_left);
        this.slideInRight = AnimationUtils.loadAnimation(this, R.anim.anim_slide_in_right);
        this.slideOutRight = AnimationUtils.loadAnimation(this, R.anim.anim_slide_out_right);
        // Opens on the first tool page with its button highlighted.
        switchToolPage(0);
        this.adView = new AdView(this);
        this.adView.setAdUnitId(AdConfig.getBannerAdUnitId(this));
        this.adView.setAdSize(AdSize.SMART_BANNER);
        ((FrameLayout) findViewById(R.id.fml_frame_sp)).addView(this.adView);
        this.adView.loadAd(new AdRequest.Builder().build());
        this.interstitialAd = new InterstitialAd(this.context);
        this.interstitialAd.setAdUnitId(AdConfig.getInterstitialAdUnitId(this));
        this.interstitialAd.loadAd(new AdRequest.Builder().build());
        // These bringToFront calls set the drawing order: stickers above the editor, then the tool
        // pages, decorations, footer, header, and the text and sticker fragment containers on top.
        this.textAndStickerViewContainer.bringToFront();
        this.textAndStickerViewContainer.setOnHierarchyChangeListener(new ChildHierarchyListener());
        this.viewFlipper.bringToFront();
        findViewById(R.id.rlt_pip_decoration_line).bringToFront();
        final View footer = findViewById(R.id.pip_footer);
        ViewTreeObserver vto = footer.getViewTreeObserver();
        // Reads the footer height once after its first layout and removes itself; the JELLY_BEAN
        // check picks the non-deprecated removal method.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    footer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    footer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                footerHeight = footer.getHeight();
            }
        });
        footer.bringToFront();
        findViewById(R.id.pip_header).bringToFront();
        findViewById(R.id.rlt_collage_decoration).bringToFront();
        findViewById(this.textContainerId).bringToFront();
        this.textManager = new TextManager();
        findViewById(this.stickerContainerId).bringToFront();
        this.stickerManager = new StickerManager();
        // After a recreation the managers rebuild their views in the container, and a crop
        // fragment kept by the fragment manager is reconnected.
        if (savedInstanceState != null) {
            if (this.textManager != null) {
                this.textManager.restoreViews(this.hostActivity, this.textAndStickerViewContainer, this.textContainerId);
            }
            if (this.stickerManager != null) {
                this.stickerManager.restoreViews(this.hostActivity, this.textAndStickerViewContainer);
            }
            // A crop kept over the recreation gets this activity's callback and picture.
            if (null != getSupportFragmentManager().findFragmentByTag("crop_fragment")) {
                openCropFragment();
            }
        }
        ((SeekBar) findViewById(R.id.skb_pip_foreground)).setOnSeekBarChangeListener(this.seekBarListener);
        ((SeekBar) findViewById(R.id.skb_pip_background)).setOnSeekBarChangeListener(this.seekBarListener);
        ((SeekBar) findViewById(R.id.pip_blur_seek_bar)).setOnSeekBarChangeListener(this.seekBarListener);
        // The effect fragment is set up last, after originalBitmap and effectState exist, because
        // a restored fragment receives both.
        this.effectState = new EffectParams();
        initEffectFragment();
    }

    private void showExitDialog() {
        // Yes saves with actionSave, which finishes the activity once the file is written; the
        // neutral button finishes without saving; No only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(getString(R.string.bp_save_image_lib_save_image_message))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.positive_dialog_button),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ImageSaveHelper.saveWithPermissionCheck(FrameActivity.this, actionSave);
                            }
                        })
                .setNegativeButton(getString(R.string.negative_dialog_button), new NoOpClickListener())
                .setNeutralButton(getString(R.string.bp_save_image_lib_save_no), new FinishClickListener());

        exitDialog = builder.create();
        exitDialog.show();
    }

    /**
     * Release resource before finish()
     */
    @Override
    public void onDestroy() {
        // Each bitmap still referenced is recycled and the field set to null; the ad view is
        // destroyed before super.onDestroy.
        if (sourceBitmap != null) {
            sourceBitmap.recycle();
        }
        sourceBitmap = null;
        if (maskBitmap != null) {
            maskBitmap.recycle();
        }
        maskBitmap = null;
        if (overlayBitmap != null) {
            overlayBitmap.recycle();
        }
        overlayBitmap = null;
        if (originalBitmap != null) {
            originalBitmap.recycle();
        }
        originalBitmap = null;
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The banner is paused here and resumed in onResume, following the activity lifecycle.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /**
     * Handle user permission for reading/writing image file to external storage.
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result is passed on to ImageSaveHelper, the same helper the save buttons go through.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ImageSaveHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Called for restore previous state
     *
     * @param savedInstanceState
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate. Missing managers and the container are restored first, then
        // TextManager reads its text state from the bundle.
        super.onRestoreInstanceState(savedInstanceState);

        if (textManager == null) {
            textManager = new TextManager();
        }

        if (stickerManager == null) {
            stickerManager = new StickerManager();
        }

        if (null == textAndStickerViewContainer) {
            textAndStickerViewContainer = findViewById(R.id.sticker_view_container);
            textAndStickerViewContainer.bringToFront();
        }

        if (textManager != null) {
            textManager.restoreInstanceState(hostActivity, savedInstanceState, textAndStickerViewContainer, textContainerId, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Saves the state of the text views
     *
     * @param savedInstanceState
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Text state is written before super, into the same bundle that super then fills.
        if (textManager != null) {
            textManager.saveInstanceState(savedInstanceState, textAndStickerViewContainer, null);
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Draws the frame and the image and handles move, zoom and rotate gestures.
     * Touch is ignored when no frame is selected.
     */
    class EditorView extends View {
        /**
         * Upper limit handed to ImageUtils.getMaxSaveSize for the longer side of the exported
         * image.
         */
        int maxSaveSize = 1280;

        /**
         * Photo rectangle in screen pixels after imageMatrix, refreshed by updateImageBounds.
         */
        RectF imageBounds = new RectF();
        RectF originalBounds = new RectF();
        /**
         * Pointer that drives dragging; -1 while no finger is down.
         */
        private int activePointerId = -1;
        /**
         * On-screen rectangle of the mask; a touch must start inside it to drag the photo.
         */
        RectF maskBounds = new RectF();

        /**
         * Editor area set by updateViewSize: full screen width, and screen height minus
         * bottomOffset.
         */
        float viewHeight;
        float viewWidth;
        float epsilon = 0.05f;

        /**
         * Last position of the active pointer, used to turn MOVE events into deltas.
         */
        float lastTouchX;
        float lastTouchY;
        /**
         * Top-left corner of the frame art on screen, computed in layoutImage.
         */
        float frameOffsetX, frameOffsetY;
        /**
         * Pixel size of originalBitmap, kept in step by the constructor, cropImage and the pick
         * handler.
         */
        float imageWidth, imageHeight;
        /**
         * Width the frame is fitted to; the constructor and layoutImage set it to screenWidth.
         */
        float fitWidth;

        /**
         * frameScale maps frame art pixels to screen pixels; availableHeight is the free height
         * that decides between fitting by width or height.
         */
        private float frameScale;
        private float availableHeight;

        private ScaleGestureDetector scaleDetector;

        /**
         * Paint for the frame art and for the unframed photo; the foreground bar sets its alpha.
         */
        Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        /**
         * Gets the SRC_IN transfer mode in the constructor and draws the photo inside the mask
         * layer.
         */
        Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        /**
         * Reused buffer returned by getMaskCenter; callers must read it before the next call
         * overwrites it.
         */
        float[] centerPoint = new float[2];
        RectF tempRect = new RectF();

        /**
         * Starts true, so MOVE events are ignored until a DOWN lands inside maskBounds.
         */
        boolean dragDisabled = true;

        private RotationDetector rotateDetector;

        /**
         * Filled with imageMatrix's values at the end of layoutImage.
         */
        float[] matrixValues = new float[9];

        /**
         * Paint for the mask draw; the background bar sets its alpha.
         */
        Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        /**
         * pointBuffer and rotationCenter are reused by getCenter on each call.
         */
        float[] pointBuffer = new float[2];
        PointF rotationCenter = new PointF();


        /**
         Transform actions
         - reset
         - rotate left
         - rotate right
         - flip horizontal
         - flip vertical
         */
        static final int ACTION_RESET = 0;
        /**
         * applyTransformAction also accepts 1, which fits the photo to the mask's pixel size and
         * has no named constant.
         */
        static final int ACTION_ROTATE_LEFT = 3;
        static final int ACTION_ROTATE_RIGHT = 2;
        static final int ACTION_HORIZONTAL_FLIP = 4;
        static final int ACTION_VERTICAL_FLIP = 5;

        /**
         * Guides mapped through imageMatrix at draw time; the source guides stay in bitmap
         * coordinates.
         */
        Path transformedVerticalGuide = new Path();
        Path transformedHorizontalGuide = new Path();
        /**
         * True while a rotation is at or near a multiple of 90 degrees; cleared when a finger
         * lifts.
         */
        boolean showGuides = false;
        /**
         * Photo bounds in bitmap pixels, set again after each crop.
         */
        private RectF editorRect = new RectF();
        /**
         * Detector angle already applied to imageMatrix during the current gesture; reset to 0
         * when a second finger lifts.
         */
        float lastRotation = 0;
        /**
         * Degrees within which a rotation counts as aligned.
         */
        float snapThreshold = 4.0f;
        RotationDetector.RotationListener rotationListener = new RotationDetector.RotationListener() {
            @Override
            public void onRotate(RotationDetector rotationDetector) {
                // getRotation returns whole degrees from -180 to 180, so the equality tests below
                // match exact right angles only.
                float currentRotation = rotationDetector.getAngle();
                float baseRotation = getRotation(imageMatrix); // base rotation of the matrix

                // When the matrix sits exactly on a right angle and the finger has moved less than
                // snapThreshold since the last applied step, the rotation is held: the guides show
                // and the matrix does not change. Example: at 90 degrees, lastRotation 10 and
                // current 12 differ by 2, so the photo stays until the gap reaches 4.
                if ((baseRotation == 0 || baseRotation == 90 || baseRotation == 180 || baseRotation == -180 || baseRotation == -90)
                        && Math.abs(lastRotation - currentRotation) < snapThreshold) {
                    // keep the image snapped to the aligned angle
                    showGuides = true;
                    return;
                }

                // getRotation reads the opposite sign of the angle given to postRotate, so
                // applying lastRotation - currentRotation changes it by currentRotation -
                // lastRotation. This sum is therefore the angle after this step. Example: base 88,
                // last 5, current 6 gives 89, within 4 of 90, so guides show.
                if (Math.abs(baseRotation - lastRotation + currentRotation) < snapThreshold
                        || Math.abs(90 - (baseRotation - lastRotation + currentRotation)) < snapThreshold
                        || Math.abs(180 - (baseRotation - lastRotation + currentRotation)) < snapThreshold
                        || Math.abs(-180 - (baseRotation - lastRotation + currentRotation)) < snapThreshold
                        || Math.abs(-90 - (baseRotation - lastRotation + currentRotation)) < snapThreshold) {
                    showGuides = true;
                }
                else {
                    showGuides = false;
                }

                // Rotates around the photo's mapped center by the change since the previous event,
                // so the matrix builds up the gesture step by step.
                PointF center = getCenter();
                imageMatrix.postRotate(lastRotation - currentRotation, center.x, center.y);
                lastRotation = currentRotation;
                invalidate();
            }
        };

        /**
         * Dashed stroke, set up in the constructor.
         */
        Paint guidePaint = new Paint();
        /**
         * Radius of the blur now in effectBitmap; 0 until the blur bar is used, and a repeated
         * value skips the work.
         */
        public int blurRadius = 0;
        /**
         * Sum of button rotations since the last layout, in steps of 90; reset by layoutImage.
         */
        private int rotationDegrees = 0;
        /**
         * Cross lines through the photo's center in bitmap coordinates, reaching a fifth past each
         * edge.
         */
        Path verticalGuide = new Path();
        Path horizontalGuide = new Path();

        /**
         * screenWidth, screenHeight, originalBitmap and the frame bitmaps must be ready, because
         * the photo is laid out right away.
         */
        @SuppressWarnings("deprecation")
        public EditorView(Context context) {
            super(context);

            // SRC_IN keeps the photo's pixels only where the destination, the mask, already has
            // pixels.
            overlayPaint.setXfermode(
                    new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            fitWidth = screenWidth;

            // The view size must be set before layoutImage, which reads viewWidth and viewHeight.
            updateViewSize();

            layoutImage();

            scaleDetector = new ScaleGestureDetector(context, new ScaleListener());

            imageWidth = originalBitmap.getWidth();
            imageHeight = originalBitmap.getHeight();

            rotateDetector = new RotationDetector(rotationListener);

            editorRect.set(0, 0, imageWidth, imageHeight);

            // The dash length is a fortieth of the screen width and the stroke a sixth of that.
            // Example: width 1080 gives 27-pixel dashes and gaps with a 4.5-pixel stroke; values
            // that are not positive become 5.
            float interval = screenWidth / 40.0f;
            if (interval <= 0) {
                interval = 5;
            }
            float pathWidth = interval / 6.0f;
            if (pathWidth <= 0) {
                pathWidth = 5;
            }
            guidePaint.setStrokeWidth(pathWidth);
            guidePaint.setPathEffect(new DashPathEffect(new float[]{interval, interval}, 0));
            guidePaint.setStyle(Paint.Style.STROKE);

            // Runs after imageWidth and imageHeight are set, since the guides are built from them.
            resetGuides();
        }

        /**
         * Draw blur, frame and image
         *
         * @param canvas
         */
        private void drawEditor(Canvas canvas) {
            // With a frame the order is background, photo clipped by the mask in an offscreen
            // layer, then frame art. Without one only the photo is drawn, through imageMatrix with
            // framePaint.
            if (selectedFrame != 0) {
                // The layer bounds are in the canvas's current coordinates, so during export the
                // export matrix applies to them too.
                tempRect.set(0, 0, screenWidth, screenHeight);
                // The background picture goes first, behind the frame and the masked image.
                if ((sourceBitmap != null) && !sourceBitmap.isRecycled()) {
                    canvas.drawBitmap(sourceBitmap, previewMatrix, null);
                }

                if ((maskBitmap != null) && !maskBitmap.isRecycled()) {
                    // The offscreen layer makes the SRC_IN image draw use only the mask
                    // bitmap as its destination. Without it, SRC_IN would composite against
                    // whatever is already on the view's canvas.
                    int saveCount = canvas.saveLayer(tempRect, null, Canvas.MATRIX_SAVE_FLAG
                            | Canvas.CLIP_SAVE_FLAG
                            | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                            | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                            | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
                    {
                        canvas.drawBitmap(maskBitmap, maskMatrix, backgroundPaint);
                        if ((originalBitmap != null) && !originalBitmap.isRecycled()) {
                            // Drawn with overlayPaint (SRC_IN), so the photo appears only where
                            // the mask was drawn. The effect bitmap is used only while it is
                            // live and effectMode is 0 or 2. openCropFragment applies the same
                            // rule.
                            canvas.drawBitmap(
                                    (effectBitmap != null && !effectBitmap.isRecycled()
                                            && (effectMode == 0 || effectMode == 2)) ? effectBitmap : originalBitmap,
                                    imageMatrix, overlayPaint);
                        }
                    }
                    canvas.restoreToCount(saveCount);
                }
                if ((overlayBitmap != null) && !overlayBitmap.isRecycled()) {
                    canvas.drawBitmap(overlayBitmap, frameMatrix, framePaint);
                }
            }
            else {
                // With no frame, the background, mask and frame art are not drawn.
                if ((originalBitmap != null) && !originalBitmap.isRecycled()) {
                    canvas.drawBitmap((effectBitmap != null && !effectBitmap.isRecycled()
                                    && (effectMode == 0 || effectMode == 2)) ? effectBitmap : originalBitmap,
                            imageMatrix,
                            framePaint);
                }
            }


            // Guides follow the photo's current transform, so they stay on its center lines.
            if (showGuides) {
                verticalGuide.transform(imageMatrix, transformedVerticalGuide);
                horizontalGuide.transform(imageMatrix, transformedHorizontalGuide);
                canvas.drawPath(transformedVerticalGuide, guidePaint);
                canvas.drawPath(transformedHorizontalGuide, guidePaint);
            }
        }


        /**
         * The vertical line runs from -h/5 to 6h/5 at x = w/2, and the horizontal line likewise.
         * Example: a 1000x500 photo gives a line from y -100 to 600 at x 500.
         */
        private void resetGuides() {
            verticalGuide.reset();
            horizontalGuide.reset();

            verticalGuide.moveTo(imageWidth / 2.0f, -imageHeight / 5.0f);
            verticalGuide.lineTo(imageWidth / 2.0f, 6 * imageHeight / 5.0f);

            horizontalGuide.moveTo(-imageWidth / 5.0f, imageHeight / 2.0f);
            horizontalGuide.lineTo(6 * imageWidth / 5.0f, imageHeight / 2.0f);
        }


        /**
         * Transformation on source image also change dimension of
         * image, call this method to update dimension of image.
         */
        private void updateImageBounds() {
            // apply matrix to virtual points
            imageBounds.set(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());
            // mapRect gives the axis-aligned box around the transformed photo, so a turn that is
            // not a right angle makes the box larger than the photo.
            imageMatrix.mapRect(imageBounds);

            // Untransformed bounds in bitmap pixels.
            originalBounds.set(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());

            // apply to stickers too
            applyMatrixToStickers(getCombinedMatrix());
        }

        /**
         * Draw frame, image, stickers and texts to a Bitmap object then save
         * it to the external storage directory
         *
         * @return stored file path
         */
        private String exportToFile() {
            // The longer output side becomes saveSize, and the other side keeps the on-screen
            // ratio.
            int saveSize = ImageUtils.getMaxSaveSize(context, maxSaveSize);

            int outWidth = 0;
            int outHeight = 0;
            float offsetX = 0;
            float offsetY = 0;
            float scaleFactor = 0;
            Matrix bitmapProcessingMatrix = new Matrix();
            Canvas exportCanvas = null;
            Bitmap fileBitmap = null;
            // The output region copies what the editor shows. With no frame, it is the box
            // around the image as imageMatrix places it, turns included.
            if (selectedFrame == 0) {
                offsetX = 0;
                offsetY = 0;
                // editor render image
                // Example: view 1080x1500 and image 2000x1000 give scale min(0.54, 1.5) = 0.54.
                // The image shows at 1080x540 and starts at topOffset + 480 vertically; turned by
                // 90 degrees, the box is 540x1080.
                RectF shown = new RectF(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());
                imageMatrix.mapRect(shown);
                float scaledImageW = shown.width();
                float scaledImageH = shown.height();
                offsetX = shown.left;
                offsetY = shown.top;


                outWidth = (int) scaledImageW;
                outHeight = (int) scaledImageH;
                int size = Math.max(outHeight, outWidth);

                // Example: a shown box of 1080x540 with saveSize 1280 gives factor 1.185 and an
                // output of 1280x640.
                scaleFactor = ((float) saveSize / (float) size);
                outWidth *= scaleFactor;
                outHeight *= scaleFactor;
                // If scaling truncates a side to 0, the on-screen size is used instead, since
                // createBitmap rejects zero sizes.
                if (outWidth <= 0) {
                    outWidth = (int) scaledImageW;
                }
                if (outHeight <= 0) {
                    outHeight = (int) scaledImageH;
                }
                fileBitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
                exportCanvas = new Canvas(fileBitmap);
                bitmapProcessingMatrix = new Matrix();
                bitmapProcessingMatrix.reset();
                // Translate then scale: screen point (offsetX, offsetY) lands at output (0, 0),
                // and each screen pixel becomes scaleFactor output pixels.
                bitmapProcessingMatrix.postTranslate(-offsetX, -offsetY);
                bitmapProcessingMatrix.postScale(scaleFactor, scaleFactor);


            }
            else {
                // With a frame, the output covers the frame art's rectangle, starting at its
                // screen offset.
                offsetX = frameOffsetX;
                offsetY = frameOffsetY;

                float overlayW, overlayH;
                overlayW = overlayBitmap.getWidth();
                overlayH = overlayBitmap.getHeight();
                float fittingScale = frameScale;
                // When fitsWidth holds, the size uses the smaller ratio of the editor area to the
                // frame art instead of frameScale.
                if (fitsWidth()) {
                    fittingScale = Math.min(viewWidth / overlayW, viewHeight / overlayH);
                }
                float scaledW = overlayW * fittingScale;
                float scaledH = overlayH * fittingScale;
                outWidth = (int) scaledW;
                outHeight = (int) scaledH;
                int size = Math.max(outHeight, outWidth);

                // Example: frame art 1000x1200 at scale 1.08 is 1080x1296; with saveSize 1280 the
                // factor is about 0.988 and the output about 1066x1280.
                scaleFactor = ((float) saveSize / (float) size);
                outWidth = (int) (outWidth * scaleFactor);
                outHeight = (int) (outHeight * scaleFactor);
                if (outWidth <= 0) {
                    outWidth = (int) scaledW;
                }
                if (outHeight <= 0) {
                    outHeight = (int) scaledH;
                }
                fileBitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
                exportCanvas = new Canvas(fileBitmap);
                bitmapProcessingMatrix = new Matrix();
                bitmapProcessingMatrix.reset();
                bitmapProcessingMatrix.postTranslate(-offsetX, -offsetY);
                bitmapProcessingMatrix.postScale(scaleFactor, scaleFactor);

            }
            // drawEditor runs with the export matrix, so it repeats the screen drawing for the
            // chosen region.
            exportCanvas.setMatrix(bitmapProcessingMatrix);
            drawEditor(exportCanvas);

            boolean hasAlpha = false;
            // Stickers and text are drawn in child order over the picture, each with its own data
            // matrix followed by the same offset and scale as the picture.
            for (int i = 0; i < textAndStickerViewContainer.getChildCount(); i++) {
                Matrix saveMatrix = new Matrix();
                View v = textAndStickerViewContainer.getChildAt(i);
                if (v instanceof StickerView) {
                    StickerView stickerView = (StickerView) v;
                    StickerData stickerData = stickerView.getStickerData();
                    saveMatrix.set(stickerData.getMatrix());
                    saveMatrix.postTranslate(-offsetX, -offsetY);
                    saveMatrix.postScale(scaleFactor, scaleFactor);
                    exportCanvas.setMatrix(saveMatrix);
                    // A missing or recycled sticker bitmap is skipped.
                    if (null != stickerView.bitmap && !stickerView.bitmap.isRecycled()) {
                        exportCanvas.drawBitmap(stickerView.bitmap, stickerData.left, stickerData.top, stickerView.paint);
                    }
                }
                else if (v instanceof TextItemView) {
                    TextItemView textView = (TextItemView) v;
                    TextItemData textItemData = textView.getTextData();
                    // A text item with its default matrix starts from identity before the export
                    // offset and scale.
                    if (!textItemData.hasDefaultMatrix()) {
                        saveMatrix.set(textItemData.getMatrix());
                    }
                    saveMatrix.postTranslate(-offsetX, -offsetY);
                    saveMatrix.postScale(scaleFactor, scaleFactor);
                    exportCanvas.setMatrix(saveMatrix);
                    TextManager.drawText(exportCanvas, textItemData, screenWidth);
                }
            }

            // Any alpha below 255 on the mask or frame paint makes the file PNG; otherwise JPEG at
            // quality 90.
            hasAlpha = (editorView.framePaint.getAlpha() < 255 || editorView.backgroundPaint.getAlpha() < 255);


            // The name is the external storage root, then the directory string, then the current
            // time in milliseconds.
            String fileName = Environment.getExternalStorageDirectory().toString()
                    + getString(R.string.directory)
                    + System.currentTimeMillis()
                    + (hasAlpha ? ".png" : ".jpg");
            File outputFile = new File(fileName);
            File parentDirectory = outputFile.getParentFile();
            // The mkdirs result is not checked; a missing directory shows up as the IOException
            // caught below.
            parentDirectory.mkdirs();

            // Write failures are printed and not rethrown. The path is returned either way, so
            // callers get a path even when no file was written. The stream is closed either way.
            try (OutputStream fileOutputStream = new FileOutputStream(fileName)) {
                if (hasAlpha) {
                    fileBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                }
                else {
                    fileBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                }
                fileOutputStream.flush();
            }
            catch (IOException e) {
                e.printStackTrace();
            }

            // The export bitmap is recycled whether or not the write worked.
            fileBitmap.recycle();

            return fileName;
        }

        /**
         * Calculate current rotation degree of a matrix
         *
         * @param matrix
         * @return
         */
        float getRotation(Matrix matrix) {
            // Takes atan2 of the matrix's first row and converts it to whole degrees from -180 to
            // 180. The sign is the opposite of the angle given to postRotate. Example: after
            // postRotate(-90) it returns 90. A horizontal flip alone reads as 180.
            float[] v = new float[9];
            matrix.getValues(v);
            return Math.round(Math.atan2(v[1], v[0]) * (180 / Math.PI));
        }

        /**
         * Return center point of the image
         *
         * @return
         */
        PointF getCenter() {
            // Maps the bitmap's center through imageMatrix into screen pixels. The same PointF is
            // returned each time, so its value changes on the next call.
            if (rotationCenter == null) {
                rotationCenter = new PointF();
            }
            if (pointBuffer == null) {
                pointBuffer = new float[2];
            }
            pointBuffer[0] = imageWidth / 2.0f;
            pointBuffer[1] = imageHeight / 2.0f;
            imageMatrix.mapPoints(pointBuffer);

            rotationCenter.set(pointBuffer[0], pointBuffer[1]);

            return rotationCenter;
        }

        public void setBlurRadius(int radius) {
            // Negative radii become 0. A new radius blurs the unfiltered photo into effectBitmap,
            // replacing any filter result; repeating the current radius does nothing.
            if (radius < 0) {
                radius = 0;
            }
            if (blurRadius != radius) {
                BlurOptions blurOptions = new BlurOptions();
                blurOptions.width = originalBitmap.getWidth();
                blurOptions.height = originalBitmap.getHeight();
                blurOptions.radius = radius;
                effectBitmap = BlurProcessor.blur(context, originalBitmap, blurOptions);
                blurRadius = radius;
                postInvalidate();
            }
        }

        /**
         * Crop current original image
         * Then create new bitmap
         *
         * @param left
         * @param top
         * @param right
         * @param bottom
         */
        public void cropImage(int left, int top, int right, int bottom) {
            // Right and bottom are clamped to the photo size, left and top are not, and a width or
            // height that is not positive changes nothing. Example: on a 1000x800 photo, (100, 50,
            // 1200, 900) becomes a 900x750 crop.
            Bitmap bitmap = originalBitmap;

            if (right > imageWidth) {
                right = (int) imageWidth;
            }

            if (bottom > imageHeight) {
                bottom = (int) imageHeight;
            }

            int width = right - left;
            if (width > 0) {
                int height = bottom - top;
                if (height > 0) {
                    // Before HONEYCOMB_MR1 the crop is drawn into a new bitmap; later,
                    // createBitmap cuts it and can return the same object for a full-size region,
                    // hence the identity check before recycling.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
                        originalBitmap = FrameActivity.cropBitmap(originalBitmap, left, top, width, height, false);
                    }
                    else {
                        originalBitmap = Bitmap.createBitmap(originalBitmap, left, top, width, height);
                    }
                    // The live effect bitmap is cut by the same rectangle, so it keeps the size of
                    // the picture it is drawn for.
                    if (effectBitmap != null && !effectBitmap.isRecycled()) {
                        effectBitmap = Bitmap.createBitmap(effectBitmap, left, top, width, height);
                    }
                    if (bitmap != originalBitmap) {
                        bitmap.recycle();
                    }
                    // save size of image
                    imageHeight = originalBitmap.getHeight();
                    imageWidth = originalBitmap.getWidth();

                    editorRect.set(0, 0, imageWidth, imageHeight);

                    // update view size
                    updateViewSize();
                    resetGuides();
                    // The reset refits the cropped photo to the mask or the editor area.
                    applyTransformAction(ACTION_RESET);
                }
            }
        }

        void fitMatrixToView(Matrix matrix, float imageWidth, float imageHeight) {
            // Scales so the image covers the view, using the larger ratio, and centers it at the
            // frame offset. Example: view 1080x1500 and image 1000x1000 give scale 1.5, a
            // 1500x1500 result and base x -210 plus frameOffsetX.
            matrix.reset();

            float fittingScale = Math.max(viewWidth / imageWidth, viewHeight / imageHeight);

            float baseX = frameOffsetX + (viewWidth - imageWidth * fittingScale) / 2.0f;
            float baseY = frameOffsetY + (viewHeight - imageHeight * fittingScale) / 2.0f;

            matrix.postScale(fittingScale, fittingScale);
            matrix.postTranslate(baseX, baseY);
        }

        void setEffectState(EffectParams effectState) {
            FrameActivity.this.effectState = new EffectParams(effectState);
        }

        void updateViewSize() {
            // The height leaves out bottomOffset; guides are rebuilt from the current image size.
            viewWidth = screenWidth;
            viewHeight = screenHeight - bottomOffset;
            resetGuides();
        }

        public void applyTransformAction(int actionId) {
            // The center is read before the change, so rotations and flips pivot on the photo's
            // present center.
            PointF rotationCenter = getCenter();

            if (actionId == ACTION_RESET) {
                // fit to view
                layoutImage();
            }
            else if (actionId == 1) {
                // Action 1 fits imageMatrix to the mask's pixel size with fitMatrixToView,
                // dropping any earlier move, scale or turn.
                fitMatrixToView(imageMatrix, maskBitmap.getWidth(), maskBitmap.getHeight());
            }
            else if (actionId == ACTION_ROTATE_LEFT) {
                // rotate left
                rotationDegrees -= 90;
                // Rotations are post-applied around the mapped center, so the photo turns in place
                // on screen; rotationDegrees only counts the turns.
                imageMatrix.postRotate(-90, rotationCenter.x, rotationCenter.y);
            }
            else if (actionId == ACTION_ROTATE_RIGHT) {
                // rotate right
                rotationDegrees += 90;
                imageMatrix.postRotate(90, rotationCenter.x, rotationCenter.y);
            }
            else if (actionId == ACTION_HORIZONTAL_FLIP) {
                // flip horizontal
                imageMatrix.postScale(-1, 1, rotationCenter.x, rotationCenter.y);
            }
            else if (actionId == ACTION_VERTICAL_FLIP) {
                // flip vertical
                imageMatrix.postScale(1, -1, rotationCenter.x, rotationCenter.y);
            }

            // apply changes on stickers
            applyMatrixToStickers(getCombinedMatrix());

            // repaint here
            postInvalidate();
        }

        public boolean fitsWidth() {
            // Returns true when the overlay, scaled to fitWidth, fits within availableHeight.
            // Example: fitWidth 1080 with a 1000x1200 overlay scales to 1296 high, which fits
            // if availableHeight is 1500.
            float widthScale = fitWidth / overlayBitmap.getWidth();
            return availableHeight >= overlayBitmap.getHeight() * widthScale;
        }

        public void layoutImage() {
            // Returns without changes until all three bitmaps exist. At frame 0 the old mask is
            // still loaded, so layout still runs.
            if ((maskBitmap == null) || (originalBitmap == null) ||
                    sourceBitmap == null) {
                return;
            }
            updateViewSize();

            rotationDegrees = 0;

            fitWidth = screenWidth;

            float maskW = maskBitmap.getWidth();
            float maskH = maskBitmap.getHeight();
            float origW = originalBitmap.getWidth();
            float origH = originalBitmap.getHeight();

            // scale that makes the image cover the frame mask
            float imageScale = Math.max(maskW / origW, maskH / origH);

            // Until the footer reports its height, the header height stands in for it.
            float footerSpace = (footerHeight == 0) ?
                    getResources().getDimension(R.dimen.header_height) : footerHeight;

            // availableHeight is the screen minus padding, ad banner, header and footer. It
            // decides whether the frame fits by width or by height.
            availableHeight = screenHeight - getResources().getDimension(R.dimen.frame_editor_padding_bitmap) - bannerHeight -
                    getResources().getDimension(R.dimen.header_height) - footerSpace;

            //set scale for frame and frame offset
            if (fitsWidth()) {
                // Fitting by width makes the frame as wide as fitWidth; frameOffsetX is
                // (screenWidth - viewWidth) / 2, which is 0 while viewWidth equals screenWidth.
                frameScale = fitWidth / overlayBitmap.getWidth();
                frameOffsetX = (int) ((screenWidth - viewWidth) / 2.0f);
            }
            else {
                // Fitting by height makes the frame as tall as availableHeight and centers it
                // across. Example: availableHeight 1400 and art 1000x1600 give scale 0.875 and
                // width 875, so the offset on a 1080 screen is 540 - 437.5 = 102.5.
                frameScale = availableHeight / overlayBitmap.getHeight();
                frameOffsetX = (screenWidth) / 2.0f - overlayBitmap.getWidth() * frameScale / 2.0f;
            }

            // The frame is centered vertically on screen, shifted down by half the ad banner's
            // height.
            frameOffsetY = (screenHeight + bannerHeight) / 2.0f - overlayBitmap.getHeight() * frameScale / 2.0f;

            // Without a frame the photo fits inside the editor area, using the smaller ratio,
            // centered and moved down by topOffset.
            if (selectedFrame == 0) {
                //adjust image to editor viewport using editor coord system
                float fittingScale = Math.min(viewWidth / origW, viewHeight / origH);
                if (imageMatrix == null) {
                    imageMatrix = new Matrix();
                }
                imageMatrix.reset();
                imageMatrix.postScale(fittingScale, fittingScale);
                imageMatrix.postTranslate((viewWidth - origW * fittingScale) / 2.0f,
                        topOffset + (viewHeight - origH * fittingScale) / 2.0f);
            }
            else {
                //adjust image to frame size using frame coord system
                if (imageMatrix == null) {
                    imageMatrix = new Matrix();
                }

                imageMatrix.reset();
                //scale image to the frame mask

                imageMatrix.postScale(imageScale, imageScale);
            }

            // Offsets, in mask pixels, that center the scaled photo over the mask. Example: mask
            // 600x800 and a photo scaled to 800x800 give x -100 and y 0.
            float originFitXOffset = -(origW * imageScale - maskW) / 2.0f;
            float originFitYOffset = -(origH * imageScale - maskH) / 2.0f;

            // frameMatrix, previewMatrix and maskMatrix are built as new objects on each call.
            frameMatrix = new Matrix();
            frameMatrix.reset();
            frameMatrix.postScale(frameScale, frameScale); //scale frame
            frameMatrix.postTranslate(frameOffsetX, frameOffsetY); //fit frame offsets

            // The background is scaled to fitWidth and placed at the frame's corner. Example: a
            // 540-wide square at fitWidth 1080 is drawn at scale 2.
            float previewScale = fitWidth / sourceBitmap.getWidth();
            previewMatrix = new Matrix();
            previewMatrix.reset();
            previewMatrix.postScale(previewScale, previewScale);
            previewMatrix.postTranslate(frameOffsetX, frameOffsetY);

            maskMatrix = new Matrix();
            maskMatrix.reset();

            maskMatrix.postScale(frameScale, frameScale);

            if (selectedFrame != 0) {

                // The photo is scaled to cover the mask first, then by frameScale, the same scale
                // the mask gets.
                imageMatrix.postScale(frameScale, frameScale);
            }
            //translate frame to a new position
            float newFrameX = frameOffsetX + frameItems.get(selectedFrame).offsetX * frameScale;

            // The mask's screen position is the frame corner plus the frame item's offsets times
            // frameScale. Example: offset (50, 80) at scale 1.08 adds (54, 86.4).
            float newFrameY = frameOffsetY + frameItems.get(selectedFrame).offsetY * frameScale;

            maskMatrix.postTranslate(newFrameX, newFrameY);

            if (selectedFrame != 0) {

                // The frame item's offsets and the centering offsets are in mask pixels and are
                // scaled by frameScale before being added.
                imageMatrix.postTranslate(newFrameX + originFitXOffset * frameScale, newFrameY + originFitYOffset * frameScale);
            }

            // maskBounds is the mask's screen rectangle, which decides whether a touch can start a
            // drag.
            maskBounds.set(0, 0, maskBitmap.getWidth(),
                    maskBitmap.getHeight());
            maskMatrix.mapRect(maskBounds);
            // Stickers follow the photo matrix that was just rebuilt.
            applyMatrixToStickers(getCombinedMatrix());

            imageMatrix.getValues(matrixValues);
        }

        float[] getMaskCenter() {
            // Returns the shared centerPoint buffer holding the mask center in screen pixels;
            // pinch zoom scales around this point, not the photo's center.
            centerPoint[0] = maskBitmap.getWidth() / 2.0f;
            centerPoint[1] = maskBitmap.getHeight() / 2.0f;

            maskMatrix.mapPoints(centerPoint);

            return centerPoint;
        }

        @Override
        public void onDraw(Canvas canvas) {
            drawEditor(canvas);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // Both detectors get each event before the frame check.
            scaleDetector.onTouchEvent(ev);
            rotateDetector.onTouchEvent(ev);

            final int action = ev.getAction();

            // With no frame, returning false on DOWN means the view gets no further events of that
            // gesture.
            if (selectedFrame == 0) {
                // no frame selected
                return false;
            }

            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    final float x = ev.getX();
                    final float y = ev.getY();

                    lastTouchX = x;
                    lastTouchY = y;
                    activePointerId = ev.getPointerId(0);
                    // A drag starts only when the finger lands inside maskBounds; elsewhere MOVE
                    // returns false after the detectors have seen the event.
                    boolean pickedUp = (x >= maskBounds.left &&
                            x <= maskBounds.right
                            && y >= maskBounds.top
                            && y <= maskBounds.bottom);
                    if (!pickedUp) {
                        dragDisabled = true;
                    }
                    else {
                        dragDisabled = false;
                    }
                    break;
                }
                case MotionEvent.ACTION_POINTER_DOWN: {
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (!dragDisabled) {
                        final int pointerIndex = ev.findPointerIndex(activePointerId);
                        final float x = ev.getX(pointerIndex);
                        final float y = ev.getY(pointerIndex);

                        // Moves the photo by the change since the last event, then refreshes the
                        // bounds and the stickers.
                        imageMatrix.postTranslate(x - lastTouchX, y - lastTouchY);
                        updateImageBounds();

                        lastTouchX = x;
                        lastTouchY = y;
                        invalidate();
                    }
                    else {
                        return false;
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    activePointerId = -1;
                    // hide guides
                    showGuides = false;
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    // A second finger lifting ends the rotation: lastRotation goes back to 0 so
                    // the next rotation starts fresh.
                    lastRotation = 0;
                    showGuides = false;
                    // Pulls the index of the lifted pointer out of the action bits.
                    final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
                            >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final int pointerId = ev.getPointerId(pointerIndex);
                    if (pointerId == activePointerId) {
                        // This was our active pointer going up. Choose a new
                        // active pointer and adjust accordingly.
                        final int newPointerIndex = (pointerIndex == 0 ? 1 : 0);
                        lastTouchX = ev.getX(newPointerIndex);
                        lastTouchY = ev.getY(newPointerIndex);
                        activePointerId = ev.getPointerId(newPointerIndex);
                    }
                    break;
                }
            }
            // Every handled event pushes the matrix to the stickers and redraws.
            applyMatrixToStickers(getCombinedMatrix());

            postInvalidate();
            return true;
        }

        private class ScaleListener
                extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Each step's factor is limited to 0.1 to 5 and applied around the mask center;
                // both branches do the same.
                float scaleFactor = detector.getScaleFactor();

                if (detector.isInProgress()) {
                    float[] maskCenter = getMaskCenter();
                    scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
                    imageMatrix.postScale(scaleFactor, scaleFactor, maskCenter[0], maskCenter[1]);
                    updateImageBounds();

                    invalidate();
                }
                else {
                    float[] maskCenter = getMaskCenter();
                    scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
                    imageMatrix.postScale(scaleFactor, scaleFactor, maskCenter[0], maskCenter[1]);
                    updateImageBounds();

                    invalidate();
                }

                return true;
            }
        }
    }

    /**
     * Registers a saved file with the media scanner
     */
    final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        /**
         * Connects as soon as it is built; the scan starts once connected, and the connection
         * closes when the scan completes.
         */
        private String filePath;
        private MediaScannerConnection scanner;
        private String mimeType;

        public MediaScanner(Context context, File file, String mimeType) {
            filePath = file.getAbsolutePath();
            scanner = new MediaScannerConnection(context, this);
            scanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            scanner.scanFile(filePath, mimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            scanner.disconnect();
        }
    }

    /**
     * Background task that exports the edited image, then saves or shares it
     */
    private class SaveImageTask extends AsyncTask<Object, Object, Object> {
        /**
         * onPreExecute shows a progress dialog, doInBackground writes the file, and onPostExecute
         * closes the dialog and acts on the action code.
         */
        int action = 0;
        String imagePath = null;
        ProgressDialog progressDialog;

        @Override
        protected Object doInBackground(Object... args) {
            if (args != null) {
                // The first argument must be an Integer action code.
                action = (Integer) args[0];
            }

            // perform self-defined tasks
            imagePath = editorView.exportToFile();
            return null;
        }

        @Override
        protected void onPostExecute(Object value) {
            // Any error while closing the dialog is ignored.
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
            }
            catch (Exception ignore) {

            }

            // Save shows a toast naming the directory, registers the file with the media store and
            // finishes the editor.
            if (action == actionSave) {
                super.onPostExecute(value);
                Toast toastSaved = Toast.makeText(context, String.format(getString(R.string.save_image_lib_image_saved_message),
                        getString(R.string.directory)), Toast.LENGTH_LONG);
                toastSaved.setGravity(Gravity.CENTER, toastSaved.getXOffset() / 2, toastSaved.getYOffset() / 2);
                toastSaved.show();
                new MediaScanner(getApplicationContext(), new File(imagePath), null);
                finish();
            }
            else if (action == actionShareInstagram) { //Instagram
                // This share action sends the file to one fixed app package. If starting it
                // throws, a toast explains and the save screen opens instead.
                boolean handled = false;
                try {
                    //regular intent
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/*");
                    share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
                    share.putExtra(Intent.EXTRA_TEXT, getString(R.string.hashtag_twitter) + " ");
                    share.setPackage("com.instagram.android");
                    startActivity(share);
                    handled = true;
                }
                catch (Exception ignored) {
                }
                if (!handled) {
                    Toast toastInstagram = Toast.makeText(context, getString(R.string.no_instagram_app), Toast.LENGTH_LONG);
                    toastInstagram.setGravity(Gravity.CENTER, toastInstagram.getXOffset() / 2, toastInstagram.getYOffset() / 2);
                    toastInstagram.show();
                    startSaveActivity(imagePath);
                }
            }
            else if (action == actionShareOther) { //other apps
                startSaveActivity(imagePath);
            }
            // Every action ends with a media scan of the written path.
            new MediaScanner(getApplicationContext(), new File(imagePath), null);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Saving image ...");
            progressDialog.show();
        }
    }

    /**
     * Called when a picked image is ready
     */
    class PickedImageHandler implements ImagePicker.ImagePickerCallback {

        /**
         * Handles image import result.
         */
        @Override
        public void onImagePicked() {
            // process image here
            final int maxImageSize = ImageUtils.getMaxImageSize(context, 1, 600.0f);
            // imagePath comes from the picker that handled the result.
            final String path = imagePicker.imagePath;

            // Foreground: a failed decode clears the pending request and keeps the current photo;
            // on success the old photo and any effect are recycled before the layout is refit.
            if (pendingPickRequest == requestPickForeground) {
                // process new foreground image
                final Bitmap pickedBitmap = BitmapUtils.loadBitmap(path, maxImageSize);
                // invalid bitmap
                if (null == pickedBitmap) {
                    pendingPickRequest = -1;
                    return;
                }
                if (null != originalBitmap) {
                    originalBitmap.recycle();
                }
                originalBitmap = pickedBitmap;
                if (null != effectBitmap) {
                    effectBitmap.recycle();
                }
                effectBitmap = null;
                if (null != editorView) {
                    // EditorView's size fields must match the new bitmap before layout, since the
                    // guides and getCenter use them.
                    editorView.imageWidth = pickedBitmap.getWidth();
                    editorView.imageHeight = pickedBitmap.getHeight();
                    editorView.layoutImage();
                    editorView.invalidate();
                }
                // Clearing the request here keeps the background branch below from running for the
                // same pick.
                pendingPickRequest = -1;
            }

            // loadSourceImage halves maxImageSize before decoding.
            if (pendingPickRequest == requestPickBackground) {
                // process new background image
                loadSourceImage(path, maxImageSize);
            }
            // Layout runs again after either pick, and the pending request is cleared whatever
            // happened.
            if (null != editorView) {
                editorView.layoutImage();
                editorView.invalidate();
            }
            pendingPickRequest = -1;
        }
    }

    /**
     * Click listener for frame item in recycler view
     */
    class FrameSelectListener implements FrameAdapter.FrameSelectListener {

        /**
         * The frame bitmaps are loaded again only for a new index or when the adapter reports a
         * change.
         */
        @Override
        public void onFrameSelected(int index, boolean itemChanged) {
            // update the selected frame
            if (selectedFrame != index || itemChanged) {
                selectFrame(index);
            }
        }
    }

    /**
     * Click listener for dialog select image.
     */
    class PickImageListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Choices 0 and 1 open an image chooser for the foreground or background. A new picker
            // is made before each, so the result reaches imageLoadCallback; other choices only
            // close the dialog.
            if (which == 0) {
                Intent i = new Intent();
                i.setType("image/*");
                i.setAction(Intent.ACTION_GET_CONTENT);
                initImagePicker();
                startActivityForResult(Intent.createChooser(i, "Select Picture"), requestPickForeground);
            }
            if (which == 1) {
                Intent i = new Intent();
                i.setType("image/*");
                i.setAction(Intent.ACTION_GET_CONTENT);
                initImagePicker();
                startActivityForResult(Intent.createChooser(i, "Select Picture"), requestPickBackground);
            }

        }
    }

    /**
     * Does nothing, so the dialog just closes.
     */
    class NoOpClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    /**
     * Closes the editor without saving.
     */
    class FinishClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    }

    /**
     * Hooks each view added to the sticker container so it reports when a touch on it ends.
     */
    class ChildHierarchyListener implements ViewGroup.OnHierarchyChangeListener {

        @Override
        public void onChildViewAdded(View parent, View child) {
            // Every child must be a StickerItemView, or this cast throws.
            StickerItemView childItem = (StickerItemView) child;
            childItem.setOnDecorateViewTouchUp(new ChildTouchUpListener());
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {

        }

        class ChildTouchUpListener implements StickerItemView.OnDecorateTouchUpListener {

            @Override
            public void onDecorateTouchUp(CanvasItemData item) {
                // On touch up the item gets the current combined photo matrix.
                item.updateMatrix(getCombinedMatrix());
            }
        }
    }

    Matrix getCombinedMatrix() {
        // tempMatrix is reset to identity before it is concatenated, so the result equals
        // imageMatrix. The same transformMatrix object comes back on each call, so callers must
        // not keep it between calls.
        transformMatrix.reset();
        tempMatrix.reset();

        // imageMatrix followed by tempMatrix
        transformMatrix.set(imageMatrix);
        transformMatrix.postConcat(tempMatrix);

        return transformMatrix;
    }
}

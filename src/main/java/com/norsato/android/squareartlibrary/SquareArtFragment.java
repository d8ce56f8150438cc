/*
 * An editing panel that keeps one EffectParams object in step with four horizontal pick lists
 * (filter, border, overlay and texture) and one shared adjustment seek bar, and turns those params
 * into a picture. Edits only change params; startRender launches a RenderTask that redraws the
 * source into a reusable working bitmap and applies, in order, glow, tilt-shift, the colour or
 * light filter, per-pixel adjustments, blur or sharpen, overlay, texture and border, then hands
 * the bitmap to the BitmapCallback on the UI thread. Each button press except cancel copies params
 * into backupParams, and cancel, back and discardChanges restore that copy and render again. The
 * static helpers do the pixel work and need initPaints to have run; setSourceBitmap and
 * setCallback must come before the first render, and the view-dependent setup happens in
 * onActivityCreated.
 */
package com.norsato.android.squareartlibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import beauty.plus.soda.beauty.camera.R;

import com.norsato.android.adapter.MyRecyclerViewAdapter;
import com.norsato.android.lightfilter.LightFilterHelper;
import com.norsato.android.pattern.EffectResources;
import com.norsato.android.tiltshift.TiltFragment;
import com.norsato.android.tiltshift.TiltRenderer;
import com.norsato.android.tiltshift.TiltSettings;
import com.norsato.android.widget.CustomSeekBarHint;

import java.util.Random;

/**
 * Main fragment for the photo effect editor. In XML, this fragment includes things like
 * scrollable lists of filters, the reset button, and adjustment seekbars, etc. Whenever any
 * changes in the params the fragment will redraw the source bitmap with filter changes and return
 * the result Bitmap to the parent Activity through a {@link BitmapCallback#onBitmapReady(Bitmap)}
 * method
 * 
 */
public class SquareArtFragment extends Fragment {

	
	/**
	 * Receives each finished render; onPostExecute passes it the workingBitmap field itself, which
	 * the next render draws over again, so a receiver that keeps the image past the next render
	 * needs its own copy.
	 */
	public static interface BitmapCallback{
		void onBitmapReady(Bitmap bitmap);
	}
	
	// list thumbnail size (lib_thumb_save_size)
	int thumbSaveSize;
	
	// when set, the effect resources are released on create
	static boolean releaseResourcesOnCreate;

	int pendingIndex = 0;

	// for grayscale and saphia effects
	public static Paint sepiaPaint;
	public static Paint grayscalePaint;

	// for light filter category
	LightFilterHelper lightFilterHelper;

	/**
	 * Set true in onPreExecute and false in onPostExecute, or when doInBackground finds the
	 * fragment detached; startRender checks the task status rather than this flag.
	 */
	boolean rendering = false;

	// blurring
	BlurHelper blurHelper;

	// dialog pop up during rendering
	public ProgressDialog progressDialog;

	/**
	 * Child 0 holds the panel of controls and child 1 the main menu; returnToMain, keepChanges,
	 * discardChanges and showCategory all rely on this numbering.
	 */
	private ViewSwitcher viewSwitcher;
	/**
	 * Children 0 to 3 are the fx, frame, light and texture lists, child 4 is shared by every
	 * adjustment and child 5 is the tilt-shift panel, as showCategory and onButtonClick select
	 * them.
	 */
	ViewFlipper controlContainer;
	/**
	 * Built lazily by updateLabel with 14 slots indexed by category, so getLabel only works after
	 * updateLabel has run once.
	 */
	Button[] effectButtons;

	// slide animations for the control container
	private Animation slideInLeft;
	private Animation slideOutLeft;
	private Animation slideInRight;
	private Animation slideOutRight;

	/**
	 * When set, it replaces the border list's confirm handler, is told the restored border index
	 * on revert, and keeps the render from drawing the border into the bitmap.
	 */
	MyRecyclerViewAdapter.OnItemConfirmedListener confirmListener = null;


	/**
	 * Each adapter's selection mirrors one index in params; syncAdapters pushes params into them
	 * and pullAdapterSelections reads them back.
	 */
	MyRecyclerViewAdapter textureAdapter;
	MyRecyclerViewAdapter borderAdapter;
	MyRecyclerViewAdapter filterAdapter;
	MyRecyclerViewAdapter overlayAdapter;
	
	/**
	 * Looked up lazily by the seek-bar listener and moved so its text stays centred over the
	 * thumb.
	 */
	TextView seekBarHint;
	LinearLayout.LayoutParams hintLayoutParams;

	// editor holds the parameters
	public EffectParams params;

	// store the editing params before any modification
	// when user taps on "cancel", the backup parameters will overwrite the changes
	EffectParams backupParams = new EffectParams();

	// context to use
	Context context;
	Activity activity;

	/**
	 * Four analysis results, read in autoSetParameters as median, mean, stdDev and redBlueRatio.
	 */
	int autoParamCount = 4;
	/**
	 * Filled by analyzeBitmap and reused by later auto sets until replaceSource clears it;
	 * hasAutoParams treats any value at or below 0 as missing.
	 */
	float[] autoParams;
	
	//for textbounds calculation
	Rect textBounds = new Rect();
	
	// receives each rendered bitmap
	BitmapCallback callback;  
	/**
	 * Told to hide the header when tilt-shift opens and to show it again when the tilt view
	 * confirms or cancels.
	 */
	FullEffectFragment.OnHeaderVisibilityListener headerListener;
	FullEffectFragment.OnIndexSelectedListener indexListener;

	/**
	 * A category chosen before the view exists is kept here and shown by onActivityCreated.
	 */
	int selectedCategory = 0;

	// source/blurred images
	private boolean initializing = true;
	/**
	 * Every render starts by drawing this onto workingBitmap, so effects from one render never
	 * stack onto the next.
	 */
	private Bitmap sourceBitmap;
	/**
	 * Mutable ARGB_8888 copy of the source, allocated once and redrawn in place by each render;
	 * setSourceBitmap drops it so the next render allocates one of the new size.
	 */
	Bitmap workingBitmap;
	/**
	 * Built on demand by ensureBlurred for tilt-shift; replaceSource recycles it.
	 */
	Bitmap blurredBitmap;

	/**
	 * Cached by setSourceBitmap; loadOverlay compares them to decide whether to turn an overlay.
	 */
	int sourceWidth;
	int sourceHeight;

	SeekBar adjustSeekBar;
	/**
	 * The last task started; startRender starts a new one only when this one is not running.
	 */
	RenderTask renderTask;

	TextView currentLabel;

	private int thumbLimit = 1000;
	
	// if navigation menu is shown
	private boolean navigationVisible;


    // notified when the fragment's views are set up
    EffectResources.PatternListener patternListener;
    EffectResources.PatternCallback patternCallback;

	/**
	 * Builds the two shared paints used by filters 1 and 2; onActivityCreated calls it before any
	 * render can reach applyEffect.
	 */
	public static void initPaints() {
		// for sepia
		sepiaPaint = new Paint();
		ColorMatrix mSepiaMatrix = new ColorMatrix();

		// Rows give output red, green and blue as weighted sums of the input red, green and blue
		// with no offset, and the fourth row passes alpha through unchanged.
		mSepiaMatrix.set(new float[] { 0.393f, 0.769f, 0.189f, 0, 0, 0.349f,
				0.686f, 0.168f, 0, 0, 0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1,
				0, 0, 0, 0, 0, 1 });
		sepiaPaint.setColorFilter(new ColorMatrixColorFilter(mSepiaMatrix));
		// for grayscale
		grayscalePaint = new Paint();
		ColorMatrix mGrayScaleMatrix = new ColorMatrix();
		// Saturation 0 turns every pixel into its weighted grey.
		mGrayScaleMatrix.setSaturation(0f);
		grayscalePaint
				.setColorFilter(new ColorMatrixColorFilter(mGrayScaleMatrix));
	}

	/**
	 * applies the filter with the given index; index 0 and indices from 34 on do nothing here
	 */
	public static void applyEffect(int filterIndex, Bitmap bitmap) {
		// Indices from 34 on belong to the light filters and are folded to 0 here, then everything
		// shifts down one: filter 0 gives -1 (no effect), 1 gives grayscale, 2 sepia, and 3 to 33
		// call applyFilter3 to applyFilter33. Negative inputs match no branch and leave the bitmap
		// unchanged.
		int index = (filterIndex >= 34 ? 0 : filterIndex) - 1;
		// The whole choice is skipped on API 7 (ECLAIR_MR1), so no colour filter is applied there.
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.ECLAIR_MR1 && index != -1) {
			if (index == 0) {
				applyGrayscale(bitmap);
			} else if (index == 1) {
				applySepia(bitmap);
			} else if (index == 2) {
				applyFilter3(bitmap);
			} else if (index == 3) {
				applyFilter4(bitmap);
			} else if (index == 4) {
				applyFilter5(bitmap);
			} else if (index == 5) {
				applyFilter6(bitmap);
			} else if (index == 6) {
				applyFilter7(bitmap);
			} else if (index == 7) {
				applyFilter8(bitmap);
			} else if (index == 8) {
				applyFilter9(bitmap);
			} else if (index == 9) {
				applyFilter10(bitmap);
			} else if (index == 10) {
				applyFilter11(bitmap);
			} else if (index == 11) {
				applyFilter12(bitmap);
			} else if (index == 12) {
				applyFilter13(bitmap);
			} else if (index == 13) {
				applyFilter14(bitmap);
			} else if (index == 14) {
				applyFilter15(bitmap);
			} else if (index == 15) {
				applyFilter16(bitmap);
			} else if (index == 16) {
				applyFilter17(bitmap);
			} else if (index == 17) {
				applyFilter18(bitmap);
			} else if (index == 18) {
				applyFilter19(bitmap);
			} else if (index == 19) {
				applyFilter20(bitmap);
			} else if (index == 20) {
				applyFilter21(bitmap);
			} else if (index == 21) {
				applyFilter22(bitmap);
			} else if (index == 22) {
				applyFilter23(bitmap);
			} else if (index == 23) {
				applyFilter24(bitmap);
			} else if (index == 24) {
				applyFilter25(bitmap);
			} else if (index == 25) {
				applyFilter26(bitmap);
			} else if (index == 26) {
				applyFilter27(bitmap);
			} else if (index == 27) {
				applyFilter28(bitmap);
			} else if (index == 28) {
				applyFilter29(bitmap);
			} else if (index == 29) {
				applyFilter30(bitmap);
			} else if (index == 30) {
				applyFilter31(bitmap);
			} else if (index == 31) {
				applyFilter32(bitmap);
			} else if (index == 32) {
				applyFilter33(bitmap);
			}
		}
	}

	private static void applySepia(Bitmap bitmap) {
		// Drawing a bitmap over itself through a Canvas runs each pixel through the paint's colour
		// filter in place; the Canvas constructor requires the bitmap to be mutable.
		new Canvas(bitmap).drawBitmap(bitmap, 0, 0, sepiaPaint);
	}

	private static void applyGrayscale(Bitmap bitmap) {
		new Canvas(bitmap).drawBitmap(bitmap, 0, 0, grayscalePaint);
	}

	/**
	 * The looks of filters 3 to 33, one row each: saturation, contrast, red, green and blue gain,
	 * and an offset added to every channel.
	 */
	static final float[][] LOOKS = {
			{1.5f, 1.1f, 1, 1, 1, 0}, // 3 vivid
			{1.1f, 1, 1.15f, 1.02f, 0.85f, 0}, // 4 warm
			{1.1f, 1, 0.85f, 1, 1.15f, 0}, // 5 cool
			{0.7f, 0.8f, 1, 1, 1, 20}, // 6 fade
			{1.2f, 1.3f, 1, 1, 1, -10}, // 7 punch
			{0.9f, 0.7f, 1, 1, 1, 25}, // 8 matte
			{1, 1, 1.15f, 0.9f, 1.05f, 5}, // 9 rose
			{1.1f, 1, 0.95f, 1.15f, 0.85f, 0}, // 10 lime
			{1.1f, 1.05f, 0.8f, 1.05f, 1.2f, 0}, // 11 ocean
			{1.2f, 1.05f, 1.2f, 1.05f, 0.75f, 5}, // 12 golden
			{0.9f, 1.1f, 1.1f, 0.85f, 1.1f, -10}, // 13 dusk
			{0.9f, 0.95f, 0.85f, 1.1f, 1.05f, 10}, // 14 mint
			{1, 1, 1, 1, 1, 30}, // 15 bright
			{1, 1.1f, 1, 1, 1, -30}, // 16 dark
			{0.5f, 1, 1, 1, 1, 0}, // 17 muted
			{0.2f, 1.2f, 1, 1, 1, 0}, // 18 silver
			{1.3f, 1.1f, 1.25f, 0.95f, 0.8f, 0}, // 19 sunset
			{1, 1.1f, 0.8f, 1.1f, 1.1f, 0}, // 20 teal
			{1.1f, 1, 1.05f, 0.85f, 1.2f, 0}, // 21 violet
			{0.8f, 1, 1.2f, 1.1f, 0.8f, 10}, // 22 amber
			{0.9f, 0.85f, 1.05f, 1.05f, 1.05f, 10}, // 23 soft
			{1.1f, 1.4f, 1, 1, 1, 0}, // 24 crisp
			{0.8f, 1.15f, 1.05f, 1, 0.9f, -5}, // 25 film
			{0.6f, 1.1f, 0.9f, 1, 1.2f, 10}, // 26 arctic
			{1.2f, 1, 0.85f, 1.15f, 0.9f, -10}, // 27 forest
			{1.6f, 0.9f, 1.1f, 0.95f, 1.1f, 10}, // 28 candy
			{0.7f, 1.1f, 1.25f, 0.95f, 0.75f, 0}, // 29 copper
			{0.6f, 1.2f, 0.8f, 0.9f, 1.2f, -25}, // 30 night
			{0.6f, 0.8f, 1.05f, 1.05f, 1.1f, 30}, // 31 pastel
			{1, 0.9f, 1, 1, 1, 45}, // 32 airy
			{0, 1.3f, 0.9f, 0.95f, 1.15f, -10}, // 33 blue noir
	};

	/** Draws the bitmap onto itself through the colour matrix of the given filter's look. */
	private static void applyLook(Bitmap bitmap, int filterIndex) {
		// Row filterIndex - 3, so only 3 to 33 are valid; any other index throws
		// ArrayIndexOutOfBoundsException.
		float[] look = LOOKS[filterIndex - 3];
		float gain = look[1];
		// Scaling a channel by the contrast gain about mid-grey 128 needs this offset, plus the
		// row's own shift. Example, row 6: gain 0.8 gives 128 * 0.2 + 20 = 45.6, so a red of 200
		// becomes 0.8 * 200 + 45.6 = 205.6 and a red of 50 becomes 85.6.
		float offset = 128 * (1 - gain) + look[5];
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(look[0]);
		// postConcat runs this matrix after the saturation step: each colour channel gets the
		// contrast gain times its own gain plus the shared offset, and alpha passes through.
		matrix.postConcat(new ColorMatrix(new float[] { gain * look[2], 0, 0, 0, offset,
				0, gain * look[3], 0, 0, offset, 0, 0, gain * look[4], 0, offset, 0, 0, 0, 1, 0 }));
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		new Canvas(bitmap).drawBitmap(bitmap, 0, 0, paint);
	}

	private static int clamp(float value) {
		// Rounds to nearest and limits to a channel's 0..255, so 255.6 gives 255 and -3.2 gives 0.
		return Math.max(0, Math.min(255, Math.round(value)));
	}

	// per-filter effects, named by their filter index
	private static void applyFilter3(Bitmap bitmap) {
		// Filter N reads row N - 3 of LOOKS; the same pattern holds for every applyFilterN below.
		applyLook(bitmap, 3);
	}

	private static void applyFilter4(Bitmap bitmap) {
		applyLook(bitmap, 4);
	}

	private static void applyFilter5(Bitmap bitmap) {
		applyLook(bitmap, 5);
	}

	private static void applyFilter6(Bitmap bitmap) {
		applyLook(bitmap, 6);
	}

	private static void applyFilter7(Bitmap bitmap) {
		applyLook(bitmap, 7);
	}

	private static void applyFilter8(Bitmap bitmap) {
		applyLook(bitmap, 8);
	}

	private static void applyFilter9(Bitmap bitmap) {
		applyLook(bitmap, 9);
	}

	private static void applyFilter10(Bitmap bitmap) {
		applyLook(bitmap, 10);
	}

	private static void applyFilter11(Bitmap bitmap) {
		applyLook(bitmap, 11);
	}

	private static void applyFilter12(Bitmap bitmap) {
		applyLook(bitmap, 12);
	}

	private static void applyFilter13(Bitmap bitmap) {
		applyLook(bitmap, 13);
	}

	private static void applyFilter14(Bitmap bitmap) {
		applyLook(bitmap, 14);
	}

	private static void applyFilter15(Bitmap bitmap) {
		applyLook(bitmap, 15);
	}

	private static void applyFilter16(Bitmap bitmap) {
		applyLook(bitmap, 16);
	}

	private static void applyFilter17(Bitmap bitmap) {
		applyLook(bitmap, 17);
	}

	private static void applyFilter18(Bitmap bitmap) {
		applyLook(bitmap, 18);
	}

	private static void applyFilter19(Bitmap bitmap) {
		applyLook(bitmap, 19);
	}

	private static void applyFilter20(Bitmap bitmap) {
		applyLook(bitmap, 20);
	}

	private static void applyFilter21(Bitmap bitmap) {
		applyLook(bitmap, 21);
	}

	private static void applyFilter22(Bitmap bitmap) {
		applyLook(bitmap, 22);
	}

	private static void applyFilter23(Bitmap bitmap) {
		applyLook(bitmap, 23);
	}

	private static void applyFilter24(Bitmap bitmap) {
		applyLook(bitmap, 24);
	}

	private static void applyFilter25(Bitmap bitmap) {
		applyLook(bitmap, 25);
	}

	private static void applyFilter26(Bitmap bitmap) {
		applyLook(bitmap, 26);
	}

	private static void applyFilter27(Bitmap bitmap) {
		applyLook(bitmap, 27);
	}

	private static void applyFilter28(Bitmap bitmap) {
		applyLook(bitmap, 28);
	}

	private static void applyFilter29(Bitmap bitmap) {
		applyLook(bitmap, 29);
	}

	private static void applyFilter30(Bitmap bitmap) {
		applyLook(bitmap, 30);
	}

	private static void applyFilter31(Bitmap bitmap) {
		applyLook(bitmap, 31);
	}

	private static void applyFilter32(Bitmap bitmap) {
		applyLook(bitmap, 32);
	}

	private static void applyFilter33(Bitmap bitmap) {
		applyLook(bitmap, 33);
	}

	/**
	 * The glow layer: a soft copy of the bitmap laid over it in screen mode, level (0..100) being
	 * its opacity.
	 */
	public static void applyLayer(Bitmap bitmap, int level) {
		Paint paint = new Paint();
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
		// Level 40 gives 40 * 255 / 100 = 102 in integer arithmetic; levels above 100 are held at
		// fully opaque.
		paint.setAlpha(Math.min(255, level * 255 / 100));
		// The blur radius grows with the shorter side: 1000 pixels gives 20, and anything under
		// 100 pixels still gets 1.
		int radius = Math.max(1, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 50);
		// Screen mode can only brighten, so the blurred copy lifts the pixels it covers into a
		// glow.
		new Canvas(bitmap).drawBitmap(new BlurHelper().blur(null, bitmap, radius), 0, 0, paint);
	}

	/**
	 * Fills results with the median, mean and standard deviation of the pixels' brightness (0..1),
	 * and the colour balance: mean red over mean blue, 1 when they are even.
	 */
	public static void analyzeBitmap(Bitmap bitmap, float[] results) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int n = w * h;
		int[] pixels = new int[n];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		int[] histogram = new int[256];
		double sum = 0;
		double squares = 0;
		double red = 0;
		double blue = 0;
		for (int p : pixels) {
			// Integer luma with weights of 299, 587 and 114 per thousand; white gives (299 + 587 +
			// 114) * 255 / 1000 = 255, so the value always fits the 256-bin histogram. Alpha is
			// ignored.
			int luma = (299 * Color.red(p) + 587 * Color.green(p) + 114 * Color.blue(p)) / 1000;
			histogram[luma]++;
			sum += luma / 255.0;
			// The sum of squares feeds the variance below as mean of squares minus square of mean.
			squares += luma / 255.0 * luma / 255.0;
			red += Color.red(p);
			blue += Color.blue(p);
		}
		int median = 0;
		int seen = histogram[0];
		// Walks the histogram until the running count reaches half of n, so median is the lowest
		// level with at least half the pixels at or below it. Example: 10 pixels, 3 at level 0 and
		// 7 at level 200, stop at 200.
		while (seen * 2 < n) {
			seen += histogram[++median];
		}
		double mean = sum / n;
		results[0] = median / 255f;
		results[1] = (float) mean;
		// Max with 0 keeps rounding error from taking the root of a tiny negative number when all
		// pixels are equal.
		results[2] = (float) Math.sqrt(Math.max(0, squares / n - mean * mean));
		// Adding n, one per pixel, to both sums avoids dividing by zero on an image with no blue
		// and pulls very dark images towards 1; 100 pixels summing 3000 red and 1000 blue give
		// 3100 / 1100, about 2.82.
		results[3] = (float) ((red + n) / (blue + n));
	}

	/**
	 * Effect 18, the only one, is the soft blur: each pixel moves by strength towards its blurred
	 * value. A negative strength moves it away instead, which sharpens.
	 */
	private static void applyEffectWithStrength(Bitmap bitmap, int effect, float strength) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		// The blurred copy uses a radius of one hundredth of the shorter side, at least 1, and its
		// pixels are read into soft in the same layout as pixels.
		int[] soft = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		// the blur stand-in reads no context
		new BlurHelper().blur(null, bitmap, Math.max(1, Math.min(w, h) / 100))
				.getPixels(soft, 0, w, 0, 0, w, h);
		// Alpha is kept; each colour channel, at shifts 0, 8 and 16 for blue, green and red, moves
		// strength of the way to its blurred value. Strength 0.1 with c = 100 and soft = 200 gives
		// 110; strength -0.5 gives 50, widening the gap, and clamp keeps the result inside 0..255.
		for (int i = 0; i < pixels.length; i++) {
			int out = pixels[i] & 0xff000000;
			for (int shift = 0; shift < 24; shift += 8) {
				int c = (pixels[i] >> shift) & 255;
				out |= clamp(c + strength * (((soft[i] >> shift) & 255) - c)) << shift;
			}
			pixels[i] = out;
		}
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
	}

	/**
	 * Per pixel: exposure scales, brightness adds, contrast stretches around the middle and warmth
	 * moves red against blue; saturation (50 neutral) and hue (in hundredths of a turn) act on its
	 * HSV; the vignette darkens towards the corners (below 0 lightens) and grain adds noise.
	 */
	private static void applyAdjustments(Bitmap bitmap, int brightness, int contrast, int saturation,
			int warmth, float exposure, int hue, float vignette, float grain) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		// Contrast 0 gives a stretch of 1; contrast 25 gives 1.5, and -50 gives 0, which flattens
		// every channel to 128.
		float stretch = 1 + contrast / 50f;
		// The squared half-diagonal, the squared distance from the centre to a corner, so the
		// vignette term below reaches 0.8 * vignette exactly at the corners.
		float reach = (w * w + h * h) / 4f;
		float[] hsv = new float[3];
		// A fixed seed draws the same grain pattern on every render, so repeated renders of
		// unchanged params give identical pixels.
		Random random = new Random(0);
		for (int i = 0; i < pixels.length; i++) {
			int[] c = { Color.red(pixels[i]), Color.green(pixels[i]), Color.blue(pixels[i]) };
			for (int j = 0; j < 3; j++) {
				// Exposure scales, brightness counts twice, the result is stretched around 128,
				// and warmth adds to red (j = 0), leaves green and subtracts from blue (j = 2).
				// Example: c = 100, exposure 1, brightness 10, contrast 25 gives (100 + 20 - 128)
				// * 1.5 + 128 = 116; warmth 5 then makes red 121 and blue 111.
				c[j] = clamp((c[j] * exposure + 2 * brightness - 128) * stretch + 128 + (1 - j) * warmth);
			}
			int rgb = Color.rgb(c[0], c[1], c[2]);
			// The HSV round trip is skipped when both are neutral, saving the conversion on every
			// pixel.
			if (saturation != 50 || hue != 0) {
				Color.colorToHSV(rgb, hsv);
				// 3.6 degrees per hue unit, so 25 turns the hue by 90; adding 360 before the
				// modulo keeps shifts down to -100 inside 0..360.
				hsv[0] = (hsv[0] + 3.6f * hue + 360) % 360;
				// Saturation 100 doubles the HSV saturation, capped at 1; 0 makes the pixel grey.
				hsv[1] = Math.min(1, hsv[1] * saturation / 50f);
				rgb = Color.HSVToColor(hsv);
			}
			// Pixel i sits at column i % w and row i / w; dx and dy measure from the image centre.
			float dx = i % w - w / 2f;
			float dy = i / w - h / 2f;
			float shade = 1 - 0.8f * vignette * (dx * dx + dy * dy) / reach;
			// Noise is uniform within plus or minus 30 times grain and the same value goes into
			// all three channels, so grain changes lightness, not colour.
			float noise = grain * 60 * (random.nextFloat() - 0.5f);
			// Alpha comes from the original pixel; only the colour channels are rewritten.
			pixels[i] = (pixels[i] & 0xff000000) | clamp(Color.red(rgb) * shade + noise) << 16
					| clamp(Color.green(rgb) * shade + noise) << 8 | clamp(Color.blue(rgb) * shade + noise);
		}
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
	}

	/**
	 * Must run after the view exists, since it reads getView(), and after params is set, which is
	 * why onActivityCreated calls it.
	 */
	private void setupAdapters() {
		// for border
		MyRecyclerViewAdapter.OnItemConfirmedListener saveListener = new BorderSaveListener();
		// A supplied confirmListener takes over the border list's confirm action instead of the
		// default commit and render.
		if (confirmListener != null) {
			saveListener = confirmListener;
		}

		borderAdapter = new MyRecyclerViewAdapter(EffectResources.borderThumbnails,
				saveListener, R.color.item_view_flipper_background_no_alpha, R.color.red_main,
				thumbLimit, EffectResources.getItemSize(activity));
		borderAdapter.setOnItemChangedListener(new BorderIndexListener());

		// for texture
		textureAdapter = new MyRecyclerViewAdapter(EffectResources.textureThumbnails,
				new TextureSaveListener(),
				R.color.item_view_flipper_background_no_alpha, R.color.red_main,
				thumbLimit, EffectResources.getItemSize(activity));
		textureAdapter.setOnItemChangedListener(new TextureIndexListener());

		// for overlay
		overlayAdapter = new MyRecyclerViewAdapter(EffectResources.overlayThumbnails,
				new OverlaySaveListener(),
				R.color.item_view_flipper_background_no_alpha, R.color.red_main,
                thumbLimit, EffectResources.getItemSize(activity));
		overlayAdapter.setOnItemChangedListener(new OverlayIndexListener());

		// for filter
		filterAdapter = new MyRecyclerViewAdapter(EffectResources.filterThumbnails,
				new FilterSaveListener(),
				R.color.item_view_flipper_background_no_alpha, R.color.red_main,
                thumbLimit, EffectResources.getItemSize(activity));
		filterAdapter.setOnItemChangedListener(new FilterIndexListener());

        // All four lists follow one pattern: a horizontal LinearLayoutManager, the matching
        // adapter and the default item animator.
        RecyclerView borderRecyclerView = getView().findViewById(R.id.border_RecyclerView); // Recycler view
        LinearLayoutManager borderLayoutManager = new LinearLayoutManager(context);

        borderLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL); // Horizontal layout
        borderRecyclerView.setLayoutManager(borderLayoutManager);
        borderRecyclerView.setAdapter(borderAdapter);
        borderRecyclerView.setItemAnimator(new DefaultItemAnimator());

        RecyclerView textureRecyclerView = getView().findViewById(R.id.texture_RecyclerView); // Recycler view
        LinearLayoutManager textureLayoutManager = new LinearLayoutManager(context);

        textureLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL); // Horizontal layout
        textureRecyclerView.setLayoutManager(textureLayoutManager);
        textureRecyclerView.setAdapter(textureAdapter);
        textureRecyclerView.setItemAnimator(new DefaultItemAnimator());

		RecyclerView overlayRecyclerView = getView().findViewById(R.id.overlay_RecyclerView); // Recycler view
		LinearLayoutManager overlayLayoutManager = new LinearLayoutManager(context);

		overlayLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		overlayRecyclerView.setLayoutManager(overlayLayoutManager);
		overlayRecyclerView.setAdapter(overlayAdapter);
		overlayRecyclerView.setItemAnimator(new DefaultItemAnimator());

        RecyclerView filterRecyclerView = getView().findViewById(R.id.filter_RecyclerView); // Recycler view
        LinearLayoutManager filterLayoutManager = new LinearLayoutManager(context);

        filterLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL); // Horizontal layout
        filterRecyclerView.setLayoutManager(filterLayoutManager);
        filterRecyclerView.setAdapter(filterAdapter);
        filterRecyclerView.setItemAnimator(new DefaultItemAnimator());

		// sync selection and params
		textureAdapter.setSelectedPosition(params.textureIndex);
		borderAdapter.setSelectedPosition(params.borderIndex);
		overlayAdapter.setSelectedPosition(params.overlayIndex);
		// A filter index left over from a longer list is reset to none rather than selecting past
		// the adapter's end.
		if (params.filterIndex >= filterAdapter.getItemCount())
			params.filterIndex = 0;
		filterAdapter.setSelectedPosition(params.filterIndex);

	}

	private void revertChanges() {
		// Does nothing when params already match the backup, so no render starts for an unchanged
		// edit; the seek bar is not re-synced here.
		if (params.differsFrom(backupParams)) {
			params.copyFrom(backupParams);

			textureAdapter.setSelectedPosition(params.textureIndex);
			borderAdapter.setSelectedPosition(params.borderIndex);
			if(confirmListener != null){
                // The border listener is told the restored index, since with a confirmListener the
                // render does not draw the border.
                confirmListener.onItemConfirmed(params.borderIndex);

            }
			overlayAdapter.setSelectedPosition(params.overlayIndex);
			if (params.filterIndex >= filterAdapter.getItemCount()) {
				params.filterIndex = 0;
            }
			filterAdapter.setSelectedPosition(params.filterIndex);

			startRender();
		}
	}

	private void hideTiltFragment() {
		FragmentTransaction ft = getChildFragmentManager()
				.beginTransaction();
		// tiltFragment must be non-null here; close and onBackPressed check it before calling.
		ft.remove(tiltFragment);
		ft.commit();
	}

	public boolean returnToMain() {
		// Returns false when the main menu (child 1) is already shown so the caller can handle
		// back itself; otherwise unsaved edits are reverted first.
		if (viewSwitcher.getDisplayedChild() != 0)
			return false;

		revertChanges();
		viewSwitcher.setDisplayedChild(1);
		return true;
	}

	public int getDisplayedIndex() {
		// -1 until onActivityCreated has found the container.
		if (controlContainer != null)
			return controlContainer.getDisplayedChild();
		else
			return -1;
	}

	void syncSeekBar() {
		// The adjustIndex mapping here must match the setters in AdjustSeekBarListener and the
		// indices onButtonClick assigns; an index outside 0..8 leaves the bar at 50.
		int progress = 50;
		if (params.adjustIndex == 0) {
			progress = params.getBrightness();
		} else if (params.adjustIndex == 1) {
			progress = params.getContrast();
		} else if (params.adjustIndex == 2) {
			progress = params.getTemperature();
		} else if (params.adjustIndex == 3) {
			progress = params.saturation;
		} else if (params.adjustIndex == 4) {
			progress = params.getTint();
		} else if(params.adjustIndex == 5){
			progress = params.getSharpen();
		} else if (params.adjustIndex == 6) {
			progress = params.getBlur();
		} else if (params.adjustIndex == 7) {
			progress = params.getHighlights();
		} else if (params.adjustIndex == 8) {
			progress = params.getShadows();
		}

		adjustSeekBar.setProgress(progress);
	}

	public void requestRender() {
		// Same as startRender, so a call while a render is running does nothing.
		startRender();
	}

	/**
	 * restore the backed-up params if they were changed and render again
	 * return to main menu
	 */
	public void discardChanges() {
		revertChanges();
		viewSwitcher.setDisplayedChild(1);
	}

	/**
	 * store the current params as the backup
	 * return to main menu
	 */
	public void keepChanges() {
		// Making the current params the backup means a later revertChanges finds no difference and
		// keeps the edits.
		backupParams.copyFrom(params);
		viewSwitcher.setDisplayedChild(1);
	}

	/**
	 * true when params changed since the last button press
	 */
	public boolean isFilterChanged() {
		return params.differsFrom(backupParams);
	}

	/**
	 * leaves the editor: takes down the tilt view if it is open and returns to the main menu
	 */
	public void close() {
		// Only a visible tilt view is removed; a hidden one stays attached.
		if (tiltFragment != null && tiltFragment.isVisible()) {
			hideTiltFragment();
		}
		viewSwitcher.setDisplayedChild(1);
	}

	/**
	 * reset filters list to default
	 * reset current adjustment to default
	 * reset current adjustment seekbar to default
	 * start render
	 */
	void resetFilters() {
		// Same reset as resetAll, followed by a render through refreshAll.
		params.reset();

		refreshAll();
	}

	/**
	 * reset all parameters to default
	 * sync selection in adapters and the seekbar to match params
	 */
	void resetAll() {
		// No render is started here; the caller has to request one.
		params.reset();

		syncAdapters();
		syncSeekBar();
	}

	/**
	 * sync selection in adapters to match params
	 * sync current adjustment seekbar to match params
	 * start render
	 */
	void refreshAll() {
		syncSeekBar();
		syncAdapters();

		startRender();
	}

	void syncAdapters() {
		textureAdapter.setSelectedPosition(params.textureIndex);
		borderAdapter.setSelectedPosition(params.borderIndex);
		overlayAdapter.setSelectedPosition(params.overlayIndex);
		filterAdapter.setSelectedPosition(params.filterIndex);
	}

	void pullAdapterSelections() {
		// All four selections are copied together, so a confirm in any list also commits changes
		// recorded in the others before rendering.
		params.filterIndex = filterAdapter.getSelectedPosition();
		params.borderIndex = borderAdapter.getSelectedPosition();
		params.textureIndex = textureAdapter.getSelectedPosition();
		params.overlayIndex = overlayAdapter.getSelectedPosition();
		startRender();
	}

	public void startRender() {
		// At most one task runs at a time: a call that arrives while one is running is dropped,
		// not queued, so that change shows only after a later call.
		if (renderTask == null || renderTask.getStatus() != AsyncTask.Status.RUNNING) {
			// An AsyncTask instance can execute only once, hence a fresh task for each render.
			renderTask = new RenderTask();
			try {
				renderTask.execute();
			} catch (Exception ex) {
				// rendering is skipped if the task cannot be started
			}
		}
	}

	public void setSelectedCategory(int selectedCategory) {
		// Only 0..13 are accepted, matching the 14 label slots in effectButtons; without a view
		// the value is kept for onActivityCreated.
		if (selectedCategory >= 0 && selectedCategory < 14) {
			this.selectedCategory = selectedCategory;
			if (getView() != null) {
				showCategory(selectedCategory);
			}
		}
	}

	/*
	 * renders the source bitmap with the current params in the background
	 * and hands the result to the callback
	 */
	class RenderTask extends AsyncTask<Void, Void, Void> {
		/**
		 * The glow level baked into previewBitmap, -1 when none; each startRender makes a new
		 * task, so this cache lasts one render.
		 */
		int previewLevel = -1;
		Bitmap previewBitmap;
		/**
		 * Reused for both the 0.4 downscale and the 2.5 upscale, and reset before each use.
		 */
		Matrix scaleMatrix = new Matrix();
		Paint previewPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

		/**
		 * provides a 0.4-scaled preview of the source with the layer for the
		 * given level applied
		 * 
		 * @return the preview bitmap
		 */
		public Bitmap getPreview(int glowLevel) {
			// if don't need to regenerate preview bitmap, return the preview
			if (previewLevel == glowLevel && previewBitmap != null) {
				return previewBitmap;
			}

			// generate preview bitmap
			if (previewBitmap == null) {
				// Example: a 1003 x 750 source gives 401 x 300, and the odd width is raised to
				// 402.
				int width = Math.round(sourceBitmap.getWidth() * 0.4f);
				int height = Math.round(sourceBitmap.getHeight() * 0.4f);
				// odd sizes round up to the next even size
				if (width % 2 == 1)
					width += 1;
				if (height % 2 == 1)
					height += 1;
				// Below API 12 the helper's own scaling is used.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
					previewBitmap = BlurHelper.scale(sourceBitmap,
							width, height, false);
				} else {
					previewBitmap = Bitmap.createScaledBitmap(sourceBitmap,
							width, height, false);
				}
			} else { // this branch means bitmap exists, but blur level changed
						// update the existing preview bitmap
				Canvas comboImage = new Canvas(previewBitmap);
				// The layer is applied in place, so the preview is first redrawn from the source
				// to drop the earlier level's glow.
				scaleMatrix.reset();
				scaleMatrix.postScale(0.4f, 0.4f);
				comboImage.drawBitmap(sourceBitmap, scaleMatrix, previewPaint);
			}

			applyLayer(previewBitmap, glowLevel);
			previewLevel = glowLevel;
			return previewBitmap;
		}

		@Override
		protected Void doInBackground(Void... indices) {
			// The fragment may be detached before the task starts; then nothing is drawn and
			// onPostExecute skips the callback.
			if (isAdded()) {
				// initialize working bitmap and canvas
				if (workingBitmap == null) {
					// The first render allocates a mutable copy; later ones overwrite it with the
					// source so the previous render's effects do not pile up.
					workingBitmap = sourceBitmap.copy(
							Bitmap.Config.ARGB_8888, true);
				} else {
					Canvas initCanvas = new Canvas(workingBitmap);
					initCanvas.drawBitmap(sourceBitmap, 0, 0, new Paint());
				}

				Canvas comboImage = new Canvas(workingBitmap);
				comboImage.drawBitmap(sourceBitmap, 0, 0, new Paint());

				if (params.glowLevel > 0) {
					Bitmap preview = getPreview(params.glowLevel);

					Canvas previewCanvas = new Canvas(workingBitmap);
					scaleMatrix.reset();
					// 2.5 undoes the 0.4 preview scale, so the glowed preview is drawn over the
					// working bitmap at full size.
					scaleMatrix.postScale(2.5f, 2.5f);
					previewCanvas.drawBitmap(preview, scaleMatrix, previewPaint);
				}

				if (params.tiltSettings != null
						&& params.tiltSettings.mode != TiltSettings.TiltMode.NONE
						&& blurredBitmap == null) {
					// The blurred copy is built on this background thread the first time
					// tilt-shift is active.
					ensureBlurred(getActivity());
				}

				// draw tilt shift
				if (params.tiltSettings != null && blurredBitmap != null
						&& params.tiltSettings.mode != TiltSettings.TiltMode.NONE) {
					TiltRenderer.render(
							comboImage, blurredBitmap,
							workingBitmap.getWidth(),
                            workingBitmap.getHeight(), params.tiltSettings);
					// With tilt-shift, the result also gets the 0.1 soft blur of applyBaseEffect,
					// as the tilt view's picture does in onButtonClick.
					applyBaseEffect(workingBitmap);
				}

				// Checked again because the work above can outlast the fragment; cancel(true)
				// makes AsyncTask call onCancelled instead of onPostExecute, so no callback fires
				// for a detached fragment.
				if (isAdded()) {
					applyEffects(workingBitmap);
					return null;
				}
				cancel(true);
			}
			
			rendering = false;
			return null;
		}

		void applyEffects(Bitmap effectBitmap) {

			// 0 to 33 go through applyEffect; from 34 on the light filters take over, so 36
			// selects light filter 2.
			if (params.filterIndex <= 33) {
				applyEffect(params.filterIndex, effectBitmap);
			} else {
				// Built lazily in case a render runs before onActivityCreated has created it.
				if (lightFilterHelper == null) {
					lightFilterHelper = new LightFilterHelper(context);
				}
				// light filters start at filter index 34
				lightFilterHelper.applyFilterAt(effectBitmap, params.filterIndex
						- 34);
			}

			// Exposure is neutral at 1, saturation at 50 and every other value at 0. When all are
			// neutral, the adjustment pass is skipped.
			if (params.brightness != 0 ||
					params.contrast != 0 ||
					params.saturation != 50 ||
					params.getWarmth() != 0 ||
					params.getExposure() != 1 ||
					params.getHue() != 0 ||
					params.vignette != 0 ||
					params.grain != 0) {
				applyParams(effectBitmap);
			}

			// apply blur for blur filters, sharpen below 0
			if (params.blurAmount != 0) {
				// blurAmount is the fraction of the way to the blurred value, so 1 gives the
				// blurred image itself and 0.5 halfway.
				applyEffectWithStrength(effectBitmap, 18, params.blurAmount);
			}

			// draw overlay
			Bitmap tempOverlay = loadOverlay(params.overlayIndex);
			// The overlay is stretched to the bitmap's size; by getOverlayBlend, index 2 draws
			// with normal alpha and every other index in screen mode.
			if (tempOverlay != null && !tempOverlay.isRecycled()) {
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 || getOverlayBlend(overlayAdapter.getSelectedPosition()) != 0){
                    drawBlend(
                            tempOverlay,
                            effectBitmap,
                            getOverlayBlend(params.overlayIndex));
                }else{
                    blendLegacy(
                            tempOverlay,
                            effectBitmap,
                            getOverlayBlend(params.overlayIndex));
                }
				// loadOverlay decodes a new bitmap on each render, so it is released once drawn.
				tempOverlay.recycle();
			}

			// draw texture
			drawTexture(effectBitmap, params.textureIndex, false);

			if (confirmListener == null) {
				drawPattern(effectBitmap, params.borderIndex, false);
			}

			Canvas c = new Canvas(effectBitmap);
			if (params.filterIndex < 2) {
				c.drawBitmap(effectBitmap, 0, 0, new Paint());
			}
		}

		void applyParams(Bitmap bitmap) {

				applyAdjustments(
						bitmap,
						params.brightness,
						params.contrast,
						params.saturation,
						params.getWarmth(),
						params.getExposure(),
						params.getHue(),
						params.vignette,
						params.grain);
		}

		// dismiss the dialog, then hand the resulting bitmap to the callback
		@Override
		protected void onPostExecute(Void res) {
			rendering = false;

			try {
				progressDialog.dismiss();
			} catch (Exception ex) {
				// the dialog may not exist
			}

			if (isAdded()) {
				// Runs on the UI thread; the callback gets the shared working bitmap, not a copy.
				callback.onBitmapReady(workingBitmap);
			}
		}

		@Override
		protected void onPreExecute() {
			rendering = true;
			
			// create the dialog on first use
			try {
				// onCreate drops any earlier dialog, so after a recreation a fresh one is built
				// from the current context.
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(context);
				}
				progressDialog.show();
			} catch (Exception ex) {
				// in case of failure, skip showing progress dialog
			}
		}

	}

	static int getBlendType(int patternIndex) {
		return 0;
	}

	static int getOverlayBlend(int overlayIndex) {
		// Blend 2 means normal source-over drawing and 1 means screen; drawBlend reads these
		// codes.
		if (overlayIndex == 2) {
			return 2;
		}
		return 1;
	}

	/*
	 * draws the border with the given index over target
	 */
	public void drawPattern(Bitmap target, int patternIndex,
			boolean thumbnail) {
		// Locked on the fragment, so two threads drawing patterns take turns.
		synchronized (this) {
			if (isAdded()) {
				// Index 0 means no border, and an index past the border list draws nothing.
				if (patternIndex != 0
						&& EffectResources.borderImages.length > patternIndex) {
					Paint drawPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
					if (getBlendType(patternIndex) == 1) {
						drawPaint.setXfermode(new PorterDuffXfermode(
								PorterDuff.Mode.MULTIPLY));
					}

					Matrix scaleMatrix = new Matrix();
					Bitmap patternBitmap;
					if (thumbnail) {
						patternBitmap = BitmapFactory.decodeResource(
								getResources(), EffectResources.borderThumbnails[patternIndex]);
					} else {
						patternBitmap = BitmapFactory.decodeResource(
								getResources(), EffectResources.borderImages[patternIndex]);
					}
					// The border is stretched to the exact target size, each axis on its own, so
					// its aspect ratio follows the target's.
					float scaleX = (float) target.getWidth()
							/ patternBitmap.getWidth();
					float scaleY = (float) target.getHeight()
							/ patternBitmap.getHeight();

					scaleMatrix.reset();

					Canvas comboImage = new Canvas(target);
					scaleMatrix.postScale(scaleX, scaleY);
					comboImage.drawBitmap(patternBitmap, scaleMatrix, drawPaint);
					if (patternBitmap != null
							&& target != patternBitmap) {
						// The decoded resource belongs to this call and is released at once.
						patternBitmap.recycle();
						patternBitmap = null;
					}
				}
			}
		}
	}

	/*
	 * draw the provided texture object from EffectResources on work
	 * SupressLint since the API issue is handled by checking version
	 */
	@SuppressLint("NewApi")
	public void drawTexture(Bitmap target, int textureIndex,
			boolean thumbnail) {
		if (textureIndex != 0 && isAdded()) {

			Paint drawPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

			PorterDuff.Mode type;
			// blendPlain multiplies; blendOverlay uses OVERLAY from API 11 and MULTIPLY below it;
			// any other mode screens.
			if(EffectResources.blendModes[textureIndex] == EffectResources.blendPlain){
				type = PorterDuff.Mode.MULTIPLY;
			}else if (EffectResources.blendModes[textureIndex] == EffectResources.blendOverlay && Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
				type = PorterDuff.Mode.OVERLAY;
			}else if (EffectResources.blendModes[textureIndex] == EffectResources.blendOverlay && Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
				type = PorterDuff.Mode.MULTIPLY;
			}else {
				type = PorterDuff.Mode.SCREEN;
			}
			drawPaint.setXfermode(new PorterDuffXfermode(type));

			Matrix scaleMatrix = new Matrix();
			Bitmap textureBitmap;

			if (thumbnail) {
				textureBitmap = BitmapFactory.decodeResource(getResources(),
						EffectResources.textureThumbnails[textureIndex]);
			} else {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// With a pixel budget above 10,240,000 the texture decodes at full size, otherwise
				// at half width and height to save memory.
				options.inSampleSize = EffectResources
						.getPixelBudget() > 10240000 ? 1
						: 2;
				textureBitmap = BitmapFactory.decodeResource(getResources(),
						EffectResources.textureImages[textureIndex], options);
			}
			float scaleX = (float) target.getWidth()
					/ textureBitmap.getWidth();
			float scaleY = (float) target.getHeight()
					/ textureBitmap.getHeight();

			scaleMatrix.reset();

			Canvas comboImage = new Canvas(target);
			scaleMatrix.postScale(scaleX, scaleY);
			comboImage.drawBitmap(textureBitmap, scaleMatrix, drawPaint);
			if (textureBitmap != null && target != textureBitmap) {
				textureBitmap.recycle();
				textureBitmap = null;
			}
		}

	}

	/**
	 * @param overlayIndex of the overlay to load
	 * load a given overlay
	 */
	Bitmap loadOverlay(int overlayIndex) {
		// Returns null when detached or when the index is 0 or past the list; the caller owns the
		// returned bitmap and must recycle it, as applyEffects does.
		Bitmap returnVal = null;
		if (isAdded()) {

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			options.inSampleSize = EffectResources
					.getPixelBudget() > 10240000 ? 1 : 2;
			if (overlayIndex > 0 && overlayIndex < EffectResources.overlayImages.length) {
				returnVal = BitmapFactory.decodeResource(getResources(),
						EffectResources.overlayImages[overlayIndex], options);

				// convert to ARGB_8888 if the decoder used another config
				if (returnVal.getConfig() != Bitmap.Config.ARGB_8888) {
					// copy makes a new bitmap, and the original is recycled only when it is a
					// different object.
					Bitmap temp = returnVal.copy(Bitmap.Config.ARGB_8888,
							false);
					if (temp != returnVal) {
						returnVal.recycle();
					}
					returnVal = temp;
				}

				int overlayW = returnVal.getWidth();
				int overlayH = returnVal.getHeight();

				// rotate overlay if orientation doesn't match source
				if ((sourceHeight > sourceWidth && overlayH < overlayW)
						|| (sourceHeight < sourceWidth && overlayH > overlayW)) {

					Matrix rotationMatrix = new Matrix();
					rotationMatrix.postRotate(90);
					Bitmap rotatedOverlay = Bitmap.createBitmap(returnVal,
							0, 0, returnVal.getWidth(),
							returnVal.getHeight(), rotationMatrix,
							true);

					if (rotatedOverlay != returnVal) {
						returnVal.recycle();
					}
					returnVal = rotatedOverlay;
				}
			}
		}
		return returnVal;
	}

	/**
	 * used to stack the overlay on API 10 and below
	 */
	@SuppressLint("NewApi")
	private static Bitmap blendLegacy(Bitmap overlay, Bitmap work, int blend) {
		return null;
	}

	/**
	 * should only be run after checking the API version >= 11 for method
	 * compliance
	 */
	@SuppressLint("NewApi")
	public void drawBlend(Bitmap overlay, Bitmap work, int blend) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setFilterBitmap(true);
		// Blend 0 uses OVERLAY, 2 keeps the paint's default source-over drawing, and any other
		// value uses SCREEN.
		PorterDuff.Mode mode = PorterDuff.Mode.SCREEN;

		if(blend == 0)
			mode = PorterDuff.Mode.OVERLAY;

		if (blend != 2) {
			paint.setXfermode(new PorterDuffXfermode(mode));
		}

		Matrix scaleMatrix = new Matrix();

		// The overlay is stretched to cover work exactly, each axis on its own.
		float scaleX = (float) work.getWidth() / overlay.getWidth();
		float scaleY = (float) work.getHeight() / overlay.getHeight();
		scaleMatrix.reset();
		Canvas comboImage = new Canvas(work);
		scaleMatrix.postScale(scaleX, scaleY);

		comboImage.drawBitmap(overlay, scaleMatrix, paint);
	}



	class AdjustSeekBarListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Looked up lazily because this listener is created with the fragment, before any view
			// exists.
			if(seekBarHint == null){
				seekBarHint = getView().findViewById(R.id.seekbar_hint);
			}
			if(hintLayoutParams == null){
				hintLayoutParams = (LinearLayout.LayoutParams)seekBarHint.getLayoutParams();
			}
            // The bar must be a CustomSeekBarHint to expose its thumb; the hint's left margin
            // centres its text over the thumb, so a thumb centred at 300 with text 40 wide gives
            // 280.
            Rect thumbBounds = ((CustomSeekBarHint) seekBar).getSeekBarThumb().getBounds();
            seekBarHint.setText(String.valueOf(progress));
            seekBarHint.getPaint().getTextBounds(seekBarHint.getText().toString(), 0, seekBarHint.getText().length(), textBounds);
            hintLayoutParams.setMargins(thumbBounds.centerX() - textBounds.width() / 2, 0, 0, 0);
            seekBarHint.setLayoutParams(hintLayoutParams);

			// Values are stored while dragging, but the render waits until the finger lifts in
			// onStopTrackingTouch.
			if (params.adjustIndex == 0) {
				params.setBrightness(progress);
			} else if (params.adjustIndex == 1) {
				params.setContrast(progress);
			} else if (params.adjustIndex == 2) {
				params.setTemperature(progress);
			} else if (params.adjustIndex == 3) {
				params.setSaturation(progress);
			}  else if (params.adjustIndex == 4) {
				params.setTint(progress);
			} else if(params.adjustIndex == 5){
				params.setSharpen(progress);
			} else if (params.adjustIndex == 6) {
				params.setBlur(progress);
			} else if (params.adjustIndex == 7) {
				params.setHighlights(progress);
			} else if (params.adjustIndex == 8) {
				params.setShadows(progress);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			if(seekBarHint == null){
				seekBarHint = getView().findViewById(R.id.seekbar_hint);
			}
			seekBarHint.setVisibility(View.VISIBLE);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if(seekBarHint == null){
				seekBarHint = getView().findViewById(R.id.seekbar_hint);
			}
			seekBarHint.setVisibility(View.INVISIBLE);
			requestRender();
		}

	}

	/**
	 * Created with the fragment and attached to the bar in onActivityCreated.
	 */
	SeekBar.OnSeekBarChangeListener seekBarListener = new AdjustSeekBarListener();

	/**
	 * Confirming an item in any list commits all four list selections and renders.
	 */
	class FilterSaveListener implements MyRecyclerViewAdapter.OnItemConfirmedListener {
		@Override
		public void onItemConfirmed(int i) {
			pullAdapterSelections();
		}
	}

	/**
	 * Change listeners only record an index; nothing renders until an item is confirmed.
	 */
	class FilterIndexListener implements MyRecyclerViewAdapter.OnItemChangedListener {
		@Override
		public void onItemChanged(int i) {
			params.filterIndex = i;
		}
	}

	class TextureSaveListener implements MyRecyclerViewAdapter.OnItemConfirmedListener {

		@Override
		public void onItemConfirmed(int i) {
			pullAdapterSelections();
		}
	}

	class TextureIndexListener implements MyRecyclerViewAdapter.OnItemChangedListener {
		@Override
		public void onItemChanged(int i) {
			params.textureIndex = i;
		}
	}

	class BorderSaveListener implements MyRecyclerViewAdapter.OnItemConfirmedListener {
		@Override
		public void onItemConfirmed(int i) {
			pullAdapterSelections();
		}
	}

	class BorderIndexListener implements MyRecyclerViewAdapter.OnItemChangedListener {
		@Override
		public void onItemChanged(int i) {
			params.borderIndex = i;
		}
	}

	class OverlayIndexListener implements MyRecyclerViewAdapter.OnItemChangedListener {
		@Override
		public void onItemChanged(int i) {
			params.overlayIndex = i;
		}
	}

	class OverlaySaveListener implements MyRecyclerViewAdapter.OnItemConfirmedListener {
		@Override
		public void onItemConfirmed(int i) {
			pullAdapterSelections();
		}
	}

	boolean hasAutoParams() {
		// False when no analysis has run or any value is at or below 0; an all-black source has
		// median and mean 0, so it is analysed again on every call.
		if (autoParams == null)
			return false;

		for (int i = 0; i < autoParamCount; i++)
			if (autoParams[i] <= 0)
				return false;

		return true;
	}

	/**
	 * generates a set of parameters to balance the source image
	 */
	void autoSetParameters() {
		if (!hasAutoParams()) {
			autoParams = new float[autoParamCount];

			int sampleSize = 1;
			int pixelCount = sourceBitmap.getWidth() * sourceBitmap.getHeight();
			// Larger sources are analysed at reduced size: under 810,000 pixels as they are, under
			// 4,000,000 at half and above that at a quarter per side. Example: 3000 x 2000 =
			// 6,000,000 gives 750 x 500.
			if (pixelCount < 810000) {
				sampleSize = 1;
			} else if (pixelCount < 4000000) {
				sampleSize = 2;
			} else {
				sampleSize = 4;
			}

			int w = sourceBitmap.getWidth();
			int h = sourceBitmap.getHeight();

			Bitmap downscaled = null;
			if (sampleSize > 1) {
				downscaled = Bitmap.createScaledBitmap(
						sourceBitmap, w / sampleSize,
						h / sampleSize, false);

				// just in case the config isn't recognized
				if (downscaled.getConfig() != Bitmap.Config.ARGB_8888) {
					Bitmap temp = downscaled.copy(Bitmap.Config.ARGB_8888,
							false);
					downscaled.recycle();
					downscaled = temp;
				}
			} else {
				// Even at full size a copy is analysed, so the recycle below never touches the
				// source.
				downscaled = sourceBitmap.copy(Bitmap.Config.ARGB_8888, false);
			}

			analyzeBitmap(downscaled, autoParams);
			downscaled.recycle();
		}

		if (autoParams == null || autoParams.length < autoParamCount)
			return;

		float median = autoParams[0];
		float mean = autoParams[1];
		float stdDev = autoParams[2];
		float redBlueRatio = autoParams[3];

		// Brightness moves only when stdDev leaves 0.46..0.54: stdDev 0.2 gives 50 + 45 * 0.3 =
		// 63.5, cut to 63.
		int brightness = (stdDev < 0.46 || stdDev > 0.54) ?
				(int) (50 + 45.0 * (0.5 - stdDev)) : 50;
		// Contrast rises with mean times spread once mean is above 0.17: mean 0.5 and stdDev 0.2
		// give 0.2 * 0.5 * 25 + 50 = 52.5, cut to 52.
		int contrast = mean > 0.17 ?
				(int) ((stdDev < 4 ? stdDev : 1) * mean * 25 + 50) : 50;
		// Saturation grows with the median above 0.1: a median of 0.5 gives 60.
		int saturation = median > 0.1 ?
				(int) (50 + 20 * median) : 50;
		// A redBlueRatio within 0.90 to 1.10 keeps 50, and 1.5 gives 45. Values above 2 are capped,
		// so the lowest result is 40.
		int temperature = (redBlueRatio < 0.90 || redBlueRatio > 1.10) ?
				(int) (50 + 10 * (1 - (redBlueRatio > 2 ? 2 : redBlueRatio))) : 50;
		// Arguments follow setAdjustments' order, saturation before contrast; it also sets tint to
		// 50 and renders.
		setAdjustments(brightness, saturation, contrast, temperature);
	}

	/**
	 * if not already generated, this creates a blurred bitmap based on the source bitmap
	 * this should only be called after the source bitmap is set
	 */
	public void ensureBlurred(Context context) {
		// Skips the work when a usable blurred copy exists; a recycled one is rebuilt.
		if (blurredBitmap == null || blurredBitmap.isRecycled()) {
			if (blurHelper == null) {
				blurHelper = new BlurHelper();
			}

			// determine blur amount
			float blurRadius = (float) Math.sqrt(
					sourceBitmap.getWidth() * sourceBitmap.getWidth() / 2048f
							/ 2048f) * 15;
			// The radius is width / 2048 * 15: a 4096-wide source gives 30 and a 1000-wide one
			// 7.3, cut to 7; the 1.5 floor still casts to a radius of 1.
			if (blurRadius < 1.5) {
				blurRadius = 1.5f;
			}

			blurredBitmap = blurHelper.blur(context, sourceBitmap,
					(int) blurRadius);
		}
	}

	/**
	 * updates the source bitmap, recycles the previous blurred and forgets the auto analysis
	 * @param newSource the new source bitmap
	 */
	public void replaceSource(Bitmap newSource){
		// The new source must be non-null, since setSourceBitmap reads its size.
		setSourceBitmap(newSource);
		// Clearing the analysis makes the next auto set measure the new image.
		autoParams = null;

		if (blurredBitmap != null && !blurredBitmap.isRecycled()) {
			blurredBitmap.recycle();
		}
		blurredBitmap = null;
	}

	private void updateLabel(int index) {
		if (effectButtons == null) {
			// Slots 5 and 6 hold temperature and contrast, matching showCategory(5) for
			// temperature and showCategory(6) for contrast in onButtonClick.
			effectButtons = new Button[14];
			effectButtons[0] = getView().findViewById(R.id.button_fx);
			effectButtons[1] = getView().findViewById(R.id.button_frame);
			effectButtons[2] = getView().findViewById(R.id.button_light);
			effectButtons[3] = getView().findViewById(
					R.id.button_texture);
			effectButtons[4] = getView().findViewById(
					R.id.button_brightness);
			effectButtons[6] = getView().findViewById(
					R.id.button_contrast);
			effectButtons[5] = getView().findViewById(
					R.id.button_temperature);
			effectButtons[7] = getView().findViewById(
					R.id.button_saturation);
			effectButtons[8] = getView().findViewById(R.id.button_tint);
			effectButtons[9] = getView().findViewById(R.id.button_sharpen);
			effectButtons[10] = getView().findViewById(R.id.button_blur);
            effectButtons[11] = getView().findViewById(R.id.button_highlights);
            effectButtons[12] = getView().findViewById(R.id.button_shadows);
			effectButtons[13] = getView().findViewById(R.id.button_tilt_shift);
		}

		// -1, used by the tilt-shift button, leaves the label as it was.
		if (index >= 0) {
			currentLabel.setText(effectButtons[index].getText());
		}
	}

	View autoSetButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle bundle) {


        thumbSaveSize = (int) getResources().getDimension(R.dimen.lib_thumb_save_size);
        View v = inflater.inflate(R.layout.layout_horizontal_fragment,
                container, false);

        LinearLayout navigationMenu = v
                .findViewById(R.id.ll_fragment_effect_navigation);

        // navigationVisible is read only here, so setNavigationVisible must be called before the
        // view is created.
        if (!navigationVisible) {
            navigationMenu.setVisibility(View.GONE);
        } else {
            navigationMenu.setVisibility(View.VISIBLE);
        }

        return v;
    }

    /**
     * one shot access to adjustments settings, tint is set to 50
     */
    public void setAdjustments(int brightness, int saturation, int contrast, int temperature) {
        params.setBrightness(brightness);
        params.setContrast(contrast);
        params.setSaturation(saturation);
        params.setTemperature(temperature);
        params.setTint(50);

        refreshAll();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Used by adapters, dialogs and helpers; onActivityCreated sets it again.
        context = getActivity();
        this.activity = getActivity();
    }

    public void setSourceBitmap(Bitmap sourceBitmap) {
        this.sourceBitmap = sourceBitmap;
        this.sourceWidth = this.sourceBitmap.getWidth();
        this.sourceHeight = this.sourceBitmap.getHeight();
        // Dropping the working bitmap makes the next render allocate one matching the new size.
        this.workingBitmap = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flag is static, so it applies to every instance created while it is set.
        if (releaseResourcesOnCreate) {
            EffectResources.release(getActivity());
        }

        // A tilt view restored after a recreation has lost its pictures and listener, so it is
        // taken down; the tilt-shift button opens a new one.
        Fragment restoredTilt = getChildFragmentManager().findFragmentByTag("my_tilt_fragment");
        if (restoredTilt != null) {
            getChildFragmentManager().beginTransaction().remove(restoredTilt).commit();
        }

        // Cleared so the next onPreExecute builds a dialog from the current context.
        progressDialog = null;
    }

    public void setCallback(BitmapCallback callback) {
        this.callback = callback;
    }

    public String getLabel(int selectedCategory) {
        String result;

        if (selectedCategory >= 0) {
            // Needs effectButtons, which updateLabel fills in onActivityCreated; called earlier
            // this throws NullPointerException.
            result = effectButtons[selectedCategory].getText().toString();
        } else {
            result = "Effect";
        }

        return result;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // After a recreation, saved state wins over arguments; onSaveInstanceState stores params
        // under the same key.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                params = getArguments().getParcelable(
                        getString(R.string.effect_parameter_bundle_name));
            }
        } else {
            params = savedInstanceState.getParcelable(getString(R.string.effect_parameter_bundle_name));
        }

        // new up params if none was provided
        if (params == null) {
            params = new EffectParams();
        }

        // prepare variable references
        context = getActivity();
        activity = getActivity();

        // Paints first, because filters 1 and 2 in any later render depend on them.
        SquareArtFragment.initPaints();
        setupAdapters();

        viewSwitcher = getView().findViewById(R.id.viewswitcher);
        controlContainer = getView().findViewById(R.id.control_container);

        slideInLeft = AnimationUtils.loadAnimation(activity, R.anim.anim_slide_in_left);
        slideOutLeft = AnimationUtils.loadAnimation(activity, R.anim.anim_slide_out_left);
        slideInRight = AnimationUtils.loadAnimation(activity, R.anim.anim_slide_in_right);
        slideOutRight = AnimationUtils.loadAnimation(activity, R.anim.anim_slide_out_right);
        currentLabel = getView().findViewById(R.id.lib_current_adjustmen_label);

        // showCategory switches to the panel (child 0); the line after it brings the main menu
        // back, so the fragment opens on the menu.
        showCategory(selectedCategory);

        viewSwitcher.setDisplayedChild(1);

        updateLabel(selectedCategory);

        if (patternListener != null) {
            patternListener.onReady();
        }
        if (patternCallback != null) {
            patternCallback.onReady();
        }

        adjustSeekBar = getView().findViewById(R.id.seek_bar_adjustment);
        adjustSeekBar.setOnSeekBarChangeListener(seekBarListener);

        lightFilterHelper = new LightFilterHelper(context);
        // From here on showCategory reports to indexListener; the setup call above does not.
        initializing = false;
    }

    public void setNavigationVisible(boolean navigationVisible) {
        this.navigationVisible = navigationVisible;
    }

    /**
     * applies the base effect to the given bitmap
     */
    void applyBaseEffect(Bitmap bitmap) {
        // Effect 18 at strength 0.1 moves each channel a tenth of the way to its blurred value.
        applyEffectWithStrength(bitmap, 18, 0.1f);
    }

    /**
     * The animation pair is picked from the current child so lists further along slide in from the
     * right and earlier ones from the left; categories outside 0..12 only open the panel and hide
     * the auto button.
     */
    void showCategory(int category) {
        // notify parent
        if (!initializing && indexListener != null) {
            indexListener.onIndexSelected(category);
        }

        viewSwitcher.setDisplayedChild(0);

        if (autoSetButton == null) {
            autoSetButton = getView().findViewById(
                    R.id.button_auto_set_parameters);
        }

        // The auto button is hidden for every category and shown again only for the adjustment
        // ones below.
        autoSetButton.setVisibility(View.INVISIBLE);

        int currentCategory = controlContainer.getDisplayedChild();

        if (category == 0) {
            updateLabel(0);
            // Already on this child: the label is updated but no animation is replayed.
            if (currentCategory == 0)
                return;
            controlContainer.setInAnimation(slideInLeft);
            controlContainer.setOutAnimation(slideOutRight);
            controlContainer.setDisplayedChild(0);
        }

        if (category == 1) {
            updateLabel(1);
            if (currentCategory == 1)
                return;

            if (currentCategory == 0) {
                controlContainer.setInAnimation(slideInRight);
                controlContainer.setOutAnimation(slideOutLeft);
            } else {
                controlContainer.setInAnimation(slideInLeft);
                controlContainer.setOutAnimation(slideOutRight);
            }
            controlContainer.setDisplayedChild(1);
        }

        if (category == 2) {
            updateLabel(2);
            if (currentCategory == 2)
                return;
            if (currentCategory == 3 || currentCategory == 4) {
                controlContainer.setInAnimation(slideInLeft);
                controlContainer.setOutAnimation(slideOutRight);
            } else {
                controlContainer.setInAnimation(slideInRight);
                controlContainer.setOutAnimation(slideOutLeft);
            }

            controlContainer.setDisplayedChild(2);
        }

        if (category == 3) {
            updateLabel(3);
            if (currentCategory == 3)
                return;
            if (currentCategory == 4) {
                controlContainer.setInAnimation(slideInLeft);
                controlContainer.setOutAnimation(slideOutRight);
            } else {
                controlContainer.setInAnimation(slideInRight);
                controlContainer.setOutAnimation(slideOutLeft);
            }
            controlContainer.setDisplayedChild(3);
        }

        // The adjustment categories share child 4 of controlContainer.
        if (category == 4 || category == 6 || category == 7 || category == 5
                || category == 8 || category == 9 || category == 10 || category == 11 || category == 12) {
            updateLabel(category);
            autoSetButton.setVisibility(View.VISIBLE);

            // Switching between two adjustments keeps child 4 without animation; only the seek
            // bar's meaning changes.
            if (currentCategory != 4) {
                controlContainer.setInAnimation(slideInRight);
                controlContainer.setOutAnimation(slideOutLeft);
                controlContainer.setDisplayedChild(4);
            }
        }
    }

    public void onButtonClick(int id) {

        // Every button but cancel snapshots params first, so cancel and discardChanges revert only
        // to the state at the last button press.
        if (id != R.id.button_lib_cancel) {
            backupParams.copyFrom(params);
        }

        if (id == R.id.button_fx) {
            showCategory(0);
        } else if (id == R.id.button_frame) {
            showCategory(1);
        } else if (id == R.id.button_light) {
            showCategory(2);
        } else if (id == R.id.button_texture) {
            showCategory(3);
        } else if (id == R.id.button_filter_reset) {
            resetFilters();
        } else if (id == R.id.button_brightness) {
            showCategory(4);
            // adjustIndex is set after showCategory and before syncSeekBar, so the bar shows the
            // chosen adjustment's value.
            params.adjustIndex = 0;
            syncSeekBar();
        } else if (id == R.id.button_contrast) {
            showCategory(6);
            params.adjustIndex = 1;
            syncSeekBar();
        } else if (id == R.id.button_temperature) {
            showCategory(5);
            params.adjustIndex = 2;
            syncSeekBar();
        } else if (id == R.id.button_saturation) {
            showCategory(7);
            params.adjustIndex = 3;
            syncSeekBar();
        } else if (id == R.id.button_tint) {
            showCategory(8);
            params.adjustIndex = 4;
            syncSeekBar();
        } else if (id == R.id.button_sharpen) {
            showCategory(9);
            params.adjustIndex = 5;
            syncSeekBar();
        } else if (id == R.id.button_blur) {
            showCategory(10);
            params.adjustIndex = 6;
            syncSeekBar();
        } else if (id == R.id.button_highlights) {
            showCategory(11);
            params.adjustIndex = 7;
            syncSeekBar();
        } else if (id == R.id.button_shadows) {
            showCategory(12);
            params.adjustIndex = 8;
            syncSeekBar();
        } else if (id == R.id.button_tilt_shift) {
            viewSwitcher.setDisplayedChild(0);
            controlContainer.setDisplayedChild(5);
            updateLabel(-1);
            // hide header: the tilt view draws on the last render, which apply would hand on;
            // the tilt view's OK and cancel show it again
            if (headerListener != null) {
                headerListener.onHeaderVisibilityChanged(false);
            }

            final FragmentManager fm = getChildFragmentManager();
            tiltFragment = (TiltFragment) fm
                    .findFragmentByTag("my_tilt_fragment");
            if (tiltFragment == null) {
                tiltFragment = new TiltFragment();

                // The tilt view gets the source with the base soft blur, drawn into the shared
                // working bitmap, plus the blurred copy; later renders redraw that same bitmap.
                if (workingBitmap == null) {
                    workingBitmap = sourceBitmap.copy(
                            Bitmap.Config.ARGB_8888, true);
                } else {

                    Canvas sourceCopy = new Canvas(workingBitmap);
                    sourceCopy.drawBitmap(sourceBitmap, 0, 0, new Paint());
                }

                ensureBlurred(getActivity());
                applyBaseEffect(workingBitmap);
                tiltFragment.setBitmaps(workingBitmap, blurredBitmap);
                tiltFragment.setSettings(params.tiltSettings);

                tiltFragment.setListener(new TiltFragment.TiltListener() {

                    @Override
                    public void onCancel() {
                        // show header and bottom bar
                        if (headerListener != null) {
                            headerListener.onHeaderVisibilityChanged(true);
                        }

                        hideTiltFragment();
                        startRender();
                    }

                    @Override
                    public void onConfirm(TiltSettings settings) {
                        // show header and bottom bar
                        if (headerListener != null) {
                            headerListener.onHeaderVisibilityChanged(true);
                        }

                        // The confirmed settings go into params, so the render that follows draws
                        // tilt-shift into the picture.
                        params.tiltSettings = settings;
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.remove(tiltFragment);
                        ft.commit();
                        startRender();
                    }
                });

                FragmentTransaction ft = fm.beginTransaction();
                ft.add(R.id.lyrebird_lib_tilt_fragment_container,
                        tiltFragment, "my_tilt_fragment");
                ft.commit();

            } else {
                // A restored tilt view may have lost its pictures, so any missing one is handed
                // over again before it is shown.
                if (blurredBitmap == null) {
                    ensureBlurred(getActivity());
                }

                if (tiltFragment.sourceBitmap == null) {
                    tiltFragment.sourceBitmap = workingBitmap;
                }

                if (tiltFragment.blurBitmap == null) {
                    tiltFragment.blurBitmap = blurredBitmap;
                }

                getChildFragmentManager().beginTransaction().show(tiltFragment).commit();
            }
        } else if (id == R.id.button_auto_set_parameters) {
            autoSetParameters();
        } else if (id == R.id.button_lib_cancel) {
            revertChanges();
            viewSwitcher.setDisplayedChild(1);
        } else if (id == R.id.button_lib_ok) {
            // OK only returns to the menu; the snapshot taken at the top of this method already
            // matches params.
            viewSwitcher.setDisplayedChild(1);
        }
    }

    TiltFragment tiltFragment;

    /**
     * Returns true when the back press was used here, to close the tilt view or leave a panel, and
     * false on the main menu.
     */
    public boolean onBackPressed() {
        if (tiltFragment != null && tiltFragment.isVisible()) {
            tiltFragment.dismiss();
            hideTiltFragment();
            return true;
        } else {
            return returnToMain();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(getString(R.string.effect_parameter_bundle_name), params);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Any progress dialog still showing is closed when the fragment pauses.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void setHeaderListener(FullEffectFragment.OnHeaderVisibilityListener headerListener) {
        this.headerListener = headerListener;
    }

    public void setIndexListener(FullEffectFragment.OnIndexSelectedListener indexListener) {
        this.indexListener = indexListener;
    }

    public void setParams(EffectParams params) {
        // Copies into the existing params object instead of replacing it, then re-syncs the
        // controls and renders; the adapters must exist, so onActivityCreated must have run.
        this.params.copyFrom(params);
        refreshAll();
    }
}

/*
 * Applies filter definitions read from raw resources to a Bitmap in place. The constructor loads
 * the list once, applyFilterAt picks one by position, and applyFilter runs renderPlasma2 for a
 * colour wash, then applyAdjustment for blur, vibrance, tone curves, brightness, contrast and
 * vignette. Tone curves come from curve, which passes x,y pairs to buildCurveLut, which takes
 * spline second derivatives from computeSplineDerivatives. The pixel passes read, rewrite and
 * write back the whole bitmap, so it must be mutable.
 */
package com.norsato.android.lightfilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import beauty.plus.soda.beauty.camera.R;
import image.blur.core.util.BlurOptions;
import image.blur.core.util.BlurProcessor;

import java.util.ArrayList;

public class LightFilterHelper {
	
	public LightFilterHelper(Context context) {
		filters = loadFilters(context);
	}
	
	/**
	 * Positions follow the add order in loadFilters, 0 for autumn through 48 for acaip; any other
	 * index makes ArrayList.get throw IndexOutOfBoundsException.
	 */
	public void applyFilterAt(Bitmap bitmap, int index) {
		LightFilter filter = filters.get(index);
		applyFilter(bitmap, filter);
	}
	
    /**
     * The wash is laid before adjustment, so blur, curves and vignette act on it too. The vignette
     * box starts at the filter's offset and spans the bitmap's size, so offset 0,0 centres it on
     * the picture.
     */
    public static void applyFilter(Bitmap bitmap, LightFilter filter) {
        renderPlasma2(
        		bitmap, 
        		filter.mColor,
        		filter.soColor,
        		filter.plas2l3,
        		filter.plas2l4,
        		filter.plas3snr,
        		filter.plas3v2,
        		filter.plas3v4,
        		filter.plas3rnd);
        
        applyAdjustment(
        		bitmap,
        		filter.jla,
        		filter.jlb,
        		filter.jlc,
        		filter.jld,
        		filter.fields,
        		filter.jle,
        		filter.jlf,
        		filter.jlg,
        		filter.jlj,
        		filter.jlk,
        		filter.jll,
        		filter.jlm,
        		filter.vibrance,
        		filter.gaussSigma,
        		filter.brightnessPlus,
        		filter.contrastPlus,
        		filter.gradientVignetteX,
        		filter.gradientVignetteY,
        		filter.gradientVignetteX + bitmap.getWidth(),
        		filter.gradientVignetteY + bitmap.getHeight(),
        		filter.getJlr()
        );
    }

    /**
     * Callers index by position, so inserting or reordering a line shifts every later filter's
     * index.
     */
    public static ArrayList<LightFilter> loadFilters(Context context){
    	ArrayList<LightFilter> filters = new ArrayList<LightFilter>();
    	filters.add(LightFilter.fromRawResource(context, R.raw.autumn));
    	filters.add(LightFilter.fromRawResource(context, R.raw.basic));
    	filters.add(LightFilter.fromRawResource(context, R.raw.cp0));
    	filters.add(LightFilter.fromRawResource(context, R.raw.basicgreen));
    	filters.add(LightFilter.fromRawResource(context, R.raw.basicwarm));
    	filters.add(LightFilter.fromRawResource(context, R.raw.bluehdr));
    	filters.add(LightFilter.fromRawResource(context, R.raw.cporiginal));
    	filters.add(LightFilter.fromRawResource(context, R.raw.pink));
    	filters.add(LightFilter.fromRawResource(context, R.raw.retrox));
    	filters.add(LightFilter.fromRawResource(context, R.raw.cfr));
    	filters.add(LightFilter.fromRawResource(context, R.raw.darkhdr));
    	filters.add(LightFilter.fromRawResource(context, R.raw.deneysel));
    	filters.add(LightFilter.fromRawResource(context, R.raw.depblue));
    	filters.add(LightFilter.fromRawResource(context, R.raw.dx));
    	filters.add(LightFilter.fromRawResource(context, R.raw.bluehdr2));
    	filters.add(LightFilter.fromRawResource(context, R.raw.cmylmz));
    	filters.add(LightFilter.fromRawResource(context, R.raw.pink2));
    	filters.add(LightFilter.fromRawResource(context, R.raw.elegant));
    	filters.add(LightFilter.fromRawResource(context, R.raw.hdrsimple));
    	filters.add(LightFilter.fromRawResource(context, R.raw.retro1));
    	filters.add(LightFilter.fromRawResource(context, R.raw.greenx));
    	filters.add(LightFilter.fromRawResource(context, R.raw.weirdo));
    	filters.add(LightFilter.fromRawResource(context, R.raw.retrosepia));
    	filters.add(LightFilter.fromRawResource(context, R.raw.gangam));
    	filters.add(LightFilter.fromRawResource(context, R.raw.hhdrx));
    	filters.add(LightFilter.fromRawResource(context, R.raw.interest));
    	filters.add(LightFilter.fromRawResource(context, R.raw.nostalgic));
    	filters.add(LightFilter.fromRawResource(context, R.raw.retro4));
    	filters.add(LightFilter.fromRawResource(context, R.raw.vignette));
    	filters.add(LightFilter.fromRawResource(context, R.raw.old1));
    	filters.add(LightFilter.fromRawResource(context, R.raw.old2));
    	filters.add(LightFilter.fromRawResource(context, R.raw.old3));
    	filters.add(LightFilter.fromRawResource(context, R.raw.old4));
    	filters.add(LightFilter.fromRawResource(context, R.raw.old5));
    	filters.add(LightFilter.fromRawResource(context, R.raw.bw));
    	filters.add(LightFilter.fromRawResource(context, R.raw.bw2));
    	filters.add(LightFilter.fromRawResource(context, R.raw.bw3));
    	filters.add(LightFilter.fromRawResource(context, R.raw.bw4));
    	filters.add(LightFilter.fromRawResource(context, R.raw.bw5));
    	filters.add(LightFilter.fromRawResource(context, R.raw.bw6));
    	filters.add(LightFilter.fromRawResource(context, R.raw.bw8));
    	filters.add(LightFilter.fromRawResource(context, R.raw.bw9));
    	filters.add(LightFilter.fromRawResource(context, R.raw.bw10));
    	filters.add(LightFilter.fromRawResource(context, R.raw.us1));
    	filters.add(LightFilter.fromRawResource(context, R.raw.us2));
    	filters.add(LightFilter.fromRawResource(context, R.raw.painty));
    	filters.add(LightFilter.fromRawResource(context, R.raw.paint));
    	filters.add(LightFilter.fromRawResource(context, R.raw.cartt));
    	filters.add(LightFilter.fromRawResource(context, R.raw.acaip));
		return filters;
	}
	
	/**
	 * Solves for the second derivatives of a natural cubic spline through points sorted by
	 * increasing x. Inner rows hold the tridiagonal terms (neighbour gaps over 6, span over 3)
	 * with the change of slope on the right; the first and last rows are 1 with b left at 0, which
	 * pins both end derivatives to zero.
	 */
	public static double[] computeSplineDerivatives(ControlPoint... points) {
		int n = points.length;
		double[][] matrix = new double[n][3];
		double[] b = new double[n];
		
		matrix[0][1] = 1;
		for (int i = 1; i < n - 1; i++) {
			matrix[i][0] = (double) (points[i].x - points[i - 1].x) / 6; /* sub-diagonal */
			matrix[i][1] = (double) (points[i + 1].x - points[i - 1].x) / 3;	/* diagonal */
			matrix[i][2] = (double) (points[i + 1].x - points[i].x) / 6; /* super-diagonal */
			b[i] = (points[i + 1].y - points[i].y) / (points[i + 1].x - points[i].x) - (points[i].y - points[i - 1].y) / (points[i].x - points[i - 1].x);
		}
		matrix[n - 1][1] = 1;

		// Forward elimination clears each sub-diagonal entry; the backward pass below then clears
		// each super-diagonal entry, so each unknown is b over its diagonal.
		for (int i = 1;i < n; i++) {	// Solve the equation
			double k = matrix[i][0] / matrix[i - 1][1];
			matrix[i][1] -= k * matrix[i - 1][2];
			matrix[i][0] = 0;
			b[i] -= k * b[i - 1];
		}

		for (int i = n - 2; i >= 0; i--) {
			double k = matrix[i][2] / matrix[i + 1][1];
			matrix[i][1] -= k * matrix[i + 1][0];
			matrix[i][2] = 0;
			b[i] -= k * b[i + 1];
		}

		double[] ret = new double[n];
		for (int i = 0; i < n; i++) {
			ret[i] = b[i] / matrix[i][1];
		}
		return ret;
	}
	
	/**
	 * Fills lut flat at the first point's y below its x, with the cubic between neighbours, and
	 * flat at the last point's y up to 255. Each value is rounded and clamped to 0..255, and any x
	 * of 256 or more is skipped.
	 */
	public static void buildCurveLut(ControlPoint[] points, int[] lut) {
		double[] mDerivatives = computeSplineDerivatives(points);
		for (int i = 0; i < points.length - 1; i++) {
			ControlPoint p1 = points[i];
			ControlPoint p2 = points[i + 1];
			
			if (i == 0) {
				if (p1.x > 0) {
					for (int x = 0; x < p1.x; x++) {
						if (x < 256) {
							lut[x] = Math.round(p1.y);
							if (lut[x] < 0) lut[x] = 0;
							if (lut[x] > 255) lut[x] = 255;
						}
					}
				}
			}
			
			for (int x = p1.x; x < p2.x; x++) {
				// a runs from 0 at p1 towards 1 at p2; at x = p1.x both cubic terms vanish (1 - 1
				// and 0 - 0), giving exactly p1.y.
				double a = (double) (x - p1.x) / (double) (p2.x - p1.x);
				double b = 1 - a;
				double y = b * p1.y + a * p2.y
						+ ((p2.x - p1.x) * (p2.x - p1.x) / 6.0) * 
							((b * b * b - b) * mDerivatives[i] + 
							(a * a * a - a) * mDerivatives[i + 1]);
				
				if (x < 256) {
					lut[x] = (int) Math.round(y);
					if (lut[x] < 0) lut[x] = 0;
					if (lut[x] > 255) lut[x] = 255;
				}
			}
			
			// The segment loop stops short of p2.x, so this padding also writes the last point's
			// own x.
			if (i == points.length - 2) {
				if (p2.x < 256) {
					for (int x = p2.x; x < 256; x++) {
						if (x < 256) {
							lut[x] = Math.round(p2.y);
							if (lut[x] < 0) lut[x] = 0;
							if (lut[x] > 255) lut[x] = 255;
						}
					}
				}
			}
		}
	}
    
    /**
     * Plain Java in place of the native renderer. Blurs by gaussSigma, then takes each pixel through
     * vibrance (-100 takes the colour out, 100 boosts the dull colours), the curves (jla on every
     * channel, then jlb, jlc, jld on red, green and blue), brightnessPlus (added to each channel),
     * contrastPlus (0.2 stretches by 20% around the middle) and a vignette that darkens towards the
     * corners of the box (gradientVignetteX, gradientVignetteY, widthPlus, heightPlus) by jlr (0..1).
     * fields, jle, jlf, jlg, jlj, jlk, jll and jlm name nothing the filters use and are passed unused.
     */
    static void applyAdjustment(Bitmap bitmap,
			int[] jla,
			int[] jlb,
			int[] jlc,
			int[] jld,
			int fields,
			int jle,
			int jlf,
			float jlg,
			float jlj,
			float jlk,
			float jll,
			float jlm,
			int vibrance,
			float gaussSigma,
			float brightnessPlus,
			float contrastPlus,
			int gradientVignetteX, 
			int gradientVignetteY,
			int widthPlus,
			int heightPlus,
			float jlr) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// Radius is the rounded sigma, e.g. 2.4 gives 2; the blurred copy is drawn over the same
		// bitmap so the pixel pass below reads blurred values.
		if (gaussSigma > 0) {
			BlurOptions options = new BlurOptions();
			options.width = w;
			options.height = h;
			options.radius = Math.round(gaussSigma);
			// the blur stand-in reads no context
			new Canvas(bitmap).drawBitmap(BlurProcessor.blur(null, bitmap, options), 0, 0, null);
		}
		int[] all = curve(jla);
		int[][] channels = {curve(jlb), curve(jlc), curve(jld)};
		// From applyFilter with offset 0,0 on a 400x300 bitmap this gives cx 200, cy 150, rx 200,
		// ry 150.
		float cx = (gradientVignetteX + widthPlus) / 2f;
		float cy = (gradientVignetteY + heightPlus) / 2f;
		float rx = (widthPlus - gradientVignetteX) / 2f;
		float ry = (heightPlus - gradientVignetteY) / 2f;
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			int[] c = {(p >> 16) & 255, (p >> 8) & 255, p & 255};
			float grey = 0.3f * c[0] + 0.59f * c[1] + 0.11f * c[2];
			float sat = (Math.max(c[0], Math.max(c[1], c[2])) - Math.min(c[0], Math.min(c[1], c[2]))) / 255f;
			float boost = vibrance / 100f;
			// Scale of each channel's distance from grey: a positive boost widens dull pixels more
			// than saturated ones, a negative boost narrows all evenly. Vibrance 50 on 200,100,100
			// gives sat about 0.39 and k about 1.31; vibrance -100 gives k 0, so every channel
			// becomes grey.
			float k = 1 + (boost > 0 ? boost * (1 - sat) : boost);
			// x = i % w and y = i / w from the row-major index, scaled so the box edges sit at
			// plus or minus 1.
			float dx = (i % w - cx) / rx;
			float dy = (i / w - cy) / ry;
			// Half the squared distance, capped at 1: the centre keeps 1, a box corner (dx = dy =
			// 1) gets 1 - jlr, and an edge midpoint 1 - jlr/2.
			float shade = 1 - jlr * Math.min(1, (dx * dx + dy * dy) / 2);
			int out = p & 0xff000000;
			for (int j = 0; j < 3; j++) {
				int v = Math.max(0, Math.min(255, Math.round(grey + (c[j] - grey) * k)));
				// Master curve, channel curve, brightness, contrast about 128, then shade, in that
				// order; with brightnessPlus 0 and contrastPlus 0.2, 200 becomes 72 * 1.2 + 128 =
				// 214.4 before shading.
				float t = ((channels[j][all[v]] + brightnessPlus - 128) * (1 + contrastPlus) + 128) * shade;
				// Shifts 16, 8, 0 put red, green and blue back in their ARGB bytes; alpha was
				// copied into out above.
				out |= Math.max(0, Math.min(255, Math.round(t))) << (16 - 8 * j);
			}
			pixels[i] = out;
		}
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
	}

	/** The lookup table of curve points given as x,y pairs; none gives the identity. */
	static int[] curve(int[] pairs) {
		int[] lut = new int[256];
		if (pairs == null) {
			for (int i = 0; i < 256; i++) {
				lut[i] = i;
			}
			return lut;
		}
		// An odd count drops the last value; {0,0,128,150,255,255} gives three points and a curve
		// that lifts the middle.
		ControlPoint[] points = new ControlPoint[pairs.length / 2];
		for (int i = 0; i < points.length; i++) {
			points[i] = new ControlPoint(pairs[2 * i], pairs[2 * i + 1]);
		}
		buildCurveLut(points, lut);
		return lut;
	}

    /**
     * Plain Java in place of the native renderer: lays a wash over the picture that blends from
     * mColor into soColor (#AARRGGBB, each at its own alpha) along a plasma of sine waves, plas2l3
     * of them across and plas2l4 down, shifted by plas3rnd. plas3snr, plas3v2 and plas3v4 name
     * nothing the filters use and are passed unused.
     */
    static void renderPlasma2(Bitmap bitmap, 
    		int mColor, 
    		int soColor,
    		float plas2l3,
    		float plas2l4,
    		int plas3snr,
    		float plas3v2,
    		float plas3v4,
    		int plas3rnd) {
		if (mColor == 0 && soColor == 0) {
			return;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int i = 0; i < pixels.length; i++) {
			// Each sine is in -1..1, so t stays in 0..1; plas2l3 = 2 gives two full waves across
			// the width, and plas3rnd shifts both phases by the same radians.
			double t = 0.5 + 0.25 * (Math.sin(2 * Math.PI * plas2l3 * (i % w) / w + plas3rnd)
					+ Math.sin(2 * Math.PI * plas2l4 * (i / w) / h + plas3rnd));
			// Opacity blends like the colour: alpha 255 in mColor and 0 in soColor give a = 0.5
			// where t = 0.5; s = 0, 8, 16 below covers blue, green and red while the pixel's alpha
			// byte stays.
			double a = ((mColor >>> 24) * (1 - t) + (soColor >>> 24) * t) / 255;
			int p = pixels[i];
			int out = p & 0xff000000;
			for (int s = 0; s <= 16; s += 8) {
				double c = ((mColor >> s) & 255) * (1 - t) + ((soColor >> s) & 255) * t;
				out |= (int) Math.round(((p >> s) & 255) * (1 - a) + c * a) << s;
			}
			pixels[i] = out;
		}
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
	}
    
    ArrayList<LightFilter> filters;

}

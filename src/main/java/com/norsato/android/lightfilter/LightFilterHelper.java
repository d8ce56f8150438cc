package com.norsato.android.lightfilter;

import android.content.Context;
import android.graphics.Bitmap;

import beauty.plus.soda.beauty.camera.R;

import java.util.ArrayList;

/**
 * The filter list is built once, in the constructor. A filter's index is its position in
 * loadFilters.
 */
public class LightFilterHelper {
	
	public LightFilterHelper(Context context) {
		filters = loadFilters(context);
	}
	
	/**
	 * index follows the order in loadFilters. A value outside 0..size-1 throws
	 * IndexOutOfBoundsException.
	 */
	public void applyFilterAt(Bitmap bitmap, int index) {
		LightFilter filter = filters.get(index);
		applyFilter(bitmap, filter);
	}
	
    public static void applyFilter(Bitmap bitmap, LightFilter filter) {
        // The plasma pass runs first, and the adjustment pass then works on its result in the same
        // bitmap.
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
     * The add order fixes each filter's index. Inserting or reordering entries shifts every index
     * that callers pass to applyFilterAt.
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
	 * Solves the tridiagonal system for a natural cubic spline's second derivatives at each point.
	 * The first and last rows are 1 with b = 0, so both end values come out 0. Needs n >= 1 and
	 * strictly increasing x; a repeated x divides by zero in b. Collinear points give all zeros,
	 * e.g. (0,0),(128,128),(255,255): b[1] = 1 - 1 = 0.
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

		// The forward sweep removes the sub-diagonal. There is no pivoting, so this relies on a
		// nonzero diagonal.
		for (int i = 1;i < n; i++) {	// Solve the equation
			double k = matrix[i][0] / matrix[i - 1][1];
			matrix[i][1] -= k * matrix[i - 1][2];
			matrix[i][0] = 0;
			b[i] -= k * b[i - 1];
		}

		// The backward sweep removes the super-diagonal, leaving a diagonal system.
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
	 * lut needs at least 256 entries, and x values of 256 or more are skipped. Entries before the
	 * first point take its y, entries past the last point take the last point's y, and every value
	 * is clamped to 0..255.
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
				// a runs from 0 to just under 1 across the segment. At a = 0.5, b*b*b - b is
				// -0.375.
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
			
			if (i == points.length - 2) {
				if (p2.x < 255) {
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
     * Implemented in native code. The parameter order and types must match the native side, or the
     * JNI binding fails.
     */
    static native void applyAdjustment(Bitmap bitmap,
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
			float jlr); 
    
    static native void renderPlasma2(Bitmap bitmap, 
    		int mColor, 
    		int soColor,
    		float plas2l3,
    		float plas2l4,
    		int plas3snr,
    		float plas3v2,
    		float plas3v4,
    		int plas3rnd);
    
    ArrayList<LightFilter> filters;

}

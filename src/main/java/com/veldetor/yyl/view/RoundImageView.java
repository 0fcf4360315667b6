/*
 * Each onDraw resets a reused Path and sizes it to the view, then lets buildClipPath fill it:
 * rounded corners of RADIUS_DP here, a circle in CircularImage. It then clips the canvas, draws
 * the image and restores the canvas.
 */
package com.veldetor.yyl.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * An ImageView whose picture is drawn inside a rectangle with rounded corners.
 */
public class RoundImageView extends ImageView {

	/** Corner radius in dp. */
	private static final int RADIUS_DP = 8;

	private Path clipPath = new Path();
	private RectF bounds = new RectF();
	private float radius;

	public RoundImageView(Context context) {
		super(context);
		init();
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// The radius is converted from dp once; 8 dp is 16 px on a screen of density 2.
		radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RADIUS_DP,
				getResources().getDisplayMetrics());
	}

	/**
	 * Adds to path the outline the picture is drawn in, for a view of the given bounds.
	 */
	protected void buildClipPath(Path path, RectF bounds) {
		path.addRoundRect(bounds, radius, radius, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		clipPath.reset();
		bounds.set(0, 0, getWidth(), getHeight());
		buildClipPath(clipPath, bounds);
		// Restoring to the saved count keeps the clip from affecting anything drawn later on the
		// same canvas.
		int saved = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(saved);
	}
}

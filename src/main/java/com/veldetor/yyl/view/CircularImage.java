/*
 * Changes only the clip outline of RoundImageView, so the same reset, clip and draw steps show the
 * image inside a circle instead of a rounded rectangle.
 */
package com.veldetor.yyl.view;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * An ImageView whose picture is drawn inside the largest circle centred in the view (avatars).
 * It is a RoundImageView, so a layout that declares a CircularImage also satisfies code that
 * casts the same view to RoundImageView (item_fans_teams' teamphoto).
 */
public class CircularImage extends RoundImageView {

	public CircularImage(Context context) {
		super(context);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircularImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void buildClipPath(Path path, RectF bounds) {
		// The radius is half the shorter side: a 200×120 view gets a circle of radius 60 centred
		// at (100, 60), and the wider sides are cut off.
		float r = Math.min(bounds.width(), bounds.height()) / 2;
		path.addCircle(bounds.centerX(), bounds.centerY(), r, Path.Direction.CW);
	}
}

/*
 * Draws a 270-degree arc gauge with a number under the label "还剩余", animated from max down to
 * score. On the first pre-draw pass, a ScoreAnimator thread starts. It lowers the shared fields
 * arc_y and score_text one step at a time and asks for redraws, and onDraw paints from those same
 * fields.
 */
package com.veldetor.yyl.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

@SuppressLint("ViewConstructor")
public class CircleArcView extends View {

	private RectF rectf;
	/**
	 * This is the foreground sweep angle in degrees. It starts at 270, the full gauge, and shrinks
	 * by 270/max with each counted step.
	 */
	private float arc_y;
	private Paint paint_back;
	private Paint paint_font;
	private Paint paint_font1;
	private Paint paint_front;
	private int score;
	/**
	 * This is the number drawn in the gauge. It starts at max and the animator lowers it toward
	 * score.
	 */
	private int score_text;
	private int backColor = 0xDDFFFFFF;// 背景画笔的color
	private int frontColor = 0xDDFF0000;// 前景画笔的color

	private int max;
	private float unit;

	public CircleArcView(Context context, int score, int max) {
		super(context);
		arc_y = 270;
		this.max = max;
		this.score_text = max;
		init(score);
	}
	public void init(int score) {
		this.score = score;
		// Every size is a multiple of this fixed 10-pixel unit, so the view is laid out as 125×125
		// pixels whatever the screen density.
		unit = 10;
		paint_back = new Paint();
		paint_back.setAntiAlias(true);
		paint_back.setColor(backColor);
		paint_back.setStrokeWidth(1 * unit);
		paint_back.setStyle(Paint.Style.STROKE);
		paint_front = new Paint();

		paint_font = new Paint();
		paint_font1 = new Paint();
		paint_font.setAntiAlias(true);
		paint_front.setColor(frontColor);
		paint_font.setTextSize(unit * 3);
		paint_font1.setTextSize(unit * 2);
		paint_font.setColor(frontColor);
		paint_font1.setColor(frontColor);
		paint_front.setStrokeWidth(1 * unit);
		paint_front.setTextAlign(Paint.Align.CENTER);
		paint_front.setStyle(Paint.Style.STROKE);
		paint_front.setAntiAlias(true);

		rectf = new RectF();
		// With unit 10, the arc bounds are left 21, top 25, right 115 and bottom 115 pixels.
		rectf.set(unit * 2.1f, unit * 1.5f + unit, unit * 11.5f, unit * 11.5f);
		this.setLayoutParams(new ViewGroup.LayoutParams((int) (unit * 12.5), (int) (unit * 12.5)));
		// The listener removes itself, so only one animator is ever started. Returning false
		// cancels that first draw pass.
		this.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					public boolean onPreDraw() {
						new ScoreAnimator();
						CircleArcView.this.getViewTreeObserver()
								.removeOnPreDrawListener(this);
						return false;
					}

				});
	}
	protected void onDraw(Canvas c) {
		super.onDraw(c);
		// Both arcs start at 135 degrees, measured clockwise from three o'clock, which puts the
		// start at lower left. The background always sweeps 270 degrees and the foreground sweeps
		// arc_y.
		c.drawArc(rectf, 135, 270, false, paint_back);
		c.drawArc(rectf, 135, arc_y, false, paint_front);
		c.drawText("还剩余", unit * 4, unit * 7, paint_font1);
		c.drawText(score_text + "", unit * 4, unit * 10, paint_font);
	}
	// Counts the displayed value down from max to score on a background thread, shrinking the arc
	class ScoreAnimator implements Runnable {

		/**
		 * This counts steps apart from score_text, and the do-while loop ends once it equals
		 * score.
		 */
		int count = max;
		private Thread worker;
		/**
		 * State 0 waits 200 ms and then switches to state 1, which counts. If the sleep is
		 * interrupted, the state stays 0 and the wait is retried.
		 */
		private int state;

		public ScoreAnimator() {
			worker = new Thread(this);
			worker.start();
		}

		public void run() {
			do {
				switch (state) {
				case 0: {
					try {
						Thread.sleep(200);
						state = 1;
					} catch (InterruptedException e) {

					}
					break;
				}
				case 1: {
					try {
						System.out.println(score_text);
						// Example with max 10 and score 7: three 15 ms steps take arc_y from 270
						// to 243, 216 and then 189, while the text goes 10, 9, 8, 7.
						if (score != score_text) {
							Thread.sleep(15);
							if (max > 0) {
								arc_y -= 270f / max;
								score_text--;
								count--;
							}
							if (score_text <= max) {
								// This runs on the worker thread, so the redraw is queued with
								// postInvalidate.
								postInvalidate();
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					break;

				}
				}

			} while (count != score);

		}

	}
}

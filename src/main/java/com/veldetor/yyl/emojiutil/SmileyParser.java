/*
 * Holds the emoji table as two parallel arrays, and a single parser created by init with the
 * application context. addSmileySpans finds bracketed codes with a regex, looks each one up in
 * CODES and lays an ImageSpan of the matching drawable over it. getFaceSpan builds the same span
 * for a single code, for the face panel.
 */
package com.veldetor.yyl.emojiutil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.TypedValue;

import com.veldetor.yyl.R;

/**
 * Shows emoji codes as their images. In texts (edit boxes, messages, topics) an emoji is kept as
 * its code: the emoji's Unicode code point in lower-case hex in square brackets, e.g. "[1f604]"
 * for U+1F604. addSmileySpans puts an image over each known code; the text itself is unchanged.
 */
public class SmileyParser {

	/** The known emoji, in the order the face panel shows them. */
	static final String[] CODES = { "[1f604]", "[1f602]", "[1f60a]", "[1f609]", "[1f60d]",
			"[1f618]", "[1f61c]", "[1f622]", "[1f621]", "[1f631]", "[1f44d]", "[1f44f]" };
	/**
	 * IMAGES[i] is the drawable for CODES[i], so a new emoji must be added to both arrays at the
	 * same index.
	 */
	static final int[] IMAGES = { R.drawable.emoji_1f604, R.drawable.emoji_1f602,
			R.drawable.emoji_1f60a, R.drawable.emoji_1f609, R.drawable.emoji_1f60d,
			R.drawable.emoji_1f618, R.drawable.emoji_1f61c, R.drawable.emoji_1f622,
			R.drawable.emoji_1f621, R.drawable.emoji_1f631, R.drawable.emoji_1f44d,
			R.drawable.emoji_1f44f };

	/** Matches any code of the form; unknown ones are left as text. */
	private static final Pattern CODE_PATTERN = Pattern.compile("\\[[0-9a-f]{4,5}\\]");

	/** Image size in dp inside text. */
	private static final int IMAGE_SIZE_DP = 20;

	private static SmileyParser sInstance;

	private Context mContext;
	private int mImageSize;

	/**
	 * Only the first call builds the parser; later calls keep it, even when given another context.
	 */
	public static void init(Context context) {
		if (sInstance == null) {
			sInstance = new SmileyParser(context.getApplicationContext());
		}
	}

	/** The parser made by init. */
	public static SmileyParser getInstance() {
		// Returns null until init has run.
		return sInstance;
	}

	private SmileyParser(Context context) {
		mContext = context;
		// Converts dp to pixels once, e.g. 20 dp at density 2.0 gives 40 pixels.
		mImageSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, IMAGE_SIZE_DP,
				context.getResources().getDisplayMetrics());
	}

	/** Index of a known code in CODES, or -1. */
	static int indexOf(String code) {
		for (int i = 0; i < CODES.length; i++) {
			if (CODES[i].equals(code)) {
				return i;
			}
		}
		return -1;
	}

	/** A copy of text with an image over each emoji code. */
	public CharSequence addSmileySpans(CharSequence text) {
		// The builder keeps any spans the text already has and adds the images on top.
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		addSmileySpans(builder, text.toString());
		return builder;
	}

	/** Puts an image over each emoji code in spannable, whose text is text. */
	public void addSmileySpans(Spannable spannable, String text) {
		// Match offsets index into text, so text must equal the spannable's characters or the
		// spans land in the wrong place. Codes of the right form that are not in CODES, such as
		// "[1f600]", stay plain text.
		Matcher matcher = CODE_PATTERN.matcher(text);
		while (matcher.find()) {
			int index = indexOf(matcher.group());
			if (index >= 0) {
				spannable.setSpan(new ImageSpan(getImage(index), ImageSpan.ALIGN_BOTTOM),
						matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	/** The code of the emoji at index, shown as its image. */
	SpannableString getFaceSpan(int index) {
		SpannableString span = new SpannableString(CODES[index]);
		span.setSpan(new ImageSpan(getImage(index), ImageSpan.ALIGN_BOTTOM), 0, span.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}

	private Drawable getImage(int index) {
		Drawable drawable = mContext.getResources().getDrawable(IMAGES[index]);
		// Each call loads the drawable and sets its bounds; an ImageSpan needs bounds to give the
		// image a size.
		drawable.setBounds(0, 0, mImageSize, mImageSize);
		return drawable;
	}
}

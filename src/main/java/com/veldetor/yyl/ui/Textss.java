/*
 * Displays a fixed sample string in a TextView and marks every regex match (a topic word,
 * @-mentions and http URLs) as a colored, underlined clickable span that logs the matched text
 * when clicked. It also fills the layout with twenty EditTexts; each button press logs every
 * field's text and removes the fourth field. heightLight needs spannableString to be built from
 * strs first, because getStartAndEnd finds offsets in strs and those offsets are applied to the
 * span.
 */
package com.veldetor.yyl.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldetor.yyl.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Textss extends Activity {


    public TextView txt;
    /**
     * Map keys under which getStartAndEnd stores match offsets as strings.
     */
    final String START = "start";
    final String END = "end";


    String strs = "";
    final String TOPIC = "测试";


    /**
     * Matches "@" followed by zero or more CJK ideographs, letters, digits or underscores, so a
     * bare "@" also matches.
     */
    final String NAMEH = "@([\u4e00-\u9fa5A-Za-z0-9_]*)";


    final String URLH = "http://.*";

    SpannableString spannableString;


    List<EditText> editTexts = new ArrayList<EditText>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.texts);

        txt = (TextView) findViewById(R.id.sssss);
        strs = " 我的小小测试关于 的呢将那份温暖  测试 涉及计算机 你的那位粉嫩测试";
        txt.setText(strs);


        // Must be created after strs is set and before the heightLight calls, which add spans to
        // this object.
        spannableString = new SpannableString(strs);


        heightLight(TOPIC, Color.BLUE);
        heightLight(NAMEH, Color.RED);
        heightLight(URLH, Color.GREEN);
        // Replaces the plain text set earlier with the styled version.
        txt.setText(spannableString);


        Button button = (Button) findViewById(R.id.buttom);

        final LinearLayout layout = (LinearLayout) findViewById(R.id.layout);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int i = 0; i < editTexts.size(); i++) {
                    Log.e("qqqqq", "   editTexts   " + editTexts.get(i).getText());
                }

                // With twenty fields, the first press removes the field at index 3 and leaves
                // nineteen; presses keep removing until three remain.
                if (editTexts.size() > 3) {
                    // The view is removed before the list entry so that get(3) still refers to the
                    // same field.
                    layout.removeView(editTexts.get(3));
                    editTexts.remove(3);
                }


            }
        });
        for (int i = 0; i < 20; i++) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            EditText edit = new EditText(this);
            edit.setLayoutParams(lp);
            layout.addView(edit);
            editTexts.add(edit);
        }


    }


    // Makes every match of the pattern in strs a clickable, underlined span in the given color.
    private void heightLight(String last, int color) {


        String zFormat = last;
        ArrayList<Map<String, String>> list = getStartAndEnd(Pattern.compile(zFormat));
        for (final Map<String, String> map : list) {
            ForegroundColorSpan what;
            final int color2 = color;
            what = new ForegroundColorSpan(color2);
            // Offsets come back as strings and are parsed to ints.
            int start = Integer.parseInt(map.get(START));
            int end = Integer.parseInt(map.get(END));
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {

                    // Re-reads the captured map, so each span logs its own match; end is
                    // exclusive, as Matcher.end is.
                    String s = strs.substring(Integer.parseInt(map.get(START)), Integer.parseInt(map.get(END)));
                    Log.e("qqqqq", "ssssssssssssssssssssss111   " + s);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(color2);
                    ds.setUnderlineText(true);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);


        }


    }


    /**
     * Returns one start/end map per non-overlapping match, in order, or an empty list if nothing
     * matches; for example, the topic word has three two-character matches in the sample.
     */
    private ArrayList<Map<String, String>> getStartAndEnd(Pattern pattern) {
        ArrayList<Map<String, String>> result = new ArrayList<Map<String, String>>(0);
        Map<String, String> map;
        Matcher m = pattern.matcher(strs);
        while (m.find()) {
            map = new HashMap<String, String>(0);
            map.put(START, m.start() + "");
            map.put(END, m.end() + "");
            result.add(map);
        }
        return result;
    }


}

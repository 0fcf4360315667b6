/*
 * Collects free-text feedback, submits it on a worker thread through DataPost and reports the
 * outcome on the main thread through MyHandler. The worker stores returnCode and returnDesc in
 * fields before sending OK, NO or ERROR, so the handler reads returnDesc only after it has been
 * written. Success shows a toast and closes the screen, a rejection shows the server's returnDesc,
 * and the ERROR case shows a generic failure.
 */
package com.veldetor.yyl.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.veldetor.yyl.R;
import com.veldetor.yyl.http.DataPost;
import com.veldetor.yyl.util.Utils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends Activity implements View.OnClickListener {

    private Context context;

    @ViewInject(R.id.leftpic)
    private ImageView leftpic;

    @ViewInject(R.id.centertitle)
    private TextView centertitle;
    @ViewInject(R.id.righttitle)
    private TextView righttitle;
    @ViewInject(R.id.feedback_edit)
    private EditText feedback_edit;

    /**
     * Created in onCreate on the main thread, so messages sent from the worker thread are handled
     * there.
     */
    private MyHandler handler;
    /**
     * Message codes for the handler: accepted (returnCode "100"), rejected with a returnDesc, and
     * no result object.
     */
    private final int OK = 1;
    private final int NO = 2;
    private final int ERROR = 3;
    private String returnCode;
    private String returnDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity);
        ViewUtils.inject(this);
        context = this;
        handler = new MyHandler();
        centertitle.setText("意见反馈");
        righttitle.setText("提交");
        righttitle.setVisibility(View.VISIBLE);

        righttitle.setOnClickListener(this);

        leftpic.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftpic:
                finish();
                break;
            case R.id.righttitle:
                Utils.stopView(righttitle);
                submit();
                break;
            default:
                break;
        }
    }

    private void submit() {

        final String content = feedback_edit.getText().toString();

        // Empty text is silently ignored; the text is not trimmed, so whitespace alone is still
        // sent.
        if (content.length() == 0) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only the first object of the returned array is read, and it carries
                    // returnCode and returnDesc.
                    JSONObject jsonObject = DataPost.submitUserFeedback(
                            context, 2, "android", "", content)
                            .getJSONObject(0);
                    if (jsonObject != null) {
                        returnCode = jsonObject.getString("returnCode");
                        returnDesc = jsonObject.getString("returnDesc");
                        if (returnCode.equals("100")) {
                            handler.sendEmptyMessage(OK);
                        } else {
                            handler.sendEmptyMessage(NO);
                        }
                    } else {
                        handler.sendEmptyMessage(ERROR);
                    }
                } catch (JSONException e) {
                    // Parse and network failures are only logged; no message is sent, so the
                    // screen stays open with no feedback to the user.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // 接收消息处理消息
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case OK:
                    Utils.showToastColor(context, "", "提交成功", "",
                            2000);
                    finish();
                    break;
                case NO:
                    // Shows the server's own description of why the submission was rejected.
                    Utils.showToastColor(context, "", returnDesc, "",
                            2000);
                    break;
                case ERROR:
                    Utils.showToastColor(context, "", "提交失败", "",
                            2000);
                    break;
            }
        }
    }

}

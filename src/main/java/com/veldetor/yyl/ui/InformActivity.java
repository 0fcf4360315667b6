/*
 * Notification menu titled "系统通知". The flock_inform row opens NotifyActivity, the prize_inform row
 * opens WebCommon on MyApplication.prize_message_url with the title "通知", and the left icon closes
 * the screen.
 */
package com.veldetor.yyl.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.util.Utils;

public class InformActivity extends Activity implements View.OnClickListener {

    @ViewInject(R.id.flock_inform) private RelativeLayout flock_inform;
    @ViewInject(R.id.prize_inform) private RelativeLayout prize_inform;
    @ViewInject(R.id.leftpic) private ImageView leftpic;
    @ViewInject(R.id.centertitle)private TextView centertitle;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inform_avtivity);
        // Must run before the listeners below are set, because they use the injected fields.
        ViewUtils.inject(this);
        // Kept as the context that onClick passes to Utils.goOtherPage.
        context=InformActivity.this;
        flock_inform.setOnClickListener(this);
        prize_inform.setOnClickListener(this);
        leftpic.setOnClickListener(this);
        centertitle.setText("系统通知");
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.leftpic:
                finish();
                break;
            case R.id.flock_inform:
                Utils.goOtherPage(context, NotifyActivity.class);
                break;
            case R.id.prize_inform:
                // Passes the prize URL and the page title as the extra arguments.
                Utils.goOtherPage(context, WebCommon.class, MyApplication.prize_message_url,"通知");
                break;
            default:
                break;
        }
    }
}

/*
 * Binds a listening-history list to rows that show an optional circle link, a time, an activity
 * picture and title, and an optional reward. Each row reads its ListenInfo entry and the activity
 * nested inside it. Tapping the circle opens CircleTeamActivity. Tapping the content area builds
 * an Intent from the activity's model code: "15" goes to a prize page, "3" goes to a video player,
 * and any other code goes to a web detail page. Because views are recycled, every optional part is
 * explicitly shown or hidden on each bind.
 */
package com.veldetor.yyl.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.model.ListenInfo;
import com.veldetor.yyl.model.WebGoPageInfo;
import com.veldetor.yyl.ui.CarnetActivity;
import com.veldetor.yyl.ui.CircleTeamActivity;
import com.veldetor.yyl.ui.CopyOfShakeActivity;
import com.veldetor.yyl.ui.MPlayerActivity;
import com.veldetor.yyl.ui.WebviewDetail;
import com.veldetor.yyl.util.CSToolsUtil;
import com.veldetor.yyl.util.Utils;

import java.util.List;

public class ListenHistoryAdapter extends BaseAdapter {

    private Context context;
    private List<ListenInfo> listenInfos;
    public ListenHistoryAdapter(Context context,List<ListenInfo> listenInfos){
        this.context=context;
        this.listenInfos=listenInfos;
    }


    @Override
    public int getCount() {
        return listenInfos.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View v, ViewGroup viewGroup) {

        ViewHolder holder;
        // A new row inflates listen_history_adapter and caches its child views in a holder; a
        // recycled row reuses the holder from its tag.
        if (v == null) {
            holder = new ViewHolder();

            v = LayoutInflater.from(context).inflate(R.layout.listen_history_adapter, null);
            holder.circle_layout = (RelativeLayout) v.findViewById(R.id.circle_layout);
            holder.circle_title = (TextView) v.findViewById(R.id.circle_title);
            holder.contens_layout = (RelativeLayout) v.findViewById(R.id.contens_layout);
            holder.image = (ImageView) v.findViewById(R.id.image);
            holder.title_text = (TextView) v.findViewById(R.id.title_text);
            holder.gift_img= (ImageView) v.findViewById(R.id.gift_img);
            holder.gift_text= (TextView) v.findViewById(R.id.gift_text);
            holder.day_1= (TextView) v.findViewById(R.id.day_1);
            holder.day_2= (TextView) v.findViewById(R.id.day_2);

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        // With no circle, the circle header is hidden and the time goes in day_2. With a circle,
        // the header is shown and the time goes in day_1. Only one of the two time views is
        // visible at a time.
        if(listenInfos.get(i).getCircle()==null){
            holder.circle_layout.setVisibility(View.GONE);
            holder.day_1.setVisibility(View.GONE);
            holder.day_2.setVisibility(View.VISIBLE);
            holder.day_2.setText(CSToolsUtil.getUpdteTime(listenInfos.get(i).getListen_time()));
        }else {
            holder.circle_layout.setVisibility(View.VISIBLE);
            holder.circle_title.setText(listenInfos.get(i).getCircle().getName()+">");
            // The circle listener is set only when a circle exists. On a recycled row without a
            // circle, an older listener may remain, but its layout is hidden.
            holder.circle_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.goOtherPage(context, CircleTeamActivity.class, listenInfos.get(i).getCircle().getId());
                }
            });
            holder.day_1.setText(CSToolsUtil.getUpdteTime(listenInfos.get(i).getListen_time()));
            holder.day_2.setVisibility(View.GONE);
            holder.day_1.setVisibility(View.VISIBLE);
        }
        // The picture is loaded on every bind with no tag check, unlike the other adapters, so
        // recycled rows request it again.
        MyApplication.bitmapUtils.display(holder.image,listenInfos.get(i).getActivity().getListPic());
        // The model string and the title are joined with no separator; for example, model "3" and
        // title "Live" show as "3Live".
        holder.title_text.setText(listenInfos.get(i).getActivity().getModel()+listenInfos.get(i).getActivity().getTitle());
        holder.contens_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The page description is filled from the activity for every model type, even
                // though the video branch reads only its title and id.
                Intent intent1 = new Intent();
                WebGoPageInfo goPageInfo = new WebGoPageInfo();
                goPageInfo.setId(listenInfos.get(i).getActivity().getId());
                goPageInfo.setListPic(listenInfos.get(i).getActivity().getListPic());
                goPageInfo.setUrl(listenInfos.get(i).getActivity().getDetailUrl());
                goPageInfo.setModel(listenInfos.get(i).getActivity().getModel());
                goPageInfo.setIsComment(listenInfos.get(i).getActivity().getIsComment());
                goPageInfo.setPageTitle(listenInfos.get(i).getActivity().getTitle());
                goPageInfo.setIsShare(listenInfos.get(i).getActivity().getIsShare());
                String type = listenInfos.get(i).getActivity().getModel();
                // Model "15" always records statistics event 4 first. Prize type 1 then opens
                // WebviewDetail with the page description. Otherwise, the shake prize's is_verify
                // value chooses the screen: 1 opens CarnetActivity and anything else opens
                // CopyOfShakeActivity, and both receive the prize under "goShakeInfo".
                if (type.equals("15")) {
                    Utils.addStatistics(context, goPageInfo.getId(), 4);
                    if (listenInfos.get(i).getActivity().getPrizeType() == 1) {
                        intent1.setClass(context, WebviewDetail.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("goPageInfo", goPageInfo);
                        intent1.putExtras(bundle);
                    } else {
                        if (listenInfos.get(i).getActivity().getShakePrize().getIs_verify()==1){
                            intent1.setClass(context, CarnetActivity.class);
                        } else {
                            intent1.setClass(context, CopyOfShakeActivity.class);
                        }
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("goShakeInfo", listenInfos.get(i).getActivity().getShakePrize());
                        intent1.putExtras(bundle);
                    }
                } else if (type.equals("3")) {
                    intent1.setClass(context, MPlayerActivity.class);
                    intent1.putExtra("videoUrl", listenInfos.get(i).getActivity().getPublishInfo().getAndroid());
                    intent1.putExtra("title", goPageInfo.getPageTitle());
                    intent1.putExtra("id", goPageInfo.getId());
                } else {
                    // Any other model opens WebviewDetail with the page description and then
                    // records statistics event 4.
                    intent1.setClass(context, WebviewDetail.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("goPageInfo", goPageInfo);
                    intent1.putExtras(bundle);
                    Utils.addStatistics(context, goPageInfo.getId(), 4);
                }
                // Starting an Activity from a Context that is not an Activity requires
                // FLAG_ACTIVITY_NEW_TASK, so the flag is always added.
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent1);
            }
        });
        // A prize takes precedence over a score. A row with both shows only the prize name with
        // the gift icon. A score alone shows as "+" plus its value with the gold icon, for example
        // "+20".
        if(listenInfos.get(i).getPrize()!=null){
            holder.gift_img.setVisibility(View.VISIBLE);
            holder.gift_text.setVisibility(View.VISIBLE);
            holder.gift_img.setBackgroundResource(R.drawable.dialog_gift_text_gift);
            holder.gift_text.setText(listenInfos.get(i).getPrize().getName());
        }else if(listenInfos.get(i).getScore()!=null){
            holder.gift_img.setVisibility(View.VISIBLE);
            holder.gift_text.setVisibility(View.VISIBLE);
            holder.gift_img.setBackgroundResource(R.drawable.dialog_gift_text_gold);
            holder.gift_text.setText("+"+listenInfos.get(i).getScore().getScore());
        }else {
            // Both reward views are hidden explicitly, so a recycled row never keeps the previous
            // entry's reward.
            holder.gift_img.setVisibility(View.GONE);
            holder.gift_text.setVisibility(View.GONE);
        }
        return v;
    }

    private class ViewHolder {
         private RelativeLayout circle_layout;
         private TextView circle_title;//圈子标题
         private RelativeLayout contens_layout;//跳转的页面
         private ImageView image;//图片
         private TextView title_text;//标题内容
         private ImageView gift_img;//奖品icon
         private TextView gift_text;//奖品名称
         private TextView day_1;//时间
         private TextView day_2;
    }
}

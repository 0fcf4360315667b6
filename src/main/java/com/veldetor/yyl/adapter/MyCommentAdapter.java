/*
 * Binds each InvitationInfo to a my_comment_item row. A row shows the acting member's avatar,
 * level image, name and date, then the reply text with tappable topic and @ spans, any reply
 * pictures in a nested grid, and the quoted original post with its author. getView builds or
 * reuses a HoleView holder for each row, then calls heightLight once per regex on the reply text;
 * heightLight uses getStartAndEnd to collect the match ranges. Taps on the text or the quoted
 * block open WebActivity with the whole InvitationInfo, and a tap on the avatar opens
 * OtherUserActivity when goUserType is set. The textGoType flag is shared between the topic spans
 * and the title's click listener.
 */
package com.veldetor.yyl.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.model.AtUserInfo;
import com.veldetor.yyl.model.AuthorInfo;
import com.veldetor.yyl.model.InvitationContentInfo;
import com.veldetor.yyl.model.InvitationInfo;
import com.veldetor.yyl.ui.HomeSearchList;
import com.veldetor.yyl.ui.OtherUserActivity;
import com.veldetor.yyl.ui.WebActivity;
import com.veldetor.yyl.util.Utils;
import com.veldetor.yyl.view.CircularImage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyCommentAdapter extends BaseAdapter {

    private Context context;
    
    /**
     * Backing list read on every getView call; its size gives the row count, so it must not be
     * null.
     */
    private List<InvitationInfo> invitationInfos;
    
    /**
     * Keys of the range maps built by getStartAndEnd; offsets are stored as decimal strings and
     * turned back into ints with Integer.parseInt.
     */
    final String   START = "start";
    final String   END = "end";
    /**
     * A topic is text between two '#' with at least one non-'#' character in between, e.g.
     * "#cats#".
     */
    final String TOPIC = "#[^#]+#";
    /**
     * Matches '@' followed by any run of CJK ideographs, ASCII letters, digits or underscores; the
     * run may be empty, so a lone '@' also matches.
     */
    final String NAMEH = "@([\u4e00-\u9fa5A-Za-z0-9_]*)";
    
    /**
     * When true, tapping the avatar opens the member's user page; when false that tap does
     * nothing.
     */
    private boolean goUserType;
    
    /**
     * goUserType is a boxed Boolean unboxed into the field, so passing null throws
     * NullPointerException.
     */
    public MyCommentAdapter(Context context,List<InvitationInfo> invitationInfos ,Boolean goUserType) {
        this.context = context;
        this.invitationInfos = invitationInfos;
        this.goUserType = goUserType;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return invitationInfos.size();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int arg0) {
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The holder is kept as the row view's tag, so findViewById runs only when a new row is
        // inflated and recycled rows reuse it.
        HoleView holdView = null;

        if (convertView == null) {
            convertView = LinearLayout.inflate(context, R.layout.my_comment_item, null);

            holdView = new HoleView();

            holdView.user_avatar_img = (CircularImage)convertView.findViewById(R.id.user_avatar_img);
            holdView.user_levelpic = (ImageView)convertView.findViewById(R.id.user_levelpic);
            holdView.user_name = (TextView)convertView.findViewById(R.id.user_name);
            holdView.date = (TextView)convertView.findViewById(R.id.date);
            holdView.title = (TextView)convertView.findViewById(R.id.title);
            holdView.comment_gridview = (GridView)convertView.findViewById(R.id.comment_gridview);
            holdView.circle_layout = (RelativeLayout)convertView.findViewById(R.id.circle_layout);
            holdView.circle_img = (ImageView)convertView.findViewById(R.id.circle_img);
            holdView.circie_at_user = (TextView)convertView.findViewById(R.id.circie_at_user);
            holdView.circie_desc = (TextView)convertView.findViewById(R.id.circie_desc);
            convertView.setTag(holdView);
        } else {
            holdView = (HoleView)convertView.getTag();
        }
        
        // ActivityMember wrote the reply shown at the top of the row; author wrote the quoted
        // original post shown below it.
        final AuthorInfo ActivityMember = invitationInfos.get(position).getActivityMember();
        final AuthorInfo author = invitationInfos.get(position).getAuthor();
        
        // The image URL is kept as the view's tag, so a recycled row already showing the same URL
        // skips another display call; getAvatar must not be null because equals is called on it.
        if(!ActivityMember.getAvatar().equals(holdView.user_avatar_img.getTag())){
            MyApplication.bitmapUtils.display(holdView.user_avatar_img,ActivityMember.getAvatar());
            holdView.user_avatar_img.setTag(ActivityMember.getAvatar());
        }
        // Same tag check for the level image; getLevelPic must not be null.
        if(!ActivityMember.getLevelPic().equals(holdView.user_levelpic.getTag())){
            MyApplication.bitmapUtils.display(holdView.user_levelpic,ActivityMember.getLevelPic());
            holdView.user_levelpic.setTag(ActivityMember.getLevelPic());
        }
        holdView.user_name.setText(ActivityMember.getUsername());
        holdView.date.setText(invitationInfos.get(position).getActivityDate());

        //评论内容加载
        final InvitationContentInfo contentInfo = invitationInfos.get(position).getReply();
        // Both highlight passes set spans on this one SpannableString and take offsets from the
        // same original text, so topic and @ ranges index the same characters.
        SpannableString spannableString = new SpannableString(contentInfo.getText());
        //话题加载
        heightLight(spannableString, TOPIC, context.getResources().getColor(R.color.at_text_color),
                        contentInfo.getText(), invitationInfos.get(position).getAtUser());
        //@加载
        heightLight(spannableString, NAMEH, context.getResources().getColor(R.color.at_text_color),
                        contentInfo.getText(), invitationInfos.get(position).getAtUser());
        holdView.title.setText(spannableString);
        // LinkMovementMethod lets taps reach the ClickableSpan objects set by heightLight.
        holdView.title.setMovementMethod(LinkMovementMethod.getInstance());
        
        //回复原话信息
        if(!author.getAvatar().equals(holdView.circle_img.getTag())){
            MyApplication.bitmapUtils.display(holdView.circle_img,author.getAvatar());
            holdView.circle_img.setTag(author.getAvatar());
        }
        holdView.circie_at_user.setText(author.getUsername());
        holdView.circie_desc.setText(invitationInfos.get(position).getContent().getText());
        
        // A null picture list hides the grid, while an empty list shows it with no cells; a new
        // grid adapter is built on every bind.
        if(contentInfo.getPic()==null){
            holdView.comment_gridview.setVisibility(View.GONE);
        }else{
            holdView.comment_gridview.setVisibility(View.VISIBLE);
            MyCommentGridAdapter adapter=new MyCommentGridAdapter(context, contentInfo.getPic());
            holdView.comment_gridview.setAdapter(adapter);
        }
        
        holdView.user_avatar_img.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                bundle.putSerializable("detail", (Serializable) invitationInfos.get(position));
               Utils.goOtherPage(context, WebActivity.class, bundle);
            }
        });
        
        // A tap on a topic span sets textGoType, and the title's next click then only clears the
        // flag instead of opening WebActivity, so a topic tap opens only the search list.
        holdView.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!textGoType){
                    Bundle bundle=new Bundle();
                    bundle.putSerializable("detail", (Serializable) invitationInfos.get(position));
                    Utils.goOtherPage(context, WebActivity.class, bundle);
                }else{
                    textGoType=false;
                }
            }
        });
        
        // The quoted-post block always opens the detail page for this row.
        holdView.circle_layout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                bundle.putSerializable("detail", (Serializable) invitationInfos.get(position));
                Utils.goOtherPage(context, WebActivity.class, bundle);
            }
        });
        
        // Uses the uid captured for this position; with goUserType false the tap is ignored.
        holdView.user_avatar_img.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {//带跳转user页面
               if(goUserType){
                   Utils.goOtherPage(context, OtherUserActivity.class, ActivityMember.getUid());
               }
            }
        });
        return convertView;
    }

    /**
     * Row view holder kept in the row view's tag; its fields are filled once for each inflated
     * view.
     */
    class HoleView {
        CircularImage user_avatar_img;
        ImageView user_levelpic;
        TextView user_name;
        TextView date;
        TextView title;
        GridView comment_gridview;
        RelativeLayout circle_layout;
        ImageView circle_img;
        TextView circie_at_user;
        TextView circie_desc;
    }
    
    /**
     * Adds one ClickableSpan for each regex match in strs, drawn in color with no underline.
     * Example with TOPIC on "hi #cats# there": getStartAndEnd yields start 3 and end 9, so
     * "#cats#" becomes a span, and tapping it passes "#cats#" to HomeSearchList. Only a match that
     * contains '#' navigates, so @ spans are coloured but a tap on them opens nothing.
     */
    public void heightLight(SpannableString spannableString,String pattern,final int color,final String strs,List<AtUserInfo> userInfos){
        final String source=strs;   
        final ArrayList<Map<String, String>> lists=getStartAndEnd(Pattern.compile(pattern),strs);
        for(final Map<String, String> range:lists){
            spannableString.setSpan(new ClickableSpan() {   
                @Override 
                public void onClick(View widget) { 
                    // Re-slices the source text with the stored range, so the tap sees exactly the
                    // matched substring.
                    String result=source.substring(Integer.parseInt(range.get(START)),Integer.parseInt(range.get(END)));
                    if(result.indexOf("#")!= -1){
                        Utils.goOtherPage(context,HomeSearchList.class,result);
                        textGoType=true;
                    }
                }   
                   
                @Override
                public void updateDrawState(TextPaint ds) {   
                    super.updateDrawState(ds);   
                    //设置颜色   
                    ds.setColor(color);  
                    //设置下划线
                    ds.setUnderlineText(false);  
                }
            }, Integer.parseInt(range.get(START)), Integer.parseInt(range.get(END)), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
    }
    /**
     * Shared by all rows and spans: a topic tap sets it, and the title's next click clears it.
     */
    private boolean textGoType=false;
    private ArrayList<Map<String,String>> getStartAndEnd(Pattern pattern,String strs){
        ArrayList<Map<String,String>> lists=new ArrayList<Map<String,String>>(0);
        Matcher matcher=pattern.matcher(strs);

        while (matcher.find()) {
            Map<String,String> map=new HashMap<String,String>(0);
            map.put(START, ""+matcher.start());
            map.put(END, ""+matcher.end());
            lists.add(map);
        }
        return lists;
    }
}

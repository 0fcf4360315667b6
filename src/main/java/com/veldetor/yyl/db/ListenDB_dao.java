/*
 * Stores listen records as flat Listen rows through xUtils DbUtils and rebuilds them into nested
 * ListenInfo objects. addUserInfo flattens a ListenInfo with setListen, which takes its row id
 * from getIDtoAdd, and saves the result. getListenInfo loads every row and getListenInfos regroups
 * the columns into activity, shake-prize, prize, score and circle objects. A missing nested part
 * is written as null columns or the sentinel -1. The reader uses the same markers (prize id, score
 * code, circle id -1, shake id plus start time) to decide which parts come back as null. deleteAll
 * clears every row.
 */
package com.veldetor.yyl.db;

import android.database.Cursor;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.veldetor.yyl.dbentity.Listen;
import com.veldetor.yyl.model.GoShakeInfo;
import com.veldetor.yyl.model.HomePrizeInfo;
import com.veldetor.yyl.model.ListenActivityInfo;
import com.veldetor.yyl.model.ListenCircleInfo;
import com.veldetor.yyl.model.ListenInfo;
import com.veldetor.yyl.model.ListenScoreInfo;
import com.veldetor.yyl.model.ListenVideoInfo;

import java.util.ArrayList;
import java.util.List;

public class ListenDB_dao {

    /**
     * Reads max(_id) from the listen table and returns it, or 1 when the query gives no row or a
     * value below 1. For example, with ids 1 to 5 stored it returns 5. The cursor is closed before
     * returning.
     */
    public static int getIDtoAdd(DbUtils dbUtils) throws DbException {
        int id = 1;
        Cursor c = dbUtils.execQuery("select max(_id) from listen");
        int count = 0;

        // The aggregate query yields a single row, so the loop keeps the one value read.
        while (c.moveToNext())
            count = c.getInt(0);

        c.close();
        return count = count < 1 ? id : count;
    }

    /**
     * 添加收听记录
     */

    public static <T> boolean addUserInfo(ListenInfo listenInfo, DbUtils dbUtils) throws DbException {
        // A null record returns false without touching the database. Otherwise the row is built by
        // setListen and saved, and a DbException from either step propagates instead of returning
        // false.
        boolean flag = false;
        if (listenInfo == null) {
            flag = false;
        } else {
            Listen user = setListen(listenInfo, dbUtils);
            dbUtils.save(user);
            flag = true;
        }
        return flag;
    }


    /**
     * Copies one ListenInfo into a new flat Listen row. getActivity() is dereferenced without a
     * check, so the caller must pass a record whose activity is set. The prize, score, circle,
     * publish info and shake prize may each be null.
     */
    private static Listen setListen(ListenInfo listenInfo, DbUtils dbUtils) throws DbException {
        //lishen数据没有mobile，所以不用处理mobile是否已经存在

        Listen listen = null;

        if (listenInfo == null) {
            return null;
        } else {

            listen = new Listen();
            // The id is queried while the row is built, so it reflects the rows present at that
            // moment.
            listen.set_id(getIDtoAdd(dbUtils));

            listen.setListen_time(listenInfo.getListen_time());

            listen.setId(listenInfo.getActivity().getId());
            listen.setTitle(listenInfo.getActivity().getTitle());
            listen.setModel(listenInfo.getActivity().getModel());
            listen.setIsComment(listenInfo.getActivity().getIsComment());
            listen.setPulishDate(listenInfo.getActivity().getPulishDate());
            listen.setSlidePic(listenInfo.getActivity().getSlidePic());
            listen.setListPic(listenInfo.getActivity().getListPic());
            listen.setDetailUrl(listenInfo.getActivity().getDetailUrl());
            listen.setIsShare(listenInfo.getActivity().getIsShare());

            // Only the android address of the publish info is kept. When publish info is absent
            // the column stays null, and the reader later wraps that null in a new
            // ListenVideoInfo.
            if (listenInfo.getActivity().getPublishInfo() != null)
                listen.setVideoUrl(listenInfo.getActivity().getPublishInfo().getAndroid());
            else
                listen.setVideoUrl(null);


            listen.setPrizeType(listenInfo.getActivity().getPrizeType());

            if (listenInfo.getActivity().getShakePrize() != null) {
                listen.setShakePrize_id(listenInfo.getActivity().getShakePrize().getId());
                listen.setTime_interval(listenInfo.getActivity().getShakePrize().getTime_interval());
                listen.setEnd_time(listenInfo.getActivity().getShakePrize().getEnd_time());
                listen.setStart_time(listenInfo.getActivity().getShakePrize().getStart_time());
                listen.setPrize_intro(listenInfo.getActivity().getShakePrize().getPrize_intro());
                listen.setTimes_limit(listenInfo.getActivity().getShakePrize().getTimes_limit());
                listen.setIs_verify(listenInfo.getActivity().getShakePrize().getIs_verify());
                listen.setVerify_code(listenInfo.getActivity().getShakePrize().getVerify_code());

            }
            else{
                listen.setShakePrize_id(null);
                listen.setTime_interval(null);
                listen.setEnd_time(null);
                listen.setStart_time(null);
                listen.setPrize_intro(null);
                // These int columns cannot hold null, so -1 marks a missing shake prize for
                // times_limit and is_verify.
                listen.setTimes_limit(-1);
                listen.setIs_verify(-1);
                listen.setVerify_code(null);
            }

            /*prize数据*/
            if (listenInfo.getPrize() != null) {
                // PrizeGetType is set to 0 in both branches, so every saved row carries 0 whatever
                // the prize state.
                listen.setPrizeGetType(0);
                listen.setPrize_id(listenInfo.getPrize().getId());
                listen.setPrize_name(listenInfo.getPrize().getName());
                listen.setPrice(listenInfo.getPrize().getPrice());
                listen.setProvider(listenInfo.getPrize().getProvider());
                listen.setPic(listenInfo.getPrize().getPic());
                listen.setPrizeCode(listenInfo.getPrize().getPrizeCode());
            } else {
                listen.setPrizeGetType(0);
                listen.setPrize_id(null);
                listen.setPrize_name(null);
                listen.setPrice(null);
                listen.setProvider(null);
                listen.setPic(null);
                listen.setPrizeCode(null);
            }

            /*score数据*/
            if (listenInfo.getScore() != null) {
                listen.setScoreGetType(0);
                listen.setScore(listenInfo.getScore().getScore());
                listen.setScoreCode(listenInfo.getScore().getScoreCode());
            } else {
                listen.setScoreGetType(0);
                listen.setScore(null);
                listen.setScoreCode(null);
            }

            /*circle数据*/
            if (listenInfo.getCircle() != null) {
                listen.setCircle_id(listenInfo.getCircle().getId());
                listen.setCircle_name(listenInfo.getCircle().getName());
            } else {
                // -1 is the no-circle marker that getListenInfos checks to return a null circle.
                listen.setCircle_id(-1);
                listen.setCircle_name(null);
            }
        }
        return listen;
    }

    /**
     * 获得所有收听记录，最新的在前
     */

    public static <T> List<ListenInfo> getListenInfo(DbUtils dbUtils) throws DbException {

        // Loads every Listen row and hands them to getListenInfos, which returns them in the
        // reverse of the order findAll gives.
        List<Listen> listenList = dbUtils.findAll(Selector.from(Listen.class));
        return getListenInfos(listenList);
    }

    private static List<ListenInfo> getListenInfos(List<Listen> listenList) {

        List<ListenInfo> listenInfos = new ArrayList<ListenInfo>();

        // Walks from the last row to the first, so rows [A, B, C] come back as [C, B, A]. An empty
        // list yields an empty result.
        for (int i = listenList.size() - 1; i >= 0; i--) {
            ListenInfo listenInfo = new ListenInfo();
            Listen listen = listenList.get(i);
            listenInfo.setListen_time(listen.getListen_time());

            ListenActivityInfo listenActivityInfo = new ListenActivityInfo();

            listenActivityInfo.setId(listen.getId());
            listenActivityInfo.setTitle(listen.getTitle());
            listenActivityInfo.setModel(listen.getModel());
            listenActivityInfo.setIsComment(listen.getIsComment());
            listenActivityInfo.setPulishDate(listen.getPulishDate());
            listenActivityInfo.setSlidePic(listen.getSlidePic());
            listenActivityInfo.setListPic(listen.getListPic());
            listenActivityInfo.setDetailUrl(listen.getDetailUrl());
            listenActivityInfo.setIsShare(listen.getIsShare());
            // A ListenVideoInfo is always attached, even when the stored video address is null.
            ListenVideoInfo listenVideoInfo = new ListenVideoInfo();
            listenVideoInfo.setAndroid(listen.getVideoUrl());
            listenActivityInfo.setPublishInfo(listenVideoInfo);
            listenActivityInfo.setPrizeType(listen.getPrizeType());

            // Both the shake prize id and the start time must be present. A row with only one of
            // them gets a null shake prize.
            if(listen.getShakePrize_id()!=null && listen.getStart_time()!=null) {
                GoShakeInfo goShakeInfo = new GoShakeInfo();
                goShakeInfo.setId(listen.getShakePrize_id());
                goShakeInfo.setTime_interval(listen.getTime_interval());
                goShakeInfo.setStart_time(listen.getStart_time());
                goShakeInfo.setEnd_time(listen.getEnd_time());
                goShakeInfo.setPrize_intro(listen.getPrize_intro());
                goShakeInfo.setTimes_limit(listen.getTimes_limit());
                goShakeInfo.setIs_verify(listen.getIs_verify());
                goShakeInfo.setVerify_code(listen.getVerify_code());
                listenActivityInfo.setShakePrize(goShakeInfo);
            }
            else
                listenActivityInfo.setShakePrize(null);

            listenInfo.setActivity(listenActivityInfo);


            // A null prize id marks a record saved without a prize. PrizeGetType is copied into
            // the result only when a prize is restored.
            if (listen.getPrize_id() == null) {
                listenInfo.setPrize(null);
            } else {

                listenInfo.setPrizeGetType(listen.getPrizeGetType());

                HomePrizeInfo homePrizeInfo = new HomePrizeInfo();
                homePrizeInfo.setId(listen.getPrize_id());
                homePrizeInfo.setName(listen.getPrize_name());
                homePrizeInfo.setPrice(listen.getPrice());
                homePrizeInfo.setProvider(listen.getProvider());
                homePrizeInfo.setPic(listen.getPic());
                homePrizeInfo.setPrizeCode(listen.getPrizeCode());

                listenInfo.setPrize(homePrizeInfo);
            }

            // A null scoreCode means no score. ScoreGetType is copied only when a score is
            // rebuilt.
            if (listen.getScoreCode() == null) {
                listenInfo.setScore(null);
            } else {

                listenInfo.setScoreGetType(listen.getScoreGetType());
                ListenScoreInfo listenScoreInfo = new ListenScoreInfo();
                listenScoreInfo.setScore(listen.getScore());
                listenScoreInfo.setScoreCode(listen.getScoreCode());
                listenInfo.setScore(listenScoreInfo);
            }

            // The -1 written by setListen for a missing circle turns back into a null circle here.
            if (listen.getCircle_id() == -1) {
                listenInfo.setCircle(null);
            } else {
                ListenCircleInfo listenCircleInfo = new ListenCircleInfo();
                listenCircleInfo.setId(listen.getCircle_id());
                listenCircleInfo.setName(listen.getCircle_name());

                listenInfo.setCircle(listenCircleInfo);
            }

            listenInfos.add(listenInfo);
        }

        return listenInfos;
    }


    /**
     * Loads all rows and deletes them as a list. A DbException is printed and swallowed, so
     * callers get no sign of failure.
     */
    public static void deleteAll(DbUtils dbUtils) {
        try {
            List<Listen> listenList = dbUtils.findAll(Selector.from(Listen.class));

            dbUtils.deleteAll(listenList);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}

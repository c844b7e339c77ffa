/*
 * Collects TransitTime records in insertion order and renders them as one text line. addTime and
 * addTimeWithText stamp the current time in milliseconds, and the addTimeList overloads merge
 * records from elsewhere. getLogText serialises a snapshot, optionally filtered to server-bound
 * keys. Every method that touches the list or the id holds the instance lock.
 */
package com.draratro.csx.sagent.util.common;

import java.util.ArrayList;
import java.util.List;

public class TransitTimeList implements Cloneable {
    private volatile List<TransitTime> mLogList = new ArrayList<TransitTime>();
    private String mId;

    /**
     * 遷移時刻を文字列出力します。
     * 構造は下記のとおり
     * ID\t[["Key","Tid","Time"],["Text","Time"],...]
     * (IDが空の場合はID\tを出力しない。Tidはサーバ向けでないキーのみ)
     */

    public synchronized StringBuilder getLogText() {
        return getLogText(false);
    }

    /**
     * Example: with id "a" and records C_cancel at 50 then C_HTTP_START at 100, both from thread
     * 7, the result is a\t[["C_cancel","7","50"],["C_HTTP_START","100"]]. With forServer true it
     * is a\t[["C_HTTP_START","100"]], and an empty list gives a\t[].
     */
    public synchronized StringBuilder getLogText(boolean forServer) {
        StringBuilder json = new StringBuilder();
        TransitTimeList cloneTransitTimeList;
        try {
            // If clone throws, an empty builder is returned, with no id and no brackets.
            cloneTransitTimeList = (TransitTimeList) this.clone();
        } catch (CloneNotSupportedException ex) {
            return json;
        }
        StringBuilder builderTimeList = new StringBuilder();
        if ((mId != null) && (!"".equals(mId))) {
            json.append(mId);
            json.append("\t");
        }

        json.append("[");


        for (TransitTime time : cloneTransitTimeList.mLogList) {
            if(forServer && (time.getKey() == null || !time.getKey().isForServer())){
                continue;
            }
            
            builderTimeList.append("[");
            builderTimeList.append("\"");

            // addTime()とaddTimeWithText()の両方で値を設定させない
            if (time.getKey() != null){
                builderTimeList.append(time.getKey());
            } else {
                builderTimeList.append(time.getText());
            }
            
            // forServerの場合はtidは不要
            if ( (time.getKey() != null) && !time.getKey().isForServer() ) {
                builderTimeList.append("\",\"");
                builderTimeList.append(time.getTid());
            }

            builderTimeList.append("\",\"");

            builderTimeList.append(time.getTime());
            builderTimeList.append("\"],");
        }

        // Removes the comma left after the last entry; when no entry was written, nothing is
        // removed.
        if (builderTimeList.length() > 0) {
            builderTimeList.delete(builderTimeList.length() - 1, builderTimeList.length());
        }

        json.append(builderTimeList);
        json.append("]");


        return json;
    }

    public synchronized void setId(String id) {
        mId = id;
    }

    public synchronized void addTime(TransitTimeKey key) {
        TransitTime time = new TransitTime(key, String.valueOf(System.currentTimeMillis()));
        mLogList.add(time);

    }

    public synchronized void addTimeWithText(String text) {
        TransitTime time = new TransitTime(text, String.valueOf(System.currentTimeMillis()));
        mLogList.add(time);
    }
    
    /**
     * A null or empty list is ignored. The records themselves are shared, not copied.
     */
    public synchronized void addTimeList(List<TransitTime> transitTimeList){
        // 引数チェックは行なう
    	if(transitTimeList != null && transitTimeList.size()>0)
    		mLogList.addAll(transitTimeList);    	
    }
    
    /**
     * The other list is copied under its own lock and then appended under this one. The two locks
     * are never held together, and copying first lets addTimeList(this) work without iterating the
     * list it is extending.
     */
    public void addTimeList(TransitTimeList transitTimeList){
        List<TransitTime> copy;
        synchronized (transitTimeList) {
            copy = new ArrayList<TransitTime>(transitTimeList.mLogList);
        }
        synchronized (this) {
            mLogList.addAll(copy);
        }
    }

    /**
     * The copy gets the same records but no id; getLogText reads mId from this object instead.
     */
    public synchronized Object clone() throws CloneNotSupportedException {
        TransitTimeList clone = new TransitTimeList();
        clone.addTimeList(mLogList);
        return clone;
    }

}

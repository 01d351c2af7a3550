/*
 * Converts a list of per-thread download segment records to a JSON array string and back. toJson
 * writes eight fields of each ThreadInfo under fixed keys, and fromJson reads the same keys.
 * fromJson merges each parsed record into a caller-supplied list by index, so an entry with the
 * same index is overwritten in place rather than duplicated. ThreadInfo equality compares only
 * index, and the merge depends on that.
 */
package com.syrenor.downloadlibrary;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ExceptionLogger;

public class DownloadInfoUtils {
    public DownloadInfoUtils() {
    }
    
    /**
     * Returns an empty string for a null or empty list. A record whose put fails is logged and
     * left out, so the array can hold fewer entries than the list.
     */
    public static String toJson(List<ThreadInfo> threadList) {
        String result = "";
        if (threadList != null && threadList.size() != 0) {
            JSONArray jsonArray = new JSONArray();
            Iterator threadInfos = threadList.iterator();
            while(threadInfos.hasNext()) {
                ThreadInfo threadInfo = (ThreadInfo)threadInfos.next();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("index", threadInfo.index);
                    jsonObject.put("startPos", threadInfo.startPos);
                    jsonObject.put("endPos", threadInfo.endPos);
                    jsonObject.put("status", threadInfo.status);
                    jsonObject.put("retryAfter", threadInfo.retryAfter);
                    // Key names differ from field names here and for failedNum; fromJson reads
                    // exactly these keys, so changing a key on one side breaks the round trip.
                    jsonObject.put("currentByte", threadInfo.currentBytes);
                    jsonObject.put("failedNum", threadInfo.failedCount);
                    jsonObject.put("httpcode", threadInfo.httpCode);
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    ExceptionLogger.log(e);
                }
            }
            result = jsonArray.toString();

        }
        return result;
    }

    /**
     * Returns null for empty or unparsable json. Otherwise it returns threadInfos, or a new list
     * if that was null, with every parsed entry merged in. Missing keys read as 0 through
     * optInt/optLong, so an absent index gives 0, not the constructor's -1.
     */
    public static List<ThreadInfo> fromJson(List<ThreadInfo> threadInfos, String json) {

        if (TextUtils.isEmpty(json)) {
            return null;
        } else {
            JSONArray array;
            try {
                array = new JSONArray(json);
                JSONObject jobject;
                ThreadInfo threadInfo;
                if (threadInfos == null) {
                    threadInfos = new ArrayList();
                }

                for(int i = 0; i < array.length(); ++i) {
                    jobject = array.optJSONObject(i);
                    threadInfo = new ThreadInfo();
                    threadInfo.index = jobject.optInt("index");
                    threadInfo.currentBytes = jobject.optLong("currentByte");
                    threadInfo.status = jobject.optInt("status");
                    threadInfo.startPos = jobject.optLong("startPos");
                    threadInfo.endPos = jobject.optLong("endPos");
                    threadInfo.failedCount = jobject.optInt("failedNum");
                    threadInfo.retryAfter = jobject.optLong("retryAfter");
                    threadInfo.httpCode = jobject.optInt("httpcode");
                    mergeThreadInfo(threadInfos, threadInfo);
                }

            } catch (JSONException e) {
                ExceptionLogger.log(e);
                return null;
            }
            return threadInfos;
        }
    }

    /**
     * Linear search by equals, which matches on index alone. The first match gets every field
     * copied from threadInfo, and with no match threadInfo itself is appended. Example: with
     * indexes 0 and 1 in the list, a record with index 1 updates the second entry, and one with
     * index 2 is appended.
     */
    private static void mergeThreadInfo(List<ThreadInfo> threadList, ThreadInfo threadInfo) {
        int index = -1;

        int ti;
        for(ti = 0; ti < threadList.size(); ++ti) {
            if (((ThreadInfo)threadList.get(ti)).equals(threadInfo)) {
                index = ti;
                break;
            }
        }

        if (index == -1) {
            threadList.add(threadInfo);
        } else {
            ((ThreadInfo)threadList.get(index)).copyFrom(threadInfo);
        }

    }

    /**
     * One download segment: its byte range, bytes written so far, status, failure count, retry
     * delay and last HTTP code.
     */
    public static class ThreadInfo implements Serializable {
        public int index;
        public long startPos;
        public long endPos;
        public long currentBytes;
        public int status;
        public int failedCount;
        public long retryAfter;
        public int httpCode;

        public ThreadInfo() {
            // -1 marks a record whose index has not been assigned.
            this.index = -1;
        }

        public void copyFrom(ThreadInfo info) {
            if (info != null) {
                this.index = info.index;
                this.startPos = info.startPos;
                this.endPos = info.endPos;
                this.currentBytes = info.currentBytes;
                this.status = info.status;
                this.failedCount = info.failedCount;
                this.retryAfter = info.retryAfter;
                this.httpCode = info.httpCode;
            }

        }

        /**
         * Records with the same index are equal whatever their positions or progress; this is what
         * lets mergeThreadInfo replace an entry.
         */
        public boolean equals(Object o) {
            return o instanceof ThreadInfo ? ((ThreadInfo)o).index == this.index : super.equals(o);
        }

        public String toString() {
            return "index: " + this.index + ", startPos: " + this.startPos + ", endPos: " + this.endPos + ", status=" + this.status + ", currentByte=" + this.currentBytes + ", failNum: " + this.failedCount + ", retryAfter: " + this.retryAfter;
        }
    }
}

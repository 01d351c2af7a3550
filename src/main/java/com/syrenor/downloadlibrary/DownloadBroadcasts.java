/*
 * Reports download lifecycle events (start, running, pause, end, fail, delete, missing size,
 * error) as stats events. Each public method packs the download id and its own fields into a
 * Bundle under fixed key names and passes it to dispatch. dispatch sends the Bundle only when a
 * context is present and ReportSampler agrees. Ids and result codes are stored as strings, while
 * sizes, durations and speeds keep their numeric types.
 */
package com.syrenor.downloadlibrary;

import android.content.Context;
import android.os.Bundle;

import unnamed.ReportSampler;
import unnamed.StatsLogger;

public class DownloadBroadcasts {

    public static void sendPaused(Context context,long id){
        Bundle data = new Bundle();
        data.putString("id_s", String.valueOf(id));
        data.putString("action_s", "pause");
        dispatch(context,data);
    }

    public static void sendDeleted(Context context,long id,int code){
        Bundle data = new Bundle();
        data.putString("id_s", String.valueOf(id));
        data.putString("result_code_s", String.valueOf(code));
        data.putString("action_s", "delete");
        dispatch(context,data);
    }

    /**
     * Carries no action_s key; the event is marked by result_info_s "no_size" plus the link that
     * gave no length.
     */
    public static void sendNoSize(Context context,long id,String uri){
        Bundle data = new Bundle();
        data.putString("id_s", String.valueOf(id));
        data.putString("result_info_s", "no_size");
        data.putString("link_address_s", uri);
        dispatch(context,data);
    }

    /**
     * Values are passed through unchanged, with no unit conversion or rounding, so callers define
     * the units of take and speed.
     */
    public static void sendEnd(Context context,long id,String fileType,long fileSize,long take,double speed,int retries){
        Bundle data = new Bundle();
        data.putString("id_s", String.valueOf(id));
        data.putString("action_s", "end");
        data.putString("file_type_s", fileType);
        data.putLong("file_size_l", fileSize);
        data.putLong("take_l", take);
        data.putDouble("download_speed_d", speed);
        // Stored with putInt even though the key ends in "_l", so readers must fetch it as an int.
        data.putInt("retry_num_l", retries);
        dispatch(context,data);
    }

    public static void sendFail(Context context,long id,String fileType,long fileSize,long take,double speed,int retries,int code,String referer){
        Bundle data = new Bundle();
        data.putString("id_s", String.valueOf(id));
        data.putString("action_s", "fail");
        data.putString("file_type_s", fileType);
        data.putLong("file_size_l", fileSize);
        data.putLong("take_l", take);
        data.putString("result_code_s", String.valueOf(code));
        data.putDouble("download_speed_d", speed);
        data.putInt("retry_num_l", retries);
        // A null referer is stored as a null string value rather than omitted.
        data.putString("ref_url_s",referer);
        dispatch(context,data);
    }

    public static void sendStart(Context context,long id,String uri,String type){
        Bundle data = new Bundle();
        data.putString("id_s", String.valueOf(id));
        data.putString("action_s", "start");
        data.putString("link_address_s", uri);
        data.putString("file_type_s", type);
        dispatch(context,data);
    }

    /**
     * Every event passes through here. A null context drops it silently, and
     * ReportSampler.shouldReport is given the retry limit from DownloadConfig, so the sampling
     * decision depends on that setting. Events that pass go to the "default" logger under one
     * fixed event number.
     */
    private static void dispatch(Context context,Bundle data){
        if(context!=null&&ReportSampler.shouldReport(context,DownloadConfig.getRetryLimit(context))){
            StatsLogger.logEvent(
                    "default",
                    67240821,
                    data
            );
        }
    }

    public static void sendRunning(Context context,long id){
        Bundle data = new Bundle();
        data.putString("id_s", String.valueOf(id));
        data.putString("action_s", "running");
        dispatch(context,data);
    }

    /**
     * Like sendNoSize, has no action_s key; the numeric code is converted to its decimal string.
     */
    public static void sendError(Context context,long id,int code){
        Bundle data = new Bundle();
        data.putString("id_s", String.valueOf(id));
        data.putString("result_info_s", "error");
        data.putString("result_code_s", String.valueOf(code));
        dispatch(context,data);
    }
}

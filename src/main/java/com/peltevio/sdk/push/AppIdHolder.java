/*
 * Turns the host-configured app id string into an int, falling back to 0 when the string is empty
 * or not a valid integer, e.g. "123" gives 123 and "abc" gives 0.
 */
package com.peltevio.sdk.push;

import android.text.TextUtils;

public class AppIdHolder {
  public static int appIdValue=0;
  public static class AppIdParser {

    public static int parseAppId(){
      String app_id_str = PushSdk.getConfig().getAppId();
      if(TextUtils.isEmpty(app_id_str)){
        app_id_str = "0";
      }
      int appid = 0;
      try {
        appid = Integer.parseInt(app_id_str);
      } catch (Exception ignore) {
      }
      return appid;
    }
  }
}

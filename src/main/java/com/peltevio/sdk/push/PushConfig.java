/*
 * Host-supplied settings: a pid string and the app id string.
 */
package com.peltevio.sdk.push;

public interface PushConfig {

  public String getPid();

  public String getAppId();

}

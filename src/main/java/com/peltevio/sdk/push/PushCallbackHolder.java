/*
 * Static slot for the host's PushCallbacks; getCallbacks returns null until setCallbacks stores
 * one.
 */
package com.peltevio.sdk.push;

public class PushCallbackHolder {
  private static PushCallbacks callbacks = null;
  public static PushCallbacks getCallbacks() {
    return callbacks;
  }
  public static void setCallbacks(PushCallbacks callbacks) {
   PushCallbackHolder.callbacks = callbacks;
  }



}

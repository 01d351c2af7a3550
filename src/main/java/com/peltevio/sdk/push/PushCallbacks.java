package com.peltevio.sdk.push;

import unnamed.NotifyResources;

/**
 * push 用于回调宿主应用相关业务的接口
 */
public interface PushCallbacks {

  /**
   * Returns the resources used to build a notification of the given style.
   */
  public NotifyResources getNotifyResources(int notificationStyle);

  /**
   * @param url                 跳转链接
   * @param intentOpenPageStyle 跳转方式
   * 通过轻量浏览器打开某个页面
   */
  public void loadUrlByLiteBrowser(String url, String intentOpenPageStyle);

  /**
   * 打开xapplink
   *
   * @param xapplink
   */
  public void openXapplink(String xapplink);
}

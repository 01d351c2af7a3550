/*
 * Holds two manifest meta-data key names, for an app key and an app signature.
 */
package org.galvalor.stark.chartboost.constant;

public interface Constant {

    String APPKEY = "chartboost_api_appkey";

    String APPSIGN = "chartboost_api_appsign";
}

/*
 * Native ad kinds; ALL covers both content and install ads.
 */
package org.galvalor.stark.admob.adapter;

public enum AdmobNativeType {
        CONTENT_AD,
        INSTALL_AD,
        ALL        //混合
}

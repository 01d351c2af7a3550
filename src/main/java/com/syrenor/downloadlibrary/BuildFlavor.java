/*
 * Fixed build flavor value; DownloadConfig picks its broadcast action name set from it.
 */
package com.syrenor.downloadlibrary;

public final class BuildFlavor {

    //打包环境
    public static final Integer flavor = 0;

}

/*
 * Callback that receives the specific view clicked inside an ad.
 */
package org.galvalor.stark.core.natives;

import android.view.View;

/**
 * 广告View点击的回调接口
 */

public interface ClickInterface {
    void handleClick(View view);
}

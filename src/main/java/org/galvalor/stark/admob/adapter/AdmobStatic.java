/*
 * Holds the reward ad currently being shown, so its show callbacks can reach it.
 */
package org.galvalor.stark.admob.adapter;

import org.galvalor.stark.core.reward.BaseStaticRewardAd;

public class AdmobStatic {
    public static BaseStaticRewardAd admobeward;
}

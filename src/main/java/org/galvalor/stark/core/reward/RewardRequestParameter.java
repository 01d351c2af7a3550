/*
 * Reward requests carry exactly the interstitial request fields and add none.
 */
package org.galvalor.stark.core.reward;

import org.galvalor.stark.core.interstitial.InterstitialRequestParameter;

public class RewardRequestParameter extends InterstitialRequestParameter {

}

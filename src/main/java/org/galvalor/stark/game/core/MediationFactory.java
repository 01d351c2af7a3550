/*
 * Maps the cloud-configured SDK strategy to a concrete adapter for the interstitial, banner and
 * rewarded formats. Each getter reads the strategy again on every call and builds a new instance,
 * so a later call after the strategy changes can return a different adapter type. Values outside 1
 * to 3 give null, and the dispatchers then skip their calls.
 */
package org.galvalor.stark.game.core;

import org.galvalor.stark.game.adapter.IronSourceInterstitial;
import org.galvalor.stark.game.adapter.IronSourceRewardedAd;
import org.galvalor.stark.game.adapter.IronsourceBannerAd;
import org.galvalor.stark.game.adapter.MopubInterstitial;
import org.galvalor.stark.game.adapter.MopubRewardAd;
import org.galvalor.stark.game.adapter.StarkBannerAd;
import org.galvalor.stark.game.adapter.StarkInterstitialAd;
import org.galvalor.stark.game.adapter.StarkRewardedAd;
import org.galvalor.stark.game.ads.config.StarkAdCloudProp;
import org.galvalor.stark.game.base.BaseBannerMediation;
import org.galvalor.stark.game.base.BaseInterstitialMediation;
import org.galvalor.stark.game.base.BaseRewardedMediation;
import org.galvalor.stark.game.common.StarkGameConfig;

public class MediationFactory {

    private static final String TAG             = "Stark.Game.MediationFactory";
    public static final boolean DEBUG           = StarkGameConfig.DEBUG;

    /**
     * Strategy codes compared against getSelectSDKStratergy. The values 1 and 2 equal
     * StarkGameConfig's AD_TYPE_STARK and AD_TYPE_IRONSOURCE.
     */
    public static final int MEDIATION_TYPE_STARK = 1;
    public static final int MEDIATION_TYPE_IS = 2;
    public static final int MEDIATION_TYPE_MP = 3;

    /**
     * Example: strategy 3 gives a MopubInterstitial, 2 an IronSourceInterstitial, 1 a
     * StarkInterstitialAd, and 0 or any other value gives null.
     */
    public static BaseInterstitialMediation getInterstitialMediation() {
        BaseInterstitialMediation rewardAd = null;

        int selectSDKStrategy = StarkAdCloudProp.getInstance().getSelectSDKStratergy();

        switch (selectSDKStrategy) {
            case MEDIATION_TYPE_MP:
                rewardAd = new MopubInterstitial();
                break;
            case MEDIATION_TYPE_IS:
                rewardAd = new IronSourceInterstitial();
                break;
            case MEDIATION_TYPE_STARK:
                rewardAd = new StarkInterstitialAd();
                break;
            default:
                break;
        }

        return rewardAd;
    }

    public static BaseBannerMediation getBannerMediation() {
        BaseBannerMediation rewardAd = null;

        int selectSDKStrategy = StarkAdCloudProp.getInstance().getSelectSDKStratergy();

        switch (selectSDKStrategy) {
            // Strategy 3 has no banner adapter, so it returns null just like an unknown value, and
            // BannerDispatcher then skips every call.
            case MEDIATION_TYPE_MP:
                break;
            case MEDIATION_TYPE_IS:
                rewardAd = new IronsourceBannerAd();
                break;
            case MEDIATION_TYPE_STARK:
                rewardAd = new StarkBannerAd();
                break;
            default:
                break;
        }

        return rewardAd;
    }

    /**
     * Uses the same mapping as the interstitial getter: each of the three strategies gets an
     * adapter, and any other value gives null.
     */
    public static BaseRewardedMediation getRewardedMediation() {
        BaseRewardedMediation rewardAd = null;

        int selectSDKStrategy = StarkAdCloudProp.getInstance().getSelectSDKStratergy();

        switch (selectSDKStrategy) {
            case MEDIATION_TYPE_MP:
                rewardAd = new MopubRewardAd();
                break;
            case MEDIATION_TYPE_IS:
                rewardAd = new IronSourceRewardedAd();
                break;
            case MEDIATION_TYPE_STARK:
                rewardAd = new StarkRewardedAd();
                break;
            default:
                break;
        }

        return rewardAd;
    }
}

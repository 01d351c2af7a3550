/*
 * Derives analysis data from an offer: its package name fills both the package and advertiser
 * fields, and the type is "1" when that name is non-empty or "NULL" otherwise.
 */
package org.galvalor.stark.athena;

import android.os.Bundle;
import android.text.TextUtils;

import org.galvalor.stark.core.offer.model.AdInfo;
import org.galvalor.stark.core.bodensee.AnalyzeData;
import org.galvalor.stark.core.bodensee.BaseAnalyze;

public class AthenaAnalyze extends BaseAnalyze{

    private AnalyzeData buildAnalyzeData(AdInfo adInfo){
        AnalyzeData analyzeData=new AnalyzeData();
        analyzeData.pkg=adInfo.getPackageName();
        analyzeData.advertiser=analyzeData.pkg;
        analyzeData.type="NULL";

        if(!TextUtils.isEmpty(analyzeData.pkg)){
            analyzeData.type="1";
        }

        return analyzeData;
    }

    @Override
    public AnalyzeData analyzeAd(Bundle mixtureData,Object nativeAd){
        // The bundle is not used, and nativeAd must be an AdInfo or the cast throws
        // ClassCastException.
        return buildAnalyzeData((AdInfo)nativeAd);
    }

}

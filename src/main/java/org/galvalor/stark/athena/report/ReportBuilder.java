/*
 * Turns the offer behind a static native ad into an AdReport and passes it to
 * ClickHelper.handleClick before returning it, so each call both builds a report and runs click
 * handling. Offer fields are copied across, tracker lists become arrays, and numeric text fields
 * are parsed with a zero fallback.
 */
package org.galvalor.stark.athena.report;

import android.content.Context;

import com.tools.athene.AdReport;
import com.tools.athene.ClickHelper;

import java.util.List;

import org.galvalor.stark.athena.adapter.AthenaNative;
import org.galvalor.stark.core.offer.model.AdInfo;

public class ReportBuilder {
    public static AdReport buildReport(Context context, AthenaNative.AthenaStaticNativeAd athenaStaticNativeAd) {
        AdInfo adInfo=athenaStaticNativeAd.getOffer();
        AdReport report = new AdReport();

        String packName = adInfo.getPackageName();
        String cat=adInfo.getCategory();
        String title = adInfo.getId();
        String img = adInfo.getImageUrl();
        String cover = adInfo.getCoverUrl();
        String v = adInfo.getVersionCode();
        adInfo.getMinSdk();
        String tag = adInfo.getTag();
        List<String> cLick = adInfo.getClickTracking();
        List<String> impressionTacking = adInfo.getImpressionTracking();
        // A null tracker list yields a zero-length array rather than null, so the report always
        // receives an array.
        String[] tempClick = new String[cLick != null ? cLick.size() : 0];
        String[] tempImp = new String[impressionTacking != null ? impressionTacking.size() : 0];
        if (cLick != null && cLick.size() > 0) {
            tempClick = cLick.toArray(tempClick);
        }
        if (impressionTacking != null) {
            tempImp = impressionTacking.toArray(tempImp);
        }
        int category = 0;
        // A non-numeric or null category, such as "games", throws NumberFormatException and leaves
        // category at 0; the version code below is handled the same way.
        try {
            category = Integer.valueOf(cat);
        } catch (NumberFormatException e) {

        }
        report.setSessionId(athenaStaticNativeAd.SessionId);
        report.setAdId(athenaStaticNativeAd.getOfferId());
        report.setPackageName(packName);
        report.setTitle(title);
        report.setImageUrl(img);
        report.setCoverUrl(cover);
        report.setCategory(category);
        report.setDeadline(45 * 1000L);
        report.setImpressionUrls(tempImp);
        int ap = 0;
        try {
            ap = Integer.parseInt(v);
        } catch (NumberFormatException e) {

        }
        report.setVersionCode(ap);
        report.setClickUrls(tempClick);
        report.setTag(tag);
        // Runs only after every field is set, because the handler receives the finished report.
        ClickHelper.handleClick(context, report);
        return report;

    }
}

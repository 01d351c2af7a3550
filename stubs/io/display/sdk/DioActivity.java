// Stand-in for the display.io SDK's ad activity: "renderAdComponents" shows an interstitial's
// markup (a tap is its click; leaving closes it and frees the ad lock), "redirect" opens a click URL.
package io.display.sdk;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import unnamed.InterstitialAd2;
import unnamed.PlacementException;

public class DioActivity extends e {
    private InterstitialAd2 ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ("redirect".equals(getIntent().getStringExtra("cmd"))) {
            a(getIntent().getStringExtra("clk"));
            finish();
            return;
        }
        try {
            ad = (InterstitialAd2) d.c().a(getIntent().getStringExtra("placementId"))
                    .ad(getIntent().getStringExtra("requestId"));
        } catch (PlacementException ignored) {
            // the placement has gone: nothing to show
        }
        if (ad == null) {
            d.c().b();
            finish();
            return;
        }
        TextView content = new TextView(this);
        content.setText(getIntent().getStringExtra("ad"));
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.click();
            }
        });
        setContentView(content);
        ad.render(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ad != null) {
            ad.close();
            d.c().b();
        }
    }
}

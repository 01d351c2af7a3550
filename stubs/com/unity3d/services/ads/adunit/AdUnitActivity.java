// Stand-in for com.unity3d.services.ads.adunit.AdUnitActivity (Unity Ads SDK): the activity in
// which a placement's video is shown.
package com.unity3d.services.ads.adunit;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.unity3d.ads.UnityAds;

public class AdUnitActivity extends Activity {
    private UnityAds.Show show;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        show = UnityAds.takeShow(getIntent().getStringExtra("placement"));
        if (show == null) {
            finish();
            return;
        }
        TextView content = new TextView(this);
        content.setText(show.get("headline"));
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show.clicked(AdUnitActivity.this);
            }
        });
        setContentView(content);
        show.started();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (show != null) {
            show.finished();
        }
    }
}

// Stand-in for com.chartboost.sdk.CBImpressionActivity (Chartboost SDK): the activity in which
// interstitials and rewarded videos are shown.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class CBImpressionActivity extends Activity {
    private Chartboost.Impression impression;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        impression = Chartboost.PENDING.remove(getIntent().getStringExtra("location"));
        if (impression == null) {
            finish();
            return;
        }
        TextView content = new TextView(this);
        content.setText(impression.get("headline"));
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                impression.clicked(CBImpressionActivity.this);
            }
        });
        setContentView(content);
        impression.shown();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (impression != null) {
            impression.closed();
        }
    }
}

/*
 * Shows a scrollable crash report detail screen whose title is built from the "label" extra and
 * whose body is an HTML string resource.
 */
package org.zalronor.crash.upload;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import unnamed.ResourceIds;

public class HeraCrashDetailsActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.layout.layout_fragment_privacy);
        Intent intent = getIntent();
        // Without an intent, the label falls back to "Crash Report Detail"; an intent that lacks
        // the extra gives a null label.
        String label = intent != null ? intent.getStringExtra("label") : "Crash Report Detail";

        TextView tv1 = (TextView) findViewById(ResourceIds.id.cr_text_view_title);
        tv1.setText(getString(ResourceIds.string.cr_first_title, label));
        TextView tv2 = (TextView) findViewById(ResourceIds.id.cr_text_view_content);
        tv2.setText(Html.fromHtml(getString(ResourceIds.string.cr_first_content)));
        // Lets the TextView scroll its own text without a surrounding ScrollView.
        tv2.setMovementMethod(new ScrollingMovementMethod());
    }
}

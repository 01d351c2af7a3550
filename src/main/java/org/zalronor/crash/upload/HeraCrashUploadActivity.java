/*
 * Invisible activity that shows the crash upload prompt for the "upload_bean" extra. The static
 * launched flag lets only the first instance in the process do so, and later instances finish at
 * once.
 */
package org.zalronor.crash.upload;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class HeraCrashUploadActivity extends Activity  {
    private static boolean launched = false;
    private UploadBean bean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(launched){
            finish();
        }else {
            launched = true;
            setVisible(false);
            Intent intent = getIntent();
            if (intent != null) {
                bean = (UploadBean) intent.getSerializableExtra("upload_bean");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume. A duplicate instance is already finishing, so showDialog does
        // nothing for it.
        CrashDialogFragment.showCrashDialog(this, bean);
    }
}

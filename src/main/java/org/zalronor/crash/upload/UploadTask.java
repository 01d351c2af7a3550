/*
 * Uploads pending crash reports off the main thread through CrashUploader, then on the main thread
 * records a success in UploadPrefs. If the activity is finishing it kills the process; otherwise
 * it dismisses any dialog tagged "uploadDialog_2" and shows a CrashDialogFragment in mode 3 or 4
 * with the same listener. Any exception in that step finishes the activity and kills the process.
 */
package org.zalronor.crash.upload;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;

import unnamed.UploadPrefs;

class UploadTask extends AsyncTask<Void, Void, Boolean>{

    private Activity activity;
    private UploadBean listener;

    UploadTask(Activity activity, UploadBean listener){
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Runs on the background thread; the returned Boolean is handed to onPostExecute on the
        // main thread.
        return new CrashUploader(activity, listener).uploadPending();
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);

        try {
            // dialog mode: 3 after a successful upload, 4 after a failed one
            int type = success? 3 : 4;
            if(success){
                UploadPrefs.markUploaded(this.activity);
            }
            // A finishing activity cannot host the dialog, so the process ends instead.
            if(this.activity.isFinishing()){
                android.os.Process.killProcess(android.os.Process.myPid());
            }else{
                Fragment dialog_upload = this.activity.getFragmentManager().findFragmentByTag("uploadDialog_2");
                if(dialog_upload != null && dialog_upload instanceof CrashDialogFragment) {
                    ((CrashDialogFragment)dialog_upload).dismiss();
                }
                CrashDialogFragment.showDialog(this.activity,  type, this.listener);
            }

        }catch(Exception e){
            // Finishing first lets the activity close before the process is killed.
            this.activity.finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

}

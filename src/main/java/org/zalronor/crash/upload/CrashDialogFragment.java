/*
 * Provides one DialogFragment for three dialogs, chosen by the "dialogID" argument: 1 is the
 * upload prompt and 2 is the upload progress dialog. Any other value is the result dialog, with 3
 * meaning success. showDialog packs the UploadBean and the id into the arguments; onCreate reads
 * them back, and onCreateDialog builds the matching dialog, which the user cannot cancel. From the
 * prompt, uploading shows the progress dialog and starts UploadTask. Cancelling runs
 * exitAfterUpload, which cleans up on a background thread and kills the process after two seconds.
 * Both result buttons end by killing the process.
 */
package org.zalronor.crash.upload;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;

import unnamed.CrashFileStore;
import unnamed.CrashRecord;
import unnamed.ResourceIds;
import unnamed.UploadPrefs;

public class CrashDialogFragment extends DialogFragment {
    private UploadBean bean;
    /**
     * Holds 1, 2 or another value, restored from the arguments in onCreate, and selects the dialog
     * built in onCreateDialog.
     */
    private int dialogId;

    private Dialog createCrashDialog(){
        final Activity activity = getActivity();
        if(activity == null)
            return null;
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(ResourceIds.string.cr_title);
        alertDialog.setMessage(getString(ResourceIds.string.cr_upload_description, bean.label));
        alertDialog.setPositiveButton(ResourceIds.string.cr_btn_upload, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
                // The uploading flag is stored before the progress dialog and upload task start.
                UploadPrefs.setUploading(getActivity(), true);
                showProgressDialog(activity, bean);
                new UploadTask(activity, bean).execute();
            }
        });
        alertDialog.setNeutralButton(getString(ResourceIds.string.cr_btn_detail), new DialogInterface.OnClickListener() {
            @SuppressLint("NewApi")
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getActivity(), HeraCrashDetailsActivity.class);
                intent.putExtra("label", bean.label);
                startActivity(intent);
            }
        });
        alertDialog.setNegativeButton(ResourceIds.string.cr_btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
                // Cleanup runs on its own thread, so finishing the activity does not wait for it;
                // the process dies when that thread's sleep ends.
                exitAfterUpload(activity, bean.record);
                getActivity().finish();
            }
        });
        return alertDialog.create();
    }

    private Dialog createResultDialog(boolean ok){
        final Activity activity = getActivity();
        if(activity == null)
            return null;
        AlertDialog.Builder resultDialog = new AlertDialog.Builder(activity);
        resultDialog.setTitle(ResourceIds.string.cr_title);
        resultDialog.setMessage(getString(ok ? ResourceIds.string.cr_upload_ok : ResourceIds.string.cr_upload_error,  bean.label));
        resultDialog.setPositiveButton(ResourceIds.string.cr_btn_start, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
                final Context context = activity;
                try {
                    // Any failure here, including a null launch intent, is ignored, so exitApp
                    // still runs.
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                }
                exitApp();
            }
        });
        resultDialog.setNegativeButton(ResourceIds.string.cr_btn_nostart, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
                exitApp();
            }
        });
        return resultDialog.create();
    }

    public static void exitAfterUpload(final Context context, final CrashRecord record) {
        new Thread(new Runnable() {
            public void run() {
                // Deletes the record when present, then clears stored crash files and upload
                // preferences. The order matters, because the process is killed only after all
                // three steps.
                if (record != null)
                    record.delete();
                CrashFileStore.cleanup(context);
                UploadPrefs.clear(context);
                try {
                    // Gives the process two seconds after cleanup before it is killed.
                    Thread.sleep(2000);
                } catch (InterruptedException ignored) {
                }
                Process.killProcess(Process.myPid());
            }
        }).start();
    }

    private Dialog createProgressDialog(){
        final Activity activity = getActivity();
        if(activity == null)
            return null;
        AlertDialog.Builder progressDialog = new AlertDialog.Builder(activity);
        progressDialog.setTitle(ResourceIds.string.cr_title);
        progressDialog.setMessage(ResourceIds.string.cr_upload_progress);
        progressDialog.setNegativeButton(ResourceIds.string.crash_button_hide, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
                // Hiding only finishes the activity and does not end the process.
                getActivity().finish();
            }
        });
        return progressDialog.create();
    }

    static void showCrashDialog(Activity activity, UploadBean bean){
        showDialog(activity, 1, bean);
    }

    static void showProgressDialog(Activity activity, UploadBean bean){
        showDialog(activity, 2, bean);
    }

    static void showDialog(Activity activity, int dialogID, UploadBean bean){
        // Does nothing when the activity is missing or already finishing, so a finishing activity
        // gets no dialog.
        if(activity == null || activity.isFinishing())
            return;
        CrashDialogFragment dialog = new CrashDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("bean", bean);
        bundle.putInt("dialogID", dialogID);
        dialog.setArguments(bundle);
        // The tag includes the id, so each dialog kind has its own fragment tag.
        dialog.show(activity.getFragmentManager(), "uploadDialog_" + dialogID);
    }

    private void exitApp(){
        getActivity().finish();
        Process.killProcess(Process.myPid());
    }

    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null){
            bean = (UploadBean)bundle.getSerializable("bean");
            dialogId = bundle.getInt("dialogID");
        }
    }

    public Dialog onCreateDialog(Bundle savedInstanceState){
        Dialog dialog;
        if(1 == dialogId){
            dialog = createCrashDialog();
        }else if(2 == dialogId){
            dialog = createProgressDialog();
        }else{
            // Any id other than 1 or 2 builds a result dialog; only 3 selects the success message.
            dialog = createResultDialog(3 == dialogId);
        }
        // Non-cancelable, so back presses and outside touches do not dismiss it and the user must
        // pick a button.
        setCancelable(false);
        // With no activity to build on, the whole process exits.
        if(dialog == null)
        {
            // No activity to build the dialog with
            System.exit(0);
        }
        return dialog;
    }
}

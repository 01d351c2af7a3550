/*
 * Runs one runtime permission request for a caller stored in PermissionRegistry under the request
 * ID taken from the launching intent. onCreate reads the ID, permission list and source from the
 * extras and asks the system. onRequestPermissionsResult sorts the answers into granted, rationale
 * and never-ask denied, and reports them to the stored callback: a PermissionCallback is called
 * directly, and any other object goes through PermissionUtil2.dispatch with the DeniedPermission,
 * GrantedPermission or RationalePermission class. A permission reported granted but not held is
 * queued in pendingPermissions and sent through PermissionLauncher, and onActivityResult rechecks
 * the queue. Every completed path ends in finishRequest, and ActivityTracker sees the class
 * registered from onCreate until onDestroy.
 */
package org.obleren.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;

import unnamed.DeniedPermission;
import unnamed.GrantedPermission;
import unnamed.RationalePermission;

public class PermissionActivity extends Activity {

    /**
     * Passed to PermissionLauncher.launch and matched in onActivityResult; the system permission
     * request in onCreate passes 0.
     */
    private final int requestCode = 0x97;
    private String[] permissions;
    /**
     * Permissions to recheck when the launcher returns, filled only in onRequestPermissionsResult
     * when a restart is needed.
     */
    private ArrayList<String> pendingPermissions = new ArrayList<>();
    /**
     * Key of the caller's callback in PermissionRegistry; stays 0 when the intent has no ID extra.
     */
    private long requestId = 0;
    /**
     * Set to "service" by PermissionService; the value changes which denials are reported.
     */
    private String source = "";

    private boolean isServiceRequest(){
        // Called on the constant, so a null source, which getString can return, counts as not a
        // service request.
        return "service".equals(source);
    }

    /**
     * Dropping the registry entry before finishing means no later result can reach this request's
     * callback.
     */
    private void finishRequest(){
        PermissionRegistry.getInstance().remove(requestId);
        finish();
    }


    /**
     * Handles only the return from PermissionLauncher; it trusts neither resultCode nor data and
     * rechecks each pending permission with checkSelfPermission.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.v("hercules.PermissionActivity","PermissionActivity onActivityResult");
        if(requestCode == this.requestCode ){
            ArrayList<String> grant = new ArrayList<>();
            ArrayList<String> deny = new ArrayList<>();
            for(String x: pendingPermissions ){
                if (ContextCompat.checkSelfPermission(this, x)
                        == PackageManager.PERMISSION_GRANTED) {
                    grant.add(x);
                } else{
                    deny.add(x);
                }
            }
            // A missing registry entry gives null, so nothing is reported but the request still
            // finishes.
            Object callback = PermissionRegistry.getInstance().get(requestId);
            // Denials are delivered before grants; only the grant deliveries are wrapped, so an
            // exception from a denial handler propagates.
            if(deny.size()>0 && callback !=null) {
                if (callback instanceof PermissionCallback) {
                    ((PermissionCallback) callback).onDenied(deny.toArray(new String[deny.size()]));
                } else {
                    PermissionUtil2.dispatch(callback, requestCode, DeniedPermission.class, deny.toArray(new String[deny.size()]));
                }
            }
            if(grant.size()>0 && callback !=null) {
                if (callback instanceof PermissionCallback) {
                    try {
                        ((PermissionCallback) callback).onGranted(grant.toArray(new String[grant.size()]));
                    } catch (Exception e) {
                        Log.e("hercules.PermissionActivity", "PermissionActivity granted callback failed", e);
                    }
                } else {
                    try {
                        PermissionUtil2.dispatch(callback, requestCode, GrantedPermission.class, grant.toArray(new String[grant.size()]));
                    } catch (Exception e) {
                        Log.e("hercules.PermissionActivity", "PermissionActivity granted dispatch failed", e);
                    }
                }
            }
            finishRequest();
        }
          // Runs for every request code, including codes this activity did not start.
          super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityTracker.register(getClass() );
        // Without an intent the activity closes and leaves the registry entry in place.
        if(getIntent() == null) {
            finish();
           return;
        }

        requestId = getIntent().getLongExtra(PermissionRegistry.EXTRA_REQUEST_ID, 0);

        // When extras exist but lack a key, permissions or source becomes null; a null source is
        // handled by isServiceRequest.
        if(getIntent().getExtras() !=null){
            permissions = getIntent().getExtras().getStringArray(PermissionRegistry.EXTRA_PERMISSIONS);
            source =getIntent().getExtras().getString(PermissionRegistry.EXTRA_SOURCE);
        }

        Log.v("hercules.PermissionActivity","PermissionActivity permissions="+permissions );
        // With no permissions the caller's callback is never invoked, only removed.
        if(permissions !=null && permissions.length> 0) {
            ActivityCompat.requestPermissions(this, permissions, 0);
        } else {
            finishRequest();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityTracker.unregister(getClass());
    }

    /**
     * Delivers all results for the dialog opened in onCreate; requestCode is not checked here and
     * is handed on to dispatch as received.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int [] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both logging lines index grantResults with positions from permissions.
        for(int i=0;i<permissions.length;i++){
            Log.v("hercules.PermissionActivity", "PermissionActivity onRequestPermissionsResult p=" + permissions[i] );
            Log.v("hercules.PermissionActivity", "PermissionActivity onRequestPermissionsResult g=" + grantResults[i] );
        }

        ArrayList<String> accept = new ArrayList<>();

        ArrayList<String> deny = new ArrayList<>();
        boolean restart = false;
        // Each result is confirmed with checkSelfPermission: a reported denial of a permission
        // that is already held is counted as accepted.
        for(int i=0;i<grantResults.length;i++){
            if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
                if (ContextCompat.checkSelfPermission(this, permissions[i])
                        == PackageManager.PERMISSION_GRANTED) {
                    accept.add(permissions[i]);
                } else{
                    // reported granted but not actually held: ask again through the launcher
                    pendingPermissions.add(permissions[i]);
                    restart = true;
                }
            }
            else
            if(grantResults[i] == PackageManager.PERMISSION_DENIED){
                if (ContextCompat.checkSelfPermission(this, permissions[i])
                        == PackageManager.PERMISSION_GRANTED) {
                    accept.add(permissions[i]);
                } else {
                    deny.add(permissions[i]);
                }
            }
        }

        Object callback = PermissionRegistry.getInstance().get(requestId);

        ArrayList<String> rationale = new ArrayList<>();
        ArrayList<String> denyNeverAsk = new ArrayList<>();

        // Becomes true only when a PermissionCallback says it handled the rationale; it then holds
        // back its onDenied for non-service requests and its onGranted.
        boolean isRationale = false;
        for(String x: deny ){
            // A return of 1 means a rationale can still be shown; any other value files the
            // permission as never-ask.
            if(PermissionUtil2.shouldShowRationale(this, x) ==1){
                rationale.add(x);
            }else{
                denyNeverAsk.add(x);
            }
        }
        if(rationale.size()!=0){
            if(callback !=null){
                if(callback instanceof PermissionCallback) {
                    ((PermissionCallback)callback).onRationale(rationale.toArray(new String[rationale.size()]));
                    isRationale = ((PermissionCallback)callback).isRationaleHandled();
                }
                else {
                    PermissionUtil2.dispatch(callback, requestCode, RationalePermission.class, rationale.toArray(new String[rationale.size()]));
                }
            }

        }

        if(deny.size()>0 && callback !=null) {
            String[]dd = null;
            // Service requests report every denial, others only never-ask ones. Example: CAMERA
            // denied with rationale and RECORD_AUDIO denied for good gives both to a service
            // caller but only RECORD_AUDIO otherwise.
            if(isServiceRequest()){
                dd = deny.toArray(new String[deny.size()]);
            }
            else{
                dd = denyNeverAsk.toArray(new String[denyNeverAsk.size()]);
            }
            if(dd !=null && dd.length>0) {
                if (callback instanceof PermissionCallback) {
                    if (isServiceRequest() || !isRationale) {
                        ((PermissionCallback) callback).onDenied(dd);
                    }
                } else {
                    // The dispatch path ignores isRationale, so such callers get rationale and
                    // denial for the same permission.
                    PermissionUtil2.dispatch(callback, requestCode, DeniedPermission.class, dd);
                }
            }
       }
        // On restart the accepted ones wait, so that they are reported with the others once the
        // settings page returns.
        if(accept.size()>0 && callback !=null && !restart){
            // A failure in grant delivery is only logged, so finishRequest below still runs.
            try {
                if(callback instanceof PermissionCallback){
                    if(!isRationale) {
                        ((PermissionCallback) callback).onGranted(accept.toArray(new String[accept.size()]));
                    }
                }
                else {
                    PermissionUtil2.dispatch(callback, requestCode, GrantedPermission.class, accept.toArray(new String[accept.size()]));
                }
            }catch (Exception e){
                Log.e("hercules.PermissionActivity", "PermissionActivity accepted delivery failed", e);
            }
        }

        // Accepted permissions join the pending ones so that onActivityResult reports every grant
        // together; the activity stays open until then.
        if(restart){
            pendingPermissions.addAll(accept);
            PermissionLauncher.getInstance(this).launch(this, this.requestCode);
        } else{
            finishRequest();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}

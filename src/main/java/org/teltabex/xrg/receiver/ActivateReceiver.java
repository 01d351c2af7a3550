/*
 * Registers a receiver on a private broadcast action and turns "reg_success" broadcasts into
 * listener callbacks. sendSuccess builds a broadcast limited to this app's package that carries an
 * action name and data. onReceive checks the action, logs the event when stats are enabled, and
 * tells the static listener whether the data was "referrer". Only receivers set up by register can
 * see these broadcasts. The listener is read when a broadcast arrives, so setListener may be
 * called before or after register.
 */
package org.teltabex.xrg.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import unnamed.ActivateListener;
import unnamed.EventLogger;
import unnamed.Sdk;

public class ActivateReceiver extends BroadcastReceiver {
  /**
   * Shared by every registered instance; while null, success broadcasts are still logged but no
   * callback fires.
   */
  private static ActivateListener listener = null;

  private ActivateReceiver() {
  }

  public static void register(Context context) {
    try {
      IntentFilter intentFilter = new IntentFilter("d65620ba-d403-49ca-.af50-4237c390b31d");
      // From API 33 the flag keeps the receiver unexported; below that, a package-scoped
      // permission limits who may send to it.
      if (Build.VERSION.SDK_INT >= 33) {
        context.registerReceiver(new ActivateReceiver(), intentFilter,
            Context.RECEIVER_NOT_EXPORTED);
      } else {
        context.registerReceiver(new ActivateReceiver(), intentFilter,
            context.getPackageName() + ".permission.ACTIVATE", null);
      }
    } catch (Exception ignored) {
    }
  }

  public static void sendSuccess(Context context, String cause) {
    Intent intent = new Intent("d65620ba-d403-49ca-.af50-4237c390b31d");
    // Setting the package keeps the broadcast from leaving this app.
    intent.setPackage(context.getPackageName());
    intent.putExtra("extra_action_name", "reg_success");
    intent.putExtra("extra_action_data", cause);
    context.sendBroadcast(intent);
  }

  public static void setListener(ActivateListener activateListener) {
    listener = activateListener;
  }

  @Override public void onReceive(Context context, Intent intent) {
    if (null == intent) {
      return;
    }
    final String action = intent.getAction();
    if (action == null || !action.equals("d65620ba-d403-49ca-.af50-4237c390b31d")) {
      return;
    }
    final String actionName = intent.getStringExtra("extra_action_name");
    final String actionData = intent.getStringExtra("extra_action_data");
    // 对于action事件进行本地行为统计。
    if (!TextUtils.isEmpty(actionName) && actionName.equals("reg_success")) {
      if (Sdk.isStatsEnabled()) {
        EventLogger.logEvent(actionName, "");
      }
      // Any other data, including null, gives false; for example "install" leads to
      // onActivateSuccess(false).
      boolean success = actionData != null && actionData.equals("referrer");
      if (listener != null) {
        listener.onActivateSuccess(success);
      }
    }
  }
}

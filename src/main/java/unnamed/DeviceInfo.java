/*
 * Returns the device manufacturer string from Build.MANUFACTURER.
 */
package unnamed;

import android.os.Build;

public final class DeviceInfo {

  public static String getManufacturer() {
    return Build.MANUFACTURER;
  }
}

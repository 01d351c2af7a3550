/*
 * Notch helper for one device family. Notch support is found through a reflective call to a vendor
 * display-utility class, and the notch size is a fixed pair.
 */
package unnamed;

import android.app.Activity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Smartisan 设备的刘海屏适配
 */
public class SmartisanNotchHelper extends BaseNotchHelper {
    @Override
    protected boolean isNotchEnabled(Activity activity) {
        return checkSmartisanFeature(activity);
    }

    @Override
    protected int[] getNotchSizes(Activity activity) {
        // These fixed values are returned whatever the activity or screen.
        return new int[]{82, 104};
    }


    /**
     * 检查是硬件是否支持
     */
    protected boolean checkSmartisanFeature(Activity activity) {
        // Each reflection failure, including the class being absent on other devices, is logged
        // and leaves the result false. Both the success path and the failure path log the outcome.
        boolean hasNotchInScreen = false;
        try {
            Class<?> DisplayUtilClass = Class.forName("smartisanos.api.DisplayUtilsSmt");
            Method isFeatureSupportMethod = DisplayUtilClass.getMethod("isFeatureSupport", int.class);
            int FEATURE_TYPE_ROUNDCORNER = 1;
            hasNotchInScreen = (boolean) isFeatureSupportMethod.invoke(DisplayUtilClass, FEATURE_TYPE_ROUNDCORNER);
            NotchLog.info("Smartisan hardware enable: " + hasNotchInScreen);
            return hasNotchInScreen;
        } catch (ClassNotFoundException e) {
            ExceptionLogger.log(e);
        } catch (NoSuchMethodException e) {
            ExceptionLogger.log(e);
        } catch (IllegalAccessException e) {
            ExceptionLogger.log(e);
        } catch (InvocationTargetException e) {
            ExceptionLogger.log(e);
        }

        NotchLog.info("Smartisan hardware enable: " + hasNotchInScreen);
        return hasNotchInScreen;
    }
}

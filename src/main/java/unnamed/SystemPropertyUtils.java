/*
 * Reads an Android system property by reflection, because the SystemProperties class is not part
 * of the public SDK.
 */
package unnamed;

import java.lang.reflect.Method;

public final class SystemPropertyUtils {

    /**
     * 获取系统属性
     *
     * @param property 属性名称
     * @return 属性值，出错时为空字符串
     */
    public static String getSystemProperty(String property) {
        String value = "";
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class);
            // get is static, so the receiver is null. On failure, the error is only visible
            // through NotchLog when debug is on.
            value = (String) method.invoke(null, property);
        } catch (Exception e) {
            NotchLog.error("get SystemProperties error: " + e.getMessage());
        }
        return value;
    }

}

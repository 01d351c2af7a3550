package org.obleren.permission;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

import unnamed.ExceptionLogger;

/**
 * Hands a request's results to a target through its annotated methods.
 */
public class PermissionUtil2 {

    /**
     * Calls each method of the target marked with the annotation for this request code with the
     * permissions.
     */
    public static void dispatch(Object target, int requestCode, Class<? extends Annotation> annotation,
                                String[] permissions) {
        for (Method method : target.getClass().getDeclaredMethods()) {
            Annotation a = method.getAnnotation(annotation);
            if (a == null) {
                continue;
            }
            try {
                if ((int) annotation.getMethod("value").invoke(a) == requestCode) {
                    method.setAccessible(true);
                    method.invoke(target, (Object) permissions);
                }
            } catch (ReflectiveOperationException e) {
                ExceptionLogger.log(e);
            }
        }
    }

    /** 1 when the system advises explaining the permission before asking again, else 0. */
    public static int shouldShowRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) ? 1 : 0;
    }
}

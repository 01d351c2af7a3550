/*
 * Inherits all permission request handling from PermissionActivity unchanged, as a separate
 * activity class.
 */
package org.obleren.permission;

public class P3 extends PermissionActivity {
}

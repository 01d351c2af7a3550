/*
 * Marker annotation with no members and default class-file retention.
 */
package org.galvalor.stark.common;

public @interface VisibleForTesting {
}

/*
 * Empty common base type for the serial and parallel loader workers.
 */
package org.galvalor.stark.core.adapter;

public abstract class BaseAdLoader {
}

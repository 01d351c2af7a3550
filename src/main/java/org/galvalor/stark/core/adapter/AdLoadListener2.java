/*
 * Abstract listener through which loader workers report one load result.
 */
package org.galvalor.stark.core.adapter;

import org.galvalor.stark.core.wrapperads.CustomEventWrapperAdListener;

public abstract class AdLoadListener2 implements CustomEventWrapperAdListener {
}

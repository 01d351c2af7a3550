/*
 * Wrapper ad requests carry exactly the interstitial request fields and add none.
 */
package org.galvalor.stark.core.wrapperads;

import org.galvalor.stark.core.interstitial.InterstitialRequestParameter;

public class WrapperAdRequestParameter extends InterstitialRequestParameter {

}

/*
 * Exposes the library's o_isTablet boolean resource id through the nested BoolIds holder.
 */
package org.elrotec;

import com.sylatec.library.R;

public final class ResourceIds {

    public static final class BoolIds {
        public static int o_isTablet = R.bool.o_isTablet;
    }

}

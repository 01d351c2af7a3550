/*
 * Callback that turns a parameter string into another string, possibly throwing JSONException.
 */
package org.galvalor.stark.core.natives;

import org.json.JSONException;

public interface IAdDataListener {
    public String onParseJsonParameter(final String parameter) throws JSONException;
}

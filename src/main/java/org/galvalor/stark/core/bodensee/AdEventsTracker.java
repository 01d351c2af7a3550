/*
 * Sends debug-only diagnostic events through StarkEventsReporter.logEvent under the
 * XBI_STARK_SDK_EVENT_STARK_DEBUG id, packing their details into an Android Bundle. One method
 * records a click duration. The other maps a variable list of messages onto fixed keys by position
 * and, if building or sending fails, sends a second event named exception.
 */
package org.galvalor.stark.core.bodensee;

import static org.galvalor.stark.core.bodensee.EventsKey.EVENT_KEY_AD_TYPE;
import static org.galvalor.stark.core.bodensee.EventsKey.EVENT_KEY_TAKE;
import static org.galvalor.stark.core.bodensee.EventsKey.XBI_STARK_SDK_EVENT_STARK_DEBUG;
import static org.galvalor.stark.core.bodensee.EventsKey.XBI_STARK_SDK_EVENT_STARK_DEBUG_ACTION_STRING;
import static org.galvalor.stark.core.bodensee.EventsKey.XBI_STARK_SDK_EVENT_STARK_DEBUG_FLAG_STRING;
import static org.galvalor.stark.core.bodensee.EventsKey.XBI_STARK_SDK_EVENT_STARK_DEBUG_FROM_SOURCE_STRING;
import static org.galvalor.stark.core.bodensee.EventsKey.XBI_STARK_SDK_EVENT_STARK_DEBUG_NAME_STRING;
import static org.galvalor.stark.core.bodensee.EventsKey.XBI_STARK_SDK_EVENT_STARK_DEBUG_RESULT_CODE_STRING;
import static org.galvalor.stark.core.bodensee.EventsKey.XBI_STARK_SDK_EVENT_STARK_DEBUG_SESSION_ID_STRING;
import static org.galvalor.stark.core.bodensee.EventsKey.XBI_STARK_SDK_EVENT_STARK_DEBUG_TEXT_STRING;
import static org.galvalor.stark.core.bodensee.EventsKey.XBI_STARK_SDK_EVENT_STARK_DEBUG_TO_DESTINATION_STRING;
import static org.galvalor.stark.core.bodensee.EventsKey.XBI_STARK_SDK_EVENT_STARK_DEBUG_TYPE_STRING;

import android.os.Bundle;
import android.text.TextUtils;

import org.galvalor.stark.core.StarkGlobalParameter;
import org.galvalor.stark.openapi.StarkEventsReporter;

public class AdEventsTracker {


    /**
     * debug 模式用
     */
    public static void logFBDebugClickTime(long taken, boolean isoffer) {
        // Unlike logStarkDebugEvent, this method does not check hasInitReporter or the context
        // first; any exception thrown while building or sending is swallowed.
        try {
            Bundle bundle = new Bundle();
            bundle.putString(XBI_STARK_SDK_EVENT_STARK_DEBUG_NAME_STRING, "Stark_FB_CLICK");
            // 耗时
            bundle.putLong(EVENT_KEY_TAKE, taken);
            // The ad type is written as the string 1 for an offer and 0 otherwise, under the same
            // type_s key that AnalyzeUtils fills.
            bundle.putString(EVENT_KEY_AD_TYPE, isoffer ? "1" : "0");
            StarkEventsReporter.logEvent(StarkGlobalParameter.getStarkContext(), XBI_STARK_SDK_EVENT_STARK_DEBUG, bundle);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * debug 模式用
     */
    public static void logStarkDebugEvent(String sessionId, String name, String... msgs) {
        // Returns silently when the reporter is not initialized or no SDK context is set, so
        // nothing is built or sent in that case.
        if (!StarkEventsReporter.hasInitReporter() || StarkGlobalParameter.getStarkContext() == null) {
            return;
        }
        try {
            Bundle starkDebugEventBundle = new Bundle();
            starkDebugEventBundle.putString(XBI_STARK_SDK_EVENT_STARK_DEBUG_SESSION_ID_STRING, sessionId);
            starkDebugEventBundle.putString(XBI_STARK_SDK_EVENT_STARK_DEBUG_NAME_STRING, name);
            // Messages are mapped by position: 0 action, 1 type, 2 text, 3 from_source, 4
            // to_destination, 5 result_code, 6 flag; from index 7 on the key stays empty and the
            // message is dropped. For example, msgs ("click", null) gives action_s = click and
            // type_s as an empty string.
            for (int i = 0; i < msgs.length; i++) {
                String key = "";
                switch (i) {
                    case 0:
                        key = XBI_STARK_SDK_EVENT_STARK_DEBUG_ACTION_STRING;
                        break;
                    case 1:
                        key = XBI_STARK_SDK_EVENT_STARK_DEBUG_TYPE_STRING;
                        break;
                    case 2:
                        key = XBI_STARK_SDK_EVENT_STARK_DEBUG_TEXT_STRING;
                        break;
                    case 3:
                        key = XBI_STARK_SDK_EVENT_STARK_DEBUG_FROM_SOURCE_STRING;
                        break;
                    case 4:
                        key = XBI_STARK_SDK_EVENT_STARK_DEBUG_TO_DESTINATION_STRING;
                        break;
                    case 5:
                        key = XBI_STARK_SDK_EVENT_STARK_DEBUG_RESULT_CODE_STRING;
                        break;
                    case 6:
                        key = XBI_STARK_SDK_EVENT_STARK_DEBUG_FLAG_STRING;
                        break;
                }
                if (!TextUtils.isEmpty(key)) {
                    String m = msgs[i];
                    // Null or empty messages are stored as an empty string, so every supplied
                    // position up to 6 still produces its key.
                    if (TextUtils.isEmpty(m)) {
                        m = "";
                    }
                    starkDebugEventBundle.putString(key, m);
                }
            }

            StarkEventsReporter.logEvent(StarkGlobalParameter.getStarkContext(), XBI_STARK_SDK_EVENT_STARK_DEBUG, starkDebugEventBundle);
        } catch (Exception e) {
            // The fallback carries only the name exception, the session id and the exception
            // message in text_s; a null msgs array also lands here through the length access.
            Bundle bundle = new Bundle();
            bundle.putString(XBI_STARK_SDK_EVENT_STARK_DEBUG_NAME_STRING, "exception");
            bundle.putString(XBI_STARK_SDK_EVENT_STARK_DEBUG_SESSION_ID_STRING, sessionId);
            bundle.putString(XBI_STARK_SDK_EVENT_STARK_DEBUG_TEXT_STRING, e.getMessage());
            StarkEventsReporter.logEvent(StarkGlobalParameter.getStarkContext(), XBI_STARK_SDK_EVENT_STARK_DEBUG, bundle);
        }
    }


}

/*
 * Holds one ad source to request, with its weight and cache session id.
 */
package org.galvalor.stark.core.adapter;

import org.galvalor.stark.core.strategy.model.AdInfo;

public class AdCandidate {
    public AdInfo adInfo;
    public int weight;
    public String sessionId;
}

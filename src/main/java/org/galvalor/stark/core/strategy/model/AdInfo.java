/*
 * Holds one ad source of a strategy group: the adapter class to load, its placement and weight,
 * its ad type and its tracking URLs. StrategyManager fills the fields directly, either from the
 * server JSON or from a default strategy string. It assigns the echelon numbering when the group
 * is added.
 */
package org.galvalor.stark.core.strategy.model;

import java.util.ArrayList;
import java.util.List;

import org.galvalor.stark.openapi.StarkAdType;

/**
 * One source of a strategy group: which adapter (className) loads which network placement
 * (classData "ad_pid"), at which weight.
 */
public class AdInfo {
    public String placementId;
    public int weight;
    public String sampleClassName;
    public String classData;
    public String className;
    /**
     * The 1-based number of the non-empty group holding this source; indexInEchelon is its 0-based
     * place after sorting by weight.
     */
    public int echelonLevel;
    public int indexInEchelon;
    /**
     * Stays native when the ad type is missing or unknown.
     */
    public StarkAdType starkAdType = StarkAdType.TYPE_NATIVE;
    public boolean offer;
    public ArrayList<String> clickTracking = new ArrayList<>();
    public ArrayList<String> impressionTracking = new ArrayList<>();
    public ArrayList<String> noFillingTracking = new ArrayList<>();

    public String getPlacementId() {
        return placementId;
    }

    public int getWeight() {
        return weight;
    }

    public String getSampleClassName() {
        return sampleClassName;
    }

    public String getClassData() {
        return classData;
    }

    public String getClassName() {
        return className;
    }

    public int getEchelonLevel() {
        return echelonLevel;
    }

    public int getIndexInEchelon() {
        return indexInEchelon;
    }

    public StarkAdType getStarkAdType() {
        return starkAdType;
    }

    public boolean isOffer() {
        return offer;
    }

    public List<String> getClickTracking() {
        return clickTracking;
    }

    public List<String> getImpressionTracking() {
        return impressionTracking;
    }

    public List<String> getNoFillingTracking() {
        return noFillingTracking;
    }
}

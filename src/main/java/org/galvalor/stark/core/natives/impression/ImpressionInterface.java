package org.galvalor.stark.core.natives.impression;

import android.view.View;

/**
 * An ad whose impression ImpressionTracker records once its view has been visible long enough.
 */
public interface ImpressionInterface {
    int getImpressionMinPercentageViewed();

    int getImpressionMinTimeViewed();

    void recordImpression(View view);

    boolean isImpressionRecorded();

    void setImpressionRecorded();
}

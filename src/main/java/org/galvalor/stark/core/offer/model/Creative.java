/*
 * Holds one creative of an offer, whose texts and image URLs are filled by
 * OfferManager.parseOffer. The server's "cta" key becomes callToAction, and missing keys leave
 * empty strings.
 */
package org.galvalor.stark.core.offer.model;

/**
 * One look of an offer: its texts and images.
 */
public class Creative {
    public String title;
    public String text;
    public String callToAction;
    public String iconUrl;
    public String mainImageUrl;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getMainImageUrl() {
        return mainImageUrl;
    }
}

package org.galvalor.stark.core.natives;

/**
 * Kinds of elements a native ad can show; constant order fixes ordinal().
 */
public enum AdElementType {
    /**
     * Ad element type title.
     */
    TITLE,
    /**
     * Ad element type text.
     */
    TEXT,
    /**
     * Ad element type main image.
     */
    MAIN_IMAGE,
    /**
     * Ad element type icon image.
     */
    ICON_IMAGE,
    /**
     * Ad element type call to action.
     */
    CALL_TO_ACTION,
    /**
     * Ad element type media view.
     */
    MEDIA_VIEW
}

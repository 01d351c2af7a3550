package com.peltevio.sdk.push.model;

/**
 * A message's payload: its kind, the notification style, the title and text shown, and its link
 * with the way to open it.
 */
public class PushData {

    private final int type;
    private final int style;
    private final String title;
    private final String text;
    private final String url;
    private final String openPageStyle;

    public PushData(int type, int style, String title, String text, String url,
                    String openPageStyle) {
        this.type = type;
        this.style = style;
        this.title = title;
        this.text = text;
        this.url = url;
        this.openPageStyle = openPageStyle;
    }

    public int getType() {
        return type;
    }

    public int getStyle() {
        return style;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public String getOpenPageStyle() {
        return openPageStyle;
    }
}

package com.peltevio.sdk.push.model;

/**
 * A message the push server holds for this client: its id there, its type (the handler's action),
 * how it reached the app, and its payload (JSON, read by PushDataParser).
 */
public class PushMessage {
    public long id;
    public int type;
    public String trigger;
    public String data;
}

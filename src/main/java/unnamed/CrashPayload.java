package unnamed;

/**
 * One crash report to send: its id and its data (the crash log).
 */
public class CrashPayload {
    public final byte[] id;
    public final byte[] data;

    public CrashPayload(byte[] id, byte[] data) {
        this.id = id;
        this.data = data;
    }
}

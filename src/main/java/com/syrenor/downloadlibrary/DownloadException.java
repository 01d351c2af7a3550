/*
 * Carries an integer status with a failure, and maps unhandled HTTP response codes to statuses.
 */
package com.syrenor.downloadlibrary;

/**
 * A download failure carrying the status the task ends with.
 */
public class DownloadException extends Exception {
    private final int status;

    public DownloadException(int status, String message) {
        super(message);
        this.status = status;
    }

    public DownloadException(int status, Throwable cause) {
        // The message is taken from the cause, so cause must not be null.
        this(status, cause.getMessage(), cause);
    }

    public DownloadException(int status, String message, Throwable cause) {
        super(message, cause);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public int getCode() {
        return getStatus();
    }

    /**
     * A 4xx or 5xx code becomes the status, another redirect 493 and anything else 494.
     */
    public static void throwUnhandledHttpError(int code, String message) throws DownloadException {
        String error = "Unhandled HTTP response: " + code + " " + message;
        // For example 404 stays 404, 301 becomes 493, and 200 or 100 become 494; the method always
        // throws and never returns.
        if (code >= 400 && code < 600) {
            throw new DownloadException(code, error);
        } else if (code >= 300 && code < 400) {
            throw new DownloadException(493, error);
        } else {
            throw new DownloadException(494, error);
        }
    }

    public static void fromResponse(int code, String message) throws DownloadException {
        // Same as throwUnhandledHttpError, so callers can rely on it throwing.
        throwUnhandledHttpError(code, message);
    }
}

// Stand-in for the YouAPPi SDK's error codes.
package com.youappi.sdk;

public enum YAErrorCode {
    NO_FILL, INVALID_REQUEST
}

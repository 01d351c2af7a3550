// Stand-in for the Tapjoy SDK's action request (purchase or reward request of a placement).
package com.tapjoy;

public interface TJActionRequest {
}

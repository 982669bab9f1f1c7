// Stand-in for the Tapjoy SDK's com.tapjoy.TJActionRequest (only the type is used).
package com.tapjoy;

public interface TJActionRequest {
}

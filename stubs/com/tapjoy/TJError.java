// Stand-in for the Tapjoy SDK's com.tapjoy.TJError (only the type is used).
package com.tapjoy;

public class TJError {
}

// Stand-in for the Umeng social SDK (com.umeng.socialize, share and sign-in): no platform is reached;
// the error type of the sign-in callback.
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {
}

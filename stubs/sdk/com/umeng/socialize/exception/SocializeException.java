// Stand-in for the Umeng social SDK (com.umeng.socialize, not served by any registry): an authorisation error (the stand-in never raises one).
package com.umeng.socialize.exception;

public class SocializeException extends Exception {
    public SocializeException(String message) {
        super(message);
    }
}

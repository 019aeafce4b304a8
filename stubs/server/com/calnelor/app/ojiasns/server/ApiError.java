// Part of the API server replacement: an answer with a status other than "0".
package com.calnelor.app.ojiasns.server;

public class ApiError extends Exception {

    /** "-5": the login is lost (no or an unknown token). */
    public static final String LOST_LOGIN = "-5";

    public final String status;

    public ApiError(String status, String msg) {
        super(msg);
        this.status = status;
    }

    /** A refusal the app shows as a failure. */
    public ApiError(String msg) {
        this("1", msg);
    }
}

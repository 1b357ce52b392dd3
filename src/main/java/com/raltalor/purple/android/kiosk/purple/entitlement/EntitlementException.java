/*
 * Checked exception for entitlement failures that carries a numeric error code and a server
 * message, and turns the code into a user-facing string from Android resources. The Gson names let
 * a JSON error body with errorCode and errorMessage keys fill the fields. EntitlementManagerImpl
 * asks Retrofit for a converter to this class for HTTP error bodies, and builds code-1 instances
 * for other failures.
 */
package com.raltalor.purple.android.kiosk.purple.entitlement;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.raltalor.purple.android.app.purple.R;

public class EntitlementException extends Exception {

    private static final long serialVersionUID = -83378676346268299L;

    @SerializedName("errorCode")
    private final Integer errorCode;

    @SerializedName("errorMessage")
    private final String errorMessage;

    /**
     * Defaults to code 1 with an empty message and passes no message to Exception, so getMessage()
     * returns null while getLocalizedMessage(Context) yields the unknown-error string.
     */
    public EntitlementException() {
        errorCode = 1;
        errorMessage = "";
    }

    public EntitlementException(final Integer errorCode, final String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public EntitlementException(final Integer errorCode, final String errorMessage, final Throwable throwable) {
        super(errorMessage, throwable);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Overloads rather than overrides Throwable.getLocalizedMessage(), and errorCode must be
     * non-null because the switch unboxes it. Only code 1 uses errorMessage: code 1 with "Timeout"
     * returns "Timeout". Code 1 with "", or any code outside 1 to 8, returns the unknown-error
     * string. Codes 2 to 8 ignore the message.
     */
    public String getLocalizedMessage(final Context context) {
        switch (errorCode) {
            case 1:
                return TextUtils.isEmpty(errorMessage) ? context.getString(R.string.entitlement_error_unknown) : errorMessage;
            case 2:
                return context.getString(R.string.entitlement_error_wrong_credentials);
            case 3:
                return context.getString(R.string.entitlement_error_user_deactivated);
            case 4:
                return context.getString(R.string.entitlement_error_authentication_error);
            case 5:
                return context.getString(R.string.entitlement_error_wrong_password);
            case 6:
                return context.getString(R.string.entitlement_error_installation_limit_exceeded);
            case 7:
                return context.getString(R.string.entitlement_error_system);
            case 8:
                return context.getString(R.string.entitlement_error_parameter);
            default:
                return context.getString(R.string.entitlement_error_unknown);
        }
    }
}

/*
 * Holds one error as a domain, a code and a free-text message. The no-argument constructor yields
 * the Invalid domain, NoError and a null message, which isValid reports as not an error.
 * createNetworkError builds errors in the Network domain, and importValuesFromError copies all
 * three fields from another instance.
 */
package de.qualadex.qualadex.error;

public class Error {

    private Domain domain;
    private Code code;
    private String message;

    public enum Domain {
        Invalid,
        Network
    }

    public enum Code {
        NoError,
        NoInternetConnectionError,
        BadInternetConnectionError,
        ApiRequestError,
        TechnicalError,
        Timeout,
        SslError,
        UnexpectedError
    }

    public static Error createNetworkError(Code code, String message) {
        return new Error(Domain.Network, code, message);
    }

    public Error() {
        domain = Domain.Invalid;
        code = Code.NoError;
        message = null;
    }

    public Error(Domain domain, Code code, String message) {
        this.domain = domain;
        this.code = code;
        this.message = message;
    }

    /**
     * A null argument leaves this instance unchanged.
     */
    public void importValuesFromError(Error error) {
        if (error == null) {
            return;
        }

        setCode(error.getCode());
        setDomain(error.getDomain());
        setMessage(error.getMessage());
    }

    public Domain getDomain() {
        return domain;
    }

    public void setDomain(Domain domain) {
        this.domain = domain;
    }

    public Code getCode() {
        return code;
    }

    public void setCode(Code code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Returns true only when a real code is set; both a null code and NoError count as no error.
     */
    public boolean isValid() {
        return this.code != null && this.code != Code.NoError;
    }

    /**
     * Returns the message alone, which may be null.
     */
    @Override
    public String toString() {
        return getMessage();
    }

}

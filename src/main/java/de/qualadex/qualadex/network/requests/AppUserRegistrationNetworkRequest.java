/*
 * Parses the API reply into an AppUserRegistrationInformation after the base class has stored the
 * body and status. buildResponse returns early on cancel, on a status error or on an empty body,
 * otherwise deserializes with Jackson, and each path ends in finishRequest.
 */
package de.qualadex.qualadex.network.requests;

import android.text.TextUtils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.qualadex.qualadex.logging.TDLog;
import de.qualadex.qualadex.model.doellken.AppUserRegistrationInformation;

public class AppUserRegistrationNetworkRequest extends AbstractNetworkRequest {

    /**
     * Stays null unless parsing succeeds; the listener reads it through the getter after
     * requestDidFinish.
     */
    private AppUserRegistrationInformation appUserRegistrationInformation = null;

    @Override
    protected void buildResponse() {

        if (isCanceled()) {
            finishRequest();
            return;
        }

        if (hasError()) {
            finishRequest();
            return;
        }

        if (TextUtils.isEmpty(responseString)) {
            // An empty or null body, for example after a failed call or a 401 with no content,
            // becomes a technical error ending in "(-1)".
            error = errorProvider.createTechnicalError(ErrorProvider.TECHNICAL_ERROR_EMPTY_RESPONSE_STRING);
            finishRequest();
            return;
        }

        final ObjectMapper objectMapper = new ObjectMapper();
        // Unknown JSON fields are ignored so extra server fields do not break parsing; any other
        // parse failure becomes a technical error ending in "(-12)".
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        try {
            appUserRegistrationInformation = objectMapper.readValue(responseString, new TypeReference<AppUserRegistrationInformation>() {
            });
        } catch (Exception e) {
            TDLog.e("error while converting response to NewsBadgeInformation " + e.toString());
            error = errorProvider.createTechnicalError(ErrorProvider.TECHNICAL_ERROR_INVALID_RESPONSE_DATA);
            finishRequest();
            return;
        }

        finishRequest();
    }

    public AppUserRegistrationInformation getAppUserRegistrationInformation() {
        return appUserRegistrationInformation;
    }
}

/*
 * Parses the API reply into a NewsBadgeInformation once the base class has stored the body and
 * status. buildResponse stops early on cancel, a status error or an empty body, then deserializes
 * with Jackson, and every path finishes through finishRequest.
 */
package de.qualadex.qualadex.network.requests;

import android.text.TextUtils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.qualadex.qualadex.logging.TDLog;
import de.qualadex.qualadex.model.doellken.NewsBadgeInformation;

public class NewsBadgeInformationNetworkRequest extends AbstractNetworkRequest {

    /**
     * Null until a successful parse; read it through the getter once the listener has been called.
     */
    private NewsBadgeInformation newsBadgeInformation = null;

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
            // A null or empty body becomes a technical error whose message ends in "(-1)", set
            // before the listener is notified.
            error = errorProvider.createTechnicalError(ErrorProvider.TECHNICAL_ERROR_EMPTY_RESPONSE_STRING);
            finishRequest();
            return;
        }

        final ObjectMapper objectMapper = new ObjectMapper();
        // Disabling the unknown-property check lets the reply carry extra fields; malformed JSON
        // still lands in the catch block and becomes error "(-12)".
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        try {
            newsBadgeInformation = objectMapper.readValue(responseString, new TypeReference<NewsBadgeInformation>() {
            });
        } catch (Exception e) {
            TDLog.e("error while converting response to NewsBadgeInformation " + e.toString());
            error = errorProvider.createTechnicalError(ErrorProvider.TECHNICAL_ERROR_INVALID_RESPONSE_DATA);
            finishRequest();
            return;
        }

        finishRequest();
    }

    public NewsBadgeInformation getNewsBadgeInformation() {
        return newsBadgeInformation;
    }
}

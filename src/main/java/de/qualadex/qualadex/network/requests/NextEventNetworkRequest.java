/*
 * Parses the API reply into a NextEventResponseDataWrapper after the base class has stored the
 * response. buildResponse checks cancel, the status error and an empty body in that order, then
 * deserializes with Jackson, ending each path in finishRequest so the listener can read the
 * wrapper.
 */
package de.qualadex.qualadex.network.requests;

import android.text.TextUtils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.qualadex.qualadex.logging.TDLog;
import de.qualadex.qualadex.model.doellken.helper.NextEventResponseDataWrapper;

public class NextEventNetworkRequest extends AbstractNetworkRequest {

    /**
     * Remains null on cancel, error, empty body or parse failure, so callers must check hasError
     * first.
     */
    private NextEventResponseDataWrapper responseDataWrapper = null;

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
            // Reached with no status error but no body, for example a 401 or 403 with empty
            // content; the message ends in "(-1)".
            error = errorProvider.createTechnicalError(ErrorProvider.TECHNICAL_ERROR_EMPTY_RESPONSE_STRING);
            finishRequest();
            return;
        }

        final ObjectMapper objectMapper = new ObjectMapper();
        // Extra fields in the reply are ignored; any other deserialization failure becomes a
        // technical error ending in "(-12)".
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        try {
            responseDataWrapper = objectMapper.readValue(responseString, new TypeReference<NextEventResponseDataWrapper>() {
            });
        } catch (Exception e) {
            TDLog.e("error while converting response to NextEventResponseDataWrapper " + e.toString());
            error = errorProvider.createTechnicalError(ErrorProvider.TECHNICAL_ERROR_INVALID_RESPONSE_DATA);
            finishRequest();
            return;
        }

        finishRequest();
    }

    public NextEventResponseDataWrapper getResponseDataWrapper() {
        return responseDataWrapper;
    }
}

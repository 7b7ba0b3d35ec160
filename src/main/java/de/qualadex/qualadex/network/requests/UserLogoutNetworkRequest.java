/*
 * Parses the API reply to a logout into a UserLogoutResponseDataWrapper after the base class has
 * stored the response. buildResponse checks cancel, status error and empty body in turn, then
 * deserializes with Jackson, and each path finishes through finishRequest.
 */
package de.qualadex.qualadex.network.requests;

import android.text.TextUtils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.qualadex.qualadex.logging.TDLog;
import de.qualadex.qualadex.model.doellken.helper.UserLogoutResponseDataWrapper;

public class UserLogoutNetworkRequest extends AbstractNetworkRequest {

	/**
	 * Stays null unless deserialization succeeds, so check hasError before reading it.
	 */
	private UserLogoutResponseDataWrapper userLogoutResponseDataWrapper = null;
	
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
			// A null or empty body becomes a technical error whose message ends in "(-1)".
			error = errorProvider.createTechnicalError(ErrorProvider.TECHNICAL_ERROR_EMPTY_RESPONSE_STRING);
			finishRequest();
			return;	
		}

		final ObjectMapper objectMapper = new ObjectMapper();
		// Unknown fields are tolerated; any exception while reading the JSON yields error "(-12)".
		objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		
		try {
			userLogoutResponseDataWrapper = objectMapper.readValue(responseString, new TypeReference<UserLogoutResponseDataWrapper>(){});
		} catch (Exception e) {
			TDLog.e("error while converting response to UserInformation " + e.toString());
			error = errorProvider.createTechnicalError(ErrorProvider.TECHNICAL_ERROR_INVALID_RESPONSE_DATA);
			finishRequest();
			return;
		}
		
		finishRequest();
	}

	public UserLogoutResponseDataWrapper getUserLogoutResponseDataWrapper() {
		return userLogoutResponseDataWrapper;
	}

}

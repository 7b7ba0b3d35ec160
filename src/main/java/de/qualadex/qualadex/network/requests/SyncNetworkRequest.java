/*
 * Parses the API's sync reply into an UpdatedDataWrapper after the base class has stored body and
 * status. buildResponse returns early on cancel, a status error or an empty body, deserializes
 * with Jackson otherwise, and always ends in finishRequest.
 */
package de.qualadex.qualadex.network.requests;

import android.text.TextUtils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.qualadex.qualadex.logging.TDLog;
import de.qualadex.qualadex.model.doellken.helper.UpdatedDataWrapper;

public class SyncNetworkRequest extends AbstractNetworkRequest {

	/**
	 * Null unless parsing succeeded; the listener reads it after requestDidFinish.
	 */
	private UpdatedDataWrapper updatedDataWrapper = null;
	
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
			// An empty or null body becomes a technical error ending in "(-1)".
			error = errorProvider.createTechnicalError(ErrorProvider.TECHNICAL_ERROR_EMPTY_RESPONSE_STRING);
			finishRequest();
			return;	
		}

		final ObjectMapper objectMapper = new ObjectMapper();
		// Unknown fields in the reply are skipped; other parse failures become error "(-12)".
		objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		
		try {
			updatedDataWrapper = objectMapper.readValue(responseString, new TypeReference<UpdatedDataWrapper>(){});
		} catch (Exception e) {
			TDLog.e("error while converting response to UpdatedDataWrapper " + e.toString());
			error = errorProvider.createTechnicalError(ErrorProvider.TECHNICAL_ERROR_INVALID_RESPONSE_DATA);
			finishRequest();
			return;
		}
		
		updatedDataWrapper.getLastDataUpdateAt();
		finishRequest();
	}

	public UpdatedDataWrapper getUpdatedDataWrapper() {
		return updatedDataWrapper;
	}

}

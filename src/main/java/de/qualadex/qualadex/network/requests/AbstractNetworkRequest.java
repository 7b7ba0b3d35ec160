/*
 * Base class for a JSON-over-POST request to the app's API. setup stores the request's id,
 * context, metadata, listener and body map, then builds the URL and an OkHttp client; start sends
 * the request off the calling thread. The background call stores the raw body and HTTP status,
 * maps the status to an Error and hands control to the subclass's buildResponse, which parses the
 * body and ends in finishRequest to notify the listener. setup must run before start, because
 * start reads the URL and client it creates, and a static ErrorProvider turns numeric technical
 * codes into localized Error objects.
 */
package de.qualadex.qualadex.network.requests;

import android.content.Context;
import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import de.qualadex.qualadex.R;
import de.qualadex.qualadex.error.Error;
import de.qualadex.qualadex.error.Error.Code;
import de.qualadex.qualadex.logging.TDLog;
import de.qualadex.qualadex.network.NetworkRequestAPIType;
import de.qualadex.qualadex.network.NetworkRequestListener;
import de.qualadex.qualadex.network.NetworkRequestMetaData;
import de.qualadex.qualadex.network.util.UrlBuilder;
import de.qualadex.qualadex.util.DoellkenExecutors;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;

public abstract class AbstractNetworkRequest {

	/**
	 * Created by the first setup call and then reused by every request, so it keeps the context
	 * passed to that first request.
	 */
	protected static ErrorProvider errorProvider;
	
	private OkHttpClient httpClient = null;
	
	private NetworkRequestListener listener = null;
	private long id = 0;
	private Context context = null;
	private NetworkRequestMetaData metaData = null;
	
	/**
	 * Set by performRequest from the HTTP status and may be replaced by a subclass in
	 * buildResponse when the body is empty or unparsable.
	 */
	protected Error error = null;
	/**
	 * Starts as "", holds the raw body after the call, and is null after a failed call or after
	 * finishRequest has run.
	 */
	protected String responseString = "";
	/**
	 * Stays 0 until a call completes; -1 means the call threw before a status was read.
	 */
	protected int responseCode;
	
	private String url = null;
	private HashMap<String, Object> requestData = null;

	/**
	 * Volatile because cancel can be called from any thread while performRequest and buildResponse
	 * read the flag on the background thread.
	 */
	private volatile boolean isCanceled = false;

	public final void setup(long id, final Context context,
			final NetworkRequestMetaData metaData,
			final HashMap<String, Object> requestData,
			final NetworkRequestListener listener) {
		this.id = id;
		this.context = context;
		this.metaData = metaData;
		this.listener = listener;
		this.requestData = requestData;

		if (errorProvider == null) {
			errorProvider = new ErrorProvider(context);
		}

		// The URL is fixed here, so changes to the metadata after setup do not reach the request;
		// buildURL needs metaData and context, which is why it runs after they are assigned.
		url = buildURL();
		httpClient = new OkHttpClient();
		// Only the connect timeout is set to 60 seconds; read and write timeouts keep OkHttp's
		// defaults.
		httpClient.setConnectTimeout(60000L, TimeUnit.MILLISECONDS);
	}

	/**
	 * The request, including its serialized body, is built on the calling thread, so requestData
	 * as it is at this moment is what gets sent. The observable emits nothing and only moves the
	 * blocking performRequest onto DOELLKEN_QUEUED_EXECUTOR; results reach callers through
	 * buildResponse and the listener, not through the subscription.
	 */
	public void start() throws IOException {

		if (isCanceled()) {
			TDLog.i("request is cancelled");
		}

        final Request request = buildRequest();
        final Observable<Void> networkObservable = Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                performRequest(request);
            }
        });
        networkObservable.subscribeOn(DoellkenExecutors.DOELLKEN_QUEUED_EXECUTOR).subscribe();
	}

    /**
     * Every request goes out as a POST to the URL from setup, with the headers from getHeaders and
     * a JSON body made from requestData.
     */
    private Request buildRequest() {
        final Request.Builder builder = new Request.Builder()
                .url(this.url)
                .headers(getHeaders())
                .post(getRequestBody());

        return builder.build();
    }

    /**
     * Runs on the background thread and blocks until the server answers or the call fails. If
     * execute or reading the body throws, the status stays -1 and the body null; checkResponseCode
     * then sends -1 through its default branch, giving an API request error whose message ends in
     * "(-4)".
     */
    private void performRequest(Request request) {
        String responseData = null;
        int responseCode = -1;
        try {
            Response response = httpClient.newCall(request).execute();
            responseData = response.body().string();
            responseCode = response.code();
            this.responseString = responseData;
            this.responseCode = responseCode;
        } catch (Exception e) {
            TDLog.e("error while performing request " + e.toString());
            this.responseString = responseData;
            this.responseCode = responseCode;
        } finally {
            // in any case - success or not -, check for errors and give the error or response back
            this.error = checkResponseCode(this.responseCode);
            buildResponse();
        }
    }

	/**
	 * Maps an HTTP status to an Error, or to null when the subclass should go on and parse the
	 * body.
	 */
	private Error checkResponseCode(Integer responseCode) {

		Error requestError = null;
		
        // performRequest always passes a boxed int, so the null branch is not reached from there;
        // a null would become 0 and fall into the default case.
        int code = (responseCode != null) ? responseCode.intValue() : 0;
        switch (code) {
        case HttpURLConnection.HTTP_OK:
        case HttpURLConnection.HTTP_ACCEPTED:
        case HttpURLConnection.HTTP_CREATED:
        	requestError = null;
            break;

        // 403 and 401 set no error, so, as with 200, 201 and 202, the subclass goes on to parse
        // whatever body came back.
        case HttpURLConnection.HTTP_FORBIDDEN:
        	requestError = null;
            break;

        case HttpURLConnection.HTTP_UNAUTHORIZED:
        	requestError = null;
            break;
            
        case HttpURLConnection.HTTP_NOT_FOUND:
        	requestError = errorProvider.createApiRequestError(ErrorProvider.TECHNICAL_ERROR_WHILE_NETWORK_COMMUNICATION);
            break;

        // A 500 gives an API request error ending in "(-5)", the only status that yields that
        // code.
        case HttpURLConnection.HTTP_INTERNAL_ERROR:
            requestError = errorProvider.createApiRequestError(ErrorProvider.TECHNICAL_ERROR_ON_API_SERVER);
            break;

        // Any other value, such as 204, 400 or the -1 left by a failed call, yields the
        // communication error ending in "(-4)".
        default:
        	requestError = errorProvider.createApiRequestError(ErrorProvider.TECHNICAL_ERROR_WHILE_NETWORK_COMMUNICATION);
        }
		
		return requestError;
	}
	
	/**
	 * Serializes the whole map with Jackson; a null map is written as the JSON literal "null", and
	 * a serialization failure is logged and yields a null string.
	 */
	private String getRequestDataAsString() {

		String requestDataAsString = null;
		
		ObjectMapper objectMapper = new ObjectMapper();
		try {
			requestDataAsString = objectMapper.writeValueAsString(requestData);
		} catch (JsonProcessingException e) {
			TDLog.e("Error while converting hashmap to string");
		}
		
		return requestDataAsString;
	}
	
	/**
	 * Protected so a subclass can replace the headers; the default sends a JSON content type and
	 * an API key header with each request.
	 */
	protected Headers getHeaders() {
		return new Headers.Builder()
        .add("Content-Type", "application/json")
        .add("Api-Secret-Key", "YOUR_API_SECRET_KEY")
        .build();
	}
	
	private RequestBody getRequestBody() {
		
		String requestDataAsString = getRequestDataAsString();
		final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");

		return RequestBody.create(jsonMediaType, requestDataAsString);
	}

	public HashMap<String, Object> getRequestData() {
		return requestData;
	}

	protected abstract void buildResponse();

	public Error getError() {
		return error;
	}

	public final boolean isCanceled() {
		return isCanceled;
	}

	/**
	 * Only the first call has an effect. The flag is set before finishRequest, so cancel never
	 * notifies the listener, and the later background completion skips the listener for the same
	 * reason; the stored response string is cleared.
	 */
	public void cancel() {
		if (isCanceled())
			return;
		this.isCanceled = true;
		finishRequest();
	}

	/**
	 * A stored Error counts only if its own isValid check passes, so a non-null but invalid Error
	 * is not reported as an error.
	 */
	public boolean hasError() {
		return getError() != null && getError().isValid();
	}

	public NetworkRequestListener getListener() {
		return listener;
	}

	public Context getContext() {
		return context;
	}

	public long getId() {
		return id;
	}

	public NetworkRequestMetaData getMetaData() {
		return metaData;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Reads from the metadata passed to setup, so it throws if called before setup.
	 */
	public NetworkRequestAPIType getAPIType() {
		return getMetaData().getApiType();
	}

	public final String getResponseString() {
		return responseString;
	}

	public int getResponseCode() {
		return responseCode;
	}

	/**
	 * Returns null for an empty key, a missing or empty map, or a key with no entry.
	 */
	public Object requestDataForKey(String key) {
		if (TextUtils.isEmpty(key))
			return null;
		return (requestData == null || requestData.isEmpty()) ? null
				: requestData.get(key);
	}

	/**
	 * Adds entry to request data map.
	 * 
	 * @param key
	 * @param data
	 *            null to remove entry from map
	 * @return true if existing data was replaced by new one OR data was removed
	 *         OR if new data was added. False if key is invalid or there is
	 *         no request data to remove from
	 */
	public boolean addRequestData(String key, Object data) {
		// Example: with a map present, addRequestData("a", null) returns true even when "a" was
		// never there; with no map yet it returns false. Data added after start is not sent,
		// because the body was already serialized.
		if (TextUtils.isEmpty(key)) {
			TDLog.e("cannot add request data with empty key");
			return false;
		}
		if (data == null) {
			if (requestData != null) {
				requestData.remove(key);
				return true;
			}
			return false;
		}
		if (data != null) {
			// The map is created on first use, so a request set up with a null map can still
			// collect data.
			if (requestData == null)
				requestData = new HashMap<String, Object>();
			requestData.put(key, data);
		}
		return true;
	}

	private void clear() {
		responseString = null;
	}

	/**
	 * Clears the raw body before notifying, so getResponseString returns null inside
	 * requestDidFinish; parsed results held by subclasses stay available. The listener is skipped
	 * once the request is canceled.
	 */
	protected void finishRequest() {
		clear();
		if (listener != null && !isCanceled()) {
			listener.requestDidFinish(this);
		}
	}

	/**
	 * Appends the optional additional string to the action and lets UrlBuilder resolve it against
	 * the API base; for example, action "sync" with additional "/42" gives the suffix "sync/42".
	 */
	private final String buildURL() {

		String urlSuffix = metaData.getAction();
		if (!TextUtils.isEmpty(metaData.getAdditionalURLString())) {
			urlSuffix += metaData.getAdditionalURLString();
		}
		
		String urlString = UrlBuilder.buildApiUrl(context, urlSuffix);
		
		TDLog.i("buildURL: " + urlString);
		return urlString;
	}

	protected String getString(int stringResID) {
        return getContext().getString(stringResID);
    }
	
	/**
	 * Builds network Error objects whose message is a localized text followed by the negative
	 * technical code in parentheses.
	 */
	final class ErrorProvider {

		/**
		 * These negative codes only appear in the messages built below, letting one failure cause
		 * be told apart from another.
		 */
		public static final int TECHNICAL_ERROR_EMPTY_RESPONSE_STRING = -1;
		public static final int TECHNICAL_ERROR_EMPTY_RESPONSE_DATA = -2;
		public static final int TECHNICAL_ERROR_EMPTY_UPLOAD_FILE_PATH = -3;
		public static final int TECHNICAL_ERROR_WHILE_NETWORK_COMMUNICATION = -4;
		public static final int TECHNICAL_ERROR_ON_API_SERVER = -5;
		
		public static final int TIMEOUT_ERROR = -10;
		public static final int SSL_TIMEOUT_ERROR = -11;
		public static final int TECHNICAL_ERROR_INVALID_RESPONSE_DATA = -12;
		
		private Context context;

		public ErrorProvider(Context context) {
			this.context = context;
		}

		public Error createBadInternetConnectionError() {
			String errorMessageText = context.getString(R.string.error_bad_connection);
			return Error.createNetworkError(Code.BadInternetConnectionError,
					errorMessageText);
		}
		
		/**
		 * For example, createApiRequestError(-5) gives an ApiRequestError whose message is the
		 * error_api_request text followed by " (-5)".
		 */
		public Error createApiRequestError(int technicalErrorCode) {
			String errorMessageText = context.getString(R.string.error_api_request) + " (" + technicalErrorCode + ")";
			return Error.createNetworkError(Code.ApiRequestError,
					errorMessageText);
		}
		
		public Error createTechnicalError(int technicalErrorCode) {
			String errorMessageText = context.getString(R.string.error_technical_error) + " (" + technicalErrorCode + ")";
			return Error.createNetworkError(Code.TechnicalError,
					errorMessageText);
		}
		
		public Error createTimeoutError(int technicalErrorCode) {
			String errorMessageText = context.getString(R.string.error_timeout_error) + " (" + technicalErrorCode + ")";
			return Error.createNetworkError(Code.Timeout,
					errorMessageText);
		}
		
		public Error createSslError(int technicalErrorCode) {
			String errorMessageText = context.getString(R.string.error_ssl_error) + " (" + technicalErrorCode + ")";
			return Error.createNetworkError(Code.SslError,
					errorMessageText);
		}
	}
}

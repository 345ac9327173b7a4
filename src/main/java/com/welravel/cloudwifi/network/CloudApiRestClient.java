/*
 * Wraps a Spring RestTemplate to call the cloud login, device, session and SSID endpoints, and
 * turns every reply into a typed result or an ErrorContainer instead of throwing. Public calls
 * build a URL from CloudApi, often from this phone's Wi-Fi MAC or IP read through WifiManager.
 * They then go through one of the *Safely helpers, which run the request with the custom request
 * callback and response extractor. Those helpers map exceptions to a network-unavailable
 * ErrorContainer or to a bodiless 500 ResponseEntity. The constructor configures the shared
 * RestTemplate once, and its error handler means no HTTP status raises an exception, so the
 * extractor or the caller interprets status codes.
 */
package com.welravel.cloudwifi.network;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.welravel.cloudwifi.R;
import com.welravel.cloudwifi.devices.AddDeviceRequest;
import com.welravel.cloudwifi.devices.BaseRequest;
import com.welravel.cloudwifi.devices.Device;
import com.welravel.cloudwifi.devices.Devices;
import com.welravel.cloudwifi.devices.ErrorContainer;
import com.welravel.cloudwifi.devices.FriendlyNameUpdateRequest;
import com.welravel.cloudwifi.devices.SessionRequest;
import com.welravel.cloudwifi.ssid.SsidJsonParser;
import com.welravel.cloudwifi.ui.signin.SkyLoginReply;
import com.welravel.cloudwifi.ui.signin.SkyLoginRequest;
import com.welravel.cloudwifi.util.L;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.codehaus.jackson.JsonParseException;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpRequest;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.HttpMessageConversionException;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.HttpMessageConverterExtractor;
import org.springframework.web.client.RequestCallback;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class CloudApiRestClient {

	private static final String TAG = "CloudApiRestClient";
	public static final int HTTP_STATS_SESSION_CREATED = 204;

	private Context context;
	/**
	 * Shared by every call; the inner callback and extractor read its converter list, so
	 * converters added here affect both writing request bodies and reading responses.
	 */
	private RestTemplate restTemplate;

	private HttpComponentsClientHttpRequestFactory requestFactory;
	private AuthorizationManager authorizationManager;

	public CloudApiRestClient(Context context) {
		this(context, new AuthorizationManager(context));
	}

	public CloudApiRestClient(Context context,
                              AuthorizationManager authorizationManager) {
		this.context = context;
		this.authorizationManager = authorizationManager;

		requestFactory = new HttpComponentsClientHttpRequestFactory();

		// The scheme is registered only when the base URL starts with "https" and differs,
		// ignoring case, from CloudApi.SKYAPI_BASE_URL_HTTPS. Registering under the name "https"
		// replaces the client's https handling on port 443 for every host, not just that URL. This
		// must happen before the RestTemplate is built on the factory.
		if (shouldDisableSslCertificateValidationForSkyStageServer()) {
			Scheme scheme = getTrustingHttpsScheme(CloudApi.getSkyBaseUrl());

			requestFactory.getHttpClient().getConnectionManager().getSchemeRegistry()
				.register(scheme);

			L.e(TAG, "Registered https scheme with host name check for url %s", CloudApi.getSkyBaseUrl());
		}

		restTemplate = new RestTemplate(requestFactory);
		// Appended after the template's existing converters, so any converter already in the list
		// is tried first when writing a body or reading a response.
		restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
		restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());

		// Reporting no error for any status means RestTemplate never throws on 4xx or 5xx. The
		// status is only logged, and the body goes on to the response extractor, which decides
		// what a text reply means.
		restTemplate.setErrorHandler(new DefaultResponseErrorHandler() {

			@Override
			public boolean hasError(ClientHttpResponse response)
					throws IOException {
				HttpStatus statusCode = response.getStatusCode();
				L.e(TAG, "response: %s",statusCode);

				return false;
			}
		});
	}

	/**
	 * Returns the raw ResponseEntity so the caller sees the HTTP status; a transport or conversion
	 * failure comes back as a bodiless 500 entity.
	 */
	public ResponseEntity<SkyLoginReply> skyLogin(String username, String password) {
		String url = CloudApi.USER_LOGIN.getUrl();
		SkyLoginRequest request = new SkyLoginRequest(username, password);

		return postSafelyForEntity(url, request, SkyLoginReply.class);
	}

	/**
	 * The unchecked cast lets the caller choose T. On failure the result is a plain
	 * ErrorContainer, so binding T to Devices at the call site throws ClassCastException there,
	 * while binding it to ErrorContainer lets the caller inspect either outcome. The result is
	 * null when the reply has no content type.
	 */
	public <T extends ErrorContainer> T getDevices() {
		// The URL is the DEVICES_BY_PARTY_ID prefix followed directly by the encrypted party id
		// and then CloudApi.getTimestamp(); no separator is added here.
		String url = CloudApi.DEVICES_BY_PARTY_ID.getUrl() + authorizationManager.getEncryptedPartyId() + CloudApi.getTimestamp();
		T devices = getSafelyForObject(url, (Class<T>)Devices.class);

		L.i(TAG, "getDevices response: %s",devices);

		return devices;
	}

	public <T extends ErrorContainer> T getDevice() {
		String macAddress = getMacAddress();

		// A null MAC means no Wi-Fi connection info was available, so no request is sent and a
		// Wi-Fi-off error is returned instead.
		if (macAddress == null) {
			return (T)new ErrorContainer(
					context.getResources().getString(R.string.error_wifi_off_title),
					context.getResources().getString(R.string.error_wifi_off_body));
		}
		else {
			return getDevice(macAddress);
		}
	}

	private <T extends ErrorContainer> T getDevice(String macAddress) {
		// As in getDevices, the timestamp is appended to the GET URL, whereas rename and addDevice
		// use the same MAC URL without it.
		String url = CloudApi.DEVICE_BY_MAC.getUrlWithMac(macAddress) + CloudApi.getTimestamp();
		T device = getSafelyForObject(url, (Class<T>)Device.class);

		L.i(TAG, "getDevice response: %s",device);

		return device;
	}

	public <T extends ErrorContainer> T rename(Device device, String friendlyName) {
		// The MAC comes from the passed Device, not from this phone, so any listed device can be
		// renamed; the reply is parsed as a Device.
		String url = CloudApi.DEVICE_BY_MAC.getUrlWithMac(device.getMacAddress());
		FriendlyNameUpdateRequest request = new FriendlyNameUpdateRequest(device, friendlyName);
		T updatedDevice = postSafelyForObject(url, request, (Class<T>)Device.class);

		L.i(TAG, "rename response: %s",updatedDevice);

		return updatedDevice;
	}

	public <T extends ErrorContainer> T addDevice(String friendlyName) {
		String macAddress = getMacAddress();
		T response = null;

		if (macAddress == null) {
			response = (T)new ErrorContainer(
					context.getResources().getString(R.string.error_wifi_off_title),
					context.getResources().getString(R.string.error_wifi_off_body));
		}
		else {
			// Registers this phone's own MAC. The request is a PUT to the same DEVICE_BY_MAC URL
			// that rename POSTs to, with party id and sky id taken from AuthorizationManager.
			String url = CloudApi.DEVICE_BY_MAC.getUrlWithMac(macAddress);
			AddDeviceRequest request = new AddDeviceRequest();
			request.setEncryptedPartyId(authorizationManager.getEncryptedPartyId());
			request.setSkyId(authorizationManager.getSkyId());
			request.setFriendlyName(friendlyName);
			request.setUserAgent(CloudApi.USER_AGENT);

			response = putSafely(url, request, (Class<T>)Device.class);
		}

		return response;
	}

	public ErrorContainer removeDevice(Device device) {
		String macAddress = device.getMacAddress();
		// Deletion is a POST to the separate DELETE_DEVICE_BY_MAC URL. The reply is read only as
		// an ErrorContainer, so a text/plain or text/html reply with status 201 to 299 yields a
		// container holding that status.
		String url = CloudApi.DELETE_DEVICE_BY_MAC.getUrlWithMac(macAddress);
		BaseRequest request = new BaseRequest(device);

		ErrorContainer response = postSafelyForObject(url, request, ErrorContainer.class);

		L.i(TAG, "removeDevice response: %s",response);

		return response;
	}

	/**
	 * Uses this phone's MAC and IP but the party id of the passed Device. Both network values must
	 * be non-null, or a Wi-Fi-off error is returned without any request.
	 */
	public ErrorContainer startSession(Device device) {
		String macAddress = getMacAddress();
		String ipAddress = getIpAddress();

		ErrorContainer response = null;

		if (macAddress == null || ipAddress == null) {
			response = new ErrorContainer(
					context.getResources().getString(R.string.error_wifi_off_title),
					context.getResources().getString(R.string.error_wifi_off_body));
		}
		else {
			String url = CloudApi.START_SESSION_BY_MAC.getUrlWithMac(macAddress);
			SessionRequest request = new SessionRequest(device.getPartyId(), ipAddress);

			response = postSafelyForObject(url, request, ErrorContainer.class);

			L.i(TAG, "startSession response: %s",response);
		}

		return response;
	}

	/**
	 * Returns null when there is no connection info or no MAC. Dots are replaced by colons so the
	 * address uses colon separators when it is put into URLs.
	 */
	public String getMacAddress() {
		WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();

		String macAddress = null;
		if (wifiInfo != null) {
			macAddress = wifiInfo.getMacAddress();

			if (macAddress != null) {
				macAddress = macAddress.replace(".", ":");
			}
		}

		L.i(TAG, "getMacAddress: %s",macAddress);

		return macAddress;
	}

	public String getIpAddress() {
		WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();

		String ip = null;
		if (wifiInfo != null) {
			int ipAddress = wifiInfo.getIpAddress();
			// WifiInfo packs the first octet in the lowest byte. Reversing moves it to the highest
			// byte, so the big-endian putInt writes the octets in dotted order: an int 0xddccbbaa
			// becomes 0xaabbccdd and then the bytes aa, bb, cc, dd.
			ipAddress = Integer.reverseBytes(ipAddress);

			byte[] ipByteArray = ByteBuffer.allocate(4).putInt(ipAddress).array();

			// getByAddress throws UnknownHostException only for an array whose length is neither 4
			// nor 16, and a 4-byte array is always passed here.
			try {
				ip = InetAddress.getByAddress(ipByteArray).getHostAddress();
			}
			catch (UnknownHostException e) {}
		}

		L.i(TAG, "getIpAddress: %s",ip);

		return ip;
	}

	private boolean shouldDisableSslCertificateValidationForSkyStageServer() {
		String baseUrlSkyApi = CloudApi.getSkyBaseUrl();

		// startsWith is case-sensitive while the equality check ignores case. A base URL starting
		// with "http:" returns false because it does not start with "https".
		return (!CloudApi.SKYAPI_BASE_URL_HTTPS.equalsIgnoreCase(baseUrlSkyApi)
				&& baseUrlSkyApi.startsWith("https"));
	}

	private Scheme getTrustingHttpsScheme(String skyUrl) {
		// Uses the library's default SSL socket factory with browser-compatible hostname matching,
		// bound to port 443 under the scheme name "https".
		SSLSocketFactory sockFactory = SSLSocketFactory.getSocketFactory();
		sockFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

		return new Scheme("https", sockFactory, 443);
	}

	/**
	 * Sends a GET with no body through HttpEntityRequestCallback, which sets Content-Length to 0,
	 * and reads it with the custom extractor. Unlike the POST and PUT helpers it also catches any
	 * other Exception, so every failure becomes the network-unavailable ErrorContainer.
	 */
	private <T extends ErrorContainer> T getSafelyForObject(String url, Class<T> responseType, Object... urlVariables) {
		T response = null;
		try {
			RequestCallback requestCallback =
					new HttpEntityRequestCallback(null);

			SkyHttpMessageConverterExtractor<T> responseExtractor = new SkyHttpMessageConverterExtractor<T>(responseType, restTemplate.getMessageConverters());

			// May return null when the reply lacks a content type, because the extractor returns
			// null in that case.
			response = restTemplate.execute(url, HttpMethod.GET, requestCallback, responseExtractor, urlVariables);
		}
		catch (RestClientException e) {
			L.e(TAG, "get request failed to %s reason %s", url, e.getMessage());
			response = (T)getTechnicalError(e);
		}
		catch(HttpMessageConversionException e) {
			L.e(TAG, "get request failed to %s reason %s", url, e.getMessage());
			response = (T)getTechnicalError(e);
		}
		catch(Exception e) {
			L.e(TAG, "get request failed to %s reason %s", url, e.getMessage());
			response = (T)getTechnicalError(e);
		}

		return response;
	}

	/**
	 * Uses RestTemplate's own body writing and response reading. Because the error handler never
	 * flags a status, any HTTP status is returned as it is, and only exceptions become a bodiless
	 * 500 entity.
	 */
	private <T> ResponseEntity<T> postSafelyForEntity(String url, Object request, Class<T> responseType, Object... uriVariables) {
		ResponseEntity<T> response;
		try {
			response = restTemplate.postForEntity(url, request, responseType, uriVariables);
		}
		catch(RestClientException e) {
			L.e(TAG, "post request failed to %s, reason %s", url, e.getMessage());
			response = new ResponseEntity<T>(HttpStatus.INTERNAL_SERVER_ERROR);
		}
		catch(HttpMessageConversionException e) {
			L.e(TAG, "post request failed to %s, reason %s", url, e.getMessage());
			response = new ResponseEntity<T>(HttpStatus.INTERNAL_SERVER_ERROR);
		}

		return response;
	}

	/**
	 * Only RestClientException and HttpMessageConversionException are mapped here; other runtime
	 * exceptions, unlike in getSafelyForObject, reach the caller.
	 */
	private <T extends ErrorContainer> T postSafelyForObject(String url, Object request, Class<T> responseType, Object... uriVariables) {
		T response = null;
		try {
			RequestCallback requestCallback =
					new HttpEntityRequestCallback(request);

			SkyHttpMessageConverterExtractor<T> responseExtractor = new SkyHttpMessageConverterExtractor<T>(responseType, restTemplate.getMessageConverters());

			response = restTemplate.execute(url, HttpMethod.POST, requestCallback, responseExtractor, uriVariables);
		}
		catch (RestClientException e) {
			L.e(TAG, "post request failed to %s reason %s", url, e.getMessage());
			response = (T)getTechnicalError(e);
		}
		catch(HttpMessageConversionException e) {
			L.e(TAG, "post request failed to %s reason %s", url, e.getMessage());
			response = (T)getTechnicalError(e);
		}

		return response;
	}

	/**
	 * Same flow as postSafelyForObject but with PUT. The reply is parsed as responseType, or
	 * becomes the network-unavailable ErrorContainer on a mapped exception.
	 */
	private <T extends ErrorContainer> T putSafely(String url, Object request, Class<T> responseType, Object... uriVariables) {
		T response = null;
		try {
			RequestCallback requestCallback =
					new HttpEntityRequestCallback(request);

			SkyHttpMessageConverterExtractor<T> responseExtractor = new SkyHttpMessageConverterExtractor<T>(responseType, restTemplate.getMessageConverters());

			response = restTemplate.execute(url, HttpMethod.PUT, requestCallback, responseExtractor, uriVariables);
		}
		catch (RestClientException e) {
			L.e(TAG, "put request failed to %s reason %s", url, e.getMessage());
			response = (T)getTechnicalError(e);
		}
		catch(HttpMessageConversionException e) {
			L.e(TAG, "put request failed to %s reason %s", url, e.getMessage());
			response = (T)getTechnicalError(e);
		}

		return response;
	}

	/**
	 * Only a 200 reply is parsed. Any other status, including the 500 that getSafelyForEntity
	 * builds on failure, yields an empty list. The original headers and status are kept so callers
	 * can tell these cases apart.
	 */
	public ResponseEntity<List<String>> getSsidList() {
		ResponseEntity<String> response = getSafelyForEntity(CloudApi.SSIDS.getUrl(), String.class);

		List<String> ssidList = new ArrayList<String>();

		HttpStatus status = response.getStatusCode();

		if (status == HttpStatus.OK) {
			ssidList = getSsidListFromResponse(response);
		}

		final ResponseEntity<List<String>> responseWithList = new ResponseEntity<List<String>>(
				ssidList,
				response.getHeaders(),
				status);

		return responseWithList;
	}

	/**
	 * Any parse failure, including a null body that makes the parser throw NullPointerException,
	 * is logged and replaced by an empty list.
	 */
	private List<String> getSsidListFromResponse(ResponseEntity<String> response) {

		List<String> ssidList = null;

		try {
			ssidList = SsidJsonParser.parseJsonSsidArray(response.getBody());
		}
		catch(JsonParseException e) {
			L.e(TAG, "failed to parse response from %s, reason %s", CloudApi.SSIDS.getUrl(), e.getMessage());
			ssidList = new ArrayList<String>();
		}
		catch(IOException e) {
			L.e(TAG, "failed to parse response from %s, reason %s", CloudApi.SSIDS.getUrl(), e.getMessage());
			ssidList = new ArrayList<String>();
		}
		catch (NullPointerException e) {
			L.e(TAG, "failed to parse response from %s, reason %s", CloudApi.SSIDS.getUrl(), e.getMessage());
			ssidList = new ArrayList<String>();
		}

		return ssidList;
	}

	/**
	 * RestTemplate's default String reading is used here, not the custom extractor, so text
	 * replies are returned as the body instead of being turned into an ErrorContainer.
	 */
	private <T> ResponseEntity<T> getSafelyForEntity(String url, Class<T> responseType, Object... urlVariables) {
		ResponseEntity<T> response;
		try {
			response = restTemplate.getForEntity(url, responseType, urlVariables);
		}
		catch(RestClientException e) {
			L.e(TAG, "get request failed to %s, reason %s", url, e.getMessage());
			response = new ResponseEntity<T>(HttpStatus.INTERNAL_SERVER_ERROR);
		}
		catch(HttpMessageConversionException e) {
			L.e(TAG, "get request failed to %s, reason %s", url, e.getMessage());
			response = new ResponseEntity<T>(HttpStatus.INTERNAL_SERVER_ERROR);
		}

		return response;
	}

	/**
	 * Returns a new ErrorContainer with the network-unavailable title and body for every input,
	 * including null and connect timeouts.
	 */
	private ErrorContainer getTechnicalError(Exception exception) {

		ErrorContainer errorContainer = new ErrorContainer(context.getString(R.string.error_network_unavailable_title), context.getString(R.string.error_network_unavailable_body));

		if (exception != null) {
			if (exception.getMessage() != null && exception.getMessage().toString() != null && exception.getMessage().toString().contains("ConnectTimeoutException")) {
				errorContainer = new ErrorContainer(context.getString(R.string.error_network_unavailable_title), context.getString(R.string.error_network_unavailable_body));
			}
		}

		return errorContainer;
	}

	/**
	 * Builds an Accept header from every converter that can read responseType, strips charset
	 * parameters and sorts the types by specificity. When responseType is null, as with every
	 * HttpEntityRequestCallback this class creates, no Accept header is added.
	 */
	private class AcceptHeaderRequestCallback implements RequestCallback {

		private final Class<?> responseType;

		private AcceptHeaderRequestCallback(Class<?> responseType) {
			this.responseType = responseType;
		}

		public void doWithRequest(ClientHttpRequest request) throws IOException {
			if (this.responseType != null) {
				List<MediaType> allSupportedMediaTypes = new ArrayList<MediaType>();
				for (HttpMessageConverter<?> messageConverter : restTemplate.getMessageConverters()) {
					if (messageConverter.canRead(responseType, null)) {
						List<MediaType> supportedMediaTypes = messageConverter.getSupportedMediaTypes();
						for (MediaType supportedMediaType : supportedMediaTypes) {
							// Dropping the charset leaves a bare type/subtype, so a converter that
							// advertises text/plain with a charset contributes plain text/plain.
							if (supportedMediaType.getCharSet() != null) {
								supportedMediaType =
										new MediaType(supportedMediaType.getType(), supportedMediaType.getSubtype());
							}

							allSupportedMediaTypes.add(supportedMediaType);
						}
					}
				}

				if (!allSupportedMediaTypes.isEmpty()) {
					MediaType.sortBySpecificity(allSupportedMediaTypes);
					request.getHeaders().setAccept(allSupportedMediaTypes);
				}
			}
		}
	}

	private class HttpEntityRequestCallback extends AcceptHeaderRequestCallback {

		private final HttpEntity<Object> requestEntity;

		private HttpEntityRequestCallback(Object requestBody) {
			this(requestBody, null);
		}

		private HttpEntityRequestCallback(Object requestBody, Class<?> responseType) {
			super(responseType);

			// An HttpEntity passed in keeps its own headers, which are later copied onto the
			// outgoing request; a null body becomes HttpEntity.EMPTY.
			if (requestBody instanceof HttpEntity) {
				this.requestEntity = (HttpEntity<Object>)requestBody;
			} else if (requestBody != null) {
				this.requestEntity = new HttpEntity<Object>(requestBody);
			} else {
				this.requestEntity = HttpEntity.EMPTY;
			}
		}

		@Override
		@SuppressWarnings("unchecked")
		public void doWithRequest(ClientHttpRequest httpRequest) throws IOException {
			super.doWithRequest(httpRequest);

			if (!requestEntity.hasBody()) {
				HttpHeaders httpHeaders = httpRequest.getHeaders();
				HttpHeaders requestHeaders = requestEntity.getHeaders();
				if (!requestHeaders.isEmpty()) {
					httpHeaders.putAll(requestHeaders);
				}
				// getContentLength returns -1 when the header is absent. An explicit 0 marks the
				// bodiless request, as with the GETs from getSafelyForObject.
				if (httpHeaders.getContentLength() == -1) {
					httpHeaders.setContentLength(0L);
				}
			} else {
				Object requestBody = requestEntity.getBody();
				Class<?> requestType = requestBody.getClass();
				HttpHeaders requestHeaders = requestEntity.getHeaders();
				// The content type is null unless the caller passed an HttpEntity carrying
				// headers; canWrite then checks only the body class. The first converter in list
				// order that accepts it writes the body.
				MediaType requestContentType = requestHeaders.getContentType();
				for (HttpMessageConverter<?> messageConverter : restTemplate.getMessageConverters()) {
					if (messageConverter.canWrite(requestType, requestContentType)) {
						if (!requestHeaders.isEmpty()) {
							httpRequest.getHeaders().putAll(requestHeaders);
						}
						((HttpMessageConverter<Object>) messageConverter).write(requestBody, requestContentType,
								httpRequest);
						return;
					}
				}
				String message = "Could not write request: no suitable HttpMessageConverter found for request type [" +
						requestType.getName() + "]";
				if (requestContentType != null) {
					message += " and content type [" + requestContentType + "]";
				}
				// If no converter can write the body, this RestClientException is caught by the
				// calling *Safely helper and mapped to the network-unavailable error.
				throw new RestClientException(message);
			}
		}
	}

	/**
	 * Text/plain and text/html replies are handled without parsing the body; every other content
	 * type goes to Spring's converter-based extraction into responseType.
	 */
	private class SkyHttpMessageConverterExtractor<T extends ErrorContainer> extends HttpMessageConverterExtractor<T> {

		public SkyHttpMessageConverterExtractor(Class<T> responseType,
                                                List<HttpMessageConverter<?>> messageConverters) {

			super(responseType, messageConverters);
		}

		@Override
		public T extractData(ClientHttpResponse resp) throws IOException {

			T response = null;

			// A missing content type returns null, so callers of the object helpers can receive
			// null as well as a result or an ErrorContainer.
			if (resp == null || resp.getHeaders() == null || resp.getHeaders().getContentType() == null || resp.getHeaders().getContentType().toString() == null) {
				L.e(TAG, "Invalid ClientHttpResponse");
			}
			else {
				L.i(TAG, "SkyHttpMessageConverterExtractor.extractData contentType: %s", resp.getHeaders().getContentType());
				// Prefix matching lets types with parameters match, for example
				// "text/plain;charset=UTF-8" matches text/plain.
				if(resp.getHeaders().getContentType().toString().startsWith(MediaType.TEXT_PLAIN.toString()) || resp.getHeaders().getContentType().toString().startsWith(MediaType.TEXT_HTML.toString())) {

					if(resp.getStatusCode().value() > 200 && resp.getStatusCode().value() < 300) { //Plain text or HTML bodies are not parsed; a 2xx status above 200 is reported as success.
						response = (T) new ErrorContainer(resp.getStatusCode());
					}
					else {
						// Status 200, or any status outside 2xx, with a text body ends up here and
						// is reported as network unavailable.
						response = (T) new ErrorContainer(context.getString(R.string.error_network_unavailable_title), context.getString(R.string.error_network_unavailable_body));
					}
				}
				else {
					response = super.extractData(resp);
				}
			}

			return response;
		}
	}
}

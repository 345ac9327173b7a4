/*
 * Fetches the dynamic content JSON over HTTP and returns it as a ResponseEntity holding a
 * DynamicContentResponse. The constructor builds one RestTemplate with string and Jackson
 * converters and an error handler that flags no status. As a result, getDynamicContentData, which
 * goes through getSafelyForEntity, reports every failure only through the status and body of the
 * returned entity, never by throwing.
 */
package com.welravel.cloudwifi.dynamiccontent;

import android.content.Context;

import com.welravel.cloudwifi.util.L;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.HttpMessageConversionException;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class DynamicContentRestClient {
	private static final String TAG = "DynamicContentRestClient";

	private Context context;

	private RestTemplate restTemplate;
	private HttpComponentsClientHttpRequestFactory requestFactory;

	public DynamicContentRestClient(Context context) {
		this.context = context;
		requestFactory = new HttpComponentsClientHttpRequestFactory();
		restTemplate = new RestTemplate(requestFactory);
		// Appended after the converters the template already holds, so those earlier converters
		// get the first chance to read a body.
		restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
		restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
		
		//No HTTP status is treated as an error, so responses come back as entities instead of exceptions
        restTemplate.setErrorHandler(new DefaultResponseErrorHandler(){
            @Override
            protected boolean hasError(HttpStatus statusCode) {
                // A 404 therefore still goes through body conversion, and if that body can't be
                // mapped, the conversion exception is caught in getSafelyForEntity and surfaces as
                // status 500.
                return false;
            }
        });

	}

    /**
     * Both transport errors and body-mapping errors are logged and replaced by an entity with
     * status 500 and no body. Callers must check the status and a null body before use, and cannot
     * tell these cases from a real server 500.
     */
    private <T> ResponseEntity<T> getSafelyForEntity(String url, Class<T> responseType, Object... urlVariables) {
        ResponseEntity<T> responseEntity = null;
        try {
            responseEntity = restTemplate.getForEntity(url, responseType, urlVariables);
        } catch (RestClientException e) {
            L.e(TAG, "Get request failed for " + url, e);
            responseEntity = new ResponseEntity<T>(HttpStatus.INTERNAL_SERVER_ERROR);
        } catch (HttpMessageConversionException e) {
            L.e(TAG, "Get request failed for " + url, e);
            responseEntity = new ResponseEntity<T>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
        return responseEntity;
    }

	public ResponseEntity<DynamicContentResponse> getDynamicContentData(String url) {
        return getSafelyForEntity(url, DynamicContentResponse.class);
	}

}

package com.welravel.cloudwifi.devices;

import com.welravel.cloudwifi.json.JsonMapperMarker;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.springframework.http.HttpStatus;

/**
 * Use to add any type of error.
 * Should be sub classed to
 * add a List<T> of a type. <br> <font color=red>
 * <b>List must be called error for parsing from JSON</b>
 * <p>eg List<Message> getMessages() { return error;} <br>
 * </font>
 * Example of JSON with error object and httpStatus.
 * <p>
 * 	eg. 
 *  <p>
 *  {
    	"error": [
        	"SkyId is Invalid."
    	],
    	"httpStatus": "BAD_REQUEST"
	}
 * 
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ErrorContainer implements JsonMapperMarker {
		
	/**
	 * List of error messages. Declare as List<T> where <T> 
	 * is your error message object if you need to.
	 */
	private List<String> error;
	
	/**
	 * Holds the status name from JSON, for example BAD_REQUEST, as the enum constant.
	 */
	private HttpStatus httpStatus;

	public ErrorContainer() {}
	
	public ErrorContainer(String error) {
		super();
		this.error = new ArrayList<String>();
		this.error.add(error);
	}
	
	/**
	 * Only the two-argument constructor sets this; it has no setter, so parsed JSON leaves it
	 * null.
	 */
	private String errorTitle = null;
	public ErrorContainer(String title, String error) {
		super();
		this.errorTitle = title;
		this.error = new ArrayList<String>();
		this.error.add(error);
	}

	/**
	 * Leaves the error list null, so hasError() is false even for a failure status.
	 */
	public ErrorContainer(HttpStatus httpStatus) {
		super();
		
		this.httpStatus = httpStatus;
	}
	
	/**
	 * A null list and an empty list both count as no error.
	 */
	public boolean hasError() {
		if (error != null && error.size() > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public String getErrorTitle(){
		return errorTitle;
	}

	public List<String> getError() {
		return error;
	}

	public void setError(List<String> error) {
		this.error = error;
	}

	public HttpStatus getHttpStatus() {
		return httpStatus;
	}

	public void setHttpStatus(HttpStatus httpStatus) {
		this.httpStatus = httpStatus;
	}

	/**
	 * Compares numeric codes, for example 400 matches BAD_REQUEST; a null status never matches.
	 */
	public boolean isHttpStatus(int comparingHttpStatus) {
		
		if (httpStatus != null && httpStatus.value() == comparingHttpStatus) {
			return true;
		} else {
			return false;
		}
		
	}
	
	@Override
	public String toString() {

		StringBuilder sb = new StringBuilder();
		sb.append("ErrorContainer [ ");
		sb.append(httpStatus).append(", ");
		
		// Only the first message is printed, preceded by the count, for example "ErrorContainer [
		// null, 2, SkyId is Invalid.]".
		if (error == null) {
			sb.append("null").append("]");
		} else if (error.size() > 0) {
			sb.append(error.size()).append(", ");
			
			sb.append(error.get(0)).append("]");
		} else {
			sb.append(error.size()).append("]");
		}

		return sb.toString();
	}

	private List<Integer> subcode;

	public List<Integer> getSubcode() {
		return subcode;
	}

	public void setSubcode(final List<Integer> subcode) {
		this.subcode = subcode;
	}

	
}

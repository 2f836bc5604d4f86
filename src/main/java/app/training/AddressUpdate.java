/*
 * Collects shipping details through setters, then submit builds a JSON body from them plus the
 * course number and posts it to "update-address/". The response decides which callback method
 * runs. Guest accounts also send user_pk -1 and the email; for other accounts the email is left
 * out.
 */
package app.training;

import org.json.JSONObject;

import com.velrazo.croberts.mantis.util.ApiClient;
import com.velrazo.croberts.mantis.util.ApiCallback;

import app.util.DebugLog;

public class AddressUpdate {

	/**
	 * Result sink for submit; onError receives the server's "error" text, which optString turns
	 * into an empty string when the key is absent.
	 */
	public interface AddressUpdateCallback {
		void onSuccess();
		void onError(String reason);
	}

	private String shipToName;
	private String address;
	private String city;
	private String state;
	private String zipCode;
	private String serialNumber;
	private String email;
	private String logTag = "PATCH";

	public void submit(Course course, final AddressUpdateCallback callback) {

		JSONObject postObj = new JSONObject();

		// Any exception while filling the body is only logged, so the request still goes out with
		// whatever fields were put before the failure.
		try {
			postObj.put("platform", "android");
			postObj.put("ship_to_name", shipToName);
			postObj.put("address", address);
			postObj.put("city", city);
			postObj.put("state", state);
			postObj.put("zip_code", zipCode);
			postObj.put("serial_number", serialNumber);

			int courseId = course.getCourseIdNum();
			postObj.put("course_num", Integer.toString(courseId));

			if (Account.getCurrent().isGuest()) {
				postObj.put("user_pk", -1);
				postObj.put("email", email);
			}

		} catch (Exception e) {
			DebugLog.logError(logTag, e.toString(), e);
		}

		// the response carries a "success" flag and, on failure, an "error" message
		ApiClient client = new ApiClient();
		client.callback = new ApiCallback.ResponseListener() {
			@Override
			public void onResponse(JSONObject response) {
				// optBoolean yields false when "success" is missing or not a boolean, so such
				// responses also reach onError.
				if (response.optBoolean("success")) {
					// A null callback is allowed; the result is then dropped.
					if (callback != null) {
						callback.onSuccess();
					}
				} else {
					if (callback != null) {
						callback.onError(response.optString("error"));
					}
				}
			}
		};
		client.request("update-address/", postObj);
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setShipToName(String shipToName) {
		this.shipToName = shipToName;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}
}

/*
 * Bundles a consumer record with its state and brand, and turns the record into the JSON text that
 * the upload and the offline table both use. It moves between screens as a Parcelable by writing
 * each of its three parts as a Serializable and reading them back in the same order.
 */
package com.selderel.y3distribution_ke.entities.consumer;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import android.os.Parcel;
import android.os.Parcelable;

import com.androidquery.AQuery;
import com.selderel.y3distribution_ke.entities.settings.Brand;
import com.selderel.y3distribution_ke.entities.settings.State;

/*
 * A consumer: its own record, its state and its brand.
 */
public class Consumer implements Parcelable {

	/**
	 * Each part starts filled in, so a new Consumer never holds a null part and getter chains such
	 * as getState().getId() are safe to call.
	 */
	Details consumer = new Details();
	State state = new State("", "");
	Brand brand = new Brand("", "");

	public Details getConsumer() { return consumer; }
	public State getState() { return state; }
	public Brand getBrand() { return brand; }

	// The state id comes from getState(), the brand id from the record
	public String createJson(AQuery aq, boolean isNew) {
		JSONObject json = new JSONObject();
		try {
			// image_path is left out; the upload sends the photo as its own form field and the
			// offline table keeps the path in its own column.
			json.put("id", consumer.id);
			json.put("first_name", consumer.first_name);
			json.put("last_name", consumer.last_name);
			json.put("email", consumer.email);
			json.put("phone", consumer.phone);
			json.put("address", consumer.address);
			json.put("quantity", consumer.quantity);
			// With the test's sample, Brand id "3" and an unset record brand_id give "state_id":
			// "2" but "brand_id": "".
			json.put("state_id", state.getId());
			json.put("brand_id", consumer.brand_id);
			json.put("comment", consumer.comment);
			json.put("unit", consumer.unit);
			json.put("latitude", consumer.latitude);
			json.put("longitude", consumer.longitude);
			json.put("description", consumer.description);
			// A field set to null is dropped, since JSONObject.put with a null value removes the
			// key; view_details is written as a JSON boolean.
			json.put("view_details", consumer.view_details);
		} catch (JSONException e) {
			// put throws only for a null key or a non-finite number, neither of which occurs here,
			// so the JSON always holds every key.
			e.printStackTrace();
		}
		return json.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order written here must match the order createFromParcel reads.
		dest.writeSerializable(consumer);
		dest.writeSerializable(state);
		dest.writeSerializable(brand);
	}

	public static final Parcelable.Creator<Consumer> CREATOR = new Parcelable.Creator<Consumer>() {
		public Consumer createFromParcel(Parcel in) {
			// Starts from the defaults, then each part is replaced by its deserialized copy.
			Consumer c = new Consumer();
			c.consumer = (Details) in.readSerializable();
			c.state = (State) in.readSerializable();
			c.brand = (Brand) in.readSerializable();
			return c;
		}

		public Consumer[] newArray(int size) {
			return new Consumer[size];
		}
	};

	/*
	 * The consumer's own record. Text fields start as "", the image path as null.
	 */
	public static class Details implements Serializable {
		/**
		 * Numbers, coordinates and the comment are kept as text; comment holds a 1-based position
		 * in AppManager.comments, e.g. "2" for "Not interested".
		 */
		String id = "", first_name = "", last_name = "", email = "", phone = "", address = "",
				quantity = "", state_id = "", brand_id = "", comment = "", unit = "", latitude = "",
				longitude = "", description = "", image_path;
		boolean view_details;

		public String getId() { return id; }
		public void setId(String id) { this.id = id; }
		public String getFirst_name() { return first_name; }
		public void setFirst_name(String first_name) { this.first_name = first_name; }
		public String getLast_name() { return last_name; }
		public void setLast_name(String last_name) { this.last_name = last_name; }
		public String getEmail() { return email; }
		public void setEmail(String email) { this.email = email; }
		public String getPhone() { return phone; }
		public void setPhone(String phone) { this.phone = phone; }
		public String getAddress() { return address; }
		public void setAddress(String address) { this.address = address; }
		public String getQuantity() { return quantity; }
		public void setQuantity(String quantity) { this.quantity = quantity; }
		public String getState_id() { return state_id; }
		public String getBrand_id() { return brand_id; }
		public void setBrand_id(String brand_id) { this.brand_id = brand_id; }
		public String getComment() { return comment; }
		public void setComment(String comment) { this.comment = comment; }
		public String getUnit() { return unit; }
		public void setUnit(String unit) { this.unit = unit; }
		public String getLatitude() { return latitude; }
		public void setLatitude(String latitude) { this.latitude = latitude; }
		public String getLongitude() { return longitude; }
		public void setLongitude(String longitude) { this.longitude = longitude; }
		public String getDescription() { return description; }
		public void setDescription(String description) { this.description = description; }
		public boolean getView_details() { return view_details; }
		public void setView_details(boolean view_details) { this.view_details = view_details; }
		public String getImage_path() { return image_path; }
		public void setImage_path(String image_path) { this.image_path = image_path; }
	}
}

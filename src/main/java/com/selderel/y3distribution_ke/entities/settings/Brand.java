/*
 * Holds a brand's id and name as text; being Serializable lets it be written into a Consumer's
 * Parcel.
 */
package com.selderel.y3distribution_ke.entities.settings;

import java.io.Serializable;

// A brand: its id (1-based position in the list) and name
public class Brand implements Serializable {

	String id, brand;

	public Brand(String id, String brand) {
		this.id = id;
		this.brand = brand;
	}

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public void setBrand(String brand) { this.brand = brand; }
}

/*
 * Holds a state's id and name as text, Serializable so it travels inside a Consumer's Parcel; a
 * new Consumer's State has both empty.
 */
package com.selderel.y3distribution_ke.entities.settings;

import java.io.Serializable;

// A state: its id (1-based position in the list) and name
public class State implements Serializable {

	String id, state;

	public State(String id, String state) {
		this.id = id;
		this.state = state;
	}

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getState() { return state; }
	public void setState(String state) { this.state = state; }
}

/*
 * Wraps the state names array; getItem(3) gives id "4" with the fourth name, and a position
 * outside the array throws.
 */
package com.selderel.y3distribution_ke.entities.settings;

/*
 * The states that the app ships; a state's id is its 1-based position.
 */
public class States {

	String[] names;

	public States(String[] names) {
		this.names = names;
	}

	public State getItem(int position) {
		return new State(String.valueOf(position + 1), names[position]);
	}

	public String[] getStatesNameArr() {
		return names;
	}
}

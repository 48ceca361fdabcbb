/*
 * Wraps the brand names array; getItem turns a 0-based position into a Brand, e.g. 0 into id "1".
 */
package com.selderel.y3distribution_ke.entities.settings;

/*
 * The brands that the app ships; a brand's id is its 1-based position.
 */
public class Brands {

	String[] names;

	public Brands(String[] names) {
		this.names = names;
	}

	public Brand getItem(int position) {
		return new Brand(String.valueOf(position + 1), names[position]);
	}

	public String[] getBrandsNames() {
		return names;
	}
}

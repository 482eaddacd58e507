/*
 * Serializable pair of a place ID and its text description, read through getPlaceID and
 * getPlaceDesc, whose names differ from the field names.
 */
package com.app.amygouser.Models;

import java.io.Serializable;

public class PlaceAutoComplete implements Serializable {


	private String place_id;
	private String description;

	public String getPlaceDesc() {
		return description;
	}

	public void setPlaceDesc(String description) {
		this.description = description;
	}

	public String getPlaceID() {
		return place_id;
	}

	public void setPlaceID(String place_id) {
		this.place_id = place_id;
	}


}

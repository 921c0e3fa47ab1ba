/*
 * Holds the geolocation fields of an IP as strings. Each field is filled through its own setter
 * and read back only as a whole, through toString.
 */
package br.com.solvefen.andrehtgti2.geracargascripts.util;

/**
 * Geolocalizacao de um IP; os campos ficam "" quando nada foi obtido.
 */
public class LocationAHT {
	private String countryCode = "";
	private String countryName = "";
	private String region = "";
	private String regionName = "";
	private String city = "";
	private String postalCode = "";
	private String latitude = "";
	private String longitude = "";

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	/**
	 * Prints the fields in declaration order; a field that was set to null prints as "null".
	 */
	public String toString() {
		return "LocationAHT [countryCode=" + countryCode + ", countryName=" + countryName
				+ ", region=" + region + ", regionName=" + regionName + ", city=" + city
				+ ", postalCode=" + postalCode + ", latitude=" + latitude + ", longitude=" + longitude + "]";
	}
}

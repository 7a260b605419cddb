/*
 * Holds one newspaper as a serializable value, so it can travel in intent extras and as bytes
 * inside Custom Tab broadcasts. Equality and hashing cover every field except orgId.
 */
package se.welriro.data;

import java.io.Serializable;

public class Newspaper implements Serializable {

	/**
	 * Fixed so that bytes written by ObjectUtils.serialize still deserialize; changing it makes
	 * Java serialization reject earlier bytes with an InvalidClassException.
	 */
	private static final long serialVersionUID = 2323492733670882720L;

	private long id;
	private String country;
	private String usState; // USA
	private String name;
	private String url;
	private String urlNonMobile;
	private String mobilizer;
	/**
	 * Nullable, unlike id, and left out of equals and hashCode, so two newspapers that differ only
	 * here compare equal.
	 */
	private Long orgId;

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Newspaper other = (Newspaper) obj;
		if (country == null) {
			if (other.country != null)
				return false;
		} else if (!country.equals(other.country))
			return false;
		if (id != other.id)
			return false;
		// The mobilizer comparison is case-sensitive, so "y" and "Y" count as different even
		// though callers test the flag ignoring case.
		if (mobilizer == null) {
			if (other.mobilizer != null)
				return false;
		} else if (!mobilizer.equals(other.mobilizer))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (url == null) {
			if (other.url != null)
				return false;
		} else if (!url.equals(other.url))
			return false;
		if (urlNonMobile == null) {
			if (other.urlNonMobile != null)
				return false;
		} else if (!urlNonMobile.equals(other.urlNonMobile))
			return false;
		if (usState == null) {
			if (other.usState != null)
				return false;
		} else if (!usState.equals(other.usState))
			return false;
		return true;
	}

	public String getCountry() {
		return country;
	}

	public long getId() {
		return id;
	}

	public String getMobilizer() {
		return mobilizer;
	}

	public String getName() {
		return name;
	}

	public Long getOrgId() {
		return orgId;
	}

	public String getUrl() {
		return url;
	}

	public String getUrlNonMobile() {
		return urlNonMobile;
	}

	public String getUsState() {
		return usState;
	}

	/**
	 * Uses the same seven fields as equals, so equal objects always hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((country == null) ? 0 : country.hashCode());
		// Folds the 64-bit id into an int by XOR of its high and low halves: id 5 gives 5, and id
		// 2^32 gives 1.
		result = prime * result + (int) (id ^ (id >>> 32));
		result = prime * result
				+ ((mobilizer == null) ? 0 : mobilizer.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((url == null) ? 0 : url.hashCode());
		result = prime * result
				+ ((urlNonMobile == null) ? 0 : urlNonMobile.hashCode());
		result = prime * result + ((usState == null) ? 0 : usState.hashCode());
		return result;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setMobilizer(String mobilizer) {
		this.mobilizer = mobilizer;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOrgId(Long orgId) {
		this.orgId = orgId;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUrlNonMobile(String urlNonMobile) {
		this.urlNonMobile = urlNonMobile;
	}

	public void setUsState(String usState) {
		this.usState = usState;
	}
}

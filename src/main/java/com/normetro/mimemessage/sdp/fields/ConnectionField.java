package com.normetro.mimemessage.sdp.fields;

/**
 * The connection data: <code>c=IN IP4 address</code>.
 */
public class ConnectionField extends SDPField {

	/**
	 * Creates the field without an address.
	 */
	public ConnectionField() {
		super('c', null);
	}

	/**
	 * Sets the address.
	 * 
	 * @param address
	 *            an IPv4 or IPv6 address
	 */
	public void setAddress(String address) {
		setValue(OriginField.networkAddress(address));
	}

}

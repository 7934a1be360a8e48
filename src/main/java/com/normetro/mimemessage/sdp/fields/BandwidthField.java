package com.normetro.mimemessage.sdp.fields;

/**
 * The application's bandwidth: <code>b=AS:kilobits</code>.
 */
public class BandwidthField extends SDPField {

	/**
	 * Creates the field with a bandwidth of 0.
	 */
	public BandwidthField() {
		super('b', "AS:0");
	}

	/**
	 * Sets the bandwidth.
	 * 
	 * @param kilobitsPerSecond
	 *            the bandwidth in kilobits per second
	 */
	public void setBandwidth(int kilobitsPerSecond) {
		setValue("AS:" + kilobitsPerSecond);
	}

}

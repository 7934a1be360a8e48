package com.normetro.mimemessage.sdp.fields;

/**
 * An attribute: <code>a=name:value</code> or <code>a=flag</code>.
 */
public class AttributeField extends SDPField {

	/**
	 * Creates the field with an empty attribute.
	 */
	public AttributeField() {
		super('a', "");
	}

	/**
	 * Sets the attribute.
	 * 
	 * @param attribute
	 *            such as <code>control:trackID=1</code>
	 */
	public void setAttributeField(String attribute) {
		setValue(attribute);
	}

}

package com.quararo.assistant;

/**
 * An option of a Spinner: the text it shows and the value it stands for.
 */
public class KvObj {

	private String text;
	private String value;

	public KvObj(String text, String value) {
		this.text = text;
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/** ArrayAdapter shows this. */
	@Override
	public String toString() {
		return text;
	}
}

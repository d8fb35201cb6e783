/*
 * Holds a submitted value and a display text; toString returns the text, so adapters show the
 * name.
 */
package com.yt.pcdd_android.entity;

/**
 * 下拉框的一项：value 是提交的编号，text 是显示的名称
 */
public class SpinnerData {
	private String value;
	private String text;

	public SpinnerData(String value, String text) {
		this.value = value;
		this.text = text;
	}

	public String getValue() {
		return value;
	}

	/** ArrayAdapter 用 toString 显示每一项 */
	@Override
	public String toString() {
		return text;
	}
}

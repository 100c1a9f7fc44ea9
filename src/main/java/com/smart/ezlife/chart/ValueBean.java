/*
 * Holds one chart value's index, label, scale and offset as public mutable fields, which the plain
 * getters and setters below also read and write directly.
 */
package com.smart.ezlife.chart;

public class ValueBean {
	/**
	 * 值的索引
	 */
	public int index;
	public String label;
	
	public float scale;
	
	public float offset;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public float getOffset() {
		return offset;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public float getScale() {
		return scale;
	}

	public void setOffset(float offset) {
		this.offset = offset;
	}

}

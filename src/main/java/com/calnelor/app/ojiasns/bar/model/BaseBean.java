/*
 * An abstract serializable base whose constructor uses reflection to reset public int, long,
 * boolean and String fields to 0, false or the empty string.
 */
package com.calnelor.app.ojiasns.bar.model;

import java.io.Serializable;
import java.lang.reflect.Field;

public abstract class BaseBean implements Serializable {

	public BaseBean() {
		setDefaultValue();
	}

	/**
	 * getFields returns public fields, inherited ones included, and other types keep their values.
	 * This runs inside the base constructor, so any subclass field initializers run afterwards and
	 * override these defaults.
	 */
	public void setDefaultValue() {
		try {
			Field[] fileds = this.getClass().getFields();
			if (fileds != null) {
				for (Field field : fileds) {
					Class<?> fileType = field.getType();
					if (int.class == fileType) {
						field.setInt(this, 0);
					} else if (long.class == fileType) {
						field.setLong(this, 0);
					} else if (String.class == fileType) {
						field.set(this, "");
					} else if (boolean.class == fileType) {
						field.setBoolean(this, false);
					}
				}
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
}

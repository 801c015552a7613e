/*
 * Holds the scaling quality levels and the thumbnail formats that the image helpers choose
 * between.
 */
package com.eldanex.desktop.shared.image;

public interface IImageUtil {

	enum QUALITY {
		HIGH, MEDIUM, LOW
	}

	enum FORMAT {
		PNG, JPG
	}
}

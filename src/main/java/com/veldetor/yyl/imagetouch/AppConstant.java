package com.veldetor.yyl.imagetouch;

/**
 * Holds one static, mutable int array named images, declared empty.
 */
public class AppConstant {

	public static int[] images = {
	};
	

}

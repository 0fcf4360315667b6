// Stand-in for xUtils 2 (com.lidroid.xutils): RequestParams, the String and File body parts of an HttpUtils.send.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	/** Each part as { name, String or File }, in the order added. */
	final List<Object[]> parts = new ArrayList<Object[]>();

	public void addBodyParameter(String name, String value) {
		parts.add(new Object[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		parts.add(new Object[] { name, file });
	}

	boolean hasFile() {
		for (Object[] part : parts) {
			if (part[1] instanceof File) {
				return true;
			}
		}
		return false;
	}
}

/*
 * Stand-in for the com.widget.time helper library (outside code no registry serves): holds a
 * list of string maps (VideoListActivity keeps the picked videos in it).
 */
package com.widget.time;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyList {
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	public List<HashMap<String, String>> getList() {
		return list;
	}
}

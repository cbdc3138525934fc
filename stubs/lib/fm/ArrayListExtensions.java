// Stand-in for the IceLink SDK's ArrayListExtensions (outside code no registry serves): list size, and the list itself as the indexer that getItem stands for.
package fm;

import java.util.ArrayList;

public class ArrayListExtensions {

	public static <T> int getCount(ArrayList<T> list) {
		return list.size();
	}

	public static <T> ArrayList<T> getItem(ArrayList<T> list) {
		return list;
	}
}

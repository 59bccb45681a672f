/*
 * Orders SortModel items by their sort letters, placing a "#" entry after all lettered ones and
 * comparing the rest as plain strings.
 */
package com.dalbelix.jview.sort;

import java.util.Comparator;

public class PinyinComparator implements Comparator<SortModel> {

	public int compare(SortModel o1, SortModel o2) {
		int rz = 0;
		if (o2.getSortLetters().equals("#") && !o1.getSortLetters().equals("#")) {
			rz = -1;
		} else if (o1.getSortLetters().equals("#") && !o2.getSortLetters().equals("#")) {
			rz = 1;
		} else {
			rz = o1.getSortLetters().compareTo(o2.getSortLetters());
		}
		return rz;
	}

}

/*
 * Orders grade labels so that two fixed labels come first, in a set order, and all other labels
 * follow in plain String order.
 */
package com.kk.poemteahouse.view;

import java.util.Comparator;

class GradeComparator implements Comparator<String> {
	final LetterListView letterListView;

	GradeComparator(LetterListView letterListView) {
		this.letterListView = letterListView;
	}

	@Override
	public int compare(String string1, String string2) {
		return compareGrades(string1, string2);
	}

	// Primary school comes first, then junior high, then the rest in natural order
	public int compareGrades(String string1, String string2) {
		// Both arguments must be non-null, because string1.equals is called first. Checking
		// equality first means two equal fixed labels return 0 and never reach the -1 branches.
		if (string1.equals(string2)) {
			return 0;
		}
		// Example: compare(first label, second label) gives -1. compare(second label, "A") also
		// gives -1, because the first label's two checks fail and the second label then wins.
		if (string1.equals("\u5c0f\n学")) {
			return -1;
		}
		if (string2.equals("\u5c0f\n学")) {
			return 1;
		}
		if (string1.equals("\u521d\n中")) {
			return -1;
		}
		if (string2.equals("\u521d\n中")) {
			return 1;
		}
		// When neither argument is a fixed label, lexicographic compareTo decides the order.
		return string1.compareTo(string2);
	}
}

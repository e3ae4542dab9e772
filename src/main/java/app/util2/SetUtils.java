/*
 * Small collection helpers: a case-insensitive membership test for strings and a union of two
 * iterables that tolerates nulls.
 */
package app.util2;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class SetUtils {
	private SetUtils() {
	}

	public static boolean containsIgnoreCase(Collection<String> collection, String name)
	{
		for (String entry : collection) {
			// name is the receiver, so a null entry gives false but a null name throws
			// NullPointerException.
			if (name.equalsIgnoreCase(entry)) {
				return true;
			}
		}
		return false;
	}

	public static <T> Set<T> union(Iterable<T> a, Iterable<T> b) {
		// A null argument counts as empty; the result is a new HashSet, so duplicates collapse and
		// order is lost.
		if (a == null && b == null) {
			return new HashSet<T>();
		}
		if (a == null) {
			return new HashSet<T>(Lists.newArrayList(b));
		}
		if (b == null) {
			return new HashSet<T>(Lists.newArrayList(a));
		}
		return new HashSet<T>(Lists.newArrayList(Iterables.concat(a, b)));
	}
}

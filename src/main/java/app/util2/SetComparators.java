/*
 * Orders sets of Comparable elements: null sets sort first, smaller sets come before larger ones,
 * and sets of equal size are compared element by element in natural order.
 */
package app.util2;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public final class SetComparators {
  private SetComparators() {
  }

  private static <T extends Comparable<? super T>> int compareSets(Set<T> pLeft, Set<T> pRight) {
    int lSizeLeft = pLeft.size();
    int lSizeRight = pRight.size();
    // Size decides first, so {5} precedes {1, 2} even though 1 is smaller than 5.
    return lSizeLeft == lSizeRight ? compareSortedElements(pLeft, pRight) : (lSizeLeft < lSizeRight ? -1 : 1);
  }

  private static <T extends Comparable<? super T>> int compareNullable(T pLeft, T pRight) {
    if (pLeft == null && pRight == null) {
      return 0;
    } else if (pLeft != null && pRight != null) {
      return pLeft.compareTo(pRight);
    } else {
      return pLeft == null ? -1 : 1;
    }
  }

  public static <T extends Comparable<? super T>> int compare(Set<T> pLeft, Set<T> pRight) {
    if (pLeft == null && pRight == null) {
      return 0;
    } else if (pLeft != null && pRight != null) {
      return compareSets(pLeft, pRight);
    } else {
      return pLeft == null ? -1 : 1;
    }
  }

  private static <T extends Comparable<? super T>> int compareSortedElements(Set<T> pLeft, Set<T> pRight) {
    // TreeSet copies put both sets in ascending natural order, whatever their own iteration order
    // is.
    Iterator<T> iLeft = new TreeSet<>(pLeft).iterator();
    Iterator<T> iRight = new TreeSet<>(pRight).iterator();

    int result;
    do {
      // Reaching the end of the left set with every pair equal means the sets compare as 0; e.g.
      // {1, 5} against {1, 3} stops at 5 versus 3 and returns a positive value.
      if (!iLeft.hasNext()) {
        return 0;
      }

      T left = iLeft.next();
      T right = iRight.next();
      result = compareNullable(left, right);
    } while(result == 0);

    return result;
  }
}

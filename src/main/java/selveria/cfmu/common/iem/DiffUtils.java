package selveria.cfmu.common.iem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * DiffUtils
 * <p>
 * Provides functionality to compare lists with each other, and to return
 * corresponding pairs.
 */
public class DiffUtils
{
    /**
     * Diff 2 lists.  This method will return an ordered list of pairs.  The
     * pairs correspond to similar items from the two lists, and are arranged
     * such that a <code>null</code> item in a pair represents a blank, or an
     * item to be added in the other list.
     * <p>
     * The <code>itemComparator</code> provided determines what elements are
     * compared.
     *
     * @param left           the first list to be compared
     * @param right          the second list to be compared
     * @param itemComparator the comparator to be used to compare items in the
     *                       lists
     * @param <T>            the type of objects in both provided lists
     * @return a list of pairs, with similar elements paired and blanks ordered
     * as necessary
     */
    public static <T> List<Pair<T>> diff(List<T> left, List<T> right, Comparator<T> itemComparator)
    {
        // The common subsequence is computed once and then consumed by merge; merge removes items
        // from it, so the returned list is never reused after this call.
        List<T> lcs = findLongestCommonSequence(left, right, itemComparator);
        return merge(left, right, lcs, itemComparator);
    }

    /**
     * merges two lists to produce a third
     *
     * @param a the first list to be merged
     * @param b the second list to be merged
     * @param lcs an ordered list of common items between the two lists to be
     *            merged
     * @param itemComparator the comparator used to find common items in the
     *                       lists
     * @param <T> the type of objects in the lists
     * @return a list of pairs, with similar elements paired and blanks ordered
     * as necessary
     */
    private static <T> List<Pair<T>> merge(List<T> a, List<T> b, List<T> lcs, Comparator<T> itemComparator)
    {
        List<Pair<T>> result = new ArrayList<Pair<T>>();

        // No element in LS, so merge right away
        if (lcs == null || lcs.isEmpty())
        {
            // With no common items left, items are paired by position and the shorter list is
            // padded with nulls, e.g. sizes 3 and 1 give three pairs, two with a null second.
            int n = Math.max(a.size(), b.size());
            for (int i=0; i<n; i++)
            {
                Pair<T> p = new Pair<T>();
                if (i < a.size())
                    p.setFirst(a.get(i));
                if (i < b.size())
                    p.setSecond(b.get(i));

                result.add(p);
            }

            return result;
        }

        // Removing the head mutates the LCS list shared across the recursive calls, so each level
        // consumes exactly one common item in order.
        T common = lcs.remove(0);

        // Find same elements and start search after them
        int ia = indexOf(a, common, itemComparator);
        // The first match in each list is taken; because the remaining lists restart just after
        // the previous match, the first match is the one the LCS backtrack paired.
        int ib = indexOf(b, common, itemComparator);

        // Sublists are views over the caller's lists, so nested recursion narrows the same backing
        // lists without copying.
        List<T> aa = a.subList(ia + 1, a.size());
        List<T> bb = b.subList(ib + 1, b.size());

        // insert same elements into result list
        Pair<T> p = new Pair<T>();
        p.setFirst(a.get(ia));
        p.setSecond(b.get(ib));
        result.add(p);

        // insert elements that come before in both lists
        while (ia > 0 || ib > 0)
        {
            // Leading items are paired from the match backwards, so when one list has more leading
            // items the extra ones end up at the front with a null partner.
            p = new Pair<T>();
            if (ia > 0)
            {
                p.setFirst(a.get(ia - 1));
                ia --;
            }
            if (ib > 0)
            {
                p.setSecond(b.get(ib - 1));
                ib --;
            }

            // Inserting at index 0 keeps the pairs in original order while walking backwards; for
            // two leading items in a and none in b this yields (a0,null),(a1,null) then the match.
            result.add(0,p);
        }

        // merge rest of lists
        result.addAll(merge(aa, bb, lcs, itemComparator));

        return result;
    }

    /**
     * returns the index for an element in a list
     *
     * @param list list to find element in
     * @param o element to find
     * @param itemComparator the comparator used to determine whether o matches
     *                       elements in the list
     * @param <T> type of list and element
     * @return  index of element if in list, -1 otherwise
     */
    private static <T> int indexOf(List<T> list, T o, Comparator<T> itemComparator)
    {
        for (int i=0; i<list.size(); i++)
            if (itemComparator.compare(list.get(i), o) == 0)
                return i;
        return -1;
    }

    /**
     * finds the longest common sequence in two lists of generic type <b>T</b>
     * using a dynamic programming approach.
     *
     * @param a the first list
     * @param b the second list
     * @param itemComparator comparator used to determine if two items are
     *                       the same or not
     * @param <T> generic type of items in the list
     * @return  an ordered list containing the longest common sequences between
     *          the two given lists
     */
    private static <T> List<T> findLongestCommonSequence(List<T> a, List<T> b, Comparator<T> itemComparator)
    {
        // Can't compare 0 or less length sequences
        if ((a.isEmpty()) || (b.isEmpty()))
            return null;

        int m = a.size(), n = b.size();
        // Row and column 0 stand for empty prefixes, so c[i][j] is the LCS length of the first i
        // items of a and the first j items of b.
        int c[][] = new int[m + 1][n + 1];

        for (int i=0; i<=m; i++) { c[i][0] = 0; }
        for (int i=0; i<=n; i++) { c[0][i] = 0; }

        for (int i=0; i<m; i++)
        {
            for (int j=0; j<n; j++)
            {
                // The comparator decides equality; a result of 0 counts as a match, so items equal
                // only by the comparator can still be paired.
                if (itemComparator.compare(a.get(i), b.get(j)) == 0) c[i+1][j+1] = c[i][j] + 1;
                else c[i+1][j+1] = Math.max(c[i+1][j], c[i][j+1]);
            }
        }

        // Backtrack
        int i = m, j = n;
        List<T> lcs = new ArrayList<T>();
        // An empty list short-circuits to null above, which merge treats the same as an empty LCS.
        while ((i > 0) && (j > 0))
        {
            if (itemComparator.compare(a.get(i-1), b.get(j-1)) == 0)
            {
                lcs.add(a.get(i-1));
                i -= 1; j -= 1;
            }
            else
            {
                // On a tie the step goes up in a, which picks one of several equally long
                // subsequences deterministically.
                if (c[i][j-1] > c[i-1][j]) j -= 1;
                else i -= 1;
            }
        }

        // Reverse list (since built from end to start)
        Collections.reverse(lcs);
        return lcs;
    }
}

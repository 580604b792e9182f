/*
 * Reads command-line parameters and builds a signed permutation breakpoint graph from either
 * integer arrays (o, with optional t) or name lists (O and T). It prints the graph and its signed
 * reversal distance, then hands the graph to allReversions. allReversions asks the graph's
 * reversal filter for cycle-splitting reversals and prints each one in TreeSet order: its
 * positions, the names at its ends and its contents as a condensed name list.
 */
package baobab.exec.permutation;

import baobab.bio.permutation.IntervalUtil;
import baobab.bio.permutation.PermutationUtil;
import baobab.bio.permutation.SignedBPGraphReversalBlock;
import baobab.bio.permutation.SignedPermutationBPGraph;
import baobab.bio.permutation.SignedPermutationBPGraphReversalFilter;
import baobab.exec.ExecUtil;
import baobab.util.BitList;
import baobab.util.Util;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

public class getFirstOrientedReversals {

	public static void main(String[] argv) {

		// With no arguments, help for two flag sets is printed and the program exits: one built
		// around 'o', one around 'O' and 'T'.
		if (argv.length == 0) {
			char[] p1 = { 'o' };
			char[] o1 = { 't', 'l', 'c' };
			System.out.println(ExecUtil.getHelp(p1, o1));
			System.out.println("\n -- OR -- \n");
			char[] p2 = { 'O', 'T' };
			char[] o2 = { 'l', 'c' };
			System.out.println(ExecUtil.getHelp(p2, o2));
			return;
		}

		// readParameters reports problems through an "error" entry rather than by throwing, so any
		// such entry stops the run before a graph is built.
		Hashtable<String, Object> map = ExecUtil.readParameters(argv);
		String error = (String) map.get("error");
		if (error != null) {
			System.out.println("Error: " + error);
			return;
		}

		SignedPermutationBPGraph pb = null;
		int[] origin = (int[]) map.get("o");
		// Unboxing these casts requires that readParameters put Boolean values under "l" and "c".
		boolean isLinear = (Boolean) map.get("l");
		boolean condenseNames = (Boolean) map.get("c");

		int distance = 0;

		// With no integer origin, the named form is used, and both O and T must be present.
		if (origin == null) {
			String[] O = (String[]) map.get("O");
			String[] T = (String[]) map.get("T");
			int originSize = O.length;
			if (originSize < T.length) {
				originSize = T.length;
			}
			Vector<String> originVec = new Vector<String>();
			Vector<String> targetVec = new Vector<String>();
			// The loop runs to the longer array's length so that each array is copied in full;
			// e.g. 3 O names and 5 T names give 5 iterations, copying 3 and 5 names.
			for (int i = 0; i < originSize; i++) {
				if (i < O.length) {
					originVec.add(O[i]);
				}

				if (i < T.length) {
					targetVec.add(T[i]);
				}
			}
			pb = new SignedPermutationBPGraph(originVec, targetVec, isLinear);
			// For the named form, the distance is computed on the graph's mapped integers, read
			// from 1-based positions 1..size into a 0-based array.
			int[] originPermutation = new int[pb.size()];
			for (int i = 1; i <= pb.size(); i++) {
				originPermutation[i - 1] = pb.getMappedValueAt(i);
			}
			distance = PermutationUtil.calculateSignedReversalDistance(originPermutation, isLinear);
		} else {
			int[] target = (int[]) map.get("t");
			if (target == null) {
				pb = new SignedPermutationBPGraph(origin, isLinear);
				distance = PermutationUtil.calculateSignedReversalDistance(origin, isLinear);
			} else {
				pb = new SignedPermutationBPGraph(origin, target, isLinear);
				distance = PermutationUtil.calculateSignedReversalDistance(origin, target, isLinear);
			}
		}

		System.out.println(pb.getFormatter().getIndexedCycledString(false));
		System.out.println();

		System.out.println("Reversal distance: " + distance + "\n");

		allReversions(pb, condenseNames);

		return;
	}

	/**
	 * Prints nothing for a sorted graph; otherwise prints the count from the filter's collection,
	 * then one entry per reversal.
	 */
	static void allReversions(SignedPermutationBPGraph pb, boolean condenseNames) {

		if (pb.isSorted()) {
			return;
		}

		SignedPermutationBPGraphReversalFilter filter = pb.getReversalFilter();

		Collection<SignedBPGraphReversalBlock> oriented = filter.getCycleSplittingReversals();
		
		System.out.println("");
		System.out.println("Number of reversals: " + oriented.size() + " proper reversals.");

		System.out.println("");
		Iterator<SignedBPGraphReversalBlock> it = null;
		SignedBPGraphReversalBlock b;

		// TreeSet orders blocks by their compareTo and keeps only one of any blocks that compare
		// equal.
		Collection<SignedBPGraphReversalBlock> sortedReversals = new TreeSet<SignedBPGraphReversalBlock>();

		sortedReversals.addAll(oriented);

		String startPStr, endPStr;
		int start, end;
		String startValue, endValue;
		String rev, revAsList;
		BitList list;
		int ind = 1;

		for (it = sortedReversals.iterator(); it.hasNext();) {
			b = it.next();
			start = b.getStartPosition();
			end = b.getEndPosition();
			if (start > end) {
				int tmp = start;
				start = end;
				end = tmp;
			}
			startPStr = "[" + start + "]";
			endPStr = "[" + end + "]";
			startValue = pb.getNameAt(start);
			// The end name comes from position end - 1; e.g. start 2 and end 5 print the names at
			// positions 2 and 4.
			endValue = pb.getNameAt(end - 1); // -1 to compensate
			rev = ind + ". From " + startPStr + " " + startValue + " to " + endValue + " " + endPStr;
			System.out.println(rev);
			ind++;
			list = IntervalUtil.boundariesToList(pb, b.getStartPosition(), b.getEndPosition());
			// Names are joined with '.', and condenseNames is passed straight through to decide
			// condensing.
			revAsList = Util.listAsCondensedString(list, pb.getIntToNamesMap(), '.', condenseNames);
			System.out.println("{" + revAsList + "}");
			System.out.println();
		}

		return;
	}

}

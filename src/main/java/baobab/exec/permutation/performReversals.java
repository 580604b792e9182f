/*
 * Builds a signed permutation breakpoint graph from integer arrays (o, with optional t) or name
 * lists (O and T), then prints it and its reversal distance. It applies the reversals given under
 * r one after another to that same graph. doPerformReversals changes pb in place and, for each
 * reversal it performs, records a highlighted view taken before the reversal. Failed reversals
 * leave an error line instead, and the final graph is added at the end. main prints the collected
 * text only after every reversal has been tried.
 */
package baobab.exec.permutation;

import baobab.bio.permutation.BPGraphPoint;
import baobab.bio.permutation.BPGraphReversalBlock;
import baobab.bio.permutation.PermutationException;
import baobab.bio.permutation.PermutationUtil;
import baobab.bio.permutation.SignedPermutationBPGraph;
import baobab.exec.ExecUtil;

import java.util.Hashtable;
import java.util.Vector;

public class performReversals {

	public static void main(String[] argv) {

		// With no arguments, help is printed for two flag sets: one around 'o' and 'r', one around
		// 'O', 'T' and 'r'.
		if (argv.length == 0) {
			char[] p = { 'o', 'r' };
			char[] o = { 't', 'l' };
			System.out.println(ExecUtil.getHelp(p, o));
			System.out.println("\n -- OR -- \n");
			char[] p2 = { 'O', 'T', 'r' };
			char[] o2 = { 'l' };
			System.out.println(ExecUtil.getHelp(p2, o2));
			return;
		}

		Hashtable<String, Object> map = ExecUtil.readParameters(argv);
		String error = (String) map.get("error");
		if (error != null) {
			System.out.println("Error: " + error);
			return;
		}

		SignedPermutationBPGraph pb = null;
		int[] origin = (int[]) map.get("o");
		boolean isLinear = (Boolean) map.get("l");
		// Each row of r is read as a pair: index 0 is the start point and index 1 the end point.
		// When r is absent, only a notice is printed.
		int[][] reversions = (int[][]) map.get("r");

		int distance = 0;

		if (origin == null) {
			String[] O = (String[]) map.get("O");
			String[] T = (String[]) map.get("T");
			int originSize = O.length;
			if (originSize < T.length) {
				originSize = T.length;
			}
			Vector<String> originVec = new Vector<String>();
			Vector<String> targetVec = new Vector<String>();
			// Copies each name array in full up to the longer length; e.g. 4 O names and 2 T names
			// give 4 iterations.
			for (int i = 0; i < originSize; i++) {
				if (i < O.length) {
					originVec.add(O[i]);
				}

				if (i < T.length) {
					targetVec.add(T[i]);
				}
			}
			pb = new SignedPermutationBPGraph(originVec, targetVec, isLinear);
			int[] originPermutation = new int[pb.size()];
			// getMappedValueAt is 1-based, so position i fills array slot i - 1.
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

		if (reversions == null) {
			System.out.println("No reversals to perform.");
		} else {
			// Output is collected here and printed as one block after all reversals are tried.
			StringBuffer reverted = new StringBuffer();
			doPerformReversals(pb, reversions, reverted);

			System.out.print("\n");
			System.out.println("Reversals: ");
			System.out.println(reverted.toString());
		}

		return;
	}

	static void doPerformReversals(SignedPermutationBPGraph pb, int[][] reversions, StringBuffer solution) {

		String revStr;

		for (int i = 0; i < reversions.length; i++) {
			int[] rev = reversions[i];
			// Points are looked up by the given indices before the block is built; each row needs
			// at least two entries.
			BPGraphPoint start = pb.getPointAt(rev[0]);
			BPGraphPoint end = pb.getPointAt(rev[1]);
			try {
				// A PermutationException skips this reversal with an error line, and the loop
				// moves on. A reversal's line is appended only once it is performed.
				BPGraphReversalBlock b = new BPGraphReversalBlock(pb, start, end);
				// The string is built before revert, so the highlight shows the graph as it stood
				// before this reversal, with its range marked.
				revStr = reversalToString(b);
				pb.revert(b);
				solution.append(revStr + "\n");
			} catch (PermutationException e) {
				solution.append("Error: reversal " + rev[0] + "," + rev[1] + " not performed: " + e.getMessage() + "\n");
			}

		}

		// The final graph is appended after the loop even when some reversals failed, so it shows
		// the result of only those that succeeded.
		solution.append(pb.getFormatter().getIndexedCycledString(false));

		return;
	}

	static String reversalToString(BPGraphReversalBlock reversal) {
		// The highlighted range comes from the block's own endpoint positions, and the graph is
		// taken back from the block itself.
		int startPos = reversal.getStartPoint().getPosition();
		int endPos = reversal.getEndPoint().getPosition();
		SignedPermutationBPGraph p = (SignedPermutationBPGraph) reversal.getPermutationBPGraph();
		return p.getFormatter().getIndexedHighlightedCycledString(false, startPos, endPos);
	}

}

/*
 * Sorts a signed permutation given as integers by repeatedly applying a reversal chosen by the
 * graph's filter, printing each step. main builds the graph from o, and from t when it is given,
 * then prints counts of points, big components and cycles, plus the reversal distance.
 * buildSolution prints and applies one reversal per call, then recurses on the same, changed
 * graph. It stops when the graph is sorted, printing the sorted form, or when a reversal throws.
 */
package baobab.exec.permutation;

import baobab.bio.permutation.BPGraphReversalBlock;
import baobab.bio.permutation.ComplexSignedPermutationBPGraph;
import baobab.bio.permutation.ComplexSignedPermutationBPGraphReversalFilter;
import baobab.bio.permutation.PermutationException;
import baobab.bio.permutation.PermutationUtil;
import baobab.bio.permutation.SignedBPGraphReversalBlock;
import baobab.bio.permutation.SignedPermutationBPGraph;
import baobab.exec.ExecUtil;

import java.util.Hashtable;

public class sort {

	public static void main(String[] argv) {

		if (argv.length == 0) {
			char[] p = { 'o' };
			char[] o = { 't', 'l' };
			System.out.println(ExecUtil.getHelp(p, o));
			return;
		}

		Hashtable<String, Object> map = ExecUtil.readParameters(argv);
		String error = (String) map.get("error");
		if (error != null) {
			System.out.println("Error: " + error);
			return;
		}

		ComplexSignedPermutationBPGraph pb = null;
		int[] origin = (int[]) map.get("o");
		int[] target = (int[]) map.get("t");
		// Unboxing needs readParameters to have stored a Boolean under "l".
		boolean isLinear = (Boolean) map.get("l");
		int distance = 0;

		if (target == null) {
			pb = new ComplexSignedPermutationBPGraph(origin, isLinear);
			distance = PermutationUtil.calculateSignedReversalDistance(origin, isLinear);
		} else {
			pb = new ComplexSignedPermutationBPGraph(origin, target, isLinear);
			distance = PermutationUtil.calculateSignedReversalDistance(origin, target, isLinear);
		}

		String permStr = pb.getFormatter().getIndexedCycledString();
		System.out.println(permStr);
		
		System.out.println("\n# of points......: " + pb.getLastPointIndex());
		// Big components are counted as all components minus adjacencies; e.g. 5 components with 3
		// adjacencies prints 2.
		int bigComp = pb.getNumberOfComponents() - pb.getNumberOfAdjacencies();
		System.out.println("# of big comp....: " + bigComp);
		System.out.println("# of cycles......: " + pb.getNumberOfCycles());
		System.out.println("Reversal distance: " + distance);

		// Unoriented components only cause a warning, and sorting is still attempted.
		if (pb.containsUnorientedComponent()) {
			System.out.println("\nWARNING: this permutation contains hurdle(s)");
		}

		System.out.println("\nSolution:\n");
		buildSolution(pb);

		return;
	}

	/**
	 * Each applied reversal adds one level of recursion, so stack depth grows with the number of
	 * reversals.
	 */
	static void buildSolution(ComplexSignedPermutationBPGraph pb) {

		if (pb.isSorted()) {
			System.out.println(pb.getFormatter().getIndexedCycledString());
			return;
		}

		ComplexSignedPermutationBPGraphReversalFilter filter = (ComplexSignedPermutationBPGraphReversalFilter) pb
				.getReversalFilter();
		// The reversal comes from getLastLongestReversalStartingAfter with argument 1, and the
		// block it returns is used directly.
		SignedBPGraphReversalBlock b = filter.getLastLongestReversalStartingAfter(1);
		
		// Printed before revert, so the highlight marks the range on the graph before this
		// reversal.
		String revStr = reversalToString(b);
		System.out.println(revStr);
		// A PermutationException ends the solution, since pb would stay as it stands.
		try {
			pb.revert(b);
		} catch (PermutationException e) {
			System.out.println("Error: " + e.getMessage());
			return;
		}

		// Recurses on pb as changed by revert; progress toward isSorted depends on the filter's
		// choice.
		buildSolution(pb);

		return;
	}

	static String reversalToString(BPGraphReversalBlock reversal) {
		int startPos = reversal.getStartPoint().getPosition();
		int endPos = reversal.getEndPoint().getPosition();
		SignedPermutationBPGraph p = (SignedPermutationBPGraph) reversal.getPermutationBPGraph();
		return p.getFormatter().getIndexedHighlightedCycledString(startPos, endPos);
	}

}

/*
 * Builds a linear breakpoint graph and its signed reversal distance from the command-line lists,
 * either of origin alone or of origin against target. It hands both, with the requested strata
 * number, to StrataAppLogicUtil.enumerateStrata and prints the returned set. With no arguments it
 * prints help built from two letter lists, and a parameter error stops it before any graph is
 * built.
 */
package baobab.exec.strata;

import baobab.applogic.strata.StrataAppLogicUtil;
import baobab.bio.permutation.PermutationUtil;
import baobab.bio.permutation.SignedPermutationBPGraph;
import baobab.bio.permutation.strata.StrataSortedSet;
import baobab.exec.ExecUtil;

import java.util.Hashtable;

/**
 * Enumerates the strata partitions of the optimal sorting scenarios of a linear permutation,
 * writing the summary and log files into the work directory.
 */
public class enumerateStrata {

	public static void main(String[] argv) {

		if (argv.length == 0) {
			char[] p = { 'o', 'n' };
			char[] o = { 't', 'd', 'i' };
			System.out.println(StrataExecUtil.getHelp(p, o));
			return;
		}

		Hashtable<String, Object> map = StrataExecUtil.readParameters(argv);
		String error = (String) map.get("error");
		if (error != null) {
			System.out.println("Error: " + error);
			return;
		}

		int[] origin = (int[]) map.get("o");
		int[] target = (int[]) map.get("t");
		// Unboxing needs readParameters to have stored an Integer under n.
		int strataNum = (Integer) map.get("n");
		String workDir = (String) map.get("d");
		if (workDir == null) {
			workDir = ExecUtil.WORK_DIR;
		}
		// The permutation is named as it was typed.
		String name = "";
		// Arguments are read as flag/value pairs, so the value after the last flag starting with
		// -o becomes the name; with no such flag the name stays empty.
		for (int i = 0; i < argv.length; i += 2) {
			if (argv[i].startsWith("-o")) {
				name = argv[i + 1];
			}
		}

		SignedPermutationBPGraph pb = null;
		int distance = 0;
		// Without a target the distance is to the identity; with one, the two-list overloads
		// measure origin against target.
		if (target == null) {
			pb = new SignedPermutationBPGraph(origin, true);
			distance = PermutationUtil.calculateSignedReversalDistance(origin, true);
		} else {
			pb = new SignedPermutationBPGraph(origin, target, true);
			distance = PermutationUtil.calculateSignedReversalDistance(origin, target, true);
		}

		StrataAppLogicUtil strata = new StrataAppLogicUtil(workDir, name, (String) map.get("i"));
		StrataSortedSet strataSet = strata.enumerateStrata(pb, distance, strataNum);
		// The util is closed once enumeration returns, and only the returned set is printed after
		// that.
		strata.close();

		System.out.println(strataSet);
	}

}

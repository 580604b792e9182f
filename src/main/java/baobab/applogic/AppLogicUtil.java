package baobab.applogic;

import baobab.bio.permutation.SignedPermutationBPGraph;
import baobab.bio.permutation.SignedPermutationBPGraphReversalFilter;
import baobab.util.Util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

public class AppLogicUtil {

	public static String WORK_DIR = "/tmp";
	
    /**
     * The name of the current permutation. Commonly, it is a permutation code according to the 
     * BreakpointGraph format of the front-end application.
     */
    protected String permutationName;
    /**
     * The id of the current permutation. Commonly, it is an "internal" permutation id, according to the 
     * BreakpointGraph format of the front-end application.
     */
    protected String permutationId;
    protected String workDir;
    private BufferedWriter logFile;
	

	/**
	 * Constructs a new AppLogicUtil instance.
	 * 
	 * @param outputDir the directory where the input file exists, and the output should be generated.   	 
     * @param permutation the name (identifier) of the current permutation.
     * @param permutationId the id of the current permutation.
	 */
	public AppLogicUtil(String outputDir, String permutation, String permutationId) {
		this(outputDir, permutation, permutationId, true);
	}

	/**
	 * Constructs a new AppLogicUtil instance.
	 * 
	 * @param outputDir the directory where the input file exists, and the output should be generated.	 
     * @param permutation the name (identifier) of the current permutation.
     * @param permutationId the id of the current permutation.	 
	 * @param log a flag that indicates whether a log file should be generated to track the application execution.
	 */
	public AppLogicUtil(String outputDir, String permutation, String permutationId, boolean log) {
		workDir = outputDir;
		permutationName = permutation;
		this.permutationId = permutationId;
		if (! log)
			return ;
		String logFileName = workDir + "/" + "log";
		try {
			File dir = new File(workDir);
			dir.mkdirs();
			// An existing "log" file is renamed to the first free "log.N" (N from 1), so each run
			// starts a fresh "log" and earlier runs are kept. With log and log.1 present, log
			// becomes log.2.
			File oldLog = new File(logFileName);
			if (oldLog.exists()) {
				int i = 1;
				File logTmp = new File(logFileName + "." + i);
				while(logTmp.exists()) {
					++i;
					logTmp = new File(logFileName + "." + i);						
				}
				oldLog.renameTo(logTmp);
			}
			logFile = new BufferedWriter(new FileWriter(logFileName));
		}
		catch (IOException ioe) {
			System.err.println("Err: the log file can't be opened: " + ioe.getMessage());
		}
	}

	/**
	 * Writes a message to the application output log file.
	 * 
	 * @param message a string that contains a message (in a debugging or tracking context) that will be written 
	 *  into the application output log file.
	 */
	public void log(String message) {
		if (logFile == null)
			return;
		try {
			logFile.write("[" + Util.currentTimeStamp() + "] " + message);
			logFile.newLine();
			logFile.flush();
			
		} catch (IOException e) {}
	}

	public void close() {
		if (logFile == null)
			return;
		try {
			logFile.close();
		} catch (IOException e) {}
	}

	@SuppressWarnings("unused")
	public long countAllSortingSequences(SignedPermutationBPGraph permutation, int reversalDistance) {
		String permStr = permutation.getFormatter().getIndexedCycledString();
		log("\n\n" + permStr + "\n");
		log("Reversal distance: " + reversalDistance);
		String initialDate = Util.currentTimeStamp();
		
		long numSeq = 0;
		try {
			numSeq = applyAllReversals(permutation, reversalDistance, 0, numSeq);
			log("");
			// The permutation and distance are repeated here so the total sits beside them at the
			// end of a long log.
			log("\n\n" + permStr + "\n");
			log("Reversal distance: " + reversalDistance);			
			log("Number of solutions: " + numSeq + "\n");
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
		log("");
		log("Initial date: " + initialDate);
		log("> Final date: " + Util.currentTimeStamp() + "\n");
		return numSeq;
	}
	
	
	/**
	 * Depth-first count of every sequence of cycle-splitting reversals that sorts the permutation.
	 * The permutation is changed in place but restored before return. subResult is the running
	 * total threaded through the recursion and returned updated.
	 */
	public long applyAllReversals(SignedPermutationBPGraph permutation, int reversalDistance, int performedReversals, long subResult) throws Throwable {
		if (permutation.isSorted()) {
			++subResult;
			int div = 1000000;
			// Progress is logged once per million solutions. At 3000000 the line reports 3.
			if (subResult % div == 0) {
				long ind = subResult / div;
				log("   [Partial result: " + ind + " millions of solutions]");
			}
			return subResult;
		}
		// Running out of reversals without being sorted ends this branch and adds nothing to the
		// count.
		if (performedReversals >= reversalDistance) {
	    	String errMessage = "Err: The number of performed reversals has exceeded the reversal distance. (" + Util.currentTimeStamp() + ")";
			System.err.println(errMessage);
			log("** " + errMessage);
			return subResult;
		}
		SignedPermutationBPGraphReversalFilter filter = permutation.getReversalFilter();
		Vector<int[]> nextReversals = filter.getCycleSplittingReversalsAsArraysOfInt();
		while(! nextReversals.isEmpty()) {
			int[] b = nextReversals.remove(0);
			permutation.revert(b[0], b[1]);
			subResult = applyAllReversals(permutation, reversalDistance, performedReversals+1, subResult);
			// Applying the same reversal a second time restores the previous order, which the next
			// sibling reversal relies on.
			permutation.revert(b[0], b[1]);
		}
		return subResult;
	}
	

}

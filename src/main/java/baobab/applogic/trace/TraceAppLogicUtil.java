/*
 * Computes, stores and reports reversal "traces" for a signed permutation, and manages the text,
 * byte and summary files they pass through. analyzeTraces works level by level: it builds the
 * 1-traces from the first admissible reversals, then for each level restores the previous level's
 * disk-backed set piece by piece. It replays each parent's reversals on the permutation and stores
 * every admissible one-reversal extension in the next level's set, freezing children by height as
 * it goes. analyzeDecomposedTraces runs that search per component and multiplies the results,
 * while enumerateTraces and enumerateTracesByStrata walk every sorting sequence depth-first,
 * applying and undoing each reversal in place. Trace output follows openTraceOutFile, then
 * writeTrace, then closeTraceOutFile; shared counters and the isWritingFinalTraces flag tie those
 * calls together, and output() appends lines to the summary.
 */
package baobab.applogic.trace;

import baobab.applogic.AppLogicUtil;
import baobab.bio.permutation.ComplexSignedPermutationBPGraph;
import baobab.bio.permutation.IntervalUtil;
import baobab.bio.permutation.PerfectReversalConstraint;
import baobab.bio.permutation.PermutationUtil;
import baobab.bio.permutation.SignedPermutationBPGraph;
import baobab.bio.permutation.SignedPermutationBPGraphReversalFilter;
import baobab.bio.permutation.StrataReversalConstraint;
import baobab.bio.permutation.TerminusSymmetryReversalConstraint;
import baobab.trace.DecomposedTrace;
import baobab.trace.SubTrace;
import baobab.trace.SubTraceSortedSet;
import baobab.trace.Trace;
import baobab.trace.TraceSortedSet;
import baobab.util.BitList;
import baobab.util.Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

public class TraceAppLogicUtil extends AppLogicUtil
{

	/**
	 * codeTraces logs progress and freezes the set each time this many traces have been read.
	 */
	static final int TRACE_LOG_STEP = 100000;
	static final boolean UPDATE_INTERVAL_LIST_ON_BREAK = true;

	// Trace in/out file management
	private BufferedReader currentTraceInFile;
	/**
	 * Text writer for the current n-traces file; openTraceOutFile creates it, writeTrace adds
	 * lines to it and closeTraceOutFile writes the footer and closes it.
	 */
	private BufferedWriter currentTraceOutFile;
	/**
	 * Byte stream that readTraceAsBytes reads in fixed-size records and closeTraceInByteFile
	 * closes.
	 */
	private FileInputStream currentTraceInByteFile;
	/**
	 * Parallel ".names" writer, used only while isWritingFinalTraces is set and mapIntToNames is
	 * not null.
	 */
	private BufferedWriter currentNamedTraceOutFile;
	/**
	 * Summary writer; it stays null when summary output is off or the file could not be opened,
	 * and output() then does nothing.
	 */
	private BufferedWriter output;
	/**
	 * Element count of the traces being written; openTraceOutFile sets it, and it drives the trace
	 * formatting and the footer text.
	 */
	private int currentNumberOfElementsOnOutputTraces;
	/**
	 * Element count of the traces being read; openTraceInFile sets it for the shorter readTrace
	 * overload.
	 */
	private int currentNumberOfElementsOnInputTraces;
	/**
	 * Reset by openTraceOutFile, incremented once per writeTrace, and reported by
	 * closeTraceOutFile.
	 */
	private int currentComputedTraces;
	/**
	 * Sum of getNumberOfOccurrences over the written traces, kept in the same cycle as
	 * currentComputedTraces.
	 */
	private long currentComputedSolutions;
	/**
	 * Indexed by mapped value; every loop that prints it starts at index 1, so entry 0 is never
	 * printed.
	 */
	private String mapIntToNames[];
	private Hashtable<String, TreeSet<String>> mapNamesToDescriptions;
	private boolean condenseNames;
	/**
	 * Open, write and close each check this flag separately, so it must hold the same value from
	 * openTraceOutFile to closeTraceOutFile for the names file to get a header, body and footer
	 * together.
	 */
	private boolean isWritingFinalTraces;

	/**
	 * When output is set, an existing summary is renamed and a fresh one opened. If opening fails,
	 * the error is reported and the summary writer stays null, so summary lines are skipped.
	 */
	public TraceAppLogicUtil(String workDir, String permName, String permId, boolean output, String mapIntToNames[], Hashtable<String, TreeSet<String>> mapNamesToDescriptions, boolean condenseNames)
	{
		super(workDir, permName, permId, output);

		isWritingFinalTraces = false;
		this.mapIntToNames = mapIntToNames;
		this.mapNamesToDescriptions = mapNamesToDescriptions;
		this.condenseNames = condenseNames;

		if (output)
		{
			try
			{
				// The summary always lives at workDir/summary, one file per run.
				String summaryFileName = this.workDir + "/" + "summary";
				File oldSummary = new File(summaryFileName);
				if (oldSummary.exists())
				{
					// Keep the previous summary under the first free numbered name
					int i = 1;
					// With summary and summary.1 already present, the loop stops at i = 2 and the
					// old file is renamed to summary.2.
					File summaryTmp = new File(summaryFileName + "." + i);
					while (summaryTmp.exists())
					{
						i++;
						summaryTmp = new File(summaryFileName + "." + i);
					}
					oldSummary.renameTo(summaryTmp);
				}
				this.output = new BufferedWriter(new FileWriter(summaryFileName));
			}
			catch (IOException e)
			{
				System.err.println("Err: the summary file can't be opened: " + e.getMessage());
			}
		}
	}

	public TraceAppLogicUtil(String workDir, String permName, String permId, boolean output)
	{
		// With no name map and condenseNames false, no names file is ever written.
		this(workDir, permName, permId, output, null, null, false);
	}

	public TraceAppLogicUtil(String outputDir, String permName, String permId)
	{
		this(outputDir, permName, permId, true);
	}

	/**
	 * Each message becomes its own line and is flushed right away, so the summary stays current
	 * even if a long run stops part way; write errors are ignored.
	 */
	void output(String message)
	{
		if (output == null)
			return;
		try
		{
			output.write(message);
			output.newLine();
			output.flush();
		}
		catch (IOException e)
		{
		}
	}

	/**
	 * Closes the parent's resources, then the input reader if one is open, the output trace file
	 * with its footer, and the summary; isSubTrace only changes the footer wording.
	 */
	public void close(boolean isSubTrace)
	{
		super.close();
		try
		{
			if (currentTraceInFile != null)
			{
				closeTraceInFile();
			}
			closeTraceOutFile(isSubTrace);
			if (output != null)
				output.close();
		}
		catch (IOException e)
		{
		}
	}

	/**
	 * Writes a three-line footer: an END timestamp, the trace count and the solution count. For n
	 * = 5 in the subtrace case the count line reads "Number of 5-subtraces: 12". The names file
	 * gets the same footer only under isWritingFinalTraces.
	 */
	void closeTraceOutFile(boolean isSubTrace)
	{
		String sub = (isSubTrace ? "sub" : "");
		try
		{
			currentTraceOutFile.write("END: " + Util.currentTimeStamp());
			currentTraceOutFile.newLine();
			currentTraceOutFile.write("Number of " + currentNumberOfElementsOnOutputTraces + "-" + sub + "traces: " + currentComputedTraces);
			currentTraceOutFile.newLine();
			currentTraceOutFile.write("Solutions computed by " + currentNumberOfElementsOnOutputTraces + "-" + sub + "traces: " + currentComputedSolutions);
			currentTraceOutFile.newLine();
			currentTraceOutFile.flush();
			currentTraceOutFile.close();

			if (isWritingFinalTraces)
			{
				if (mapIntToNames != null)
				{
					currentNamedTraceOutFile.write("END: " + Util.currentTimeStamp());
					currentNamedTraceOutFile.newLine();
					currentNamedTraceOutFile.write("Number of " + currentNumberOfElementsOnOutputTraces + "-" + sub + "traces: " + currentComputedTraces);
					currentNamedTraceOutFile.newLine();
					currentNamedTraceOutFile.write("Solutions computed by " + currentNumberOfElementsOnOutputTraces + "-" + sub + "traces: " + currentComputedSolutions);
					currentNamedTraceOutFile.newLine();
					currentNamedTraceOutFile.flush();
					currentNamedTraceOutFile.close();
				}
			}
		}
		catch (IOException e)
		{
		}
	}

	/**
	 * Closes the reader opened by openTraceInFile; close errors are ignored.
	 */
	public void closeTraceInFile()
	{
		try
		{
			currentTraceInFile.close();
		}
		catch (IOException e)
		{
		}
	}

	void closeTraceInByteFile()
	{
		try
		{
			currentTraceInByteFile.close();
		}
		catch (IOException e)
		{
		}
	}

	/**
	 * Opens workDir/n-traces[.suffix], for example "4-traces.a" for n = 4 and suffix "a", or
	 * "4-traces" for an empty suffix, and leaves the reader on the first trace line.
	 */
	public void openTraceInFile(int n, String suffix)
	{
		currentNumberOfElementsOnInputTraces = n;
		try
		{
			suffix = (suffix.length() > 0 ? ("." + suffix) : "");
			String line = "";
			currentTraceInFile = new BufferedReader(new FileReader(workDir + "/" + n + "-traces" + suffix));
			// openTraceOutFile writes a header of the permutation name and then a START line, so
			// skipping through the START line leaves the next readLine on the first trace.
			while (!line.startsWith("START"))
				line = currentTraceInFile.readLine();
		}
		catch (IOException e)
		{
			// No reader is left open on a missing or unreadable file, so readTrace returns null.
			currentTraceInFile = null;
			System.err.println("Err: the trace file can't be read: " + e.getMessage());
		}
	}

	/**
	 * Compresses the three files of one level that share a name: the plain trace list, its
	 * ".names" companion and the ".bytes" form, all with the same suffix.
	 */
	void gzipTraceFile(int n, String suffix)
	{
		suffix = (suffix.length() > 0 ? ("." + suffix) : "");
		String fileToZip = workDir + "/" + n + "-traces" + suffix;
		Util.gzipFile(fileToZip);
		fileToZip = workDir + "/" + n + "-traces.names" + suffix;
		Util.gzipFile(fileToZip);
		fileToZip = workDir + "/" + n + "-traces.bytes" + suffix;
		Util.gzipFile(fileToZip);
	}

	/**
	 * Removes the plain and ".names" trace files of a level; the ".bytes" file is left in place.
	 */
	void removeTraceFile(int n, String suffix)
	{
		suffix = (suffix.length() > 0 ? ("." + suffix) : "");
		String fileToRemove = workDir + "/" + n + "-traces" + suffix;
		Util.removeFile(fileToRemove);
		fileToRemove = workDir + "/" + n + "-traces.names" + suffix;
		Util.removeFile(fileToRemove);
	}

	/**
	 * Resets both counters and writes the header that openTraceInFile later skips: the permutation
	 * name, then a START timestamp. Open or write errors are swallowed, which leaves the writer
	 * unset.
	 */
	void openTraceOutFile(int n, String suffix)
	{
		currentNumberOfElementsOnOutputTraces = n;
		currentComputedSolutions = 0;
		currentComputedTraces = 0;
		try
		{
			suffix = suffix.equals("") ? "" : "." + suffix;
			currentTraceOutFile = new BufferedWriter(new FileWriter(workDir + "/" + n + "-traces" + suffix));
			currentTraceOutFile.write(permutationName);
			currentTraceOutFile.newLine();
			currentTraceOutFile.write("START: " + Util.currentTimeStamp());
			currentTraceOutFile.newLine();
			currentTraceOutFile.flush();

			if (isWritingFinalTraces)
			{
				if (mapIntToNames != null)
				{
					currentNamedTraceOutFile = new BufferedWriter(new FileWriter(workDir + "/" + n + "-traces.names" + suffix));
					currentNamedTraceOutFile.write(permutationName);
					currentNamedTraceOutFile.newLine();
					currentNamedTraceOutFile.write("START: " + Util.currentTimeStamp());
					currentNamedTraceOutFile.newLine();
					currentNamedTraceOutFile.flush();
				}
			}
		}
		catch (IOException e)
		{
		}
	}

	/**
	 * Uses the element count stored by openTraceInFile, so it must be called after that method.
	 */
	Trace readTrace(int size, boolean isSubTrace)
	{
		int n = currentNumberOfElementsOnInputTraces;
		return readTrace(size, n, isSubTrace);
	}

	/**
	 * Reads one line per call and parses it as a SubTrace or a Trace with the given size and n. It
	 * returns null on the END footer line or when no reader is open, and callers loop until that
	 * null.
	 */
	public Trace readTrace(int size, int n, boolean isSubTrace)
	{
		Trace trace = null;
		if (currentTraceInFile == null)
			return null;
		try
		{
			String line = currentTraceInFile.readLine();
			if (!line.startsWith("END"))
			{
				if (isSubTrace)
					trace = SubTrace.parseSubTrace(line, size, n);
				else
					trace = Trace.parse(line, size, n);
			}
		}
		catch (IOException e)
		{
		}
		return trace;
	}

	/**
	 * Uses one less than the output element count, so it reads the level below the one currently
	 * being written.
	 */
	Trace readTraceAsBytes(int size, int records)
	{
		int n = currentNumberOfElementsOnOutputTraces - 1;
		return readTraceAsBytes(size, n, records);
	}

	/**
	 * A record is ceil((size + 1) * n / 8) bytes plus 8; subtraces add the same byte count again
	 * plus 4 bytes per record. For size 10 and n 3 that is 33 bits, so 5 bytes, giving 13 bytes,
	 * or 26 bytes with 2 records.
	 */
	Trace readTraceAsBytes(int size, int n, int records)
	{
		Trace trace = null;
		int bitSize = (size + 1) * n;
		int bytesByRule = (int) Math.ceil(bitSize / 8.0);
		int size2 = bytesByRule + 8;

		if (records > 0)
			size2 += bytesByRule + records * 4;

		try
		{
			byte[] list = new byte[size2];
			int result = currentTraceInByteFile.read(list);
			// Only an end-of-stream result of -1 leaves the trace null; any other read result is
			// parsed from the buffer.
			if (result > -1)
			{
				if (records > 0)
					trace = SubTrace.parseBitList(list, size, n, records);
				else
					trace = Trace.parseBitList(list, size, n);

				// Only for debug
				int[] debugData = new int[2];
				debugData[0] = size;
				debugData[1] = n;
				trace.setDebugElementData(debugData);
			}
		}
		catch (IOException e)
		{
		}
		return trace;
	}

	void writeTrace(Trace trace, int size)
	{
		writeTrace(trace, size, "");
	}

	/**
	 * Counts the trace and adds its occurrences before formatting it with the current output
	 * element count. The named form is built only under isWritingFinalTraces with a name map, and
	 * message is appended to both lines.
	 */
	void writeTrace(Trace trace, int size, String message)
	{
		currentComputedTraces++;
		currentComputedSolutions += trace.getNumberOfOccurrences();
		String traceNameStr = "";
		String traceStr = trace.toString(size, currentNumberOfElementsOnOutputTraces);

		if (isWritingFinalTraces)
		{
			if (mapIntToNames != null)
			{
				traceNameStr = trace.toString(size, currentNumberOfElementsOnOutputTraces, mapIntToNames, mapNamesToDescriptions, condenseNames);
			}
		}

		try
		{
			currentTraceOutFile.write(traceStr + message);
			currentTraceOutFile.newLine();
			currentTraceOutFile.flush();

			// The named string is non-empty only if it was built above, so the names writer is
			// touched only when openTraceOutFile opened it under the same conditions.
			if (!traceNameStr.equals(""))
			{
				currentNamedTraceOutFile.write(traceNameStr + message);
				currentNamedTraceOutFile.newLine();
				currentNamedTraceOutFile.flush();
			}
		}
		catch (IOException e)
		{
		}
	}

	/**
	 * Writes every trace of result to the n-traces file for the suffix (and its names file, since
	 * the flag is raised here). It tallies traces and solutions by height, logs the totals and one
	 * biggest trace, and stores the height distributions back into result. It can also remove each
	 * trace from result and copy it into allResults.
	 */
	private void analyzeFinalTraces(TraceSortedSet result, int size, int numberOfElements, String suffix, boolean isSubTrace, TraceSortedSet allResults, boolean removeResults)
	{
		isWritingFinalTraces = true;
		String sub = (isSubTrace ? "sub" : "");
		// Taken before the loop, so removing traces while iterating does not change the reported
		// total.
		int compTraces = result.notResolvedSize();
		long compSolutions = 0;
		// A trace of height h is counted at index h - 1, so every height must lie between 1 and
		// numberOfElements.
		int[] tracesByHeight = new int[numberOfElements];
		long[] solutionsByHeight = new long[numberOfElements];
		int i;
		Trace trace;
		int hh;
		Trace biggest = null;
		int minHeight = 0;
		openTraceOutFile(numberOfElements, suffix);

		try
		{

			for (Iterator<Trace> iter = result.iterator(); iter.hasNext();)
			{
				trace = iter.next();
				if (removeResults)
					iter.remove();
				if (allResults != null)
					allResults.addElement(trace);
				compSolutions += trace.getNumberOfOccurrences();
				hh = trace.height(size, numberOfElements);
				tracesByHeight[hh - 1]++;
				solutionsByHeight[hh - 1] += trace.getNumberOfOccurrences();

				// minHeight is fixed by the first trace. After that, a trace replaces biggest only
				// if it is no higher than minHeight and has strictly more occurrences, so on ties
				// the earlier trace stays.
				if (biggest == null)
				{
					biggest = trace;
					minHeight = hh;
				}
				else
					if (hh <= minHeight && (trace.getNumberOfOccurrences() > biggest.getNumberOfOccurrences()))
						biggest = trace;

				writeTrace(trace, size);
			}
			closeTraceOutFile(isSubTrace);

			// log
			output("\nTotal number of " + numberOfElements + "-" + sub + "traces: " + compTraces);
			// log
			output("Total number of solutions: " + compSolutions);
			if (biggest != null)
			{

				// Log: show the distribution by height
				output("\nDistribution by height:");
				// Heights with no traces are skipped. For counts of 2 at height 3, 0 at height 4
				// and 1 at height 5, lines are printed only for heights 3 and 5.
				for (i = minHeight; i <= numberOfElements; i++)
				{
					hh = tracesByHeight[i - 1];
					if (hh != 0)
						output("Height=" + i + ": " + hh + " " + sub + "traces; " + solutionsByHeight[i - 1] + " solutions");
				}

				// Log: one of the biggest traces
				output("\nThe first biggest " + sub + "trace follows: ");
				output(biggest.toString(size, numberOfElements));
			}
		}
		catch (Throwable t)
		{
			// Clears the flag on failure; the height arrays gathered so far are still stored in
			// result below.
			isWritingFinalTraces = false;
			t.printStackTrace();
		}
		result.setTracesByHeight(tracesByHeight);
		result.setSolutionsByHeight(solutionsByHeight);
		isWritingFinalTraces = false;
	}

	/**
	 * Breadth-first trace search. Level 1 comes from the reversals admissible on the start
	 * permutation, and level i from extending each (i-1)-trace by one more admissible reversal.
	 * Each level is kept in workDir/<level>-traces.blocks. In non-progressive mode, the last
	 * non-empty level is analyzed and returned only if it reaches numberOfElements; otherwise the
	 * result is null.
	 */
	public TraceSortedSet analyzeTraces(SignedPermutationBPGraph permutation, int numberOfElements, boolean removePreviousLossless,
			int baseStep, int prevSize, boolean progressive,
			int maxEntriesBeforeCompress, int maxEntriesByBlock, int remainingSignificantBits, PerfectReversalConstraint perfectReversalConstraint, TerminusSymmetryReversalConstraint terminusSymmetryConstraint,
			StrataReversalConstraint strataReversalConstraint)
	{
		// For a collapsed permutation, the uncollapsed one is printed first.
		if (permutation.getNotCollapsed() != permutation)
		{
			String permOriginalStr = permutation.getNotCollapsed().getFormatter().getIndexedCycledString(false);
			output("\nOriginal permutation:\n");
			output(permOriginalStr);
		}

		// When a signed descriptor exists, each mapped value from 1 upward is printed with "+" if
		// the first descriptor entry is empty and "-" otherwise; this path needs mapIntToNames to
		// be set.
		Hashtable<String, String[]> map = permutation.getSignedDescriptor();
		if (map != null)
		{
			output("\nPermutation is collapsed; values are mapped as:\n");
			for (int i = 1; i < mapIntToNames.length; i++)
			{
				String key = mapIntToNames[i];
				String[] value = map.get(key);
				String sign = (value[0].equals("") ? "+" : "-");
				output(sign + key + " (" + i + ") => " + value[1]);
			}

			output("\nCollapsed permutation:\n");
		}

		String permStr = permutation.getFormatter().getIndexedCycledString(mapIntToNames == null);
		output(permStr);
		output("\nReversal distance: " + numberOfElements);
		String permSimpleStr = permutation.getFormatter().getSimpleMappedString();
		output("\nMapped permutation: " + permSimpleStr);

		// Unsupported constraint for this kind of permutation
		if (permutation.isLinear() && terminusSymmetryConstraint != null || !permutation.isLinear() && strataReversalConstraint != null)
			return null;

		// Counts the score slots each subtrace carries: one for the perfect constraint, two
		// (external, then non-symmetric) for terminus symmetry, or one for strata. Terminus and
		// strata exclude each other through the else, so there are at most three.
		int numberOfRecords = 0;
		// Descriptions of the active constraints are joined with ";" after a single "score="
		// prefix.
		String constraintStr = "";

		// Perfect reversal record
		if (perfectReversalConstraint != null)
		{
			int maxNonPerfectReversalScore = perfectReversalConstraint.getMaxNonPerfectReversalScore();
			String word = (maxNonPerfectReversalScore > 0 ? (" accepting at most " + maxNonPerfectReversalScore + " non perfect reversals by solution") : "");
			output("\nSearching for perfect reversals" + word + "...");
			constraintStr = "Subtrace constraint score description: score=" + perfectReversalConstraint.getScoreDescription();
			log("Starting permutation: " + permSimpleStr);

			// Log to see detected intervals in map and string
			int intervalNumber = 1;
			// Each common interval is logged with a number starting at 1, in map form and, when
			// names exist, in named form.
			TreeSet<BitList> commonIntervals = perfectReversalConstraint.getIntervals();
			Iterator<BitList> it = commonIntervals.iterator();
			while (it.hasNext())
			{
				BitList interval = it.next();
				String intervalStr = Util.listAsCondensedString(interval, 0, '.');
				log("Interval " + (intervalNumber) + " (map): " + intervalStr);
				if (mapIntToNames != null)
				{
					intervalStr = Util.listAsCondensedString(interval, mapIntToNames, mapNamesToDescriptions, '.', condenseNames);
					log("Interval " + (intervalNumber) + " (tot): " + intervalStr);
				}
				intervalNumber++;
			}

			numberOfRecords++;
		}

		// Terminus symmetry record
		if (terminusSymmetryConstraint != null)
		{
			int maxExternalReversalScore = terminusSymmetryConstraint.getMaxExternalReversalScore();
			int maxNonSymmetricReversalScore = terminusSymmetryConstraint.getMaxNonSymmetricReversalScore();
			double symmetricRate = terminusSymmetryConstraint.getSymmetryRate();
			String word = "";
			// For example, limits of 2 external and 0 non-symmetric give " accepting at most 2
			// external reversals by solution", and limits of 1 and 1 join as "1 external and 1 non
			// symmetric".
			if (maxNonSymmetricReversalScore > 0 || maxExternalReversalScore > 0)
			{
				if (maxExternalReversalScore > 0)
					word += (maxExternalReversalScore + " external");
				if (maxNonSymmetricReversalScore > 0)
				{
					if (!word.equals(""))
						word += " and ";
					word += (maxNonSymmetricReversalScore + " non symmetric");
				}
				word = " accepting at most " + word + " reversals by solution";
			}
			output("\nUsing terminus symmetric analysis with rate=" + symmetricRate + word + "...");
			if (constraintStr.equals(""))
				constraintStr = "Subtrace constraint score description: score=";
			else
				constraintStr += ";";
			constraintStr += terminusSymmetryConstraint.getScoreDescription();
			numberOfRecords += 2;
		}
		else
			if (strataReversalConstraint != null)
			{
				int[] strata = strataReversalConstraint.getStrataPositions();
				output("\nSearching for solutions which respect the strata boundaries:");
				for (int i = 0; i < strata.length; i++)
				{
					int pos = strata[i];
					// A boundary past the last position has no right-hand value, so an empty
					// string is printed for it.
					String nextValue = (pos > permutation.size() ? "" : "" + permutation.getValueAt(pos));
					output("> " + pos + " (between " + permutation.getValueAt(pos - 1) + " and " + nextValue + ")");
				}
				if (constraintStr.equals(""))
					constraintStr = "Subtrace constraint score description: score=";
				else
					constraintStr += ";";
				constraintStr += strataReversalConstraint.getScoreDescription();
				numberOfRecords++;
			}

		// Any active constraint switches every set and trace in this run to the subtrace form
		// carrying score records.
		boolean isSubTrace = numberOfRecords > 0;
		String sub = "";
		if (isSubTrace)
		{

			output("\n" + constraintStr + "\n");
			sub = "sub";
		}

		String startDate = Util.currentFullTimeStamp();
		output("\nInitial date: " + startDate + "\n");

		// The initial mapped values and positions; every parent trace below is replayed starting
		// from these two arrays.
		int[] list = permutation.getMappedValues();
		int[] maplist = permutation.getMappedPositions();
		TraceSortedSet result = null;

		try
		{
			int size = permutation.size();
			int[] b;
			Trace trace;
			SubTrace subTrace;
			long minNumberOfSolutions = 0;
			SignedPermutationBPGraphReversalFilter filter = permutation.getReversalFilter();

			// Blocks to compress the counter of colliding traces
			TraceSortedSet result_prev = null;
			TraceSortedSet result_curr = null;
			double maxBalanceFactor = 0.65;
			String dirBlocks;
			int startStep = baseStep;

			// A baseStep below 1 starts from scratch with 1-traces. Otherwise the search resumes
			// from the baseStep-traces blocks already on disk, using the caller's prevSize.
			if (baseStep < 1)
			{
				// Compute the 1-traces
				Vector<int[]> list_i_reversals = null;
				// Candidates are the cycle-splitting reversals, unless a strata constraint
				// supplies its own next reversals.
				if (strataReversalConstraint == null)
					list_i_reversals = filter.getCycleSplittingReversalsAsArraysOfInt();
				else
					list_i_reversals = strataReversalConstraint.getNextReversals(permutation);

				dirBlocks = workDir + "/1-traces.blocks";
				if (isSubTrace)
					result_curr = new SubTraceSortedSet(dirBlocks, size, 1, maxEntriesBeforeCompress, maxEntriesByBlock, remainingSignificantBits, maxBalanceFactor, numberOfRecords);
				else
					result_curr = new TraceSortedSet(dirBlocks, size, 1, maxEntriesBeforeCompress, maxEntriesByBlock, remainingSignificantBits, maxBalanceFactor);

				// Add 1-traces
				for (int k = 0; k < list_i_reversals.size(); k++)
				{
					b = list_i_reversals.get(k);
					int resNonSymmetric = 0;
					int resExternal = 0;
					int resNonRecord = 0;

					// Check symmetry constraints (if present on this reversal => qualify the symmetry...)
					if (terminusSymmetryConstraint != null)
					{
						// A qualifyInterval result of -1 counts as non-symmetric, 0 as external,
						// and any other value counts as neither.
						int r = terminusSymmetryConstraint.qualifyInterval(permutation, b[0], b[1]);
						if (r == -1)
							resNonSymmetric++;
						else
							if (r == 0)
								resExternal++;
					}

					// Discard if too many non symmetric reversals... poor candidate
					if (terminusSymmetryConstraint != null && (resNonSymmetric > terminusSymmetryConstraint.getMaxNonSymmetricReversalScore() || resExternal > terminusSymmetryConstraint.getMaxExternalReversalScore()))
						continue;

					// The boundaries become the element list that the perfect constraint scores
					// and that Trace stores.
					b = IntervalUtil.boundariesToUnsortedList(permutation, b[0], b[1]);
					// No permutation update now

					// Check constraints (if present on this reversal => qualify...)
					if (perfectReversalConstraint != null)
					{
						resNonRecord = perfectReversalConstraint.scoreReversal(permutation.size(), b);
					}

					// Discard if too many non-perfect reversals... poor candidate
					if (perfectReversalConstraint != null && resNonRecord > perfectReversalConstraint.getMaxNonPerfectReversalScore())
						continue;

					if (isSubTrace)
					{
						// Slot order is the perfect score, then external and non-symmetric counts,
						// or a single 0 slot for strata; the parent-score reading below uses the
						// same order.
						int[] record = new int[numberOfRecords];
						int recordIndex = 0;
						if (perfectReversalConstraint != null)
						{
							record[recordIndex] = resNonRecord;
							recordIndex++;
						}

						// Add the numeric constraint result
						if (terminusSymmetryConstraint != null)
						{
							record[recordIndex] = resExternal;
							recordIndex++;
							record[recordIndex] = resNonSymmetric;
							recordIndex++;
						}
						else
							if (strataReversalConstraint != null)
							{
								record[recordIndex] = 0;
								recordIndex++;
							}

						subTrace = new SubTrace(b, size);
						subTrace.setConstraintScore(record);
						trace = subTrace;
					}
					else
						trace = new Trace(b, size);
					result_curr.addElement(trace);
				}
				// The 1-traces are frozen into 1-traces.blocks and released, so the level loop
				// restores them from disk like any other level.
				result_curr.freeze(true);
				result_curr.clear(true);
				result_curr = null;

				// Both start as the 1-reversal count and feed the progress logs of level 2.
				minNumberOfSolutions = list_i_reversals.size();
				prevSize = list_i_reversals.size();
				startStep = 1;
			}

			// Carried across levels: the lowest parent height seen at one level sets the freeze
			// threshold at the next.
			int prevMinHeight = 1;
			int lastElement = numberOfElements;
			// Progressive mode computes a single level, startStep + 1, and skips the final
			// analysis below, so the method returns null in that mode.
			if (progressive)
				lastElement = startStep + 1;
			boolean noTraces = false;
			int finalLevel = 1;
			// Progress is logged each time the registered child count grows by this many.
			int increase = 100000;

			// The loop stops after lastElement or after a level that produced no children.
			for (int i = startStep + 1; i <= lastElement && !noTraces; i++)
			{
				finalLevel = i;
				long solutions = 0;
				long sub_result = 0;
				int computed = 0;
				Trace biggest = null;
				boolean logBiggest = false;
				// Heights up to frozenHeight count as already frozen. The value starts just below the
				// first height seen at the previous level.
				int frozenHeight = prevMinHeight - 1;

				result_prev = null;
				result_curr = null;
				String dirBlocks_prev = workDir + "/" + (i - 1) + "-traces.blocks";
				dirBlocks = workDir + "/" + i + "-traces.blocks";
				if (isSubTrace)
				{
					result_prev = new SubTraceSortedSet(dirBlocks_prev, size, i - 1, maxEntriesBeforeCompress, maxEntriesByBlock, remainingSignificantBits, maxBalanceFactor, numberOfRecords);
					result_curr = new SubTraceSortedSet(dirBlocks, size, i, maxEntriesBeforeCompress, maxEntriesByBlock, remainingSignificantBits, maxBalanceFactor, numberOfRecords);
				}
				else
				{
					result_prev = new TraceSortedSet(dirBlocks_prev, size, i - 1, maxEntriesBeforeCompress, maxEntriesByBlock, remainingSignificantBits, maxBalanceFactor);
					result_curr = new TraceSortedSet(dirBlocks, size, i, maxEntriesBeforeCompress, maxEntriesByBlock, remainingSignificantBits, maxBalanceFactor);
				}

				int rep = 0;
				int processed = 0;
				int startMinHeight = 0;
				noTraces = true;
				// The previous level is restored one piece at a time, and each trace is removed as
				// it is read, so only the current piece is held in memory.
				while (!result_prev.hasRestored())
				{
					// Extract the last computed traces to compute the next level ones
					result_prev.restoreNext(1, false);
					for (Iterator<Trace> iter = result_prev.iterator(); iter.hasNext();)
					{
						trace = iter.next();
						iter.remove();
						processed++;
						solutions += trace.getNumberOfOccurrences();

						int hh = trace.height(size, i - 1);
						int n = 0;
						// Parents arrive in ascending height. When a parent's height passes frozenHeight
						// + 1, every child of height up to hh - 1 is treated as complete and
						// frozen to disk. This relies on no child being lower than its parent.
						// Setting n lets the progress check below run.
						if (hh > frozenHeight + 1)
						{
							frozenHeight = hh - 1;
							int frozenUptoH = frozenHeight;

							// Garbage collector
							System.gc();
							long usedMemory = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024;
							log("   [Used memory in JVM before registering " + (i) + "-" + sub + "traces with height <= " + frozenHeight + ": " + usedMemory + "kb");

							log("   [Systematic freezing and compression of " + (i) + "-" + sub + "traces with height <= " + frozenUptoH + "]");
							// The count returned by the freeze is added to rep.
							long frozen = result_curr.freezeUntilHeight(frozenUptoH, true);
							rep += frozen;
							n = 1;
							log("   [Number of " + (i) + "-" + sub + "traces with height <= " + frozenUptoH + " : " + frozen + "]");
						}

						// Among parents of the lowest height, the one with the most occurrences is
						// tracked and logged once, at the first higher parent. The first parent
						// also resets prevMinHeight for the next level and, in progressive mode,
						// startMinHeight.
						if (biggest == null)
						{
							biggest = trace;
							prevMinHeight = hh;
							if (progressive)
								startMinHeight = hh;
							computed++;
						}
						else
							if (!logBiggest)
							{
								if (hh > prevMinHeight)
								{
									logBiggest = true;
									log(">> " + (i - 1) + "-" + sub + "traces with minimum " + (prevMinHeight) + "-height: " + computed + "; the first biggest example follows: ");
									log(">> " + biggest.toString(size, i - 1));
								}
								else
								{
									computed++;
									if (trace.getNumberOfOccurrences() > biggest.getNumberOfOccurrences())
										biggest = trace;
								}
							}

						// The parent's reversals in applied order, replayed below to rebuild the
						// permutation this parent has reached.
						Vector<int[]> elementList = trace.getElements(size, i - 1);

						if (strataReversalConstraint != null)
						{
							strataReversalConstraint.resetLastCreatedStrata();
						}

						// Each parent's replay starts from the initial value and position arrays;
						// column 0 holds values and column 1 holds positions.
						int[][] permutationLists = { list, maplist }; // Store the initial and current permutation map

						// Constraint score for parent trace
						int resNonRecordParent = 0;
						int resNonSymmetricParent = 0;
						int resExternalParent = 0;

						// The parent's accumulated scores are read back in the slot order used
						// when they were written.
						if (isSubTrace)
						{
							int[] recParent = ((SubTrace) trace).getConstraintScore();
							int recordIndex = 0;
							if (perfectReversalConstraint != null)
							{
								resNonRecordParent = recParent[recordIndex];
								recordIndex++;
							}
							// Add the terminus constraint result
							if (terminusSymmetryConstraint != null)
							{
								resExternalParent = recParent[recordIndex];
								recordIndex++;
								resNonSymmetricParent = recParent[recordIndex];
								recordIndex++;
							}
						}

						// The perfect constraint expects refreshIntervals before the replay,
						// updateIntervals for each replayed reversal, and update with the rebuilt
						// graph afterwards.
						if (perfectReversalConstraint != null)
							perfectReversalConstraint.refreshIntervals();

						for (int elementIndex = 0; elementIndex < elementList.size(); elementIndex++)
						{
							b = elementList.get(elementIndex);
							if (perfectReversalConstraint != null)
								perfectReversalConstraint.updateIntervals(permutation.size(), b);

							// Update the last permutation
							b = IntervalUtil.listToBoundaries(permutationLists[1], permutation.isLinear(), b);
							permutationLists = PermutationUtil.revertSigned(permutationLists[0], permutationLists[1], b[0], b[1], permutation.isLinear());

							if (strataReversalConstraint != null)
								strataReversalConstraint.updateLastCreatedStrata(b[0]);
						}

						// Update the permutation BP graph
						SignedPermutationBPGraph permutationUpdate = new SignedPermutationBPGraph(permutationLists[0], permutation.isLinear(), permutation.getWeightMap());

						if (perfectReversalConstraint != null)
						{
							perfectReversalConstraint.update(permutationUpdate);
						}

						if (strataReversalConstraint != null)
							strataReversalConstraint.updateReversalDistance(numberOfElements - (i - 1));

						Vector<int[]> list_i = null;
						filter = permutationUpdate.getReversalFilter();
						if (strataReversalConstraint == null)
							list_i = filter.getCycleSplittingReversalsAsArraysOfInt();
						else
							list_i = strataReversalConstraint.getNextReversals(permutationUpdate);

						// Candidate scores are added to the parent's totals. For example, a parent
						// with 1 non-perfect reversal and a limit of 1 rejects any candidate that
						// scores 1 more.
						while (list_i.size() > 0)
						{
							b = list_i.remove(0);

							// Check symmetry constraints (if present on this reversal => qualify the symmetry...)
							int resNonSymmetric = 0;
							int resExternal = 0;
							int resNonRecord = 0;

							if (terminusSymmetryConstraint != null)
							{
								int r = terminusSymmetryConstraint.qualifyInterval(permutationUpdate, b[0], b[1]);
								if (r == -1)
									resNonSymmetric++;
								else
									if (r == 0)
										resExternal++;
							}

							// Check the number of external or non symmetric reversals accumulated until this point by current solution.
							if (terminusSymmetryConstraint != null && (resNonSymmetricParent + resNonSymmetric > terminusSymmetryConstraint.getMaxNonSymmetricReversalScore() || resExternalParent + resExternal > terminusSymmetryConstraint.getMaxExternalReversalScore()))
								continue;

							b = IntervalUtil.boundariesToUnsortedList(permutationUpdate, b[0], b[1]);

							// Check mapped list constraints (if present on this reversal => qualify it...)
							if (perfectReversalConstraint != null)
							{
								resNonRecord = perfectReversalConstraint.scoreReversal(permutationUpdate.size(), b);
							}

							if (perfectReversalConstraint != null && resNonRecordParent + resNonRecord > perfectReversalConstraint.getMaxNonPerfectReversalScore())
								continue;

							// Add to solutions list the updated trace
							Trace newTrace;
							if (isSubTrace)
							{
								int[] record = new int[numberOfRecords];
								int recordIndex = 0;
								if (perfectReversalConstraint != null)
								{
									record[recordIndex] = resNonRecordParent + resNonRecord;
									recordIndex++;
								}
								if (terminusSymmetryConstraint != null)
								{
									record[recordIndex] = resExternalParent + resExternal;
									recordIndex++;
									record[recordIndex] = resNonSymmetricParent + resNonSymmetric;
									recordIndex++;
								}
								else
									if (strataReversalConstraint != null)
									{
										record[recordIndex] = 0;
										recordIndex++;
									}

								// The child copies the parent with the new score record, then gets
								// the reversal appended at index i - 1.
								subTrace = new SubTrace((SubTrace) trace);
								subTrace.setConstraintScore(record);
								newTrace = subTrace;
							}
							else
								newTrace = new Trace(trace);
							newTrace.addElement(b, size, i - 1);
							// Progressive mode keeps only children higher than startMinHeight;
							// otherwise every admissible child is stored, and any stored child
							// marks the level as non-empty.
							if (!progressive || newTrace.height(size, i) > startMinHeight)
							{
								n += result_curr.addElement(newTrace);
								noTraces = false;
							}
						}

						// Log only on every increase of the registered traces
						if (n > 0)
						{
							long sl = result_curr.notResolvedSize();
							// With increase = 100000 and sub_result at 0, the first log comes once
							// 100000 children are registered, and the next at the count logged
							// plus 100000.
							if (sl >= sub_result + increase)
							{
								sub_result = sl;
								int unprocessed = prevSize - processed;
								String solutionsNote = (solutions > minNumberOfSolutions ? (" sol >= " + solutions + " ;") : "");
								log(" . Computed " + i + "-" + sub + "traces: " + sl + " (" + (i - 1) + "-" + sub + "traces:" + solutionsNote + " proc = " + processed + " ; unproc = " + unprocessed + ")");
							}
						}

					}
				}

				// The total occurrences of all parents, which is the number of solutions the
				// (i-1)-traces stand for.
				log(">> Solutions computed by " + (i - 1) + "-" + sub + "traces: " + solutions);
				minNumberOfSolutions = solutions;

				// Garbage collector
				System.gc();
				long usedMemory = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024;
				log("   [Used memory in JVM before registering " + (i) + "-" + sub + "traces (remaining): " + usedMemory + "kb");

				// Freeze the final traces (remaining)
				log("   [Systematic freezing and compression of " + (i) + "-" + sub + "traces]");
				// Freezes whatever the height-triggered freezes left, meaning children of height
				// frozenHeight + 1 and above.
				long frozen = result_curr.freeze(true);
				rep += frozen;
				log("   [Number of remaining " + (i) + "-" + sub + "traces (height >= " + (frozenHeight + 1) + ") : " + frozen + "]");

				// The count of i-traces becomes prevSize, so the next level can log how many
				// parents remain unprocessed.
				prevSize = result_curr.notResolvedSize();
				log(">> Total number of " + i + "-" + sub + "traces: " + prevSize);

				// Memory optimization
				result_curr.clear(true);
				result_curr = null;

				// When level i is empty, finalLevel drops back to i - 1 and that level's blocks
				// are left in place for the final analysis; they are cleared only when level i
				// produced children.
				if (noTraces)
				{
					finalLevel--;
				}
				else
				{
					// Memory optimization
					result_prev.clear(false);
					result_prev = null;
				}
			}

			output("");

			// A set is opened on the final level's directory, and restore() loads it for analysis.
			String dirBlocks_final = workDir + "/" + finalLevel + "-traces.blocks";
			if (isSubTrace)
				result_curr = new SubTraceSortedSet(dirBlocks_final, size, finalLevel, maxEntriesBeforeCompress, maxEntriesByBlock, remainingSignificantBits, maxBalanceFactor, numberOfRecords);
			else
				result_curr = new TraceSortedSet(dirBlocks_final, size, finalLevel, maxEntriesBeforeCompress, maxEntriesByBlock, remainingSignificantBits, maxBalanceFactor);

			// Analyze traces stored in the file
			if (!progressive)
			{
				result_curr.restore();

				// To show the results on the last level
				analyzeFinalTraces(result_curr, size, finalLevel, "", isSubTrace, null, false);
				// Falling short of the reversal distance is reported, the set is cleared using
				// removePreviousLossless, and result stays null.
				if (finalLevel != numberOfElements && !progressive)
				{
					output("There are no " + numberOfElements + "-(sub)traces satisfying the given constraints.");
					output("The higher non-empty partial (sub)traces have level " + finalLevel);
					log("There are no " + numberOfElements + "-(sub)traces satisfying the given constraints.");
					log("The higher non-empty partial (sub)traces have level " + finalLevel);
					result_curr.clear(removePreviousLossless);
				}
				else
				{
					// Return the results
					result = result_curr;
				}

			}
		}
		catch (Throwable t)
		{
			// Any failure is printed and leaves result null; the end dates are still written.
			t.printStackTrace();
		}
		output("\nInitial date: " + startDate);
		output("> Final date: " + Util.currentFullTimeStamp() + "\n");

		return result;
	}

	/**
	 * Splits the permutation into components and runs analyzeTraces on each selected one in
	 * workDir/comp<j>, with its own distance and a shared perfect constraint. The per-component
	 * results are then combined into every cross-product trace, stored in thisWorkDir and
	 * analyzed. If any selected component yields nothing, null is returned.
	 */
	public TraceSortedSet analyzeDecomposedTraces(ComplexSignedPermutationBPGraph permutation, int numberOfElements, boolean removePreviousLossless,
			int baseStep, int prevSize, boolean progressive,
			int maxEntriesBeforeCompress, int maxEntriesByBlock, int remainingSignificantBits, String thisWorkDir, int[] componentArray, int maxNonPerfectReversals, boolean quickDetection,
			TerminusSymmetryReversalConstraint terminusSymmetryConstraint)
	{
		String startDate = Util.currentFullTimeStamp();
		output("\nInitial date: " + startDate + "\n");

		if (permutation.getNotCollapsed() != permutation)
		{
			String permOriginalStr = permutation.getNotCollapsed().getFormatter().getIndexedCycledString(false);
			output("\nOriginal permutation:\n");
			output(permOriginalStr);
		}

		PerfectReversalConstraint perfectReversalConstraint = null;
		// A negative maxNonPerfectReversals means no perfect constraint; otherwise a single
		// constraint built on the whole permutation is shared by all components.
		if (maxNonPerfectReversals >= 0)
			perfectReversalConstraint = new PerfectReversalConstraint(permutation, quickDetection, maxNonPerfectReversals);

		Hashtable<String, String[]> map = permutation.getSignedDescriptor();
		if (map != null)
		{
			output("\nPermutation is collapsed; values are mapped as:\n");
			for (int i = 1; i < mapIntToNames.length; i++)
			{
				String key = mapIntToNames[i];
				String[] value = map.get(key);
				String sign = (value[0].equals("") ? "+" : "-");
				output(sign + key + " (" + i + ") => " + value[1]);
			}

			output("\nCollapsed permutation:\n");
		}

		String permStr = permutation.getFormatter().getIndexedCycledString(mapIntToNames == null);
		output(permStr);
		output("\nReversal distance: " + numberOfElements);
		String permSimpleStr = permutation.getFormatter().getSimpleMappedString();
		output("\nMapped permutation: " + permSimpleStr);

		TreeSet<ComplexSignedPermutationBPGraph> set = permutation.decompose();
		// Results and distances are stored at index j - 1, following the iteration order of the
		// decomposed set.
		TraceSortedSet[] componentResult = new TraceSortedSet[set.size()];
		int[] componentDistances = new int[set.size()];
		int j = 1;
		String workDirOriginal = this.workDir;
		for (Iterator<ComplexSignedPermutationBPGraph> i = set.iterator(); i.hasNext();)
		{
			// workDir is redirected per component so each component's level blocks go to its own
			// subdirectory; it is restored before every return.
			this.workDir = workDirOriginal + "/comp" + j;
			ComplexSignedPermutationBPGraph element = i.next();
			output("\n-------------------------------");
			output("\nComponent " + (j));
			output("\n" + element.getFormatter().getIndexedCycledString(false));
			output("\n# of points......: " + element.getLastPointIndex());
			int originalBigComponents = element.getNumberOfComponents();
			int adjacencies = element.getNumberOfAdjacencies();
			int bigComponents = originalBigComponents - adjacencies;
			output("# of big comp....: " + bigComponents);
			output("# of cycles......: " + element.getNumberOfCycles());
			output("Reversal distance: " + element.getReversalDistance());

			// Process only the required components
			int ii = 0;
			boolean contain = false;
			// A 0 entry selects every component; otherwise j must appear. For example, {2, 3}
			// processes only components 2 and 3.
			for (; ii < componentArray.length && !contain; ii++)
			{
				contain = componentArray[ii] == 0 || componentArray[ii] == j;
			}
			if (!contain)
			{
				output("Skiping... this component is not selected to be processed.");
			}
			else
			{
				boolean isInit = false;
				componentDistances[j - 1] = element.getReversalDistance();
				// removePreviousLossless is passed as false, and no strata constraint is used for
				// components.
				componentResult[j - 1] = analyzeTraces(element, element.getReversalDistance(), isInit, baseStep, prevSize, progressive, maxEntriesBeforeCompress, maxEntriesByBlock, remainingSignificantBits,
						perfectReversalConstraint, terminusSymmetryConstraint, null);
				if (componentResult[j - 1] == null || componentResult[j - 1].notResolvedSize() == 0)
				{
					output("There are no (sub)traces satisfying the given constraints.");
					log("There are no (sub)traces satisfying the given constraints.");
					this.workDir = workDirOriginal;
					return null;
				}
			}
			j++;
		}

		output("\n-------------------------------\n");
		this.workDir = workDirOriginal;
		String dirBlocks = thisWorkDir + "/" + numberOfElements + "-traces.blocks";
		int size = permutation.size();
		// The combined set holds traces of the full distance, with a balance factor of 0.5.
		TraceSortedSet result = new TraceSortedSet(dirBlocks, size, numberOfElements, maxEntriesBeforeCompress, maxEntriesByBlock, remainingSignificantBits, 0.5);
		Trace[] parts = new Trace[componentDistances.length];
		multiplyTraces(result, componentResult, componentDistances, parts, 0, size);
		// The product is frozen to disk, released and restored, so analyzeFinalTraces reads the
		// stored form.
		result.freeze(true);
		result.clear(true);
		result.restore();

		// To show the results on the last level
		analyzeFinalTraces(result, size, numberOfElements, "", false, null, false);

		output("\nInitial date: " + startDate);
		output("> Final date: " + Util.currentFullTimeStamp() + "\n");

		return result;
	}

	/**
	 * Builds the cross product recursively: depth deep fills parts[deep] with each trace of
	 * component deep in turn, and a full array becomes one DecomposedTrace. Components with 3 and
	 * 2 traces give 6 results, and an empty component gives none. parts is reused, so every slot
	 * is overwritten as the recursion moves on.
	 */
	private void multiplyTraces(TraceSortedSet result, TraceSortedSet[] componentResult, int[] componentDistances, Trace[] parts, int deep, int size)
	{
		if (deep != componentResult.length)
		{
			for (Iterator<Trace> iter = componentResult[deep].iterator(); iter.hasNext();)
			{
				Trace comp = iter.next();
				parts[deep] = comp;
				multiplyTraces(result, componentResult, componentDistances, parts, deep + 1, size);
			}
		}
		else
		{
			DecomposedTrace dTrace = new DecomposedTrace(componentDistances, parts, size);
			result.addElement(dTrace);
		}
	}

	// Enumerate all traces with deep-style recursion
	public TraceSortedSet enumerateTraces(SignedPermutationBPGraph permutation, int numberOfElements, int maxEntriesBeforeCompress, int maxEntriesByBlock, int remainingSignificantBits, int[] strataBoundaries)
	{
		// Depth-first enumeration of every sorting sequence into a single set in workDir/blocks,
		// followed by the final analysis. With strata boundaries, the recursion starts at index
		// strataBoundaries.length, the last stratum.
		String permStr = permutation.getFormatter().getIndexedCycledString();
		output(permStr);
		output("\nReversal distance: " + numberOfElements);

		if (strataBoundaries != null)
		{
			output("\nStrata boundaries:");
			for (int i = 0; i < strataBoundaries.length; i++)
			{
				int pos = strataBoundaries[i];
				String nextValue = (pos > permutation.size() ? "" : "" + permutation.getValueAt(pos));
				output("> " + pos + " (between " + permutation.getValueAt(pos - 1) + " and " + nextValue + ")");
			}
		}

		String startDate = Util.currentTimeStamp();
		output("\nInitial date: " + startDate + "\n");

		int size = permutation.size();
		TraceSortedSet traceRules;

		// Init trace blocks
		double maxBalanceFactor = 0.5;
		String dirBlocks = workDir + "/blocks";
		traceRules = new TraceSortedSet(dirBlocks, size, numberOfElements, maxEntriesBeforeCompress, maxEntriesByBlock, remainingSignificantBits, maxBalanceFactor);

		try
		{
			int strataIndex = 0;
			if (strataBoundaries != null)
				strataIndex = strataBoundaries.length;
			// numRev counts every sorted leaf reached, that is, every sorting sequence found.
			long numRev = allReversions(permutation, numberOfElements, 0, 0, traceRules, null, strataBoundaries, strataIndex);

			output("");
			traceRules.freeze();

			boolean progressive = false;
			analyzeFinalTraces(traceRules, size, numberOfElements, "", false, null, progressive);
			output("Number of solutions: " + numRev + "\n");
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
		output("\nInitial date: " + startDate);
		output("> Final date: " + Util.currentTimeStamp() + "\n");

		return traceRules;
	}

	/**
	 * Returns the running solution count. A sorted permutation stores parentRule, when at least
	 * one reversal was made, and counts one solution. Reaching the distance while unsorted logs an
	 * error and stops that branch. Otherwise each candidate is applied with revert, recursed on,
	 * and undone with the same revert, because reversing an interval twice restores it.
	 */
	private long allReversions(SignedPermutationBPGraph permutation, int numberOfElements, int numberOfReversals, long solutions, TraceSortedSet traceRules, Trace parentRule, int[] strata, int strataIndex)
			throws Throwable
	{
		int size = permutation.size();

		if (permutation.isSorted())
		{
			if (numberOfReversals != 0)
				traceRules.addElement(parentRule);
			solutions++;
			// Progress is logged once per million solutions.
			int div = 1000000;
			if (solutions % div == 0)
			{
				long ind = solutions / div;
				log("   [Partial result: " + ind + " millions of solutions]");
				log("   [Partial result: " + traceRules.notResolvedSize() + " traces]");
			}

			return solutions;
		}
		if (numberOfReversals >= numberOfElements)
		{
			String errMessage = "Err: The number of performed reversals has exceeded the reversal distance. (" + Util.currentTimeStamp() + ")";
			System.err.println(errMessage);
			log("** " + errMessage);
			return solutions;
		}

		// Use the set of cycle splitting reversals
		Vector<int[]> list_i = null;
		SignedPermutationBPGraphReversalFilter filter = permutation.getReversalFilter();
		if (strata == null)
			list_i = filter.getCycleSplittingReversalsAsArraysOfInt();
		else
		{
			// Stratified permutation: restrict the reversals to the current strata
			int position = 0;
			if (strata != null)
			{
				position = 1;
				// At index strata.length, the upper boundary is the last point; otherwise it is
				// the boundary at strataIndex.
				if (strataIndex == strata.length)
					position = permutation.getLastPointIndex();
				else
					if (strataIndex >= 0)
						position = strata[strataIndex];
			}

			Vector<int[]> list_i_aux = null;
			Vector<int[]> list = new Vector<int[]>();
			int[] interval1 = new int[2];
			int[] interval2 = new int[2];
			// list holds interval1 itself, so changing interval1 below also changes the interval
			// the within-interval query sees.
			list.add(interval1);
			if (strataIndex >= 0)
			{
				int newStrataPosition = 1;
				if (strataIndex > 0)
					newStrataPosition = strata[strataIndex - 1];
				// Between-interval candidates run from the previous boundary (1 for the first
				// stratum) to the span from position to the last point.
				interval1[0] = newStrataPosition;
				interval1[1] = newStrataPosition;
				interval2[0] = position;
				interval2[1] = permutation.getLastPointIndex();

				list_i = filter.getCycleSplittingReversalsBetweenIntervalsAsArraysOfInt(interval1, interval2);
			}
			boolean smallStrata = false;
			// Reversals inside the current span are also allowed when strataIndex is negative or
			// when more reversals remain than strata below. For example, a distance of 5 with 1
			// reversal done and strataIndex 2 gives 4 - 3 = 1 > 0.
			if (strataIndex < 0 || (numberOfElements - numberOfReversals) - (strataIndex + 1) > 0)
				smallStrata = true;
			if (smallStrata)
			{
				interval1[0] = position;
				interval1[1] = 0;
				list_i_aux = filter.getCycleSplittingReversalsWithinIntervalsAsArraysOfInt(list);
				if (list_i == null)
					list_i = list_i_aux;
				else
					list_i.addAll(list_i_aux);
			}
		}

		while (!list_i.isEmpty())
		{
			int[] b = list_i.remove(0);

			int[] element = IntervalUtil.boundariesToSortedList(permutation, b[0], b[1]);
			Trace rule = null;
			if (parentRule == null)
				rule = new Trace(element, size);
			else
			{
				rule = new Trace(parentRule);
				rule.addElement(element, size, numberOfReversals);
			}

			// Updated for stratified traces
			int nextStrataIndex = strataIndex;
			// A reversal from the last stratum, or one starting before the current boundary, moves
			// the recursion down one stratum; for example, index 2 with boundaries {4, 8} always
			// drops to 1.
			if (strata != null && strataIndex >= 0)
			{
				int startPos = b[0];
				if (strataIndex == strata.length || startPos < strata[strataIndex])
					nextStrataIndex--;
			}
			permutation.revert(b[0], b[1]);
			solutions = allReversions(permutation, numberOfElements, numberOfReversals + 1, solutions, traceRules, rule, strata, nextStrataIndex);
			permutation.revert(b[0], b[1]);
		}
		return solutions;
	}

	// Enumerate all traces with deep-style recursion
	public void enumerateTracesByStrata(SignedPermutationBPGraph permutation, int numberOfElements, int lastBreakPoint, Vector<int[]> expectedReversals, int[] strataBoundaries, boolean forcePartialStrata)
	{

		// Print the original map
		Hashtable<String, String[]> map = permutation.getSignedDescriptor();
		if (map != null)
		{
			output("\nPermutation is collapsed; values are mapped as:\n");
			for (int i = 1; i < mapIntToNames.length; i++)
			{
				String key = mapIntToNames[i];
				String[] value = map.get(key);
				String sign = (value[0].equals("") ? "+" : "-");
				output(sign + key + " (" + i + ") => " + value[1]);
			}

			output("\nCollapsed permutation:\n");
			output(permutation.getFormatter().getIndexedCycledString(false));
			output("\nMapped as:\n");
		}

		String permStr = permutation.getFormatter().getIndexedCycledString();
		output(permStr);
		output("\nReversal distance: " + numberOfElements);

		String startDate = Util.currentTimeStamp();
		output("\nInitial date: " + startDate + "\n");

		if (strataBoundaries != null)
		{
			String strataStr = "";
			for (int i = 0; i < strataBoundaries.length; i++)
			{
				if (!strataStr.equals(""))
					strataStr += " ; ";
				strataStr += strataBoundaries[i];
			}
			output("\nPermutation has been originally stratified in following positions:\n\n" + strataStr + "\n\n");
		}

		if (expectedReversals != null)
		{
			String expectedReversalsStr = "";
			for (int i = 0; i < expectedReversals.size(); i++)
			{
				if (!expectedReversalsStr.equals(""))
					expectedReversalsStr += " ; ";
				int[] reversal = expectedReversals.get(i);
				expectedReversalsStr += (reversal[0] + "-" + reversal[1]);
			}
			output("\nPermutation was generated by the following reversals:\n\n" + expectedReversalsStr + "\n\n");
		}

		int size = permutation.size();
		Hashtable<String, TraceSortedSet> table = new Hashtable<String, TraceSortedSet>();

		try
		{
			// The stack of applied reversals, pushed and popped by allReversionsStrata; its size
			// is the current depth.
			Vector<int[]> lastExection = new Vector<int[]>();
			double maxBalanceFactor = 0.5;
			// The combined set uses permutationId as its block directory and fixed limits of 300.
			TraceSortedSet allTraceRules = new TraceSortedSet(permutationId, permutation.size(), numberOfElements, 300, 300, 300, maxBalanceFactor);

			long numRev = allReversionsStrata(permutation, numberOfElements, 0, table, null, lastExection, lastBreakPoint, null, forcePartialStrata);

			output("");

			// Process
			TraceSortedSet traceRules;
			// Hashtable key order is unspecified, so the per-strata sections may appear in any
			// order.
			for (Enumeration<String> en = table.keys(); en.hasMoreElements();)
			{
				String strata = en.nextElement();
				traceRules = table.get(strata);
				traceRules.freeze();

				output("\n-------------------------------------------------------------\nStrata: " + strata);
				// removeResults is true, so each group is emptied as its traces move into
				// allTraceRules.
				analyzeFinalTraces(traceRules, size, numberOfElements, strata, false, allTraceRules, true);
				gzipTraceFile(numberOfElements, strata);
			}

			allTraceRules.freeze();
			String suffix = (forcePartialStrata ? "stratified" : "");

			// To show the results on the last level
			analyzeFinalTraces(allTraceRules, size, numberOfElements, suffix, false, null, true);

			output("Number of solutions: " + numRev + "\n");

		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
		output("\nInitial date: " + startDate);
		output("> Final date: " + Util.currentTimeStamp() + "\n");
	}

	/**
	 * Walks the reversals in applied order, starting with the boundary at breakpoint. A reversal
	 * that straddles the boundary moves it down to its start, and one lying at or after the
	 * boundary leaves it unchanged; any other reversal makes the result "not-stratified". With
	 * breakpoint 10 and reversals [6,12], [2,7], [8,9], the result is "2-6-10"; with no straddling
	 * reversal it is "-10".
	 */
	private String reversalsToStrata(Vector<int[]> lastRearrangements, int breakpoint)
	{
		int[] b;
		int lastBoundary = breakpoint;
		String strata = "";
		boolean stratified = true;
		for (int i = 0; i < lastRearrangements.size() && stratified; i++)
		{
			b = lastRearrangements.get(i);
			stratified = (b[0] < lastBoundary && b[1] >= lastBoundary) || b[0] >= lastBoundary;
			if (stratified && b[0] < lastBoundary)
			{
				if (!strata.equals(""))
					strata = "-" + strata;
				lastBoundary = b[0];
				strata = lastBoundary + strata;
			}
		}
		if (stratified)
			strata = strata + "-" + breakpoint;
		else
			strata = "not-stratified";
		return strata;
	}

	/**
	 * Same depth-first walk as allReversions, except that depth comes from the lastRearrangements
	 * stack and each sorted leaf is filed under its strata label in table. With forcePartialStrata
	 * set, reversals are also limited to the interval spanned so far.
	 */
	private long allReversionsStrata(SignedPermutationBPGraph permutation, int numberOfElements, long solutions, Hashtable<String, TraceSortedSet> table, Trace parentRule, Vector<int[]> lastRearrangements, int breakpoint,
			int[] ovposition, boolean forcePartialStrata) throws Throwable
	{
		int size = permutation.size();

		// Condicion de corte para permutaciones ordenadas
		if (permutation.isSorted())
		{
			if (lastRearrangements.size() != 0)
			{
				// Calculate the corresponding strata
				String strata = reversalsToStrata(lastRearrangements, breakpoint);
				TraceSortedSet traceRules = table.get(strata);
				if (traceRules == null)
				{
					// A new group gets its own set in the permutationId directory with limits of
					// 300.
					traceRules = new TraceSortedSet(permutationId, size, numberOfElements, 300, 300, 300, 0.5);
					table.put(strata, traceRules);
				}
				traceRules.addElement(parentRule);
			}
			solutions++;
			int div = 1000000;
			if (solutions % div == 0)
			{
				long ind = solutions / div;
				log("   [Partial result: " + ind + " millions of solutions]");
			}

			return solutions;
		}

		if (lastRearrangements.size() >= numberOfElements)
		{
			String errMessage = "Err: The number of performed reversals has exceeded the reversal distance. (" + Util.currentTimeStamp() + ")";
			System.err.println(errMessage);
			log("** " + errMessage);
			return solutions;
		}

		// WITH RESTRICTION
		Vector<int[]> states = null;
		SignedPermutationBPGraphReversalFilter filter = permutation.getReversalFilter();
		states = filter.getCycleSplittingReversalsAsArraysOfInt();

		while (states.size() > 0)
		{
			int[] b = states.remove(0);

			// Update ovposition
			int[] nextOvposition = (int[]) null;
			if (forcePartialStrata)
			{
				// Is included in the new ovposition
				if (ovposition != null && (ovposition[1] < b[1] || (ovposition[0] > b[0] && (ovposition[0] <= b[0] || ovposition[0] > b[1]))))
					continue;

				if (ovposition == null)
				{
					nextOvposition = b;
				}
				else
				{
					nextOvposition = new int[2];
					nextOvposition[1] = ovposition[1];

					if (b[0] < ovposition[0])
						nextOvposition[0] = b[0];
					else
						nextOvposition[0] = ovposition[0];
				}
			}

			int[] element = IntervalUtil.boundariesToSortedList(permutation, b[0], b[1]);
			Trace rule = null;
			if (parentRule == null)
				rule = new Trace(element, size);
			else
			{
				rule = new Trace(parentRule);
				rule.addElement(element, size, lastRearrangements.size());
			}

			permutation.revert(b[0], b[1]);

			// The push here is matched by the pop after the recursive call, keeping the stack
			// equal to the path to the current node.
			lastRearrangements.add(b);

			solutions = allReversionsStrata(permutation, numberOfElements, solutions, table, rule, lastRearrangements, breakpoint, nextOvposition, forcePartialStrata);

			lastRearrangements.remove(lastRearrangements.size() - 1);
			permutation.revert(b[0], b[1]);
		}

		return solutions;
	}

	/**
	 * Subtracts the traces listed in n-traces.<suffix1> from traceRules, then writes what is left
	 * to n-traces.<suffix2>, emptying traceRules in the process. The set is unfrozen for the
	 * removals and frozen again before the analysis.
	 */
	public void diffTraces(int n, int size, boolean isSubTrace, TraceSortedSet traceRules, String suffix1, String suffix2)
	{
		traceRules.unfreeze();
		openTraceInFile(n, suffix1);
		Trace trace = null;
		while ((trace = readTrace(size, n, isSubTrace)) != null)
		{
			traceRules.removeElement(trace);
		}
		traceRules.freeze();
		closeTraceInFile();
		analyzeFinalTraces(traceRules, size, n, suffix2, isSubTrace, null, true);
	}

	/**
	 * Loads the plain n-traces file into a new set in the permutationId directory; an n of zero or
	 * less returns null.
	 */
	public TraceSortedSet readTraces(SignedPermutationBPGraph permutation, int n, boolean isSubTrace, int maxEntriesBeforeCompress, int maxEntriesByBlock, int remainingSignificantBits)
	{
		if (n <= 0)
			return null;
		int size = permutation.size();
		openTraceInFile(n, "");
		Trace trace = null;
		double maxBalanceFactor = 1;
		TraceSortedSet result = new TraceSortedSet(permutationId, size, n, maxEntriesBeforeCompress, maxEntriesByBlock, remainingSignificantBits, maxBalanceFactor);
		long solutions = 0;
		while ((trace = readTrace(size, n, isSubTrace)) != null)
		{
			result.addElement(trace);
			solutions += trace.getNumberOfOccurrences();
		}
		closeTraceInFile();
		return result;
	}

	/**
	 * Opens the disk blocks of level n, as a subtrace set when records are present, and restores
	 * them; an n of zero or less returns null.
	 */
	public TraceSortedSet readCodedTraces(int size, int n, int numberOfRecords, int maxEntriesBeforeCompress, int maxEntriesByBlock, int remainingSignificantBits)
	{
		if (n <= 0)
			return null;
		double maxBalanceFactor = 1;
		TraceSortedSet result = null;
		String dirBlocks = workDir + "/" + n + "-traces.blocks";
		if (numberOfRecords > 0)
		{
			result = new SubTraceSortedSet(dirBlocks, size, n, maxEntriesBeforeCompress, maxEntriesByBlock, remainingSignificantBits, maxBalanceFactor, numberOfRecords);
		}
		else
		{
			result = new TraceSortedSet(dirBlocks, size, n, maxEntriesBeforeCompress, maxEntriesByBlock, remainingSignificantBits, maxBalanceFactor);
		}

		result.restore();

		return result;
	}

	/**
	 * Writes the disk blocks of level n back to the plain n-traces file, piece by piece, with a
	 * names file when logNames is set. The flag is left at logNames after return, so later trace
	 * output depends on it too.
	 */
	public void decodeTraces(int size, int n, int numberOfRecords, int maxEntriesBeforeCompress, int maxEntriesByBlock, int remainingSignificantBits, boolean logNames)
	{
		if (n <= 0)
			return;

		isWritingFinalTraces = logNames;
		TraceSortedSet traceSet = null;
		String dirBlocks = workDir + "/" + n + "-traces.blocks";
		double maxBalanceFactor = 1;
		if (numberOfRecords > 0)
		{
			traceSet = new SubTraceSortedSet(dirBlocks, size, n, maxEntriesBeforeCompress, maxEntriesByBlock, remainingSignificantBits, maxBalanceFactor, numberOfRecords);
		}
		else
		{
			traceSet = new TraceSortedSet(dirBlocks, size, n, maxEntriesBeforeCompress, maxEntriesByBlock, remainingSignificantBits, maxBalanceFactor);
		}

		// Open traces to uncompressing
		openTraceOutFile(n, "");
		while (!traceSet.hasRestored())
		{
			traceSet.restoreNext(1, false);
			for (Iterator<Trace> iter = traceSet.iterator(); iter.hasNext();)
			{
				Trace trace = iter.next();
				iter.remove();

				writeTrace(trace, size);
			}
		}

		traceSet.clear();
		traceSet = null;
		System.gc();

		// Close file
		closeTraceOutFile(numberOfRecords > 0);

		return;
	}

	/**
	 * Reads the plain n-traces file into the disk blocks of level n, then compresses the plain
	 * files. The shorter readTrace uses the element count set by openTraceInFile(n).
	 */
	public void codeTraces(int size, int n, int numberOfRecords, int maxEntriesBeforeCompress, int maxEntriesByBlock, int remainingSignificantBits)
	{
		if (n <= 0)
			return;

		log("Coding " + n + "-traces");

		TraceSortedSet traceSet = null;
		String dirBlocks = workDir + "/" + n + "-traces.blocks";
		double maxBalanceFactor = 1;
		if (numberOfRecords > 0)
		{
			traceSet = new SubTraceSortedSet(dirBlocks, size, n, maxEntriesBeforeCompress, maxEntriesByBlock, remainingSignificantBits, maxBalanceFactor, numberOfRecords);
		}
		else
		{
			traceSet = new TraceSortedSet(dirBlocks, size, n, maxEntriesBeforeCompress, maxEntriesByBlock, remainingSignificantBits, maxBalanceFactor);
		}

		openTraceInFile(n, "");
		Trace trace = null;

		long stepA = TRACE_LOG_STEP;
		long nn = 0;

		// Compress loading files
		while ((trace = readTrace(size, numberOfRecords > 0)) != null)
		{

			traceSet.addElement(trace);
			nn++;
			if (nn % stepA == 0)
			{
				log("Already coded = " + nn);
				// n + 1 is above the largest height analyzeFinalTraces can count for n-traces, so
				// each periodic call freezes everything registered so far.
				traceSet.freezeUntilHeight(n + 1, true);
			}
		}
		log("Total coded = " + nn);
		traceSet.freeze(true);
		traceSet.clear(true);
		traceSet = null;
		System.gc();

		// Close file
		closeTraceInFile();

		gzipTraceFile(n, "");

		return;
	}

}

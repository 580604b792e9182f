/*
 * ExecUtil holds a run's working directory and permutation identifiers, and can keep a log file in
 * that directory, renaming any existing "log" to the first free "log.N" before opening a new one.
 * Static helpers build help text from single-letter options and parse argv option/value pairs into
 * a Hashtable keyed by the letter after the dash. Values become int or double arrays, string
 * arrays, nested arrays, Integers or Booleans. Lines can be logged until close; after that, write
 * attempts fail with an IOException that log ignores.
 */
package baobab.exec;

import baobab.util.Util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Class that represents common features of utilities that execute the calculations
 */
public class ExecUtil {
	
	/**
	 *  Default value for working directory name
	 */
	public static String WORK_DIR = "/tmp";

	/**
	 * Working directory for log, output and input files
	 */
	protected String workDir;
	/**
	 * Set from the constructor arguments and protected, so subclasses can read them.
	 */
	protected String permutationName;
	protected String permutationId;
	
	/**
	 * Writer for workDir/log; it stays null when logging is disabled or the file could not be
	 * opened, and both log and close check for null before using it.
	 */
	private BufferedWriter logFile;
	
	/**
	 * Class constructor 
	 */	
	public ExecUtil(String workDir, String permutation, String permutationId, boolean log) {
		// These fields are assigned before the log check, so they hold values even when log is
		// false.
		this.workDir = workDir;
		this.permutationName = permutation;
		this.permutationId = permutationId;
		
		if (!log)
			return;
		
		// The path is joined with "/" whatever the platform; for example, workDir "/tmp" gives
		// "/tmp/log".
		String logFileName = workDir+"/"+"log";
		try {
			File dir = new File(this.workDir);
			// The boolean result of mkdirs is ignored, so a directory that cannot be created shows
			// up as the IOException from the FileWriter below.
			dir.mkdirs();
			File old = new File(logFileName);
			// Rotation example: if /tmp/log, /tmp/log.1 and /tmp/log.2 exist, the loop stops at i
			// = 3 and the current log becomes /tmp/log.3.
			if (old.exists()) {
				int i = 1;
				File logTmp = new File(logFileName+"."+i);
				while (logTmp.exists()) {
					i++;
					logTmp = new File(logFileName+"."+i);
				}
				// Only the current log is renamed and numbered files keep their names, so a higher
				// number means a more recent earlier run.
				old.renameTo(logTmp);
			}
			// If any IOException occurs, it is reported here and logFile stays null, so log lines
			// are skipped.
			logFile = new BufferedWriter(new FileWriter(logFileName));
		} catch (IOException e) {
			// Only a message is printed; the constructor still completes, and the object works
			// without logging.
			System.err.println("Err: the log file can't be opened: " + e.getMessage());
		}
	}
	
	/**
	 * Class constructor 
	 */	
	public ExecUtil(String outputDir, String permutation, String permutationId) {
		// Passes log = true, so this form always tries to open a log file.
		this(outputDir, permutation, permutationId, true);
	}

	/**
	 * Class constructor for subclasses that only add static members
	 */
	protected ExecUtil() {
	}

	/**
	 * Method that writes one line in log file
	 * @param message log message
	 */
	public void log(String message) {
		// A null writer means logging is off, and the call does nothing.
		if (logFile == null)
			return;
		try {
			// Each line starts with the timestamp from Util.currentTimeStamp in square brackets.
			logFile.write("["+Util.currentTimeStamp()+"] "+message);
			logFile.newLine();
			// Flushing after every line puts each entry on disk even if the program stops without
			// calling close.
			logFile.flush();		
		} catch (IOException e) {
		}
	}
	
	/**
	 * Method that closes log file
	 */
	public void close() {
		if (logFile == null)
			return;
		try {			
			// logFile is not reset to null, so later log calls still reach the closed writer, and
			// the resulting IOException is swallowed.
			logFile.close();
		} catch (IOException e) {
		}
	}
	
    /**
     * Returns the help text of a single parameter
     * @param c  -- parameter char
     */
    protected static String getDescription(char c) {
    	// An unknown option letter leaves this empty, so getHelp emits only a newline for it.
    	String result = "";
        if (c == 'o') {
        	result =       "   -o originPermutation (values separated by commas, without spaces;\n";
        	result = result+"      only integers from +/-1 to +/-N, without insertions/deletions or duplications)\n";
        	result = result+"        Ex: -o -4,-3,12,-11,-8,10,9,7,-6,-5,2,-1\n";
        } else if (c == 't') {
        	result =       "   -t targetPermutation (values separated by commas, without spaces;\n";
        	result = result+"      only integers from +/-1 to +/-N without insertions/deletions or duplications)\n";
        	result = result+"        Ex: -t 5,-3,12,10,9,8,-11,7,-6,-4,2,-1\n";
        } else if (c == 'i') {
        	result =       "   -i id\n";
        	result = result+"        Ex: -i Rickettsia-RIG-rco-raf\n";
        } else if (c == 'I') {
        	result =       "   -I intervalList (values of a interval done by marker names separated\n";
        	result = result+"      by commas, without spaces; intervals separated by vertical bars,\n";
        	result = result+"      without spaces)\n";
        	result = result+"        Ex: -I \"2,3|1,5|2,10|6,14|2,9|1,6|5,6\"\n";
        } else if (c == 'w') {
        	result =       "   -w originPermutation weights (double values separated by commas, without spaces;\n";
        	result = result+"        Ex: -w 0.1,0.3,0,0.1,0.4,0.2,0.3,0.4,0.1,0,0.2,0.25\n";
        } else if (c == 'O') {
        	result =       "   -O originPermutation (values separated by commas, without spaces;\n";
        	result = result+"      insertions/deletions or duplications are accepted)\n";
        	result = result+"        Ex: -O -G4,-G3,G12,-G11,-G8,G10,G9,G7,-G6,-G5,G2,-G1\n";
        }  else if (c == 'T') {
        	result =       "   -T targetPermutation (values separated by commas, without spaces;\n";
        	result = result+"      insertions/deletions or duplications are accepted)\n";
        	result = result+"        Ex: -T G5,-G3,G12,G10,G9,G8,-G11,G7,-G6,-G4,G2,-G1\n";
        }  else if (c == 'K') {
        	result =       "   -K values to ignore (values separated by commas, without signs and spaces;\n";
        	result = result+"      only useful when -O and -T are also defined)\n";
        	result = result+"        Ex: -K G3,G9,G8\n";
        } else if (c == 'l') {
        	// The defaults stated for -l, -p, -m and -c match the values readParameters stores
        	// when those options are absent.
        	result =       "   -l T/F (T=linear [default], F=circular)\n";
        	result = result+"        Ex: -l F\n";
        } else if (c == 'p') {
        	result =       "   -p N (N is the maximum number of accepted non perfect reversals;\n";
        	result = result+"        N<=-1 => accept any reversal [default])\n";
        	result = result+"        Ex: -p 0\n";
        } else if (c == 'q') {
        	result =       "   -q T/F (T= do progressive detection of conserved intervals,\n"+
        			"            F= detect conserved interval in the beginning)\n";
        	result = result+"      (only useful when -p is also defined)\n";
        	result = result+"        Ex: -q T\n";
        } else if (c == 'm') {
        	result =       "   -m T/F  -- indicates whether only monooriented adjacencies should be collapsed\n";
        	result = result+"      (default = F)\n";
        	result = result+"        Ex: -m T\n";
        } else if (c == 's') {
        	result =       "   -s strata positions (values separated by commas, without spaces)\n";
        	result = result+"        Ex: -s 7,15,23\n";
        } else if (c == 'r') {
        	result =       "   -r reversionList (values of a reversion done by positions separated\n";
        	result = result+"      by commas, without spaces; reversions separated by vertical bars,\n";
        	result = result+"      without spaces)\n";
        	result = result+"        Ex: -r \"2,3|1,5|2,10|6,14|2,9|1,6|5,6\"\n";
        } else if (c == 'd') {
        	// WORK_DIR is read at call time, so a change to this public static field shows up in
        	// the help text.
        	result =       "   -d work dir (work directory for log, output and input files; default="+WORK_DIR+")\n";
        	result = result+"        Ex: -d ./result\n";
        } else if (c == 'N') {
        	result =       "   -N  number of elements of created permutations(random)\n";
        	result = result+"      ex 12, 13 ...\n";
        } else if (c == 'D') {
        	result =       "   -D  fixed reversal distance of created permutations\n";
        	result = result+"      until 13 is feasible\n";
        } else if (c == 'P') {
        	result =       "   -P  number of created permutations\n"; 
        	result = result+"      a large number for good statistics!\n";
        } else if (c == 'c') {
        	result =       "   -c T/F  -- indicates whether the named version of intervals or reversals should be printed in condensed form\n";
	    	result = result+"      (default = F)\n";
	    	result = result+"        Ex: -c T\n";
	    } else if (c == 'h') {
        	result =       "   -h n -- indicates whether the terminus symmetric analysis (priority to reversals that\n";
	    	result = result+"      are symmetric to replication terminus) should be applied:\n"; 
        	result = result+"      -> 'n' is an integer that corresponds to the maximum non symmetric reversals (the maximum\n";
        	result = result+"          number of reversals that do not respect the terminus symmetry)\n";
        	result = result+"      -> this feature is available ONLY for circular genomes\n";
	    	result = result+"        Ex: -h 2\n";
	    } else if (c == 'e') {
	    	result =       "   -e list of component numbers -- indicates whether the permutation should be decomposed in its components;\n";
	    	result = result+"       then only components whose numbers are in the given list are processed;\n";
	    	result = result+"      if the list contains the value 0, all components are processed;\n";
	    	result = result+"      -> WARNING: this argument is not compatible with strata analysis; if other constraints are applied\n";
	    	result = result+"                  to filter reversal selection, then only one component can be processed; also, when\n";
	    	result = result+"                  restarting previous stopped analysis (parameter -B), only one component can be processed\n";
	    	result = result+"        Ex: -e 0\n";
	    	result = result+"            -e 1\n";
	    	result = result+"            -e 2,4\n";
	    }
        return result;
    }

    /** 
     * Builds the help text of the desired parameters for the program regarding the supplied chars
     * @param required  -- required parameters for the program
     * @param optional  -- optional parameters for the program
     */
    public static String getHelp(char[] required, char[] optional) {
    	// Each section is added only when its array is non-empty; for example, required {'o','t'}
    	// with no optional letters gives the "Required parameters" header followed by the -o and
    	// -t texts, each preceded by a blank line.
    	String result = "";
    	if (required.length > 0) {
    		result = result + "\nRequired parameters:\n";
    		for(int i = 0; i < required.length; i++) {
    			result = result + "\n" + getDescription(required[i]);
    		}
    	}
        
        if (optional.length > 0) {
        	result = result + "\nOptional parameters:\n";
        	for(int i = 0; i < optional.length; i++) {
        		result = result + "\n" + getDescription(optional[i]);            
        	}
        }
        return result;
    }

    /** 
     * Returns a hashtable with required parameters
     * @param argv  -- parameters passed to the program in command line mode
     * @return Hashtable with the parameters defined in the command line
     */
    public static Hashtable<String, Object> readParameters(String[] argv) {
        // Format problems are reported under the "error" key rather than thrown, but a non-numeric
        // value for a numeric option throws NumberFormatException from the conversions below.
        Hashtable<String, Object> result = new Hashtable<String, Object>();
        
        // An odd argument count is rejected before any parsing; the result then holds only "error"
        // and none of the default keys.
        if (argv.length % 2 != 0) {
            result.put("error", "Invalid number of parameters");
        } else {
        	// defines default values
        	boolean isLinear = true;
        	// These locals are stored under l, p, q, m and c after the loop, so all five keys are
        	// present whenever parsing finishes without an error.
        	Integer maxNonPerfectReversals = new Integer(-1);
        	boolean doProgressiveDetection = false;
        	boolean condenseNames = false;
        	boolean monoorientedIntervals = false;
        	
        	
        	// reads and assigns given parameters
        	String type;
        	String value;
            // The count is even here, so stepping by two up to length-1 visits every option/value
            // pair.
            for (int i=0; i<argv.length-1; i+=2) {
                type  = argv[i];
                value = argv[i+1];
                // An argument without a dash, or a lone "-", returns at once; keys already stored
                // stay in the result, but the defaults are not added.
                if (!type.startsWith("-") || (type.length() < 2)) {
                    result.put("error", "Invalid parameter: "+type);
                    return result;
                } 

                // Only the second character counts, so "-ox" acts as "-o"; letters not handled
                // below are ignored without error.
                String key = type.substring(1,2);
                if (key.equals("o") || key.equals("t") || key.equals("s") || key.equals("e")) {
                	int[] valueSplit = buildIntArray(value);
                	result.put(key, valueSplit);
                	
                	// strata positions and component numbers are kept sorted and without duplicates
                	if (key.equals("s") || key.equals("e")) {
                		// For example, "-s 23,7,23" is stored as [7, 23].
                		TreeSet<Integer> sorted = new TreeSet<Integer>();
            			// The TreeSet orders the values ascending and drops repeats.
            			for (int j=0; j<valueSplit.length; j++) { 
            				sorted.add(new Integer(valueSplit[j]));
            			}
            			int ind = 0;
            			int[] positions = new int[sorted.size()];
            			Iterator<Integer> it = sorted.iterator();
            			while(it.hasNext()){ 
            				positions[ind] = it.next().intValue();
            				ind++;
            			}
            			valueSplit = positions;
            			// Replaces the unsorted array stored for the same key a few lines above.
            			result.put(key, valueSplit);
                	}
                } else if (key.equals("i")) {
                	result.put(key, value);
                } else if (key.equals("I")) {
                	// "|" is a regex metacharacter, so it is escaped; for example, "2,3|1,5"
                	// becomes {{"2","3"},{"1","5"}}.
                	String [] argSplit = value.split("\\|");
                	String[][] intervals = new String[argSplit.length][];
                	for (int j=0; j<argSplit.length; j++) {
                		intervals[j] = argSplit[j].split(",");
                	}
                	result.put(key, intervals);
                } else if (key.equals("w")) {
                	double[] valueSplit = buildDoubleArray(value);
                	result.put(key, valueSplit);
                } else if (key.equals("O") || key.equals("T") || key.equals("K")) {
                	String [] valueSplit = value.split(",");
                	result.put(key, valueSplit);
                } else if (key.equals("d")) {
                	result.put(key, value);
                } else if (key.equals("l")) {
                	// Only a value starting with f or F switches to circular; for example, "false"
                	// gives circular, while "x" leaves the default linear.
                	if(value.startsWith("f") || value.startsWith("F")) {	
                		isLinear = false;
                	}
                } else if (key.equals("q")) {
                	if(value.startsWith("t") || value.startsWith("T")) {
                		doProgressiveDetection = true;
                	}
                } else if (key.equals("m")) {
                	if(value.startsWith("t") || value.startsWith("T")) {
                		monoorientedIntervals = true;
                	}
                } else if (key.equals("p")) {
                	// A value that is not an integer throws NumberFormatException here instead of
                	// setting "error".
                	maxNonPerfectReversals = new Integer(value);
                } else if (key.equals("r")) {
                	// Same layout as -I, but each position is parsed as an int; for example,
                	// "2,3|1,5" becomes {{2,3},{1,5}}.
                	String[] argSplit = value.split("\\|");
                	int[][] reversions = new int[argSplit.length][];
                	for (int j=0; j<argSplit.length; j++) {
                		reversions[j] = buildIntArray(argSplit[j]);
                	}
                	result.put(key, reversions);
                } else if (key.equals("N") || key.equals("D") || key.equals("P")) {
                	result.put(key, new Integer(value));
                } else if (key.equals("c")) {
                	if(value.startsWith("t") || value.startsWith("T")) {
                		condenseNames = true;
                    }
                } else if (key.equals("h")) {
                   // Unlike -p, -h has no default and is stored only when given.
                   result.put(key, new Integer(value));
                }
                
            }
            
            result.put("l", new Boolean(isLinear));
            result.put("p", maxNonPerfectReversals);
            result.put("q", new Boolean(doProgressiveDetection));
            result.put("m", new Boolean(monoorientedIntervals));
            result.put("c", new Boolean(condenseNames));
        }
        return result;
    }
    
    private static int[] buildIntArray(String commaSeparated) {
    	// String.split drops trailing empty strings, so "1,2," gives [1,2], while "1,,2" or an
    	// empty value makes new Integer throw NumberFormatException; signed entries such as "-4"
    	// parse to -4.
    	String[] argSplit = commaSeparated.split(",");
    	int size = argSplit.length;
    	int[] intList = new int [size];
    	for (int i = 0; i < size; i++) {
    		intList[i] = new Integer(argSplit[i]);
    	}
    	return intList;
    }
    
    /**
     * Same splitting rules as buildIntArray; for example, "0.1,0" gives [0.1, 0.0].
     */
    private static double[] buildDoubleArray(String commaSeparated) {
    	String[] argSplit = commaSeparated.split(",");
    	int size = argSplit.length;
    	double[] doubleList = new double [size];
    	for (int i = 0; i < size; i++) {
    		doubleList[i] = new Double(argSplit[i]);
    	}
    	return doubleList;
    }

}

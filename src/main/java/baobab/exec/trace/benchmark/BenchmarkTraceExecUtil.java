/*
 * Adds the benchmark options to the shared command-line handling. Descriptions for X, Y, Z, B, C,
 * F and y are built here and any other flag is delegated to the base class. getHelp is repeated so
 * that its calls bind to this class's static getDescription. readParameters runs the base parser
 * first and returns at once if it reported an error. It then scans flag/value pairs, storing the
 * five numeric flags as Integers and F and y as Booleans.
 */
package baobab.exec.trace.benchmark;

import baobab.exec.ExecUtil;

import java.util.Hashtable;

/**
 * Utility class for trace benchmarks execution configuration.
 *
 */
class BenchmarkTraceExecUtil extends ExecUtil {
	/* (non-Javadoc)
	 * @see baobab.exec.ExecUtil#getDescription(char) */
	protected static String getDescription(char param) {
		String result = "";
		if (param=='X')
			result = "   -X maximum number of rules by compressible block (default = 2000)\n";
		else if (param=='Y')
			{result = "   -Y maximum number of uncompressed blocks, when automatic\n";
			result+= "      compression is in use (default = 500)\n";}
		else if (param=='Z')
			{result = "   -Z maximum number of rules in pending insertion list by compressed\n";
			result+= "      block, when automatic compression is in use (default = 200)\n";}
		else if (param=='B')
			{result = "   -B index of already computed traces (means that B-traces are\n";
			result+= "      already computed and available)\n";
			result+= "      (default = 0)\n";}
		else if (param=='C')
			{result = "   -C number of already computed B-traces (useful when\n";
			result+= "      -B is also defined)\n";
			result+= "      (default = 0)\n";}
		else if (param=='F')
			{result = "   -F T/F  -- indicates whether (B+1)-traces with starting height are already computed (useful when\n";
			result+= "      -B is also defined)\n";
			result+= "      (default = F)\n";}
		else if (param=='y')
			{result = "   -y T/F  -- indicates whether only stratified sub-traces should be computed\n";
			result+= "      (default = F)\n";}
		else
		result = ExecUtil.getDescription(param);
		return result;
	}
	
	/**
	 * Same layout as the base help: a heading per non-empty group, then one description per flag,
	 * each preceded by a blank line.
	 */
	public static String getHelp(char[] required, char[] optional) {
		String result="";
		int i;
		if (required.length > 0) {
			result+="\nRequired parameters:\n";
			for (i=0; i<required.length; i++)
				result += "\n" + getDescription(required[i]);
		}
		if (optional.length > 0) {
			result+="\nOptional parameters:\n";
			for (i=0; i<optional.length; i++)
				result += "\n" + getDescription(optional[i]);
		}
		return result;
	}
	
	/* (non-Javadoc)
	 * @see baobab.exec.ExecUtil#readParameters(java.lang.String[]) */
	public static Hashtable<String, Object> readParameters(String[] args) {
		int i;
		String arg1, arg2;
		String param;
		Hashtable<String, Object> result = ExecUtil.readParameters(args);
		if (result.get("error") != null)
			return result;
		// F and y start false and are stored after the loop in every successful parse, so callers
		// find them even when absent.
		boolean isFragmented = false;
		boolean strataOnly = false;
		for (i=0; i<args.length-1; i+=2) {
			arg1=args[i]; arg2=args[i+1];
			if (arg1.startsWith("-") && arg1.length()>=2) {
				// Only the second character names the flag, so "-Xmax 10" is read as X.
				param = arg1.substring(1,2);
				/* Integers */
				if (param.equals("X") || param.equals("Y") || param.equals("Z") || param.equals("B") || param.equals("C"))
					result.put(param, new Integer(arg2));
				// A value counts as true only if it starts with t or T, so "True" turns the flag
				// on and "yes" does not; once true, a later F value cannot reset it.
				if (param.equals("F"))
					if (arg2.startsWith("t") || arg2.startsWith("T"))
						isFragmented = true;
				if (param.equals("y"))
					if (arg2.startsWith("t") || arg2.startsWith("T"))
						strataOnly = true;
			} else {
				// A pair whose first item is not a dash followed by at least one character, e.g. a
				// lone "-", stops parsing with this error.
				result.put("error", "Invalid parameter: " + arg1);
				return result;
			}
		}
		result.put("F", new Boolean(isFragmented));
		result.put("y", new Boolean(strataOnly));
		return result;
	}
}

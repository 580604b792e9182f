/*
 * Adds a strata-count option to the shared command-line handling: help text for n is built here
 * and other flags fall back to the base descriptions, while parameter reading runs the base parser
 * first and then stores n as an Integer.
 */
package baobab.exec.strata;

import baobab.exec.ExecUtil;

import java.util.Hashtable;

/**
 * Utility class for strata execution configuration.
 *
 */
class StrataExecUtil extends ExecUtil {

	/* (non-Javadoc)
	 * @see baobab.exec.ExecUtil#getDescription(char) */
	protected static String getDescription(char param) {
		String result = "";
		if (param=='n')
			{result = "   -n number of strata (integer)\n";
			result+= "        Ex: -n 4\n";}
		else
		result = ExecUtil.getDescription(param);
		return result;
	}
	
	/* (non-Javadoc)
	 * @see baobab.exec.ExecUtil#getHelp(char[], char[]) */
	public static String getHelp(char[] required, char[] optional) {
		String result="";
		int i;
		if (required.length > 0) {
			result+="\nRequired parameters:\n";
			// getHelp is redeclared so that this call binds to this class's static getDescription;
			// static methods are not overridden, so the inherited getHelp would not list n.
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
		// Arguments are read as flag/value pairs; with an odd count the last one is skipped, e.g.
		// five arguments give pairs (0,1) and (2,3).
		for (i=0; i<args.length-1; i+=2) {
			arg1=args[i]; arg2=args[i+1];
			if (arg1.startsWith("-") && arg1.length()>=2) {
				param = arg1.substring(1,2);
				/* Integers */
				if (param.equals("n"))
					result.put(param, new Integer(arg2));
			} else {
				result.put("error", "Invalid parameter: " + arg1);
				return result;
			}
		}
		return result;
	}
}

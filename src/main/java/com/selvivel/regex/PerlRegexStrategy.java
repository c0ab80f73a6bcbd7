/*
 * Runs each regex operation in an external perl process, passing the input, pattern and
 * replacement as command arguments to a script. The script directory is derived once at class load
 * from where this package's classes were loaded. Every call then starts a process and reads its
 * standard output back, either as a boolean or as the result string.
 */
package com.selvivel.regex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;

public class PerlRegexStrategy implements IRegex {
	
	private static String perlPath;
	
	static {
		String packageName = "/com/selvivel/regex/";
		// Decoded, so a directory name with spaces or other escaped characters stays as it is.
		perlPath = URI.create(PerlRegexStrategy.class.getResource(packageName).toString()).getSchemeSpecificPart();
		
		// The first of /lib, /classes and /bin that appears wins, so
		// /p/target/classes/com/selvivel/regex/ becomes /p/target/lib. If none appears, the
		// package directory itself is kept.
		int libIndex = perlPath.indexOf("/lib");
		if (libIndex >= 0) {
			perlPath = perlPath.substring(0, libIndex) + "/lib";
		}
		else {
			int classesIndex = perlPath.indexOf("/classes");
			if (classesIndex >= 0) {
				perlPath = perlPath.substring(0, classesIndex) + "/lib";
			}
			else {
				int binIndex = perlPath.indexOf("/bin");
				if (binIndex >= 0) {
					perlPath = perlPath.substring(0, binIndex) + "/lib";
				}
			}
		}
		
		// A jar resource keeps an inner file: prefix after URI parsing, so it is stripped here to
		// leave a plain path.
		if (perlPath.startsWith("file:")) {
			perlPath = perlPath.substring("file:".length());
		}
		if (!perlPath.endsWith("/")) perlPath += "/";
	}

	@Override
	public boolean find(String str, String regex) throws Exception {
		String[] cmd = {"perl", perlPath + "find.pl", str, regex};
		Process p = Runtime.getRuntime().exec(cmd);
		return Boolean.parseBoolean(getProcessOutput(p));
	}
	@Override
	public boolean matches(String str, String regex) throws Exception {
		// Anchoring the pattern makes the same find script require a match of the whole input.
		regex = "^" + regex + "$";
		String[] cmd = {"perl", perlPath + "find.pl", str, regex};
		Process p = Runtime.getRuntime().exec(cmd);
		return Boolean.parseBoolean(getProcessOutput(p));
	}

	@Override
	public String replace(String str, String regex, String replacement) throws Exception {
		// Empty input is returned at once without starting a process.
		if (str.isEmpty()) return str;
		
		String[] cmd = {"perl", perlPath + "replace.pl", str, regex, transferReplacement(replacement)};
		Process p = Runtime.getRuntime().exec(cmd);
		return getProcessOutput(p);
	}

	@Override
	public String replaceFirst(String str, String regex, String replacement) throws Exception {
		if (str.isEmpty()) return str;
		
		String[] cmd = {"perl", perlPath + "replaceFirst.pl", str, regex, transferReplacement(replacement)};
		Process p = Runtime.getRuntime().exec(cmd);
		return getProcessOutput(p);
	}
	
	private String transferReplacement(String replacement) {
		// For example, a@b becomes a\@b before it is passed to the script.
		return replacement.replace("@", "\\@");
	}

	private String getProcessOutput(Process p) throws IOException {
		String result = "";
		try {
			BufferedReader is = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line = null;
			StringBuilder sb = null;
			while ((line = is.readLine()) != null) {
				if (sb == null) {sb = new StringBuilder(); } else {sb.append("\n");}
				sb.append(line);
			}
			// Lines are joined with \n and the final newline is dropped. No output gives an empty
			// string, which parses as false in find and matches.
			result = sb == null? "" : sb.toString();
		} finally {
			p.destroy();
		}
		return result;
	}
}

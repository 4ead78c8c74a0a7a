// Stand-in for an outside library that can't be had here: only the member that the program calls.
package edu.uwf.utils;

public class Exiting
{
	/**
	 * Prints the message and exits with a non-zero code.
	 */
	public static void exitWithMessage(String message) {
		System.out.println(message);
		System.exit(1);
	}
}

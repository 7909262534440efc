package it.quamezo.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Base class of a console program: getCi() reads the answers typed on standard input.
 */
public class DbConsole {

	/**
	 * Static, so every DbConsole shares one reader and its buffered input.
	 */
	private static final ConsoleInput CI = new ConsoleInput();

	public ConsoleInput getCi() {
		return CI;
	}

	/**
	 * Reads lines from standard input (one reader shared by the whole program).
	 */
	public static class ConsoleInput {

		private BufferedReader in;

		/**
		 * Prints prompt, then reads one line; the line without surrounding blanks, "" when nothing
		 * is typed or the input is over.
		 */
		public synchronized String readLine(String prompt) {
			System.out.print(prompt == null ? "" : prompt + " ");
			System.out.flush();
			try {
				// Created on the first read.
				if (in == null) in = new BufferedReader(new InputStreamReader(System.in));
				String line = in.readLine();
				// End of input and an error both give "", like an empty answer.
				return line == null ? "" : line.trim();
			} catch (IOException e) {
				return "";
			}
		}
	}
}

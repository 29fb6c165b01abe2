/*
 * Accepts three kinds of text message: plain, progress with a percentage, and console.
 */
package com.github.evrirel.randy.utils;

public interface LogSink
{
	public void log(String s);

	public void logProgress(int percent, String s);

	public void logConsole(String s);
}

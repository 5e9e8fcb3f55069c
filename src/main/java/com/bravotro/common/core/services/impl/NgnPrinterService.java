/*
 * Sends log output to Android's Log under a tag, skipping it whenever the static enabled flag is
 * false. The methods without a tag use the shared static defaultTag, which setDefaultTag changes
 * for every instance. The error calls that take a throwable write a framed block: a rule line, the
 * caller's file and line, the message in 800-character chunks, the stack trace, and a closing
 * rule. The d overload that takes saveLocal goes to Logger instead of Log.
 */
package com.bravotro.common.core.services.impl;

import android.util.Log;

import com.bravotro.common.core.integration.logger.Logger;
import com.bravotro.common.core.services.INgnPrinterService;
import com.bravotro.common.core.utils.NgnStringUtils;

import java.util.ArrayList;
import java.util.List;

/** Logger. */
public class NgnPrinterService implements INgnPrinterService {

	/** Enabled. */
	private static boolean enabled = true;
	/** Default tag. */
	private static String defaultTag = "----------";
	/**
	 * Finds the first stack frame outside this class that follows a frame of this class.
	 */
	private static StackTraceElement findCallerElement() {
		StackTraceElement[] traces = Thread.currentThread().getStackTrace();
		boolean found = false;
		for (StackTraceElement trace : traces) {
			boolean equals = trace.getClassName().equals(NgnPrinterService.class.getName());
			if (found && !equals) {
				return trace;
			}
			found = equals;
		}
		return null;
	}

	private static void logCallerLocation(String tag) {
		StackTraceElement callerElem = findCallerElement();
		if (callerElem != null) {
			Log.e(tag, "log location →(" + callerElem.getFileName() + ":" + callerElem.getLineNumber() + ")");
		}
	}

	/**
	 * Priority 1 writes every line at debug level, and any other value writes at error level. A
	 * null or empty message writes nothing at all, and any throwable is dropped with it.
	 */
	private static void logBlock(String tag, String msg, Throwable throwable, int priority) {
		if(!enabled) return;
		if (!NgnStringUtils.isNullOrEmpty(msg)) {
			if (priority == 1) {
				Log.d(tag, "__________________________________");
			} else {
				Log.e(tag, "__________________________________");
			}
			// This looks up the stack frame at this point, so the location it reports is the
			// method that called into this class.
			logCallerLocation(tag);
			List<String> messages = splitMessage(msg);
			for (String message : messages) {
				if (priority == 1) {
					Log.d(tag, message + "	");
				} else {
					Log.e(tag, message + "	");
				}
			}
			if (throwable != null) {
				if (priority == 1) {
					Log.d(tag, "", throwable);
				} else {
					Log.e(tag, "", throwable);
				}
			}
			if (priority == 1) {
				Log.d(tag, "====================================");
			} else {
				Log.e(tag, "====================================");
			}
		}
	}

	/**
	 * Cuts the message into consecutive slices of at most 800 characters. For a message of 1700
	 * characters it returns [0,800), [800,1600) and [1600,1700). A null or empty message gives an
	 * empty list.
	 */
	private static List<String> splitMessage(String message) {
		final int LEN = 4 * 200;
		if (NgnStringUtils.isNullOrEmpty(message)) {
			return new ArrayList<>();
		}
		List<String> out = new ArrayList<>();
		int j = 0;
		int len = message.length();
		while (j < len) {
			// Math.min keeps the last slice from running past the end of the string.
			int idx = Math.min(len, j + LEN);
			String line = message.substring(j, idx);
			out.add(line);
			j = idx;
		}
		return out;
	}

	@Override
	public boolean start() {
		return true;
	}

	@Override
	public boolean stop() {
		return true;
	}

	@Override
	public void d(String tag, String message) {
		if(enabled)
			Log.d(tag, message);
	}
	
	@Override
	public void d(String message) {
		d(defaultTag, message);
	}

	@Override
	public void d(String message, boolean saveLocal) {
		// Goes through Logger, not Log, so the enabled flag is not checked on this path.
		Logger.d(message, defaultTag);
	}

	@Override
	public void e(String message) {
		e(defaultTag, message);
	}

	@Override
	public void e(String tag, String message) {
		if(enabled)
			Log.e(tag, message);
	}

	@Override
	public void e(String tag, String message, Throwable throwable) {
		if(enabled)
			logBlock(tag, message, throwable, 2);
	}
	
	@Override
	public void e(String message, Throwable throwable) {
		e(defaultTag, message, throwable);
	}

	/**
	 * Uses the throwable's string form as the message. That is never empty, even for null, so
	 * logBlock always writes the block here.
	 */
	@Override
	public void e(Throwable throwable) {
		e(String.valueOf(throwable), throwable);
	}

	@Override
	public void i(String tag, String message) {
		if(enabled)
			Log.i(tag, message);
	}
	
	@Override
	public void i(String message) {
		i(defaultTag, message);
	}
	
	@Override
	public void setDefaultTag(String tag) {
		defaultTag = tag;
	}

	@Override
	public void setLogEnabled(boolean enabled) {

	}
}

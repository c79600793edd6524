/*
 * Writer that sends text to logcat one line at a time at debug level under the tag
 * "FragmentManager", buffering characters until a newline arrives.
 */
package app.support;

import android.util.Log;

import java.io.Writer;

public final class LogcatWriter extends Writer {
	public final StringBuilder buffer;
	public final String tag;

	/**
	 * Constructor: Create new LogcatWriter
	 */
	public LogcatWriter() {
		super();
		this.buffer = new StringBuilder(128);
		this.tag = "FragmentManager";
	}

	@Override
	public void close() {
		this.flushBuffer();
	}

	@Override
	public void flush() {
		this.flushBuffer();
	}

	/**
	 * Flush accumulated characters to logcat
	 */
	public void flushBuffer() {
		if (this.buffer.length() > 0) {
			Log.d(tag, this.buffer.toString());
			this.buffer.delete(0, this.buffer.length());
		}
	}

	@Override
	public void write(char[] cbuf, int off, int len) {
		char curChar;
		for (int i = 0; i < len; i++) {
			curChar = cbuf[off + i];
			// The newline itself is never logged, and an empty buffer is skipped, so blank lines
			// produce no entry. flush and close emit any trailing partial line.
			if (curChar == '\n') {
				this.flushBuffer();
			} else {
				this.buffer.append(curChar);
			}
		}
	}
}

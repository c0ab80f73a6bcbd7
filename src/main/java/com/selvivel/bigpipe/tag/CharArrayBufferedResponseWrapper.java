/*
 * Callers write into the wrapper's PrintWriter; flushBuffer only moves pending text from it into
 * the in-memory char buffer, and writeBufferToResponse is the single point where buffered chars,
 * after passing the CharFilter, reach the wrapped response's writer.
 */
package com.selvivel.bigpipe.tag;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Captures what is written through getWriter(), so it can be filtered before it goes to the
 * wrapped response.
 */
class CharArrayBufferedResponseWrapper extends HttpServletResponseWrapper {

    interface CharFilter {
        char[] filterBuffer(CharArrayWriter sourceBuffer);
    }

    private final CharArrayWriter buffer = new CharArrayWriter();
    private final PrintWriter writer = new PrintWriter(buffer);

    public CharArrayBufferedResponseWrapper(HttpServletResponse response) {
        super(response);
    }

    @Override
    public PrintWriter getWriter() {
        return writer;
    }

    @Override
    public void flushBuffer() {
        writer.flush();
    }

    public void writeBufferToResponse(CharFilter filter) throws IOException {
        // Without this flush, text still held in the PrintWriter would be missing from what the
        // filter reads.
        writer.flush();
        getResponse().getWriter().write(filter.filterBuffer(buffer));
    }
}

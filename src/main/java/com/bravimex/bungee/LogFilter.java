/*
 * Prepends a fixed prefix to every log record's message and lets every record through, changing
 * the record in place.
 */
package com.bravimex.bungee;

import java.util.logging.Filter;
import java.util.logging.LogRecord;

class LogFilter implements Filter {

    private String prefix;

    public LogFilter(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public boolean isLoggable(LogRecord record) {
        record.setMessage(prefix + record.getMessage());
        return true;
    }
}

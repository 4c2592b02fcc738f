package com.ibm.ralsalor.admin.common.util;

import java.text.DateFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Date;

/**
 * Parsers that reject trailing text. For example, "12abc" with a NumberFormat stops at index 2 and
 * throws instead of returning 12.
 */
public class FormatUtil {

    /**
     * Parse a string completely into an object.
     *
     * @param format the format used for parsing
     * @param source a non-null string
     * @return an object retrieved from the string
     * @throws ParseException if a parsing error occurred, or the string
     * contains non-consumed garbage
     */
    public static Object parseObjectFully(Format format, String source) throws ParseException {
        // The ParsePosition form reports failure by setting the error index and does not throw, so
        // both checks below are needed.
        ParsePosition pp = new ParsePosition(0);
        Object result = format.parseObject(source, pp);
        // Instead of using the index returned from parsing,
        // check whether the error index is set.
        if (pp.getErrorIndex() >= 0)
            throw new ParseException("error parsing an object: " + source, pp.getErrorIndex());
        // Succeeds only when every character was consumed. The exception offset is where parsing
        // stopped.
        if (pp.getIndex() < source.length())
            throw new ParseException("garbage after object: " + source, pp.getIndex());
        return result;
    }

    /**
     * Parse a string completely into a number.
     *
     * @param format the format used for parsing
     * @param source a non-null string
     * @return a number retrieved from the string, possibly wrapped into a
     *             <code>Long</code>, <code>Double</code> etc.
     * @throws ParseException if a parsing error occurred, or the string
     * contains non-consumed garbage
     */
    public static Number parseFully(NumberFormat format, String source) throws ParseException {
        ParsePosition pp = new ParsePosition(0);
        // Same checks as parseObjectFully. The result type depends on the format, for example Long
        // for "12" or Double for "1.5".
        Number result = format.parse(source, pp);
        // Instead of using the index returned from parsing,
        // check whether the error index is set.
        if (pp.getErrorIndex() >= 0)
            throw new ParseException("error parsing a number: " + source, pp.getErrorIndex());
        if (pp.getIndex() < source.length())
            throw new ParseException("garbage after number: " + source, pp.getIndex());
        return result;
    }

    /**
     * Parse a string completely into a number.
     *
     * This method works the same way as
     * {@link #parseFully(NumberFormat, String)}, but expects
     * the ICU number format.
     *
     * @param format the format used for parsing
     * @param source a non-null string
     * @return a number retrieved from the string
     * @throws ParseException if a parsing error occurred, or the string
     * contains non-consumed garbage
     */
    public static Number parseFully(com.ibm.icu.text.NumberFormat format, String source) throws ParseException {
        ParsePosition pp = new ParsePosition(0);
        // Same rules as the java.text overload. The ICU parser reports through a
        // java.text.ParsePosition.
        Number result = format.parse(source, pp);
        // Instead of using the index returned from parsing,
        // check whether the error index is set.
        if (pp.getErrorIndex() >= 0)
            throw new ParseException("error parsing a number: " + source, pp.getErrorIndex());
        if (pp.getIndex() < source.length())
            throw new ParseException("garbage after number: " + source, pp.getIndex());
        return result;
    }

    /**
     * Parse a string completely into a date.
     *
     * @param format the format used for parsing
     * @param source a non-null string
     * @return a date retrieved from the string
     * @throws ParseException if a parsing error occurred, or the string
     * contains non-consumed garbage
     */
    public static Date parseFully(DateFormat format, String source) throws ParseException {
        ParsePosition pp = new ParsePosition(0);
        // Only leftover text is rejected. Whether out-of-range fields such as month 13 pass
        // depends on the format's leniency.
        Date result = format.parse(source, pp);
        // Instead of using the index returned from parsing,
        // check whether the error index is set.
        if (pp.getErrorIndex() >= 0)
            throw new ParseException("error parsing a date: " + source, pp.getErrorIndex());
        if (pp.getIndex() < source.length())
            throw new ParseException("garbage after date: " + source, pp.getIndex());
        return result;
    }

    /**
     * Parse a string completely into a date.
     *
     * This method works the same way as
     * {@link #parseFully(DateFormat, String)}, but expects
     * the ICU date format.
     *
     * @param format the format used for parsing
     * @param source a non-null string
     * @return a date retrieved from the string
     * @throws ParseException if a parsing error occurred, or the string
     * contains non-consumed garbage
     */
    public static Date parseFully(com.ibm.icu.text.DateFormat format, String source) throws ParseException {
        // Same checks as the java.text DateFormat overload.
        ParsePosition pp = new ParsePosition(0);
        Date result = format.parse(source, pp);
        // Instead of using the index returned from parsing,
        // check whether the error index is set.
        if (pp.getErrorIndex() >= 0)
            throw new ParseException("error parsing a date: " + source, pp.getErrorIndex());
        if (pp.getIndex() < source.length())
            throw new ParseException("garbage after date: " + source, pp.getIndex());
        return result;
    }

    /**
     * Private constructor, in order to prevent instantiation.
     */
    private FormatUtil() {
        super();
    }

}

package main;

import java.io.StreamTokenizer;

/**
 * Reading helpers for the program's files; errors name the file and line.
 */
public class GeneralInput {

    // next token; the end of the file is an error
    public static int nextToken(BetterTokenizer st) throws Exception {
        // The end of file is an error here, so callers never see TT_EOF.
        if (st.nextToken() == StreamTokenizer.TT_EOF) {
            throw error(st, "Unexpected end of file");
        }
        return st.ttype;
    }

    // next token, which must be a number
    public static float nextNumber(BetterTokenizer st) throws Exception {
        if (nextToken(st) != StreamTokenizer.TT_NUMBER) {
            // The end of file was already refused by nextToken, so the found token is a word.
            throw error(st, "Expected a number but found " + st.sval);
        }
        return (float) st.nval;
    }

    // next token, which must be a word
    public static String nextWord(BetterTokenizer st) throws Exception {
        if (nextToken(st) != StreamTokenizer.TT_WORD) {
            throw error(st, "Expected a word but found " + st.nval);
        }
        return st.sval;
    }

    // an error at the current line
    public static Exception error(BetterTokenizer st, String message) {
        // lineno is the line of the last token read.
        return error(st, message, st.lineno());
    }

    public static Exception error(BetterTokenizer st, String message, int line) {
        // Returns the exception, not throws it; callers write throw error(...).
        return new Exception(message + " in " + st.getFileName() + " at line " + line);
    }
}

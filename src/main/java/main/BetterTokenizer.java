package main;

import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;

/**
 * Tokenizer for the program's files: tokens are separated by white space, '#' starts a comment,
 * and a token that reads as a number, exponent included, is a number (nval); any other is a word
 * (sval). It knows the file's name for error messages.
 */
public class BetterTokenizer extends StreamTokenizer {
    private String fileName;

    public BetterTokenizer(Reader reader, String fileName) {
        super(reader);
        // resetSyntax drops StreamTokenizer's defaults (quotes, '/' comments, its own number
        // parsing); with every character 33..255 a word character, "-1.5e3" is read as one word
        // and parsed below.
        resetSyntax();
        wordChars(33, 255);
        whitespaceChars(0, 32);
        commentChar('#');
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public int nextToken() throws IOException {
        int token = super.nextToken();
        if (token == TT_WORD) {
            try {
                // Whatever Double.parseDouble accepts is a number, so "1e-3" gives 0.001, and
                // "NaN", "Infinity" and "2f" are numbers too.
                nval = Double.parseDouble(sval);
                ttype = TT_NUMBER;
            } catch (NumberFormatException e) {
            }
        }
        // ttype may have been changed to TT_NUMBER; sval still holds the token's text.
        return ttype;
    }
}

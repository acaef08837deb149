/*
 * Reads an Anki template left to right, returning one token per call to next. The position field
 * marks where the next token starts, and hasNext is true until the whole string is used. Text
 * before a tag comes out as its own token before the tag. For example, "a{{#x}}b" gives TEXT "a",
 * OPEN_CONDITIONAL "x", then TEXT "b".
 */
package com.talleza.app.leitner_box.anki;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Splits an Anki card template into its tokens, in order: plain text, {{field}} replacements
 * (with their filters, as "filter:field"), {{#field}} and {{^field}} sections and their {{/field}}
 * ends. An opening "{{" without its "}}" is text.
 */
public class TemplateTokenizer implements Iterator<TemplateTokenizer.Token> {
    public enum TokenType {
        TEXT, REPLACEMENT, OPEN_CONDITIONAL, OPEN_NEGATED, CLOSE_CONDITIONAL
    }

    public static class Token {
        private final TokenType type;
        private final String text;

        Token(TokenType type, String text) {
            this.type = type;
            this.text = text;
        }

        public TokenType getType() {
            return type;
        }

        public String getText() {
            return text;
        }
    }

    private final String template;
    /**
     * Always between 0 and the template length; each call to next moves it past the token it
     * returns.
     */
    private int position;

    public TemplateTokenizer(String template) {
        this.template = template;
    }

    @Override
    public boolean hasNext() {
        return position < template.length();
    }

    @Override
    public Token next() {
        if (!hasNext()) throw new NoSuchElementException();
        int open = template.indexOf("{{", position);
        // The close is searched for after the "{{", so "}}" earlier in the text does not count.
        int close = open == -1 ? -1 : template.indexOf("}}", open + 2);
        // With no complete tag left, everything remaining is one text token, including a "{{" that
        // has no "}}".
        if (open == -1 || close == -1) {
            Token text = new Token(TokenType.TEXT, template.substring(position));
            position = template.length();
            return text;
        }
        // Only the text is returned now; the next call starts at the "{{" and reads the tag.
        if (open > position) {
            Token text = new Token(TokenType.TEXT, template.substring(position, open));
            position = open;
            return text;
        }
        // Spaces inside the braces are ignored. "{{ }}" gives an empty REPLACEMENT.
        String tag = template.substring(open + 2, close).trim();
        position = close + 2;
        if (tag.startsWith("#")) return new Token(TokenType.OPEN_CONDITIONAL, tag.substring(1).trim());
        if (tag.startsWith("^")) return new Token(TokenType.OPEN_NEGATED, tag.substring(1).trim());
        if (tag.startsWith("/")) return new Token(TokenType.CLOSE_CONDITIONAL, tag.substring(1).trim());
        return new Token(TokenType.REPLACEMENT, tag);
    }
}

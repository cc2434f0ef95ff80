package com.dorrobex.text.span;

/**
 * Marks text whose lines are justified ("text-align: justify"); {@link JustifiedTextView} spreads
 * them across its width.
 */
public class JustifyMarkSpan {
}

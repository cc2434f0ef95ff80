/*
 * Takes tag callbacks and parse errors from the html parser and logs them as error events on the
 * module console. The html and body tags are let through quietly. Any other tag that reaches
 * handleTag is reported as unsupported.
 */
package com.dorrobex.text.span;

import android.text.Editable;

import com.dorrobex.engine.ModuleContext;
import com.dorrobex.core.event.ConsoleEvent;

import org.xml.sax.XMLReader;

/**
 * Tag handler for the Android {@link android.text.Html} API. Reports parse errors and
 * unsupported tags to the module console.
 */
class TagErrorHandler implements RichTextParser.ParseCallback {
    private ModuleContext host;

    TagErrorHandler(ModuleContext module) {
        this.host = module;
    }


    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // These two tags return early, so they are never reported as unsupported.
        if (tag.equals("html") || tag.equals("body")) {
            return;
        }
        // report the unsupported tag
        if (opening) {
            // Logging only on the opening call means a tag with both an opening and a closing call
            // is reported once.
            StringBuilder messageBuilder = new StringBuilder();
            messageBuilder.append("Unsupported tag with rich-text: ");
            messageBuilder.append(tag);
            host.getConsole().log(ConsoleEvent.error(messageBuilder.toString()));
        }
    }

    @Override
    public void onParseError(String message) {
        // The message is appended unchanged. A null message appears as "null", because of how
        // StringBuilder appends a null string.
        StringBuilder errorBuilder = new StringBuilder();
        errorBuilder.append("rich-text receive exception: ");
        errorBuilder.append(message);
        host.getConsole().log(ConsoleEvent.error(errorBuilder.toString()));
    }
}

package com.dorrobex.core.bridge;

import java.util.LinkedHashMap;

/**
 * A plain object handed back to the page script: each entry becomes a property.
 */
public class JsObject extends LinkedHashMap<String, Object> {
}

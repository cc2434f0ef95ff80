package com.uzmap.pkg.uzcore.uzmodule.model;

/**
 * An event a module raises in a page controller.
 */
public class ModuleEvent {
}

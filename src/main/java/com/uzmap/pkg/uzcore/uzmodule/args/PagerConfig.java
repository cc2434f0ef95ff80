/*
 * Plain holder whose public fields callers fill and read; it does no checks on the index or the
 * limit.
 */
package com.uzmap.pkg.uzcore.uzmodule.args;

import java.util.List;

/**
 * The pages of a frame group, how many neighbours of the current page stay loaded and the page
 * shown first.
 */
public class PagerConfig {

    public List<PageConfig> pageConfigs;
    public int offscreenLimit;
    public int startIndex;
}

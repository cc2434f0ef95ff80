package com.uzmap.pkg.uzcore;

/**
 * How the launch (splash) view is shown or removed.
 */
public class LaunchViewParams {
}

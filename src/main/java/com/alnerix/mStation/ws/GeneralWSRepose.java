package com.alnerix.mStation.ws;

/**
 * Base of the area list replies (GetListAreaOutput, GetBranchOut).
 */
public class GeneralWSRepose {
}

package com.sl.fdq.base;

/**
 * Declared by MainActivity and never used.
 */
public class WarnDialog {
}

/*
 * Empty class with no fields or methods, so it carries no state.
 */
package com.alsabex.workflow.po;

public class DueTimerBean{
}

/*
 * Carries one background job's outcome: a return value or an exception message.
 */
package com.dalbetra.task;

class TaskErrModle {
	public boolean IsException;

	public String ExceptionMsg;

	public Object Value;
}

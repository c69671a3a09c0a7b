/*
 * Lets a task queue start a unit of work and cancel it.
 */
package com.dalvivo.cocoarsdk.scan.task.manager;

/**
 * task manager interface
 *
 */
public interface ITaskController {

    void executeAction();

    void cancel();

}

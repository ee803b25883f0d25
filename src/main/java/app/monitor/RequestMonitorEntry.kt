/*
 * Holds the list of request tasks that are still pending.
 */
package app.monitor

import app.tasks.RequestTask

class RequestMonitorEntry(val pendingTasks: MutableList<RequestTask<*, *>>)

package app.scheduler

/**
 * A unit of work that a [TaskDispatcher] queues and runs.
 */
interface ScheduledTask : Runnable

package app.scheduler

/**
 * Base of the dispatchers that run [ScheduledTask]s.
 */
abstract class TaskScheduler

package app.base

/**
 * Bus event: the user made a new program.
 */
class ProgramCreatedEvent

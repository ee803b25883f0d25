/*
 * Declares a generic task type that has no members.
 */
package app.tasks

interface RequestTask<A, B>

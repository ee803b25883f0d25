/*
 * Declares a marker interface that has no members.
 */
package app.camera.control

interface RequestListener

/*
 * Holds the use case a scanner works with, if there is one.
 */
package app.scanner

import app.camera.usecase.UseCase

class ScannerSession {
    var useCase: UseCase? = null
}

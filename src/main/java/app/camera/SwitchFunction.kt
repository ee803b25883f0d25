/*
 * Implements a one-argument function whose behavior is chosen by caseId and applied to a fixed
 * receiver. Cases 0 to 10 each cast the receiver and argument to one expected pair of types and
 * forward them to a single call. Any other id applies a new target rotation to a scanner session's
 * use case and rebuilds its configuration. A receiver or argument of the wrong type for the chosen
 * case fails with ClassCastException.
 */
package app.camera

import app.camera.usecase.KeyedObserverEntry
import app.camera.surface.OutputConfig
import app.scanner.ScannerSession
import app.util.Checks
import android.util.Size
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.firebase.firestore.model.MutableDocument
import com.google.firebase.firestore.pipeline.Expression
import java.util.concurrent.CompletableFuture
import kotlin.jvm.internal.TypeReference
import kotlin.math.abs
import kotlin.reflect.KTypeProjection
import kotlinx.coroutines.future.FutureKt
import kotlinx.coroutines.tasks.TasksKt
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.descriptors.SerialDescriptorImpl
import kotlinx.serialization.internal.ObjectSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.TripleSerializer
import kotlinx.serialization.modules.SerializersModuleCollector

class SwitchFunction(
    val receiver: Any?,
    val caseId: Int,
) : Function1<Any?, Any?> {

    /**
     * Case 0 sets the mediator's value and returns Unit. Case 1 ignores the argument and returns
     * the entry's result.
     */
    override fun invoke(p1: Any?): Any? = when (caseId) {
        0 -> {
            val liveData = receiver as MediatorLiveData
            liveData.setValue(p1)
            Unit
        }
        1 -> (receiver as KeyedObserverEntry).result
        2 -> Expression.Constant.evaluate(receiver as Expression.Constant, p1 as MutableDocument)
        3 -> TypeReference.asString(receiver as TypeReference, p1 as KTypeProjection)
        4 -> FutureKt.completeFuture(receiver as CompletableFuture<*>, p1 as Throwable)
        5 -> TasksKt.cancelTokenSource(receiver as CancellationTokenSource, p1 as Throwable)
        6 -> SerialDescriptorImpl.elementToString(receiver as SerialDescriptorImpl, p1 as Int)
        7 -> ObjectSerializer.buildDescriptor(receiver as ObjectSerializer<*>, p1 as ClassSerialDescriptorBuilder)
        8 -> PluginGeneratedSerialDescriptor.elementToString(receiver as PluginGeneratedSerialDescriptor, p1 as Int)
        9 -> TripleSerializer.buildDescriptor(receiver as TripleSerializer<*, *, *>, p1 as ClassSerialDescriptorBuilder)
        10 -> SerializersModuleCollector.DefaultImpls.contextualSerializer(receiver as KSerializer<*>, p1 as List<*>)
        else -> {
            val session = receiver as ScannerSession
            val rotation = p1 as Int
            val useCase = session.useCase
            if (useCase != null) {
                // -1 is the default when no target rotation is set, so an unset rotation always
                // counts as a change. A rotation equal to the requested one skips the rebuild and
                // the notification.
                val currentRotation = useCase.currentConfig.targetRotation(-1)
                if (currentRotation == -1 || currentRotation != rotation) {
                    val configMutator = useCase.configBuilder(useCase.useCaseConfig)
                    val config = configMutator.useCaseConfig()
                    // previousRotation is read from the mutator's config before the new rotation
                    // is inserted, so it holds the value being replaced.
                    val previousRotation = config.targetRotation(-1)
                    if (previousRotation == -1 || previousRotation != rotation) {
                        // Kinds 0 and 1 store only the target rotation. Any other kind also stores
                        // it as the app target rotation.
                        when (configMutator.kind) {
                            0 -> configMutator.mutableConfig.insertOption(OutputConfig.OPTION_TARGET_ROTATION, rotation)
                            1 -> configMutator.mutableConfig.insertOption(OutputConfig.OPTION_TARGET_ROTATION, rotation)
                            else -> {
                                configMutator.mutableConfig.insertOption(OutputConfig.OPTION_TARGET_ROTATION, rotation)
                                configMutator.mutableConfig.insertOption(OutputConfig.OPTION_APP_TARGET_ROTATION, rotation)
                            }
                        }
                    }
                    if (previousRotation != -1 && rotation != -1 && previousRotation != rotation) {
                        val previousDegrees = Checks.rotationToDegrees(previousRotation)
                        // Example: turning from 0 to 90 degrees gives abs(90 - 0) % 180 = 90, so a
                        // 1920x1080 target resolution becomes 1080x1920. Turning from 90 to 270
                        // gives 180 % 180 = 0 and keeps it. Nothing is swapped when either
                        // rotation is -1 or no target resolution is set.
                        val angleDiff = abs(Checks.rotationToDegrees(rotation) - previousDegrees) % 180
                        // Swap the target resolution when the rotation turns by a quarter.
                        if (angleDiff == 90) {
                            (config.retrieveOption(OutputConfig.OPTION_TARGET_RESOLUTION, null) as Size?)?.let { targetResolution ->
                                val rotated = Size(targetResolution.height, targetResolution.width)
                                when (configMutator.kind) {
                                    0 -> configMutator.mutableConfig.insertOption(OutputConfig.OPTION_TARGET_RESOLUTION, rotated)
                                    1 -> configMutator.mutableConfig.insertOption(OutputConfig.OPTION_TARGET_RESOLUTION, rotated)
                                    else -> configMutator.mutableConfig.insertOption(OutputConfig.OPTION_TARGET_RESOLUTION, rotated)
                                }
                            }
                        }
                    }
                    // The rebuilt config replaces useCaseConfig. Without a bound camera it also
                    // becomes currentConfig directly. Otherwise currentConfig is merged from the
                    // camera info, the extended config and the camera config.
                    useCase.useCaseConfig = configMutator.useCaseConfig()
                    val camera = useCase.camera()
                    if (camera == null) {
                        useCase.currentConfig = useCase.useCaseConfig
                    } else {
                        useCase.currentConfig = useCase.mergeConfigs(
                            camera.cameraInfo(),
                            useCase.extendedConfig,
                            useCase.cameraConfig
                        )
                    }
                    // Observers are notified only after currentConfig has been recomputed, so they
                    // see the updated config.
                    useCase.notifyUpdated()
                }
            }
            Unit
        }
    }

}

/*
 * Packages a deferred call as a Runnable. Each constructor stores an integer opcode and three
 * untyped arguments. Later, run casts those arguments to the types that opcode's branch expects
 * and performs one action. The branches cover Crashlytics logging, Firestore client and queue
 * helpers, Flutter Firebase plugin methods, fragment transition and view clean-up, emoji font
 * loading, observer removal, and camera focus and metering. Nothing is checked when the object is
 * built, so a wrong type in any slot surfaces only as a ClassCastException once run executes, and
 * which slot holds which value differs from opcode to opcode.
 */
package app.camera.surface

import android.graphics.Rect
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CaptureRequest
import android.util.Log
import android.util.Rational
import android.view.Surface
import android.view.View
import android.view.ViewGroup

import androidx.camera.core.CameraControl.OperationCanceledException

import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.internal.common.CrashlyticsCore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.LoadBundleTask
import com.google.firebase.firestore.PipelineResultObserver
import com.google.firebase.firestore.bundle.BundleReader
import com.google.firebase.firestore.core.AsyncEventListener
import com.google.firebase.firestore.core.FirestoreClient
import com.google.firebase.firestore.util.AsyncQueue

import io.flutter.plugins.firebase.auth.FlutterFirebaseAuthUser
import io.flutter.plugins.firebase.auth.GeneratedAndroidFirebaseAuth
import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin
import io.flutter.plugins.firebase.crashlytics.FlutterFirebaseCrashlyticsPlugin
import io.flutter.plugins.firebase.firestore.FlutterFirebaseFirestorePlugin
import io.flutter.plugins.firebase.firestore.GeneratedAndroidFirebaseFirestore
import io.flutter.plugins.firebase.functions.FlutterFirebaseFunctionsPlugin
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingPlugin

import java.util.Collections
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.Semaphore
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

import app.camera.core.MeteringResultDispatcher
import app.camera.core.MeteringPointGroups
import app.camera.core.CaptureConfigBuilder
import app.emoji.FontRequest
import app.emoji.FontProviderCallbackHolder
import app.emoji.FontRequestCallback
import app.emoji.FontRequestWorker
import app.compat.EmojiFontProviderFinder
import app.shared.PipelineResultSet
import app.shared.EmojiLoadCallback
import app.camera.state.CameraStateController
import app.camera.state.CaptureRequestKeyEntry
import app.camera.processing.ProcessingState
import app.monitor.RequestMonitorEntry
import app.camera.options.CaptureRequestKeyMapper
import app.camera.control.FocusMeteringRunnable
import app.camera.control.FocusMeteringTimeout
import app.camera.control.FocusMeteringCaptureCallback
import app.camera.control.FocusMeteringController
import app.camera.control.CameraControlSession
import app.camera.control.RequestListener
import app.camera.session.SurfacePreparedListenerHolder
import app.tasks.RequestTask
import app.camera.usecase.KeyedObserverEntry
import androidx.concurrent.futures.Completer
import androidx.fragment.app.AnimationEffect
import androidx.fragment.app.FragmentTransitionImpl
import androidx.fragment.app.Operation
import androidx.fragment.app.TransitionEffect
import androidx.lifecycle.Observer

/**
 * Runnable whose [run] performs one of several deferred actions, chosen by [opcode],
 * on the three stored arguments.
 */
class DispatchRunnable : Runnable {

	/**
	 * Selects the branch in run; values 0 to 28 have their own branches, and every other value
	 * falls through to the request-monitor clean-up in the else branch.
	 */
	val opcode: Int
	/**
	 * The meaning and type of each of the three argument fields depend on opcode; the casts in run
	 * are the only place they are pinned down.
	 */
	val firstArg: Any?

	val secondArg: Any?
	val thirdArg: Any?

	constructor(crashlyticsCore: CrashlyticsCore?, error: Throwable?, values: Map<String, String>?) {
		// Fixes the opcode to 9, so this constructor always builds a Crashlytics exception-logging
		// task; the core goes into firstArg, unlike the generic constructors, where the first
		// parameter fills secondArg.
		this.opcode = 9
		this.firstArg = crashlyticsCore
		this.secondArg = error
		this.thirdArg = values
	}

	/**
	 * When the second parameter's static type is a List, Kotlin overload resolution picks this
	 * constructor over the Any? one because List<*>? is more specific, so the list lands in
	 * thirdArg and the third parameter in firstArg; callers must order their arguments to suit the
	 * branch that will read them.
	 */
	constructor(secondArg: Any?, thirdArg: List<*>?, firstArg: Any?, opcode: Int) {
		this.opcode = opcode
		this.secondArg = secondArg
		this.thirdArg = thirdArg
		this.firstArg = firstArg
	}

	/**
	 * Parameter order is secondArg, firstArg, thirdArg, which matches the order in which most
	 * branches in run read the slots.
	 */
	constructor(secondArg: Any?, firstArg: Any?, thirdArg: Any?, opcode: Int) {
		this.opcode = opcode
		this.secondArg = secondArg
		this.firstArg = firstArg
		this.thirdArg = thirdArg
	}

	override fun run() {

		// Holds the entry found by the key search in opcode 1; no other branch uses it.
		var match: Any? = null
		when (opcode) {

			0 -> {
				// An error wins: when both an error and results are present, only onError fires,
				// and when there is no error a null results list is still passed to onSuccess.
				val error = secondArg as Throwable?
				val holder = firstArg as TaskResultHolder
				val results = thirdArg as List<*>?
				if (error != null) holder.listener.onError(error) else holder.listener.onSuccess(results)
			}

			1 -> {
				val entries = secondArg as ArrayList<*>
				val observer = firstArg as Observer<Any?>
				val key = thirdArg as String?
				try {
					// Linear search that stops at the first entry whose key equals the given key
					// by equals, so a null key matches an entry with a null key and later
					// duplicates are ignored.
					val iterator = entries.iterator()
					while (true) {
						if (iterator.hasNext()) {
							val next = iterator.next()
							if ((next as KeyedObserverEntry).getKey() == key) {
								match = next
								break
							}
						} else break
					}
					// With no match, match stays null, no observer is removed and the branch ends
					// quietly.
					val entry = match as KeyedObserverEntry?
					if (entry != null) {
						// Only an IllegalArgumentException from this lookup and removal is caught;
						// any other exception, including a failed cast of a list element,
						// propagates out of run.
						val source = entry.getSource()
						if (source != null) source.removeObserver(observer)
					}
				} catch (e: IllegalArgumentException) {
				}
			}

			2 -> {
				val request = secondArg as FontRequest
				val callback = firstArg as EmojiLoadCallback
				val executor = thirdArg as ThreadPoolExecutor
				try {
					val providerConfig = EmojiFontProviderFinder.find(request.context)
					// A missing provider is thrown rather than returned so that it goes through
					// the same catch as any other failure, which reports it to the callback and
					// shuts the executor down.
					if (providerConfig == null) {
						throw RuntimeException("EmojiCompat font provider not available on this device.")
					}
					val worker = providerConfig.loader as FontRequestWorker
					// The worker's executor field is written under its lock before load is called,
					// so the write is complete before loading begins.
					synchronized(worker.lock) { worker.executor = executor }
					(providerConfig.loader as FontProviderCallbackHolder).load(FontRequestCallback(callback, executor))
				} catch (e: Throwable) {
					// Any Throwable ends here, including a failed cast of the provider's loader;
					// the executor is shut down only after the failure has been reported to the
					// callback.
					callback.onFailed(e)
					executor.shutdown()
				}
			}

			3 -> {
				val controller = secondArg as CameraStateController
				// Only the selected action must be non-null: with enabled true, a null
				// activeAction throws NullPointerException from !!, while a null inactiveAction is
				// never touched.
				val activeAction = firstArg as Runnable?
				val inactiveAction = thirdArg as Runnable?
				if (controller.enabled) activeAction!!.run() else inactiveAction!!.run()
			}

			4 -> {
				val dispatcher = secondArg as MeteringResultDispatcher
				val keyEntry = firstArg as CaptureRequestKeyEntry
				val mapEntry = thirdArg as Map.Entry<*, *>
				dispatcher.dispatch(keyEntry, mapEntry)
			}

			5 -> {
				val state = secondArg as ProcessingState
				// Same choice as opcode 3, keyed on ready instead of enabled; only the chosen
				// Runnable must be non-null.
				val readyAction = firstArg as Runnable?
				val otherAction = thirdArg as Runnable?
				if (state.ready) readyAction!!.run() else otherAction!!.run()
			}

			6 -> {
				val container = secondArg as ViewGroup
				val view = firstArg as View?
				val effect = thirdArg as AnimationEffect
				// The view transition is ended on the container before the effect is reported
				// complete, so the completion step runs after the view has left the transition.
				container.endViewTransition(view)
				effect.animationInfo.operation.completeEffect(effect)
			}

			7 -> {
				val inOperation = secondArg as Operation
				val outOperation = firstArg as Operation
				val transitionEffect = thirdArg as TransitionEffect
				val inFragment = inOperation.fragment
				val outFragment = outOperation.fragment
				// When isPop is true the outgoing fragment's enter callback is used, otherwise the
				// incoming one's; keys and values are copied into fresh lists in the map's
				// iteration order so their positions pair up, and a null callback skips the
				// notification.
				val reversed = transitionEffect.isPop
				val sharedElements = transitionEffect.sharedElements
				(if (reversed) outFragment.getEnterTransitionCallback() else inFragment.getEnterTransitionCallback())
					?.onSharedElementEnd(ArrayList(sharedElements.keys), ArrayList(sharedElements.values), null)
			}

			8 -> {
				val impl = secondArg as FragmentTransitionImpl
				val view = firstArg as View
				val epicenterRect = thirdArg as Rect
				// The result is written into epicenterRect itself, so the Rect the caller passed
				// in is what carries the bounds afterwards.
				FragmentTransitionImpl.getBoundsOnScreen(view, epicenterRect)
			}

			9 -> {
				// Opcodes 9 through 26 only cast the slots and forward them to a static helper;
				// the casts are nullable, so a null in any slot reaches the helper unchanged.
				val crashlyticsCore = firstArg as CrashlyticsCore?
				val error = secondArg as Throwable?
				val values = thirdArg as Map<String, String>?
				CrashlyticsCore.logException(crashlyticsCore, error, values)
			}

			10 -> {
				val listener = secondArg as AsyncEventListener<*>?
				val value = firstArg
				val error = thirdArg as FirebaseFirestoreException?
				AsyncEventListener.onEvent(listener, value, error)
			}

			11 -> {
				// Firestore branches 11 to 14 each pass the client first, but the order of the
				// other two slots differs per branch; for example, opcode 11 passes thirdArg
				// before firstArg.
				val client = secondArg as FirestoreClient?
				val taskSource = firstArg as TaskCompletionSource<*>?
				val items = thirdArg as List<*>?
				FirestoreClient.write(client, items, taskSource)
			}

			12 -> {
				val client = secondArg as FirestoreClient?
				val bundleReader = firstArg as BundleReader?
				val loadTask = thirdArg as LoadBundleTask?
				FirestoreClient.loadBundle(client, bundleReader, loadTask)
			}

			13 -> {
				val client = secondArg as FirestoreClient?
				val resultSet = firstArg as PipelineResultSet?
				val observer = thirdArg as PipelineResultObserver?
				FirestoreClient.executePipeline(client, resultSet, observer)
			}

			14 -> {
				val client = secondArg as FirestoreClient?
				val name = firstArg as String?
				val taskSource = thirdArg as TaskCompletionSource<Void>?
				FirestoreClient.getNamedQuery(client, name, taskSource)
			}

			15 -> {
				val runnable = secondArg as Runnable?
				val errors = firstArg as Array<Throwable>?
				val semaphore = thirdArg as Semaphore?
				AsyncQueue.runAndRelease(runnable, errors, semaphore)
			}

			16 -> {
				val callable = secondArg as Callable<*>?
				val executor = firstArg as Executor?
				val taskSource = thirdArg as TaskCompletionSource<*>?
				AsyncQueue.callTask(callable, executor, taskSource)
			}

			17 -> {
				// Argument order is secondArg, firstArg, thirdArg; the Boolean in thirdArg is
				// passed as is, so a null is not turned into false here.
				FlutterFirebaseAuthUser.getIdToken(
					secondArg as GeneratedAndroidFirebaseAuth.AuthPigeonFirebaseApp?,
					firstArg as GeneratedAndroidFirebaseAuth.Result<Void>?,
					thirdArg as Boolean?,
				)
			}

			18 -> {
				val plugin = secondArg as FlutterFirebaseCorePlugin?
				val app = firstArg as FirebaseApp?
				val taskSource = thirdArg as TaskCompletionSource<Map<String, Any?>?>?
				FlutterFirebaseCorePlugin.describeApp(plugin, app, taskSource)
			}

			19 -> {
				val plugin = secondArg as FlutterFirebaseCrashlyticsPlugin?
				val arguments = firstArg as Map<String, Any>?
				val taskSource = thirdArg as TaskCompletionSource<Map<String, Any?>?>?
				FlutterFirebaseCrashlyticsPlugin.setCrashlyticsCollectionEnabled(plugin, arguments, taskSource)
			}

			20 -> {
				val plugin = secondArg as FlutterFirebaseCrashlyticsPlugin?
				val taskSource = firstArg as TaskCompletionSource<Void?>?
				val app = thirdArg as FirebaseApp?
				FlutterFirebaseCrashlyticsPlugin.initializeApp(plugin, taskSource, app)
			}

			21 -> {
				val app = secondArg as GeneratedAndroidFirebaseFirestore.FirestorePigeonFirebaseApp?
				val value = firstArg as String?
				val result = thirdArg as GeneratedAndroidFirebaseFirestore.VoidResult?
				FlutterFirebaseFirestorePlugin.setIndexConfiguration(app, value, result)
			}

			22 -> {
				val request = secondArg as GeneratedAndroidFirebaseFirestore.DocumentReferenceRequest?
				val app = firstArg as GeneratedAndroidFirebaseFirestore.FirestorePigeonFirebaseApp?
				val result = thirdArg as GeneratedAndroidFirebaseFirestore.Result<*>?
				FlutterFirebaseFirestorePlugin.documentReferenceGet(request, app, result)
			}

			23 -> {
				val app = secondArg as GeneratedAndroidFirebaseFirestore.FirestorePigeonFirebaseApp?
				val request =
					firstArg as GeneratedAndroidFirebaseFirestore.PersistenceCacheIndexManagerRequest?
				val result = thirdArg as GeneratedAndroidFirebaseFirestore.VoidResult?
				FlutterFirebaseFirestorePlugin.persistenceCacheIndexManagerRequest(app, request, result)
			}

			24 -> {
				// The helper takes items before result, so thirdArg is passed ahead of firstArg
				// even though firstArg is read first.
				val app = secondArg as GeneratedAndroidFirebaseFirestore.FirestorePigeonFirebaseApp?
				val result = firstArg as GeneratedAndroidFirebaseFirestore.VoidResult?
				val items = thirdArg as List<*>?
				FlutterFirebaseFirestorePlugin.writeBatchCommit(app, items, result)
			}

			25 -> {
				val plugin = secondArg as FlutterFirebaseFunctionsPlugin?
				val arguments = firstArg as Map<String, Any>?
				val taskSource = thirdArg as TaskCompletionSource<Map<String, Any>>?
				FlutterFirebaseFunctionsPlugin.call(plugin, arguments, taskSource)
			}

			26 -> {
				val plugin = secondArg as FlutterFirebaseMessagingPlugin?
				val arguments = firstArg as Map<String, Any>?
				val taskSource = thirdArg as TaskCompletionSource<Map<String, Any?>>?
				FlutterFirebaseMessagingPlugin.setAutoInitEnabled(plugin, arguments, taskSource)
			}

			// Starts focus and metering for the requested AF/AE/AWB points.
			27 -> {
				val controller = secondArg as FocusMeteringController
				val completer = firstArg as Completer
				val action = thirdArg as MeteringPointGroups
				// An inactive controller fails the completer at once and leaves all existing focus
				// state, listeners and scheduled tasks untouched.
				if (!controller.active) completer.setException(OperationCanceledException("Camera is not active.")) else {
					val cropRegion: Rect = controller.cameraControl.zoomControl.cropper.getCropRegion()
					// Without a stored preview aspect ratio, the crop region's own shape is used;
					// for example, a 4000 by 3000 crop region gives Rational 4000/3000, which
					// equals 4/3.
					val aspectRatio: Rational = controller.previewAspectRatio ?: run {
						val cropRect = controller.cameraControl.zoomControl.cropper.getCropRegion()
						Rational(cropRect.width(), cropRect.height())
					}
					val afPoints = action.afPoints
					val maxAfRegions = controller.cameraControl.characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF)
					// A camera that reports no region limit is treated as allowing 0 regions of
					// that kind.
					val afRegionCount: Int = maxAfRegions ?: 0
					val afRects = controller.getMeteringRectangles(afPoints, afRegionCount, aspectRatio, cropRegion, 1)
					val aePoints = action.aePoints
					val maxAeRegions = controller.cameraControl.characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE)
					val aeRegionCount: Int = maxAeRegions ?: 0
					val aeRects = controller.getMeteringRectangles(aePoints, aeRegionCount, aspectRatio, cropRegion, 2)
					val awbPoints = action.awbPoints
					val maxAwbRegions = controller.cameraControl.characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AWB)
					val awbRegionCount: Int = maxAwbRegions ?: 0
					val awbRects = controller.getMeteringRectangles(awbPoints, awbRegionCount, aspectRatio, cropRegion, 4)
					// The request fails only when all three rectangle lists are empty; one
					// supported kind is enough to proceed.
					if (afRects.isEmpty() && aeRects.isEmpty() && awbRects.isEmpty()) completer.setException(
						IllegalArgumentException(
							"None of the specified AF/AE/AWB MeteringPoints is supported on this camera."
						)
					) else {
						val cameraControl = controller.cameraControl
						val listener = controller.resultListener
						(cameraControl.sessionCallback.resultListeners as HashSet<Any?>).remove(listener)
						// A still-pending earlier request is failed with
						// OperationCanceledException and cleared before the new completer is
						// stored, so the old caller is not left waiting.
						val previous = controller.completer
						if (previous != null) {
							previous.setException(
								OperationCanceledException(
									"Cancelled by another startFocusAndMetering()"
								)
							)
							controller.completer = null
						}
						(controller.cameraControl.sessionCallback.resultListeners as HashSet<Any?>).remove(null)
						val autoCancel = controller.autoCancelFuture
						if (autoCancel != null) {
							autoCancel.cancel(true)
							controller.autoCancelFuture = null
						}
						// The new completer is installed only after the old one and its
						// auto-cancel task have been cleared, so those clean-up steps cannot touch
						// it.
						controller.completer = completer
						val emptyRects = FocusMeteringController.EMPTY_RECTANGLES
						// EMPTY_RECTANGLES serves only as the typed template for toArray; an empty
						// list yields a zero-length array.
						val afArray = afRects.toArray(emptyRects)
						val aeArray = aeRects.toArray(emptyRects)
						val awbArray = awbRects.toArray(emptyRects)
						val executor = controller.executor
						val control = controller.cameraControl
						val oldListener = controller.resultListener
						(control.sessionCallback.resultListeners as HashSet<Any?>).remove(oldListener)
						val pendingAutoCancel = controller.autoCancelFuture
						if (pendingAutoCancel != null) {
							pendingAutoCancel.cancel(true)
							controller.autoCancelFuture = null
						}
						// Any timeout scheduled by the previous request is cancelled so that it
						// cannot fire against this one.
						val pendingTimeout = controller.timeoutFuture
						if (pendingTimeout != null) {
							pendingTimeout.cancel(true)
							controller.timeoutFuture = null
						}
						controller.afRectangles = afArray
						controller.aeRectangles = aeArray
						controller.awbRectangles = awbArray
						val sessionUpdateId: Long
						// Focus is triggered only when at least one AF rectangle survived;
						// otherwise focus is marked done right away and only the session config is
						// updated.
						if (afArray.size > 0) {
							controller.focusTriggered = true
							controller.focusDone = false
							// The id returned by updateSessionConfig is kept and handed to the new
							// result listener below, tying that listener to this particular
							// session update.
							sessionUpdateId = control.updateSessionConfig()
							// The trigger request is sent only if the controller is still active
							// after the session update.
							if (controller.active) {
								val builder = CaptureConfigBuilder()
								builder.template = controller.template
								builder.useRepeatingSurface = true
								val options = CaptureRequestOptionsBuilder.create()
								val afTriggerKey = CaptureRequest.CONTROL_AF_TRIGGER
								// The request carries AF trigger START and the resolved AE mode,
								// the latter at HIGH_PRIORITY_REQUIRED, and uses the repeating
								// surface with the controller's template.
								options.put(CaptureRequestKeyMapper.keyFor(afTriggerKey), CaptureRequest.CONTROL_AF_TRIGGER_START)
								val aeModeKey = CaptureRequest.CONTROL_AE_MODE
								val aeMode = CameraControlSession.resolveAeMode(controller.cameraControl.characteristics, CaptureRequest.CONTROL_AE_MODE_ON)
								val priority = RequestPriority.HIGH_PRIORITY_REQUIRED
								options.putWithPriority(CaptureRequestKeyMapper.keyFor(aeModeKey), priority, aeMode)
								builder.addOptions(CaptureRequestKeyMapper(CaptureRequestOptions.from(options)))
								builder.addCallback(FocusMeteringCaptureCallback())
								controller.cameraControl.submitCaptureRequests(Collections.singletonList(builder.build()))
							}
						} else {
							controller.focusTriggered = false
							controller.focusDone = true
							sessionUpdateId = control.updateSessionConfig()
						}
						controller.focusState = 0
						// True only when resolving AUTO returns AUTO itself; any substitute mode
						// makes this false.
						val afAutoMode = control.resolveAfMode(CaptureRequest.CONTROL_AF_MODE_AUTO) == CaptureRequest.CONTROL_AF_MODE_AUTO
						val meteringListener = FocusMeteringRunnable(controller, afAutoMode, sessionUpdateId)
						controller.resultListener = meteringListener
						control.addResultListener(meteringListener)
						// Each call raises the counter by one, say from 41 to 42, and both tasks
						// scheduled below carry that same new id, which sets them apart from tasks
						// of earlier calls.
						val timeoutId = controller.focusTimeoutCounter + 1L
						controller.focusTimeoutCounter = timeoutId
						val timeout = FocusMeteringTimeout(controller, timeoutId, 0)
						val unit = TimeUnit.MILLISECONDS
						// The timeout is always scheduled 5000 ms out, on the controller's
						// executor.
						controller.timeoutFuture = executor.schedule(timeout, 5000L, unit)
						// The auto-cancel task is scheduled only when autoCancelDurationMs is
						// positive; zero or a negative value leaves autoCancelFuture null.
						val autoCancelMs = action.autoCancelDurationMs
						if (autoCancelMs > 0) controller.autoCancelFuture =
							executor.schedule(FocusMeteringTimeout(controller, timeoutId, 1), autoCancelMs, unit)
					}
				}
			}

			28 -> {
				// Forwards the session and surface unchanged; either may be null here.
				val holder = secondArg as SurfacePreparedListenerHolder
				val session = firstArg as CameraCaptureSession?
				val surface = thirdArg as Surface?
				holder.callback.onSurfacePrepared(session, surface)
			}

			else -> {
				// Every opcode not matched above ends here, including values outside 0 to 28, so
				// an unknown opcode shows up as a cast failure against RequestMonitorEntry rather
				// than being skipped.
				val monitor = secondArg as RequestMonitorEntry
				val listener = firstArg as RequestListener?
				val task = thirdArg as RequestTask<*, *>?
				Log.d("RequestMonitor", "RequestListener $listener done $monitor")
				val tasks = monitor.pendingTasks as MutableList<Any?>
				// remove deletes only the first equal element and does nothing if the task is
				// absent or already removed.
				tasks.remove(task)
			}
		}
	}
}

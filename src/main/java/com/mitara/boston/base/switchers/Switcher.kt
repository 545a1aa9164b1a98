package com.mitara.boston.base.switchers

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ConflatedBroadcastChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

import timber.log.Timber

/**
 * base class to switch state
 */
abstract class Switcher<S : State>(
    val timeout: Long = 3000,
    defaultState: S? = null,
    protected val tag: String = "unknown-switcher",
    scope: CoroutineScope = CoroutineScope(stateSourceDispatcher),
    distinct: Boolean = true
) : BaseReadonlyStateSource<S>(defaultState, scope, distinct), WritableStateSource<S> {
    private var stateRequest: Job? = null
    protected var requestStateJob: Job? = null

    /**
     * turns to the state and waits until the turn request is finished
     */
    suspend fun turnAndWait(state: S) {
        turnInternal(state, {}, true)
    }

    /**
     * note that the turn request will be executed after preAction
     */
    open fun turnAfter(state: S, preAction: suspend () -> Unit) {
        scope.launch {
            turnInternal(
                state,
                preAction,
                false
            )
        }
    }

    final override fun turn(state: S) {
        turnAfter(state, {})
    }

    /**
     * @param state turned to the state afterwards
     * @param preAction actions that to be executed before the turn request processed
     * @param waitUntilDone if need to wait until the turn request is done
     */
    private suspend fun turnInternal(
        state: S,
        preAction: suspend () -> Unit,
        waitUntilDone: Boolean
    ) {
        // From turnAfter or turn, this exception is raised inside the launched coroutine, not at
        // the call site.
        if (!initialized) {
            Timber.e("$this  not initialized!")
            throw IllegalStateException("should call init() before use")
        }
        Timber.i("$this request turn to state $state")
        /*
            * 1. cancel last turn request
            * 2. if the handling state is already the requested state, just return
            */
        stateRequest?.cancelAndJoin()
        // Compared only after the previous request has been cancelled and joined, so a repeat of
        // the state already being handled causes no new request.
        val current = stateHandlingChannel.valueOrNull
        if (current == state) {
            Timber.i("$this stateHandlingChannel's value is same to statue, so just return!")
            return
        }
        // preAction runs inside this job, so a later turn cancels a pending preAction along with
        // the apply that would follow it.
        stateRequest = scope.launch {
            preAction()
            // Only one apply runs at a time. The previous apply job is stopped before the new
            // state is applied.
            requestStateJob?.cancelAndJoin()
            onRequestNewState(state)
        }.also {
            if (waitUntilDone) {
                it.join()
            }
        }
    }

    override fun init() {
        super.init()
        // Every reported state goes through onStateChanged, which keeps state current and drives
        // the handling checks.
        events.onEach(this::onStateChanged).launchIn(scope)
    }

    suspend fun onStateChanged(state: S) {
        _state_ = state
        Timber.d("$this onStateChanged $state")
        val handlingState = this.handlingState
        Timber.d("$this current handling is $handlingState")
        // An event matching the handled state completes the request. Any other event is reported
        // as unpredicted, tagged Idle when nothing is handled and Handling otherwise.
        if (handlingState != null && handlingState == state) {
            Timber.d("$this reach request state $state")
            onReachRequestState(state)
        } else {
            Timber.d(
                "$this notify unpredicted state change $state %s",
                if (handlingState != null) "when handling $handlingState" else ""
            )
            val working =
                if (handlingState == null) WorkingStatus.Idle else WorkingStatus.Handling
            notifyUnpredictedState(working, state)
        }
    }

    private val stateHandlingChannel = ConflatedBroadcastChannel<S?>()
    private val handlingState: S? get() = stateHandlingChannel.valueOrNull

    /**
     * Conflated, so a slow collector sees only the latest unpredicted pair.
     */
    private val stateUnpredictedChannel = BroadcastChannel<Pair<WorkingStatus, S>>(Channel.CONFLATED)

    enum class WorkingStatus { Idle, Handling }
    @OptIn(ExperimentalCoroutinesApi::class)
    fun getUnpredictedState(onlyOnIdle: Boolean = false) : Flow<S> {
        // With onlyOnIdle true, changes seen while a request is handled are dropped. For example,
        // (Handling, s) is filtered out and (Idle, s) passes as s.
        return stateUnpredictedChannel.asFlow().filter{ (working, _) ->
            Timber.d("$this onlyOnIdle is $onlyOnIdle status: is $working")
            !onlyOnIdle || working == WorkingStatus.Idle // filter: !onlyOnIdle || working is Idle
            // onlyOnIdle=false => working is Idle or Handling => pass filter
            // onlyOnIdle=true  => working is Idle => pass filter || working is Handling => miss
        }.map { (_, state) -> Timber.d("$this map stateUnpredictedChannel state: $state");state } // map Pair<WorkingState, State> -> State
        // onlyOnIdle=false => working Idle or Handling pass filter => return Idle or Handling state
        // onlyOnIdle=true  => _only_ working Idle pass filter => return Idle state
    }

    /**
     * just notify switcher status changed, not meaning every state changed will notify
     */
    internal suspend fun notifyUnpredictedState(working: WorkingStatus, state: S) {
        Timber.d("$this notifyUnpredictedState $working to $state")
        stateUnpredictedChannel.send(Pair(working, state))
    }

    abstract fun applyState(state: S)

    // state switch will not directly call if current state already target desired
    internal suspend fun onRequestNewState(state: S) {
        // This checks the last reported state, while turnInternal checks the state being handled.
        // Both must differ before applyState runs.
        if (this.state == state) {
            Timber.i("$this already in state $state")
            return
        }
        requestStateJob = scope.launch {
            Timber.d("onRequestNewState ${this@Switcher} apply state $state")
            // The handling state is published before applyState, so an event for the requested
            // state that arrives during the apply counts as reached, not unpredicted.
            stateHandlingChannel.offer(state)
            applyState(state)
            // wait until the events report the requested state
            while (events.first() != state) {
            }
            Timber.d("request $state job finish ${this@Switcher}")
        }
        // After timeout milliseconds, only the apply job is cancelled. The join below then returns
        // and cleanup still runs.
        val timeoutJob = scope.launch {
            delay(timeout)
            Timber.w("${this@Switcher} Timeout on apply state $state")
            requestStateJob?.cancel()
        }
        try {
            requestStateJob?.join()
        } catch (e: CancellationException) {
            Timber.i("$this cancel request state $state")
            withContext(NonCancellable) { requestStateJob?.cancelAndJoin() }
        }
        // Reached on success, timeout or cancellation alike, so the handling state is always
        // cleared when a request ends.
        requestStateJob = null
        clearHandlingState()
        timeoutJob.cancel()
    }

    fun clearHandlingState() {
        // Null is offered only when a state is set, so clearing twice emits nothing extra.
        stateHandlingChannel.valueOrNull?.let {
            Timber.d("$this clear state $it handling channel")
            stateHandlingChannel.offer(null)
        }
    }

    open fun onReachRequestState(state: S) {
    }

    open fun destroy() {
    }

    /**
     * Used as the prefix of every log line. Falls back to tag when the class has no simple name.
     */
    override fun toString() = this::class.simpleName ?: tag
}

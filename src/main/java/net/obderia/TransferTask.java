/*
 * Models a transfer as a guarded state machine. Control calls and two listener setters hand a
 * target state, or the stored outcome, to the shared static dispatcher. The synchronized
 * transition method is where state changes: it accepts a change only from allowed prior states,
 * then stores the result or error, informs listeners and runs the matching empty hook for
 * subclasses. Subclasses supply getSource, the request passed to result listeners, and
 * processResult, which converts the response kept on completion. Two atomic flags stop repeated
 * pause or cancel calls from dispatching again and keep resume from clearing a stop made by
 * cancel.
 */
package net.obderia;

import codes.ErrorCode;
import exceptions.CodedException;
import exceptions.TransferException;
import execution.ExecutionHook;
import listeners.ResultListener;
import listeners.TaskCallback;
import model.Request;
import model.Response;
import sources.TaskSource;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class TransferTask
{
    /**
     * Shared by every task, so all control requests go through one instance.
     */
    public static FieldValidator dispatcher = FieldValidator.getInstance();

    public Map<String,List<String>> responseHeaders;
    public Map<String,String> headers;
    public TaskCallback startListener;
    public ResultListener resultListener;
    public Logger stateListener;
    public TaskCallback progressListener;
    public NameResolver nameResolver; // client nameResolver

    public String folder; // user defined/intended folder
    public String fileName; // user /intended name

    /**
     * Volatile so getState can read it without the lock that guards writes in transition.
     */
    public volatile  TaskState state=TaskState.WAITING;
    public TaskSource source;
    public Response result;
    public Exception error;
    public boolean resumable=true;
    /**
     * Set by both pause and cancel; resume clears it unless a cancel has happened.
     */
    public AtomicBoolean stopRequested=new AtomicBoolean(false);
    private final AtomicBoolean cancelRequested=new AtomicBoolean(false);
    public String url;

    /**
     * returns task source
     */
    public abstract Request getSource();

    public abstract Response processResult(Response result);

    public void cancel(){
        // Only the first cancel call dispatches; a paused task can still be canceled.
        if (cancelRequested.getAndSet(true))return;
        // Also makes any later pause call return without dispatching.
        stopRequested.set(true);
        // The error must be a CodedException, because the CANCELED branch of transition casts it
        // to one.
        dispatcher.dispatch(this,TaskState.CANCELED,new CodedException(ErrorCode.USER_CANCELLED.getCode(), "canceled by user"),null,2);
    }
    /**
     * Unlike resume, leaves stopRequested untouched; transition accepts RESUMED_WAITING only from
     * PAUSED, FAILED or CONSTRAINED.
     */
    public void requeue(){
        dispatcher.dispatch(this,TaskState.RESUMED_WAITING,null,null,5);
    }

    public void markConstrained(){
        // transition accepts CONSTRAINED from WAITING, RESUMED_WAITING or IN_PROGRESS and then
        // runs the onPaused hook.
        dispatcher.dispatch(this,TaskState.CONSTRAINED,null,null,5);
    }

    public Exception getError() {
        return error;
    }
    public void attach(Request request,final  String object){
        // The hook is added only if a listener is already set, so setting one later does not cover
        // requests attached earlier.
        if(requestListener!=null){
            request.addHook(new ExecutionHook() {
                @Override
                public void onExecute() {
                    super.onExecute();
                    // Here this is the hook itself, not the task, so the listener receives the
                    // hook along with the caller's id.
                    requestListener.onEvent(object,this);
                }
            });
        }

    }

    public RequestListener2 requestListener;

    public interface RequestListener2 {
        void onEvent(String sourceId,ExecutionHook request);
    }



    public  void onPaused(){}
    public  void onCanceled(){}
    public  void onFailed(){}
    public  void onResumed(){}
    public  void onCompleted(){}

    public  Response getResult() {
        return result;
    }

    public TaskState getState() {
        return  state;
    }

    public void pause() {
        // Shares the stopRequested flag with cancel(); a pause after a stop request does not dispatch.
        if (stopRequested.get())return;
        stopRequested.set(true);
        dispatcher.dispatch(this,TaskState.PAUSED,null,null,2);
    }
    public void resume() {
        // After a cancel the stop flag stays set, and transition ignores RESUMED_WAITING from
        // CANCELED.
        if (!cancelRequested.get()) stopRequested.set(false);
        dispatcher.dispatch(this,TaskState.RESUMED_WAITING,null,null,2);
    }


    private void notifyListeners(TaskState state)
    {
        if (stateListener!=null) {
            stateListener.log(state);
        }
        if(secondaryStateListener!=null)
            secondaryStateListener.log(state);
    }
    public void setStartListener(TaskCallback startListener) {
        this.startListener = startListener;
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
        // Passes no target state but the stored error and result, the values the notifyOnly path
        // of transition re-delivers, so a listener set after the task ends can still get the
        // outcome.
        dispatcher.dispatch(this,null,error,result,4);
    }

    public void setSource(TaskSource source) {
        this.source = source;
    }

    public void setProgressListener(TaskCallback progressListener) {
        this.progressListener = progressListener;
    }

    @Deprecated
    public interface NameResolver{
        String resolveName(Request  task);
    }

    public Logger secondaryStateListener;
    public void setSecondaryStateListener(Logger secondaryStateListener){
        this.secondaryStateListener=secondaryStateListener;
    }

    public void setRequestListener(RequestListener2 requestListener) {
        this.requestListener = requestListener;
    }

    public void setNameResolver(NameResolver nameResolver) {
        this.nameResolver = nameResolver;
    }
 public void setStateListener(Logger stateListener){
        this.stateListener=stateListener;
        // Passes the current state so the new listener can learn it right away.
        dispatcher.dispatch(this,state,null,null,4);
 }

    /**
     * Applies a state change; with notifyOnly set, only re-delivers the current outcome or state to listeners.
     */
 public synchronized void transition(TaskState st, Exception error, Response result, boolean notifyOnly){
        // Checks the error first, then the result, then the state; the state branch reports the
        // task's own state, so st only needs to be non-null.
        if(notifyOnly){
            if (error!=null){
                if (resultListener!=null){
                    // Any error that is not a CodedException is cast to TransferException, so
                    // exactly one of the two onError arguments is non-null.
                    if(error instanceof CodedException) resultListener.onError(getSource(), (CodedException)error,null);
                    else resultListener.onError(getSource(), null,(TransferException)error);
                }
            }else if(result!=null){
                if (resultListener!=null)resultListener.onResult(getSource(), result);
            } else  if (st!=null){
                notifyListeners(state);
            }
            return;
        }
        // Outside notifyOnly mode st must be non-null, since switching on null throws
        // NullPointerException.
        switch (st){
            case WAITING:
                // A new task already starts in WAITING, so this only completes a resume: PAUSED,
                // then RESUMED_WAITING, then WAITING, after which IN_PROGRESS is accepted again.
                if (state==TaskState.RESUMED_WAITING){
                    state=TaskState.WAITING;
                    notifyListeners(state);
                }
                return;
            case IN_PROGRESS:
                if (state==TaskState.WAITING){
                    state=st;
                    notifyListeners(state);
                }
                return;
            case COMPLETED:
                if (state==TaskState.IN_PROGRESS){
                    state=st;
                    // The listener receives the processed result, not the raw response.
                    this.result=processResult(result);
                    if (resultListener!=null)resultListener.onResult(getSource(), this.result);
                    notifyListeners(state);
                    onCompleted();
                }
                return;
            case FAILED:
                // A failure is accepted before the task starts as well; the result listener hears
                // of it before the state listeners do.
                if (state==TaskState.WAITING||state==TaskState.IN_PROGRESS){
                    state=st;
                    this.error=error;
                    if (resultListener!=null){
                       if(error instanceof CodedException) resultListener.onError(getSource(), (CodedException)error,null);
                       else resultListener.onError(getSource(), null,(TransferException)error);
                    }
                    notifyListeners(state);
                    onFailed();
                }
                return;
            case PAUSED:
                if (state==TaskState.WAITING||state==TaskState.IN_PROGRESS) {
                    state = st;
                    notifyListeners(state);
                    onPaused();
                }
                return;
            case CANCELED:
                // Accepted from any other state, including PAUSED and FAILED; here the state
                // listeners are told before the error is stored and passed on.
                if (state!=TaskState.CANCELED&&state!=TaskState.COMPLETED){
                    state=TaskState.CANCELED;
                    notifyListeners(state);
                    this.error=error;
                    if (resultListener!=null){
                        resultListener.onError(getSource(),(CodedException) error,null);
                    }
                    onCanceled();
                }
                return;
            case RESUMED_WAITING:
                if (state==TaskState.PAUSED||state==TaskState.FAILED||state== TaskState.CONSTRAINED) {
                    state = TaskState.RESUMED_WAITING;
                    notifyListeners(state);
                    onResumed();
                }
                return;
            case CONSTRAINED:
                if (state==TaskState.WAITING||state==TaskState.RESUMED_WAITING||state==TaskState.IN_PROGRESS) {
                    state = TaskState.CONSTRAINED;
                    notifyListeners(state);
                    onPaused();
                }
                return;
        }
        // Reached only when st matches none of the cases above.
        throw new IllegalStateException("invalid state: "+st);
    }
}

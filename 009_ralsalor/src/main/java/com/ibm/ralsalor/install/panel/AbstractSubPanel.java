package com.ibm.ralsalor.install.panel;

import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.ralsalor.install.common.ProfileJobData;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Base class for sub panels. These panel add usability to {@link AbstractPanel panels}.
 */
public abstract class AbstractSubPanel implements ISubPanel {

	/**
	 * The panel that owns this sub panel.
	 */
	protected AbstractPanel panel;

	/**
	 * The parent container &ndash; after panel creation takes place, holds the panels top most container.
	 */
	protected Composite topContainer;

	/**
	 * The display of the {@link #topContainer top container}.
	 */
	protected final Display display;

	/**
	 * Form toolkit of the owner panel.
	 */
	protected FormToolkit toolkit;
	
	/**
	 * The IProfile object since it is used by most derived class.
	 */
	protected IProfile profile;

	/**
	 * The profile properties for this panel.
	 */
	protected ProfileJobData pjd;

	/**
	 * Indicates the readOnly mode. Should be set in the constructor of the derived class.
	 */
	protected boolean readOnly;
	
	/**
	 * Manages controls and their associated properties.
	 */
	protected ControlProperties controlProp;
	
	/**
	 * Base class for all validation duties.
	 */
	protected static interface ValidationDuty {} // marker
	
	/**
	 * Base class for all validation duties that targeted to produce a validation error.
	 */
	protected static interface ValidationErrorDuty extends ValidationDuty {
		
		/**
		 * Validates for a validation error for any property prior to setting the page status.
		 * @return An error message on validation failure or {@code null} on success.
		 */
		Object validate();
	}
	
	/**
	 * Validation duty that targeted on producing a validation error.
	 * 
	 * Validation errors cause wizard flow to terminate.
	 */
	protected static abstract class ImmediateValidationErrorDuty implements ValidationErrorDuty {
	}

	/**
	 * A no-op {@linkplain ImmediateValidationErrorDuty immediate validation error duty} always succeeding.
	 */
	public static class NoopImmediateValidationErrorDuty extends ImmediateValidationErrorDuty {

		/**
		 * Always succeeds.
		 * @return {@code null}.
		 */
		public String validate() {
			return null;
		}
		
	}
	
	/**
	 * Validation duty that targeted on producing a validation warning.
	 * 
	 * Validation warnings don't nterrupt wizard flow.
	 */
	protected interface ImmediateValidationWarningDuty extends ValidationErrorDuty { // marker
	}

	/**
	 * A no-op {@linkplain ImmediateValidationWarningDuty immediate validation warning duty} always succeeding.
	 */
	public static class NoopImmediateValidationWarningDuty implements ImmediateValidationWarningDuty {

		/**
		 * Always succeeds.
		 * @return {@code null}.
		 */
		public String validate() {
			return null;
		}
		
	}
	
	/**
	 * Validation duty that targeted on producing a validation error, and takes a considerable time to do so.
	 * 
	 * Validation errors cause wizard flow to terminate.
	 * 
	 * {@inheritDoc}
	 */
	protected static abstract class ProlongedValidationErrorDuty implements ValidationErrorDuty {

		/**
		 * Creates a progress message to be displayed when validation process is taking long time.
		 */
		public abstract String createProgressMessage();
		
	}

	/**
	 * A no-op {@linkplain ProlongedValidationErrorDuty prolonged validation error duty} always succeeding.
	 */
	public static class NoopProlongedValidationErrorDuty extends ProlongedValidationErrorDuty {
		
		/**
		 * Always succeeds.
		 * @return {@code null}.
		 */
		@Override
		public Object validate() {
			return null;
		}

		/**
		 * Creates a progress message to be displayed when validation process is taking long time.
		 */
		@Override
		public String createProgressMessage() {
			return "";
		}
	}
	
	/**
	 * Validation duty that targeted on producing a validation warning, and takes a considerable time to do so.
	 * 
	 * Validation warnings don't nterrupt wizard flow.
	 * 
	 * {@inheritDoc}
	 */
	protected static abstract class ValidationWarningDuty implements ValidationDuty {
		
		/**
		 * Validates for a warning among the properties te be validated prior to setting the page status.
		 * @return A warnign message on validation warning or {@code null} on success.
		 */
		public abstract String validate();
	}
	
	/**
	 * Used as a base for immediate validation errors.
	 */
	protected abstract class ImmediateValidator extends Validator {

		/**
		 * Creates an {@linkplain ImmediateValidationErrorDuty immediate validation duty} specifically designed for the
		 * type of value to be validated.
		 */
		public abstract ImmediateValidationErrorDuty createValidationDuty();
		
		/**
		 * Creates an {@linkplain ImmediateValidationErrorDuty immediate validation task} specifically designed for the
		 * type of value to be validated.
		 */
		public LinkedRunnable createValidationTask(ValidationDuty duty) {
			// The cast assumes duty came from this validator's createValidationDuty, as
			// doProlongedValidations pairs them.
			return new ImmediateValidationErrorTask((ImmediateValidationErrorDuty)duty);
			
		}
	}

	/**
	 * Used as a base for immediate validation warnings.
	 */
	protected abstract class ImmediateWarningValidator extends Validator  {
		
		/**
		 * Creates an {@linkplain ImmediateValidationWarningDuty immediate warning validation duty} specifically
		 * designed for the type of value to be validated.
		 */
		public abstract ImmediateValidationWarningDuty createValidationDuty();
		
		/**
		 * Creates an {@linkplain ImmediateValidationWarningDuty immediate warning validation task} specifically
		 * designed for the type of value to be validated.
		 */
		public LinkedRunnable createValidationTask(ValidationDuty duty) {
			return new ImmediateValidationWarningTask((ImmediateValidationWarningDuty)duty);
		}
		
	}
	
	/**
	 * Used for prolonged validation errors.
	 */
	protected abstract class ProlongedValidator extends Validator {
		public abstract ProlongedValidationErrorDuty createValidationDuty();
		
		/**
		 * Creates an {@link ProlongedValidationErrorTask immediate validation task} specifically designed for the type
		 * of value to be validated.
		 */
		public LinkedRunnable createValidationTask(ValidationDuty duty) {
			// The validator is passed along so the task can share its status and stored error
			// across runs.
			return new ProlongedValidationErrorTask(this, (ProlongedValidationErrorDuty)duty);
		}
		
		public boolean isValidationResultSuccess(Object result) {
			// Only null counts as success; an empty string is a failure.
			return result == null;
		}
		
		public void showValidationResult(Object validationResult, boolean inhibitErrorDisplay) {
			// A null result shows nothing here; the OK status comes from FinalOKTask at the end of
			// the chain.
			if (validationResult != null)
				setPageStatusErrorAnyThread((String)validationResult, inhibitErrorDisplay);
		}
		
		/**
		 * Kept across runs: while status is Failed, errorMessage is shown again without running
		 * the duty, until invalidate() resets it.
		 */
		private ProlongedValidationTaskStatus status = ProlongedValidationTaskStatus.Unknown;
		private Object errorMessage;
		
		/**
		 * Call when the validated input changes, so the next run executes the duty again.
		 */
		public synchronized void invalidate() {
			status = ProlongedValidationTaskStatus.Unknown;
		}

		/**
		 * Marks the validation as in progress when its status is unknown.
		 * @return the status before this call.
		 */
		synchronized ProlongedValidationTaskStatus beginValidate() {
			// Only Unknown moves to InProgress; Passed and Failed are returned unchanged so the
			// caller can reuse the earlier result.
			ProlongedValidationTaskStatus prevStatus = status;
			if (status == ProlongedValidationTaskStatus.Unknown)
				status = ProlongedValidationTaskStatus.InProgress;
			return prevStatus;
		}

		/**
		 * Ignored unless InProgress, so an invalidate() during validation keeps the status Unknown
		 * and the late result is dropped.
		 */
		synchronized void doneValidate(boolean success) {
			if (status == ProlongedValidationTaskStatus.InProgress)
				status = success ? ProlongedValidationTaskStatus.Passed : ProlongedValidationTaskStatus.Failed;
		}

	}

	/**
	 * Indicates whether error display is inhibited due to timing considerations.
	 * 
	 * For instance, text fields are under validation, so error feedback on another field could come too early.
	 * 
	 * When setting this member to {@code true}, further error display is suppressed until this member is set to {@code
	 * false}. If an error message was requested to be displayed while this member is {@code true}, the message, if pushed
	 * sometime later, will never be displayed.
	 */
	protected boolean inhibitValidationErrorDisplay = true;

	/**
	 * The value of the {@link #inhibitValidationErrorDisplay inhibitValidationErrorDisplay} field taken when
	 * {@link #doImmediateValidations()} starts; validation tasks created afterwards keep this value.
	 */
	protected boolean inhibitedValidationErrorDisplay;
	
	/**
	 * Constructs an instance, given the {@linkplain #panel owenr panel}.
	 * 
	 * @param panel
	 *     the owner panel.
	 */
	public AbstractSubPanel(AbstractPanel panel) {
		// The timer field initializer has already run, so the timer exists here; each start fires
		// it once, not repeatedly.
		prolongedValidationsTimer.setRepeats(false);
		this.panel = panel;
		
		// The owner panel's topContainer must already be created. These fields are copied once, so
		// values the panel assigns later, such as profile and pjd, are not seen here.
		this.topContainer = panel.topContainer;
		this.display = topContainer.getDisplay();
		this.toolkit = panel.toolkit;
		this.profile = panel.profile;
		this.pjd = panel.pjd;
		this.readOnly = panel.readOnly;
		this.controlProp = new ControlProperties();
	}

	/**
	 * Set all controls to disabled.
	 * <p>
	 * Use this when the panel has become visible but the panel data is not yet ready.
	 * </p>
	 */
	protected abstract void setControlsDisabled();

	/**
     * Determines whether this panel is skippable.
     * The default is non skippable.
	 * @return if this panel is skippable
	 */
    public boolean isSkippable()
	{
		return false;
	}

	/**
	 * Implemented in sub class - invoked from panel when panel is activated.
	 */
	public void panelActivated() {
	}
	
	/**
	 * Implemented in sub class - invoked from panel when panel is deactivated.
	 */
	public void panelDeactivated() {
	}
	
	/**
	 * Invoked from panel when wizard finishes.
	 */
	public void performFinish() {
	}
	
	/**
	 * Invoked from panel when wizard cancels.
	 */
	public void performCancel() {
	}
	
	/**
	 * Executes the {@code task} using the {@linkplain Display#asyncExec(Runnable) asynchronous form} of the SWT
	 * thread. It is safe to call this method from a non-SWT thread, and it is ignorable if the SWT thread is not
	 * available.
	 * 
	 * @param task
	 *     the task to be executed.
	 */
	protected void executeInSWTThreadLater(Runnable task) {
		try {
			display.asyncExec(task);
		}
		catch (SWTException e) {
			if (e.code == SWT.ERROR_DEVICE_DISPOSED)
				return;
			throw e;
		}
	}
	
	/**
	 * Sets the panel status to error &ndash; the SWT thread must call this method, otherwise use
	 * {@link #setPageStatusErrorAnyThread(String, boolean)}.
	 * 
	 * @param errorMessage
	 *     the error message explaining the reason for the error status.
	 * @param inhibitErrorDisplay 
	 *     whether the error message is suppressed.
	 */
	protected void setPageStatusError(String errorMessage, boolean inhibitErrorDisplay) {
		// When inhibited, all messages are cleared instead of shown, but the page is still marked
		// incomplete.
		if (inhibitErrorDisplay) {
			panel.setErrorMessage(null);
			panel.setMessage(null, IMessageProvider.ERROR);
			panel.setMessage(null, IMessageProvider.WARNING);
		}
		else
			panel.setMessage(errorMessage, IMessageProvider.ERROR);
		panel.setPageComplete (false);
	}
	
	/**
	 * Sets the panel status to warning &ndash; the SWT thread must call this method, otherwise use
	 * {@link #setPageStatusWarningAnyThread(String)}.
	 * 
	 * @param warnignMessage
	 *     the warning message explaining the reason for the warning status.
	 */
	protected void setPageStatusWarning(String warnignMessage) {
		panel.setMessage(warnignMessage, IMessageProvider.WARNING);
		// A warning leaves the page complete, so the wizard can continue.
		panel.setPageComplete (true);
	}
	
	/**
	 * Sets the panel status to OK &ndash; the SWT thread must call this method, otherwise use
	 * {@link #setPageStatusOKAnyThread()}.
	 */
	protected void setPageStatusOK() {
		panel.setErrorMessage (null);
		panel.setMessage (null, IMessageProvider.ERROR);
		panel.setMessage (null, IMessageProvider.WARNING);
		// Skippable panels get an empty NONE message after the error and warning messages are
		// cleared.
		if (isSkippable())
			panel.setMessage("", IMessageProvider.NONE); //$NON-NLS-1$
		panel.setPageComplete (true);
	}
	
	/**
	 * Invokes the {@code task} given. If the current thread is the SWT thread, the task will run
	 * immediately, otherwise run at the next time the SWT thread is available.
	 * 
	 * @param task
	 *     the task to run.
	 */
	protected void executeInSWTThread(Runnable task) {
		// Display.getCurrent() is non-null only on a UI thread; the task then runs before this
		// method returns.
		if (Display.getCurrent() != null) {
			// if we already on the swt thread, run the task immediately
			task.run();
		}
		else {
			try {
				display.asyncExec(task);
			}
			catch (SWTException e) {
				if (e.code == SWT.ERROR_DEVICE_DISPOSED)
					return;
				throw e;
			}
		}
	}
	
	/**
	 * Sets the panel status to error. Can be called from any thread.
	 * 
	 * @param errorMessage
	 *     the error message explaining the reason for the error status.
	 * @param inhibitErrorDisplay 
	 *     whether the error message is suppressed.
	 */
	protected void setPageStatusErrorAnyThread (final String errorMessage, final boolean inhibitErrorDisplay)
	{
		executeInSWTThread(new Runnable() {
			public void run() {
				setPageStatusError (errorMessage, inhibitErrorDisplay);
			}
		});
	}
	
	/**
	 * Sets the panel status to warning. Can be called from any thread.
	 * 
	 * @param warnignMessage
	 *     the warning message explaining the reason for the warning status.
	 */
	protected void setPageStatusWarningAnyThread (final String warnignMessage)
	{
		executeInSWTThread(new Runnable() {
			public void run() {
				setPageStatusWarning (warnignMessage);
			}
		});
	}
	
	/**
	 * Sets the panel status to OK. Can be called from any thread.
	 */
	protected void setPageStatusOKAnyThread()
	{
		executeInSWTThread(new Runnable() {
			public void run() {
				setPageStatusOK();
			}
		});
	}
	
	/**
	 * Time in ms until a validation starts after last event.
	 */
	protected static int VALIDATION_DELAY = 500;
	
	/**
	 * Time in ms until a validation in progress is indicated in the window title bar.
	 * (Will be reset when validation completes before time is out).
	 */
	protected static int PROGRESS_DISPLAY_DELAY = 300;
	
	/**
	 * The prolonged validators of this sub panel.
	 * 
	 * This field must be set by the derived class in order to use the validation framework.
	 */
	protected Validator[] validators;
	
	/**
	 * The most recently started chain of validation tasks.
	 */
	private Runnable prevTasks;
	
	/**
	 * Base abstract validator class.
	 */
	protected static abstract class Validator {
		
		public abstract ValidationDuty createValidationDuty();
		
		/**
		 * Receives the duty made by this validator's createValidationDuty; subclasses cast it to
		 * their own duty type.
		 */
		public abstract LinkedRunnable createValidationTask(ValidationDuty duty);
		
	}
	
	/**
	 * Base class for validation dutied such as {@linkplain ProlongedValidationErrorTask validation
	 * errors}.
	 */
	protected static abstract class LinkedRunnable implements Runnable {
		/**
		 * Next task in the chain. It must be set before run, since tasks call it without a null
		 * check; doProlongedValidations ends every chain with FinalOKTask.
		 */
		Runnable continuation;
		private boolean cancelled;
		
		public synchronized boolean isCancelled() {
			return cancelled;
		}

		/**
		 * Sets this task's flag under its own lock, then walks the rest of the chain; FinalOKTask
		 * is not a LinkedRunnable, so the walk ends there.
		 */
		void doCancelAll() {
			synchronized (this) {
				cancelled = true;
			}
			AbstractSubPanel.cancelAll(continuation);
		}
	}
	
	/**
	 * Cancels all methods in a given task chain.
	 * @param chain
	 *     the first task in the chain.
	 */
	protected static void cancelAll(Runnable chain) {
		// null or a plain Runnable is ignored, which ends the recursion.
		if (chain instanceof LinkedRunnable)
			((LinkedRunnable)chain).doCancelAll();
	}
	
	private class FinalOKTask implements Runnable {
		public void run() {
			// Reached only when every task before it passed without being cancelled.
			setPageStatusOKAnyThread();
		}
	}
	
	/**
	 * Immediate validation error task.
	 * 
	 * Validation errors cause wizard flow to terminate.
	 */
	private class ImmediateValidationErrorTask extends LinkedRunnable {
		private final ImmediateValidationErrorDuty duty;
		private final boolean inhibitErrorDisplay;
		
		ImmediateValidationErrorTask (ImmediateValidationErrorDuty duty) {
			this.duty = duty;
			// Captured at construction, so later changes to inhibitValidationErrorDisplay do not
			// affect this run.
			inhibitErrorDisplay = inhibitedValidationErrorDisplay;
		}
		
		public void run() {
			if (this.isCancelled())
				return;
			String errorMessage = (String)duty.validate();
			// Checked again because cancellation can arrive while the duty runs; a cancelled
			// result is discarded.
			if (this.isCancelled())
				return;
			if (errorMessage != null) {
				// The rest of the chain, including FinalOKTask, is cancelled so an OK status
				// cannot replace this error.
				AbstractSubPanel.cancelAll(continuation);
				setPageStatusErrorAnyThread(errorMessage, inhibitErrorDisplay);
			}
			else
				continuation.run();
		}
	};

	/**
	 * Immediate validation warning task.
	 * 
	 * Validation warnings don't interrupt wizard flow.
	 */
	private class ImmediateValidationWarningTask extends LinkedRunnable {
		private final ImmediateValidationWarningDuty duty;
		
		ImmediateValidationWarningTask (ImmediateValidationWarningDuty duty) {
			this.duty = duty;
		}
		
		public void run() {
			if (this.isCancelled())
				return;
			String warningMessage = (String)duty.validate();
			if (this.isCancelled())
				return;
			if (warningMessage != null) {
				// A warning also stops the chain, so later validators do not run and no OK status
				// follows.
				AbstractSubPanel.cancelAll(continuation);
				setPageStatusWarningAnyThread(warningMessage);
			}
			else
				continuation.run();
		}
	};

	/**
	 * Runs in a separate thread and does a validation in progress.
	 * 
	 * Errors propagate to super panel (Error cause wizard flow to terminate).
	 */
	private class ProlongedValidationErrorTask extends LinkedRunnable {
		private final ProlongedValidator validator;
		private final ProlongedValidationErrorDuty duty;
		private final boolean inhibitErrorDisplay;
		
		ProlongedValidationErrorTask(ProlongedValidator validator, final ProlongedValidationErrorDuty duty) {
			this.validator = validator;
			this.duty = duty;
			this.inhibitErrorDisplay = inhibitedValidationErrorDisplay;
		}
		
		public void run() {
			if (this.isCancelled())
				return;
			Object errorMessage;
			// Passed matches no case, so the continuation runs without validating again.
			switch (validator.beginValidate()) {
			case Failed:
				// don't run the duty - a problem was found before - just show the error status (cancel any pending checks)
				AbstractSubPanel.cancelAll(continuation);
				// errorMessage was stored by an earlier failed run of this validator.
				validator.showValidationResult(validator.errorMessage, inhibitErrorDisplay);
				return;
			case InProgress:
			case Unknown:
				{
					// a progress display timer is set to occur - will reset when validation ends before time is out
					Timer timer = new Timer (PROGRESS_DISPLAY_DELAY, new ActionListener () {
						@Override
						public void actionPerformed (ActionEvent event) {
							if (isCancelled())
								return;
							setPageStatusErrorAnyThread(duty.createProgressMessage(), inhibitErrorDisplay);
						}
					});
					timer.setRepeats(false);
					// The progress message is set as an error, so the page is incomplete while a
					// validation takes longer than PROGRESS_DISPLAY_DELAY (300 ms).
					timer.start();
					errorMessage = duty.validate();
					// Stopping here keeps a quick validation from showing the progress message;
					// the timer action checks cancellation because it may already be queued.
					timer.stop();
					// A cancelled task still records its result for later runs, but shows nothing.
					if (this.isCancelled())
					{
						// errorMessage == null means validation success.
						if (errorMessage != null)
							validator.errorMessage = errorMessage;
						validator.doneValidate(errorMessage == null); 
						return;
					}
					if (!validator.isValidationResultSuccess(errorMessage))
					{
						// Stored before doneValidate(false), so a later task that sees Failed
						// finds this message.
						validator.errorMessage = errorMessage;
						AbstractSubPanel.cancelAll(continuation);
						validator.showValidationResult(errorMessage, inhibitErrorDisplay);
						validator.doneValidate(false); 
						return;
					}
					// Overrides of showValidationResult receive successful results too.
					validator.showValidationResult(errorMessage, inhibitErrorDisplay);
					validator.doneValidate(true);
				}
				break;
			}
			continuation.run();
		}
	};

	/**
	 * Per-validator state: Unknown becomes InProgress in beginValidate, then Passed or Failed in
	 * doneValidate; invalidate() returns it to Unknown.
	 */
	enum ProlongedValidationTaskStatus {
		Unknown, InProgress, Passed, Failed
	}

	/**
	 * Runs the immediate validators in order, up to the first prolonged validator.
	 * 
	 * @return {@code true} if no immediate validator reported an error or a warning.
	 */
	protected boolean doImmediateValidations() {
		// Snapshot taken first; tasks created during this run and the prolonged chain built
		// afterwards use it.
		inhibitedValidationErrorDisplay = inhibitValidationErrorDisplay;
		// validators must be set. Immediate validators placed after the first prolonged one are
		// not run here; they run inside the prolonged chain.
		for (int i=0 ; i<validators.length ; ++i) {
			Validator v = validators[i];
			if (v instanceof ImmediateValidator) {
				ImmediateValidationErrorDuty duty = ((ImmediateValidator)v).createValidationDuty();
				String errorMessage = (String)duty.validate();
				if (errorMessage != null) {
					// Uses the setter for the SWT thread directly, so this method must be called
					// on the SWT thread.
					setPageStatusError(errorMessage, inhibitedValidationErrorDisplay);
					return false;
				}
			}
			else if (v instanceof ImmediateWarningValidator) {
				ImmediateValidationWarningDuty duty = ((ImmediateWarningValidator)v).createValidationDuty();
				String warningMessage = (String)duty.validate();
				if (warningMessage != null) {
					setPageStatusWarning(warningMessage);
					return false;
				}
			}
			else if (v instanceof ProlongedValidator) {
				// Everything from the first prolonged validator on is left to
				// doProlongedValidations.
				return true;
			}
			else throw new IllegalStateException("unsupport validator type: " + v.getClass());
		}
		// Also true for an empty array, which leaves the page status unchanged.
		return true;
	}

	/**
	 * Builds one task chain from the first prolonged validator to the end of the array and runs it
	 * on a new thread; does nothing when no prolonged validator exists.
	 */
	protected void doProlongedValidations() {
		int i;
		for (i=0 ; i<validators.length ; ++i) {
			Validator v = validators[i];
			if (v instanceof ProlongedValidator)
				break;
		}
		if (i < validators.length) {
			Runnable allTasks = new FinalOKTask();
			synchronized (this) {
				// Built backwards so each task continues with the next validator; for [A, P, B]
				// with P the first prolonged one, the chain is P, B, FinalOKTask.
				for (int j=validators.length-1 ; j>=i ; j--) {
					Validator validator = validators[j];
					ValidationDuty duty = validator.createValidationDuty();
					LinkedRunnable task = validator.createValidationTask(duty);
					task.continuation = allTasks;
					allTasks = task;
				}
				// The previous chain is cancelled under the same lock that replaces prevTasks, so
				// a superseded chain stops at its next cancellation check.
				cancelAll(prevTasks);
				prevTasks = allTasks;
			}
			// this starts the prolonged validation duty
			String threadName = "Validation for " + getClass().getName();
			// Each call starts a new thread; duties run off the SWT thread and report through the
			// AnyThread setters.
			new Thread(allTasks, threadName).start();
		}
	}

	/**
	 * A javax.swing.Timer fires on the AWT event thread, not the SWT thread, so
	 * createValidationDuty is called there when started from startValidations.
	 */
	private Timer prolongedValidationsTimer = new Timer(VALIDATION_DELAY, new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			doProlongedValidations();
		}
	});

	/**
	 * Compared with equals in verifyComplete, so any equal string counts as OK.
	 */
	protected static final String OK_STATUS = "OK_STATUS"; //$NON-NLS-1$
	
	/**
	 * Stops pending prolonged validations and cancels the running ones.
	 */
	protected void cancelValidations() {
		// The timer is stopped first so a pending start cannot build a new chain after the cancel;
		// the lock matches doProlongedValidations.
		prolongedValidationsTimer.stop();
		synchronized (this) {
			cancelAll(prevTasks);
		}
	}
	
	/**
	 * Runs the immediate validations and, if they pass, schedules the prolonged ones.
	 */
	protected void startValidations() {
		// Prolonged validations start VALIDATION_DELAY (500 ms) later on the timer; a failed
		// immediate check skips them.
		if (doImmediateValidations())
			prolongedValidationsTimer.restart();
	}

	/**
	 * Verify if fields are complete &ndash; executed upon page activation or when modifier keys are pressed.
	 */
	protected void verifyComplete () {
		// With validators set, prolonged validations start at once rather than after
		// VALIDATION_DELAY.
		if (validators != null) {
			if (doImmediateValidations())
				doProlongedValidations();
		}
		else
		{
			// Read before verifyControlsData, so a change it makes to the flag does not apply to
			// this message.
			boolean inhibitErrorDisplay = inhibitValidationErrorDisplay;
			String errorMessage = verifyControlsData();
			// null or an empty message leaves the page status unchanged.
			if(errorMessage == null || errorMessage.length() == 0)
				return;
			else if(errorMessage.equals(OK_STATUS))
				setPageStatusOK();
			else
				setPageStatusError(errorMessage, inhibitErrorDisplay);
		}
	}
	
	/**
	 * To be overridden by sub panels that don't use {@link #validators}.
	 * 
	 * @return {@link #OK_STATUS} or a descriptive error message.
	 * @throws UnsupportedOperationException
	 *     unless overridden.
	 */
	protected String verifyControlsData() {
		throw new UnsupportedOperationException(); 
	}

	/**
	 * Like s1.equals(s2) but s1 or s2 may be {@code null}.
	 * 
	 * @param s1
	 *     the first string to be compared.
	 * @param s2
	 *     the second string to be compared.
	 * @return {@code true} for s1 and s2 be equal. 
	 */
	protected static boolean isEqual(String s1, String s2) {
		// Two nulls are equal; null and a non-null string are not.
		return s1 != null ? s1.equals(s2) : s1 == s2;
	}

}

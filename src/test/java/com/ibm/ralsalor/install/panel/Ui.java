package com.ibm.ralsalor.install.panel;

import static org.junit.jupiter.api.Assertions.fail;

import com.ibm.cic.launcher.PanelLauncher;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Drives the real panels in the launcher's wizard dialog, on the UI thread (the test's thread).
 */
public final class Ui {

	private Ui() {
	}

	/** Launches the given panels (the 009 set when none) for an install job in a fresh location. */
	public static PanelLauncher launch(String... panels) throws Exception {
		return launch(PanelLauncher.forOffering(Files.createTempDirectory("install").toString(), "6.0.0", null), panels);
	}

	public static PanelLauncher launch(PanelLauncher launcher, String... panels) throws Exception {
		launcher.addPanels(panels.length == 0 ? PanelLauncher.DEFAULT_PANELS : panels);
		launcher.open(false);
		pump(300);
		return launcher;
	}

	public static String userData(PanelLauncher launcher, String key) {
		return launcher.getPanelData().getProfile().getUserData(key);
	}

	/** Runs the event loop for the given time. */
	public static void pump(long millis) {
		Display display = Display.getDefault();
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			if (!dispatch(display)) {
				sleep();
			}
		}
	}

	/** Runs the event loop until the condition holds; fails after the timeout. */
	public static void waitUntil(String what, BooleanSupplier condition, long timeoutMillis) {
		Display display = Display.getDefault();
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			if (!dispatch(display)) {
				sleep();
			}
		}
	}

	/**
	 * Dispatches one event. Late results of the checks of an earlier test's panels, whose
	 * widgets are disposed by now, are dropped.
	 */
	private static boolean dispatch(Display display) {
		try {
			return display.readAndDispatch();
		} catch (SWTException e) {
			if (e.getCause() instanceof SWTException && ((SWTException) e.getCause()).code == SWT.ERROR_WIDGET_DISPOSED) {
				return true;
			}
			throw e;
		}
	}

	private static void sleep() {
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static void collect(Control control, List<Control> into) {
		if (!control.isVisible()) {
			return;
		}
		into.add(control);
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				collect(child, into);
			}
		}
	}

	/** The visible controls of the dialog. */
	public static List<Control> visible(PanelLauncher launcher) {
		List<Control> all = new ArrayList<Control>();
		collect(launcher.getDialog().getShell(), all);
		return all;
	}

	/** The visible button with this text. */
	public static Button button(PanelLauncher launcher, String text) {
		for (Control c : visible(launcher)) {
			if (c instanceof Button && text.equals(((Button) c).getText())) {
				return (Button) c;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/** True if a visible label, link or button shows this text. */
	public static boolean shows(PanelLauncher launcher, String text) {
		for (Control c : visible(launcher)) {
			if (c instanceof Label && ((Label) c).getText().contains(text)
					|| c instanceof StyledText && ((StyledText) c).getText().contains(text)
					|| c instanceof Link && ((Link) c).getText().contains(text)
					|| c instanceof Button && ((Button) c).getText().contains(text)) {
				return true;
			}
		}
		return false;
	}

	/** The text field that follows the visible label with this text. */
	public static Text field(PanelLauncher launcher, String labelText) {
		return after(launcher, labelText, Text.class);
	}

	/** The first visible control of this type after the visible label that starts with this text. */
	public static <T extends Control> T after(PanelLauncher launcher, String labelText, Class<T> type) {
		List<Control> all = visible(launcher);
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i) instanceof Label && ((Label) all.get(i)).getText().startsWith(labelText)) {
				for (int j = i + 1; j < all.size(); j++) {
					if (type.isInstance(all.get(j))) {
						return type.cast(all.get(j));
					}
				}
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " after " + labelText);
	}

	/** Selects a radio or check button as a click does. */
	public static void select(Button button) {
		button.setSelection(true);
		button.notifyListeners(SWT.Selection, new Event());
		pump(50);
	}

	/** Clicks the wizard's button with this id (IDialogConstants.NEXT_ID, BACK_ID, FINISH_ID). */
	public static void click(PanelLauncher launcher, int id) {
		for (Control c : visible(launcher)) {
			if (c instanceof Button && Integer.valueOf(id).equals(c.getData())) {
				if (!c.isEnabled()) {
					fail("button " + id + " is disabled; page message: " + message(launcher));
				}
				c.notifyListeners(SWT.Selection, new Event());
				pump(200);
				return;
			}
		}
		fail("no wizard button " + id);
	}

	public static void next(PanelLauncher launcher) {
		click(launcher, IDialogConstants.NEXT_ID);
	}

	public static WizardPage page(PanelLauncher launcher) {
		IWizardPage page = launcher.getDialog().getCurrentPage();
		return (WizardPage) page;
	}

	/** The current page's error message, else its message. */
	public static String message(PanelLauncher launcher) {
		WizardPage page = page(launcher);
		return page.getErrorMessage() != null ? page.getErrorMessage() : page.getMessage();
	}

	/**
	 * Waits until the page's checks have ended: the page is complete, or shows a message that is
	 * no progress message ("Checking ..."). Returns that message.
	 */
	public static String settle(PanelLauncher launcher) {
		pump(700);
		waitUntil("the page's checks", () -> {
			String m = message(launcher);
			return m == null ? page(launcher).isPageComplete() : !m.endsWith("...");
		}, 30000);
		return message(launcher);
	}

	public static void close(PanelLauncher launcher) {
		if (launcher != null && launcher.getDialog() != null && launcher.getDialog().getShell() != null) {
			launcher.getDialog().close();
		}
		pump(50);
	}

	/**
	 * Answers the next message dialog that opens within five seconds: notes its title and texts
	 * into the returned list, and closes it.
	 */
	public static List<String> closeNextDialog() {
		List<String> seen = new ArrayList<String>();
		Display display = Display.getDefault();
		Runnable poll = new Runnable() {
			int tries = 50;

			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell.isVisible() && shell.getData() instanceof MessageDialog) {
						seen.add(shell.getText());
						List<Control> all = new ArrayList<Control>();
						collect(shell, all);
						for (Control c : all) {
							if (c instanceof Label || c instanceof StyledText) {
								seen.add(c instanceof Label ? ((Label) c).getText() : ((StyledText) c).getText());
							}
						}
						shell.close();
						return;
					}
				}
				if (--tries > 0) {
					display.timerExec(100, this);
				}
			}
		};
		display.timerExec(100, poll);
		return seen;
	}

	/** The MySQL driver jar, from the test class path. */
	public static String mysqlDriverJar() throws Exception {
		return new File(Class.forName("com.mysql.jdbc.Driver").getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
	}
}

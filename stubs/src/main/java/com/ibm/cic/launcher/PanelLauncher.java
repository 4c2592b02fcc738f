// Stand-in for the installer host (not served by any registry): it does the host's part for the
// installer panels and no more. It makes the profile and the install (or update) job, builds the
// panels named on its command line, hands each its panel data and initialization data, creates
// their controls, calls setInitialData, and shows them in a JFace WizardDialog. On Finish it calls
// each panel's performFinish, then MainValidator on the user data, and prints the user data and
// the status; on Cancel it calls each performCancel.
package com.ibm.cic.launcher;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.agent.ui.api.IAgentUI;
import com.ibm.cic.agent.ui.extensions.CustomPanel;
import com.ibm.cic.agent.ui.extensions.ICustomPanelData;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.UserDataValidator;
import com.ibm.ralsalor.install.validation.MainValidator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Version;

/**
 * Usage: {@code PanelLauncher [--location DIR] [--version V] [--update-from V] [--data KEY=VALUE]...
 * [PANEL_CLASS]...}. Without panel classes it shows the panels of 009_ralsalor.
 */
public class PanelLauncher {

	/** The panels of 009_ralsalor, in the order the installer shows them. */
	public static final String[] DEFAULT_PANELS = {
		"com.ibm.ralsalor.install.panel.database.DatabaseChoicePanel", //$NON-NLS-1$
		"com.ibm.ralsalor.install.panel.database.DatabasePropertiesPanel", //$NON-NLS-1$
		"com.ibm.ralsalor.install.panel.database.DatabasesCreationRequestPanel", //$NON-NLS-1$
		"com.ibm.ralsalor.install.panel.database.DatabasesCreationProgressPanel", //$NON-NLS-1$
		"com.ibm.ralsalor.install.panel.appserver.AppServerChoicePanel", //$NON-NLS-1$
		"com.ibm.ralsalor.install.panel.appserver.AppServerPropertiesPanel", //$NON-NLS-1$
		"com.ibm.ralsalor.install.panel.MultiUserPanel", //$NON-NLS-1$
		"com.ibm.ralsalor.install.panel.ThankYouPanel", //$NON-NLS-1$
	};

	/** The offering that the job installs. */
	public static final String OFFERING_ID = "com.ibm.imp.mfee"; //$NON-NLS-1$
	public static final String OFFERING_NAME = "Ralsalor Server"; //$NON-NLS-1$

	static {
		// The host's OSGi framework names the platform; Platform.getOS() reads it from here.
		String os = System.getProperty("os.name").toLowerCase(); //$NON-NLS-1$
		setIfAbsent("osgi.os", os.startsWith("windows") ? "win32" : os.startsWith("mac") ? "macosx" : os.startsWith("linux") ? "linux" : os); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
		setIfAbsent("osgi.ws", os.startsWith("windows") ? "win32" : os.startsWith("mac") ? "cocoa" : "gtk"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		String arch = System.getProperty("os.arch"); //$NON-NLS-1$
		setIfAbsent("osgi.arch", arch.equals("amd64") ? "x86_64" : arch); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	private static void setIfAbsent(String key, String value) {
		if (System.getProperty(key) == null) {
			System.setProperty(key, value);
		}
	}

	private final PanelData data;
	private final List<CustomPanel> panels = new ArrayList<CustomPanel>();
	private WizardDialog dialog;
	private IStatus status;

	public PanelLauncher(IAgent agent, IProfile profile, IAgentJob... jobs) {
		this.data = new PanelData(agent, profile, jobs);
	}

	/**
	 * The usual session: one profile at the install location; an install job of the offering at
	 * {@code version}, or, when {@code updateFrom} is given, an update job of the profile that
	 * holds the offering at that version.
	 */
	public static PanelLauncher forOffering(String location, String version, String updateFrom) {
		IOffering newOffering = new IOffering(OFFERING_ID, OFFERING_NAME, new Version(version));
		IOffering[] installed = updateFrom == null ? new IOffering[0]
				: new IOffering[] { new IOffering(OFFERING_ID, OFFERING_NAME, new Version(updateFrom)) };
		IProfile profile = new IProfile("Ralsalor Server", location, installed, true); //$NON-NLS-1$
		profile.setData("cic.appDataLocation", new File(location, ".appdata").getPath()); //$NON-NLS-1$ //$NON-NLS-2$
		IAgentJob job = new IAgentJob(updateFrom == null ? IAgentJob.Kind.INSTALL : IAgentJob.Kind.UPDATE, newOffering, profile);
		return new PanelLauncher(new IAgent(profile), profile, job);
	}

	public ICustomPanelData getPanelData() {
		return data;
	}

	public List<CustomPanel> getPanels() {
		return panels;
	}

	public WizardDialog getDialog() {
		return dialog;
	}

	/** The status of the last validation on Finish; null before. */
	public IStatus getStatus() {
		return status;
	}

	/** Constructs the panels by class name and hands each its panel data and initialization data. */
	public void addPanels(String... classNames) throws ReflectiveOperationException {
		for (String className : classNames) {
			CustomPanel panel = (CustomPanel) Class.forName(className).getDeclaredConstructor().newInstance();
			panel.setCustomPanelData(data);
			panel.setInitializationData(data);
			panels.add(panel);
		}
	}

	/**
	 * Creates the wizard dialog and opens it. With {@code block} it returns once the dialog is
	 * closed, with the dialog's return code; otherwise it returns at once (the caller runs the
	 * event loop).
	 */
	public int open(boolean block) {
		Display.getDefault();
		HostWizard wizard = new HostWizard();
		for (CustomPanel panel : panels) {
			wizard.addPage(panel);
		}
		dialog = new WizardDialog(null, wizard) {
			@Override
			protected Point getInitialSize() {
				return new Point(860, 680);
			}

			// Like the host, the page left is hidden (and hands its settings on) before the next shows.
			@Override
			public void showPage(IWizardPage page) {
				if (getCurrentPage() != null && page != getCurrentPage()) {
					getCurrentPage().setVisible(false);
				}
				super.showPage(page);
			}
		};
		dialog.addPageChangedListener(event -> wizard.showControl(((IWizardPage) event.getSelectedPage()).getControl()));
		dialog.setBlockOnOpen(block);
		return dialog.open();
	}

	/** The host's check after the panels: MainValidator on the user data. */
	public IStatus validate() {
		UserDataValidator validator = new MainValidator();
		validator.setAdaptable(data);
		Map<String, String> userData = data.getProfile().getUserData();
		status = validator.shouldSkipValidation(userData) ? null : validator.validateUserData(userData);
		return status;
	}

	/**
	 * Like the host, it stacks the pages in a composite with a StackLayout inside a
	 * ScrolledComposite, and shows the current page on top.
	 */
	private class HostWizard extends Wizard {

		private final StackLayout stackLayout = new StackLayout();
		private ScrolledComposite scrolled;
		private Composite stack;

		HostWizard() {
			setWindowTitle("Install " + OFFERING_NAME); //$NON-NLS-1$
		}

		@Override
		public void createPageControls(Composite pageContainer) {
			scrolled = new ScrolledComposite(pageContainer, SWT.H_SCROLL | SWT.V_SCROLL);
			scrolled.setExpandHorizontal(true);
			scrolled.setExpandVertical(true);
			stack = new Composite(scrolled, SWT.NONE);
			stack.setLayout(stackLayout);
			scrolled.setContent(stack);
			for (CustomPanel panel : panels) {
				panel.createControl(stack);
			}
			for (CustomPanel panel : panels) {
				panel.setInitialData();
			}
			if (!panels.isEmpty()) {
				showControl(panels.get(0).getControl());
			}
		}

		void showControl(Control control) {
			stackLayout.topControl = control;
			stack.layout(true, true);
			scrolled.setMinSize(stack.computeSize(scrolled.getClientArea().width, SWT.DEFAULT));
		}

		@Override
		public boolean performFinish() {
			for (CustomPanel panel : panels) {
				panel.performFinish(new NullProgressMonitor());
			}
			validate();
			for (Map.Entry<String, String> entry : new TreeMap<String, String>(data.getProfile().getUserData()).entrySet()) {
				System.out.println(entry.getKey() + "=" + entry.getValue()); //$NON-NLS-1$
			}
			System.out.println("status: " + status); //$NON-NLS-1$
			return true;
		}

		@Override
		public boolean performCancel() {
			for (CustomPanel panel : panels) {
				panel.performCancel(new NullProgressMonitor());
			}
			return true;
		}
	}

	/** The panel data and initialization data that the host hands each panel. */
	private static class PanelData implements ICustomPanelData, IAdaptable {

		private final IAgent agent;
		private final IProfile profile;
		private final IAgentJob[] jobs;
		private final IAgentUI agentUI = new IAgentUI();
		private final Map<Class<?>, Object> adapters = new HashMap<Class<?>, Object>();

		PanelData(IAgent agent, IProfile profile, IAgentJob[] jobs) {
			this.agent = agent;
			this.profile = profile;
			this.jobs = jobs;
			adapters.put(IAgent.class, agent);
			adapters.put(IProfile.class, profile);
			adapters.put(IAgentUI.class, agentUI);
			adapters.put(ICustomPanelData.class, this);
			adapters.put(com.ibm.cic.agent.core.api.ICustomPanelData.class, this);
		}

		public IAgent getAgent() {
			return agent;
		}

		public IProfile getProfile() {
			return profile;
		}

		public IAgentJob[] getProfileJobs() {
			return jobs;
		}

		public IAgentJob[] getAllJobs() {
			return jobs;
		}

		public IAgentUI getAgentUI() {
			return agentUI;
		}

		@Override
		public <T> T getAdapter(Class<T> type) {
			return type.cast(adapters.get(type));
		}
	}

	public static void main(String[] args) throws Exception {
		String location = new File(System.getProperty("user.home"), "Ralsalor").getPath(); //$NON-NLS-1$ //$NON-NLS-2$
		String version = "6.0.0"; //$NON-NLS-1$
		String updateFrom = null;
		Map<String, String> userData = new HashMap<String, String>();
		List<String> classNames = new ArrayList<String>();
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--location")) { //$NON-NLS-1$
				location = args[++i];
			} else if (args[i].equals("--version")) { //$NON-NLS-1$
				version = args[++i];
			} else if (args[i].equals("--update-from")) { //$NON-NLS-1$
				updateFrom = args[++i];
			} else if (args[i].equals("--data")) { //$NON-NLS-1$
				String[] pair = args[++i].split("=", 2); //$NON-NLS-1$
				userData.put(pair[0], pair[1]);
			} else {
				classNames.add(args[i]);
			}
		}
		PanelLauncher launcher = forOffering(location, version, updateFrom);
		launcher.getPanelData().getProfile().getUserData().putAll(userData);
		launcher.addPanels(classNames.isEmpty() ? DEFAULT_PANELS : classNames.toArray(new String[0]));
		int code = launcher.open(true);
		System.exit(code == WizardDialog.OK && launcher.getStatus() != null && launcher.getStatus().isOK() ? 0 : 1);
	}
}

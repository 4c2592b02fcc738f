/*
 * Builds an application for each requested target environment and, when more than one is
 * requested, zips their deployables into one archive. build() calls init(), which creates a
 * per-thread BuildContext, builds the configuration once per instance and reloads the project
 * settings on every call. It then adjusts the requested environment set in place: it pairs Windows
 * 8 with winphone-universal, drops undeclared or folderless environments and checks BlackBerry 10
 * SDK compatibility. buildEnvironments() then runs one factory-made EnvironmentBuilder per
 * environment in turn. A finally block always clears the thread's BuildContext and any temporary
 * shell resources folder.
 */
package com.ralsalor.builder;

import com.ralsalor.builder.common.Utils;
import com.ralsalor.builder.config.BuildConfiguration;
import com.ralsalor.builder.config.UserBuildConfiguration;
import com.ralsalor.builder.config.optimization.OptimizationConfiguration;
import com.ralsalor.builder.environment.EnvironmentBuilder;
import com.ralsalor.builder.environment.EnvironmentBuilderFactory;
import com.ralsalor.builder.environment.RalsalorDeveloperHandler;
import com.ralsalor.builder.exception.BuildConfigurationInitializationException;
import com.ralsalor.builder.exception.BuildValidationException;
import com.ralsalor.builder.exception.InvalidEnvironmentException;
import com.ralsalor.builder.exception.RalsalorBuildException;
import com.ralsalor.builder.exception.RalsalorBuildRuntimeException;
import com.ralsalor.builder.sourcemanager.exception.UpgradeException;
import com.ralsalor.builder.util.BuilderUtils;
import com.ralsalor.common.lang.Version;
import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.common.log.RalsalorServerLogger;
import com.ralsalor.common.type.Environment;
import com.ralsalor.common.util.GeneralUtil;
import com.ralsalor.common.util.zip.Zipper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.xml.sax.SAXException;

public class ApplicationBuilder {

	private static final RalsalorServerLogger logger = new RalsalorServerLogger(ApplicationBuilder.class,
	        RalsalorLogger.MessagesBundles.BUILDER);

	/**
	 * Static and per-thread, so getBuildContext() lets other code on the building thread reach the
	 * current context; build() sets it back to null when it finishes.
	 */
	private static ThreadLocal<BuildContext> buildContext = new ThreadLocal<BuildContext>();
	private BuildConfiguration config;
	/**
	 * Once true, later init() calls reuse the same configuration, so changes to userConfig after
	 * the first build are not picked up.
	 */
	private boolean initialized = false;
	private final UserBuildConfiguration userConfig;
	
	private final EnvironmentBuilderFactory environmentBuilderFactory = new EnvironmentBuilderFactory();
	private File projectSettingsFile;
	/**
	 * Loaded in init() and handed to every EnvironmentBuilder; stays empty when the settings file
	 * does not exist.
	 */
	private Properties projectSettings;
	
	static {
		InputStream in = null;
        try {
        	in = ApplicationBuilder.class.getClassLoader().getResourceAsStream("logging.properties");
        }
        catch (Exception e) {} // ignore
        finally{
        	IOUtils.closeQuietly(in);
        }
	}
	
	public ApplicationBuilder(UserBuildConfiguration userConfig) {
		this.userConfig = userConfig;
	}

	public BuildResults build() throws RalsalorBuildException {
		return build(false);
	}

	/**
	 * The set returned by config.getBuildEnvironments() is changed in place here and by validate()
	 * and handleBlackBerrySDK(); buildEnvironments() builds whatever is left in it.
	 */
	public BuildResults build(boolean performUpgrade) throws RalsalorBuildException {
		
		try {
			init();
			logger.debug("build", config.toString());

			Set<Environment> declaredEnvs = Collections.unmodifiableSet(BuilderUtils.getBuildEnvironments(config.getAppDescriptor()));
			logger.debug("build", "Environments declared in application-descriptor.xml: " + declaredEnvs);

			Set<Environment> requestedBuildEnvs = config.getBuildEnvironments();
			
			// if either one of them is requested both should be requested.
			if(requestedBuildEnvs.contains(Environment.WINDOWS8) && !requestedBuildEnvs.contains(Environment.WINDOWSPHONEUNIVERSAL)){
				requestedBuildEnvs.add(Environment.WINDOWSPHONEUNIVERSAL);
			}else if(!requestedBuildEnvs.contains(Environment.WINDOWS8) && requestedBuildEnvs.contains(Environment.WINDOWSPHONEUNIVERSAL)){
				requestedBuildEnvs.add(Environment.WINDOWS8);			
			}
			
			validate(requestedBuildEnvs, declaredEnvs);

			// Runs after validate(), so BlackBerry 10 is only checked when it is still requested
			// and its folder exists.
			if (requestedBuildEnvs.contains(Environment.BLACKBERRY10)) {
				handleBlackBerrySDK(requestedBuildEnvs);
			}

			BuildResults results = buildEnvironments(requestedBuildEnvs, performUpgrade);

			return results;
			
		} catch (Exception e){
			// Every failure, including a RalsalorBuildException, is wrapped once more before it
			// is rethrown.
			throw new RalsalorBuildException(e);
		} finally {
			// Clearing the context means the next build on this thread starts a new BuildContext
			// with a fresh start time and no leftover temp files.
			buildContext.get().deleteTempFiles();
			buildContext.set(null);
			// getConfig() is null if the configuration could not be built, so the temp folder
			// check is skipped in that case.
			if (getConfig() != null && getConfig().isUsingTmpFolder()) {
				if (!FileUtils.deleteQuietly(getConfig().getShellResourcesDir())){
					logger.warn("build", Messages.logger.tempFolderDeleteFailed, getConfig()
							.getShellResourcesDir());
				}
			}
		}
	}

	/**
	 * WEBWORKS_HOME only produces a warning. Whether native/config.xml exists must agree with
	 * GeneralUtil.isEnvironmentPathSetToSDK22(); on a mismatch either way, BLACKBERRY10 is removed
	 * from the request and is never built.
	 */
	private void handleBlackBerrySDK(Set<Environment> requestedBuildEnvs) {
		String envPath = System.getenv("WEBWORKS_HOME");
		if (envPath != null) {
			logger.warn("build", Messages.logger.webworksHome, envPath);
		}
		// Nothing is checked when the native folder is absent, so BLACKBERRY10 stays requested.
		File nativeFolder = new File(config.getApplicationFolder(), Environment.BLACKBERRY10.getId() + File.separator + "native");
		if (nativeFolder.exists()) {
			Utils.setWritable(nativeFolder, true);
			File sdk22ConfigXML = new File(config.getApplicationFolder(), Environment.BLACKBERRY10.getId() + File.separator + "native"
					+ File.separator + "config.xml");
			if (!sdk22ConfigXML.exists() && GeneralUtil.isEnvironmentPathSetToSDK22()) {
				logger.error("build", Messages.logger.notCompatibleProject,
						"Refer to documentation if you need to migrate from Webworks SDK 1.0 to Webworks 2.0.");
				requestedBuildEnvs.remove(Environment.BLACKBERRY10);
			}
			if (sdk22ConfigXML.exists() && !GeneralUtil.isEnvironmentPathSetToSDK22()) {
				logger.error("build", Messages.logger.notCompatibleProject, " ");
				requestedBuildEnvs.remove(Environment.BLACKBERRY10);
			}
		}
	}

	protected final BuildConfiguration getConfig() {
		return config;
	}

	/**
	 * Must run before anything reads config; build() calls it first, and the BuildContext is only
	 * created when this thread has none.
	 */
	protected void init() throws BuildConfigurationInitializationException, BuildValidationException, UpgradeException, FileNotFoundException,
	        IOException, ParserConfigurationException, SAXException {
		if (buildContext.get() == null) {
			buildContext.set(new BuildContext());
			getBuildContext().setBuildStartTime(System.currentTimeMillis());
		}
		if (!initialized) {
			config = new BuildConfiguration.Builder(userConfig).build();
			initialized = true;
		}
		// Looked up two levels above the application folder, under .settings; a missing file is
		// not an error.
		projectSettingsFile = new File(config.getApplicationFolder(), "../../.settings/org.eclipse.core.resources.prefs");
		projectSettings = new Properties();
		if(projectSettingsFile.exists()){
			FileReader fileReader = new FileReader(projectSettingsFile);
			projectSettings.load(fileReader);
			fileReader.close();
		}
	}

	/**
	 * Returns null on a thread that has no build in progress.
	 */
	public static BuildContext getBuildContext() {
		return buildContext.get();
	}

	/**
	 * Works in three passes over requestedEnvs: drop environments not declared in the descriptor,
	 * drop environments with no folder, then log one info message if minification or concatenation
	 * is on and mobile web or embedded has no optimization settings.
	 */
	private void validate(Set<Environment> requestedEnvs, Set<Environment> declaredEnvs) {
		// remove build requests for all environments not listed in the application-descriptor
		// issue a warning to say about the removal
		if (!declaredEnvs.containsAll(requestedEnvs)) {
			Set<Environment> environmentsRequestedAndNotDeclared = new HashSet<Environment>(requestedEnvs);
			environmentsRequestedAndNotDeclared.removeAll(declaredEnvs);
			for (Environment env : environmentsRequestedAndNotDeclared) {
									
				// windows 8 and winphone-universal are handled as a pair: winphone-universal needs no
				// declaration of its own when windows 8 is declared.
				if(env.getId().equalsIgnoreCase(Environment.WINDOWSPHONEUNIVERSAL.getId()) 
						|| env.getId().equalsIgnoreCase(Environment.WINDOWS8.getId())){
					// Example: declared {WINDOWS8}, requested {WINDOWS8, WINDOWSPHONEUNIVERSAL}
					// gives an undeclared set of {WINDOWSPHONEUNIVERSAL}, which is skipped, so
					// both stay requested.
					if(declaredEnvs.contains(Environment.WINDOWS8) && env.getId().equalsIgnoreCase(Environment.WINDOWSPHONEUNIVERSAL.getId())){
						continue; // skip winphone-universal
					}
					// warn about both
					logger.warn("validate", Messages.logger.requestedToBuildButNoDeclaration, Environment.WINDOWS8 + "/" + Environment.WINDOWSPHONEUNIVERSAL, "application-descriptor.xml");
					// Without a WINDOWS8 declaration both members of the pair are removed
					// together, and a warning is logged for each undeclared member found.
					requestedEnvs.remove(Environment.WINDOWS8);
					requestedEnvs.remove(Environment.WINDOWSPHONEUNIVERSAL);
					continue;
				}
				logger.warn("validate", Messages.logger.requestedToBuildButNoDeclaration, env, "application-descriptor.xml");
				requestedEnvs.remove(env);
			}
		}

		// remove build requests for all environments
		// that have no folder of their own in the application folder
		for (Iterator<Environment> iterator = requestedEnvs.iterator(); iterator.hasNext();) {
			Environment env = iterator.next();
			// winphone-universal is exempt because it needs no folder of its own, and after the
			// first pass it stays requested only alongside WINDOWS8.
			if (!isOptimizationFolderExists(env) && !env.getId().equalsIgnoreCase(Environment.WINDOWSPHONEUNIVERSAL.getId())) {
				logger.warn("validate", Messages.logger.requestedToBuildButNoFolder, env);
				iterator.remove();
			}
		}
		
		// builds with MICCO, on mobile web and embedded mobile, require that developers provide build settings
		boolean showLogMessage = false;
		// MICCO counts as used when either concatenation or minification is switched on.
		boolean isMICCOUsed = config.isConcatenate() || config.isMinify();
		Map<Environment, OptimizationConfiguration> environmentOptimizations = config.getEnvironmentOptimizations();
		for( Environment env : requestedEnvs ){
			if (Environment.MOBILEWEBAPP.equals(env)){
				boolean configurationNotDefined = environmentOptimizations.get(env) == null;
				showLogMessage |= isMICCOUsed && configurationNotDefined;
			}
			if (Environment.EMBEDDED.equals(env)){
				boolean configurationNotDefined = environmentOptimizations.get(env) == null;
				showLogMessage |= isMICCOUsed && configurationNotDefined;
			}
		}
		if( showLogMessage ){
			logger.info("validate", Messages.logger.defineBuildSettings);
		}
	}

	/**
	 * Looks for a folder named after the environment id directly under the application folder.
	 */
	private boolean isOptimizationFolderExists(Environment env) {
		return new File(config.getApplicationFolder(), env.getId()).exists();
	}

	/**
	 * Builds environments one after another. A failure in one environment does not stop the
	 * others; it is passed to handleException, which records it as not built.
	 */
	private BuildResults buildEnvironments(Set<Environment> requestedBuildEnvs, boolean performUpgrade)
			throws RalsalorBuildException {
		BuildResults buildResults = new BuildResults(requestedBuildEnvs, config);
		List<RalsalorBuildException> exceptions = Collections.synchronizedList(new LinkedList<RalsalorBuildException>());
		for (Environment environment : requestedBuildEnvs) {
			buildContext.set(getBuildContext());
			try {
				buildEnvironment(environment, null, performUpgrade);
			} catch (RalsalorBuildException e) {
				handleException(e, environment, buildResults, exceptions);
			} catch (RalsalorBuildRuntimeException e) {
				handleException(new RalsalorBuildException(e), environment, buildResults, exceptions);
			}
		}
		// Only the environments that built successfully are packaged, but the check uses the
		// request size, so two requested and one built still produces an archive.
		if (requestedBuildEnvs.size() > 1) {
			try {
				packageMultipleEnvironmentDeployable(buildResults.getEnvironmentsBuilt());
			} catch (IOException e) {
				// A packaging failure only produces a warning and never fails the build.
				logger.warn(e, "buildEnvironments", Messages.logger.failedCreatingMultiEnvironmentDeployable);
			}
		}
		// Only the first collected failure is thrown, after all environments and the archive are
		// done, and build() wraps it again.
		if (!exceptions.isEmpty()) {
			throw exceptions.get(0);
		}
		return buildResults;
	}

	/**
	 * With failOnError the exception is kept for buildEnvironments to throw later; otherwise it is
	 * logged here and the build carries on.
	 */
	private void handleException(RalsalorBuildException e, Environment environment, BuildResults buildResults,
			List<RalsalorBuildException> exceptions) {
		buildResults.addNonBuiltEnv(environment);
		if (buildResults.getBuildConfiguration().isFailOnError()) {
			exceptions.add(e);
		} else {
			logger.error("handleException", Messages.logger.buildFailed, environment.getId(), e.getLocalizedMessage());
			e.printStackTrace();
			logger.debug(e, "handleException", e.getLocalizedMessage());
		}
	}

	/**
	 * buildEnvironments always passes a null warning. The developer handler runs only after
	 * build(warning) returns normally.
	 */
	private void buildEnvironment(Environment environment, EnvironmentWarning warning, boolean performUpgrade)
			throws InvalidEnvironmentException, RalsalorBuildException {
		logger.debug("buildEnvironment", "Building '" + environment + "' application");
		EnvironmentBuilder builder = environmentBuilderFactory.get(environment, config, performUpgrade);
		builder.setProjectSettings(this.projectSettings);
		builder.build(warning);
		RalsalorDeveloperHandler ralsalorDeveloperHandler = builder.getRalsalorDeveloperHandler();
		if (ralsalorDeveloperHandler != null) {
			ralsalorDeveloperHandler.handle();
		}
	}

	/**
	 * Each environment's deployable is added at the archive root. An IOException from locating or
	 * adding a file ends the packaging, and the zipper is still closed.
	 */
	private void packageMultipleEnvironmentDeployable(Set<Environment> envs) throws IOException {
		Zipper zipper = null;
		try {
			File outputFolder = config.getOutputFolder();
			String id = config.getAppDescriptor().getId();
			File multipleEnvDeployable = GeneralUtil.getDeployableFile(outputFolder, id);
			logger.debug("packageMultipleEnvironmentDeployable", "Packaging multiple environment deployable " + multipleEnvDeployable);
			zipper = new Zipper(new BufferedOutputStream(new FileOutputStream(multipleEnvDeployable)));
			for (Environment environment : envs) {
				File deployable = GeneralUtil.getDeployableFile(outputFolder, id, environment,
						BuilderUtils.getEnvironmentVersion(environment, config.getAppDescriptor()));
				zipper.addFile(deployable, "");
			}
		} finally {
			IOUtils.closeQuietly(zipper);
		}
	}

	/**
	 * Pairs a version with an environment name and is handed to EnvironmentBuilder.build; it has
	 * no setters, so its values are fixed at construction.
	 */
	public static class EnvironmentWarning {

		private Version warningVersion;
		private String environmentName;

		public EnvironmentWarning(Version warningVersion, String environmentName) {
			this.warningVersion = warningVersion;
			this.environmentName = environmentName;
		}

		public Version getWarningVersion() {
			return warningVersion;
		}

		public String getEnvironmentName() {
			return environmentName;
		}
	}

}

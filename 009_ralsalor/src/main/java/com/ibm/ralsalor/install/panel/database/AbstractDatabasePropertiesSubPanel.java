/*
 * Shared pieces for the database property sub-panels: two small result holders used by database
 * validation, a warning duty that delegates the BIRT password check to DatabaseUtil, and three
 * builders for error messages about database lists. Each builder joins the names with ", " and
 * passes the count, the joined names and, where given, a cause into its message pattern.
 */
package com.ibm.ralsalor.install.panel.database;

import com.ibm.ralsalor.install.common.Messages;
import com.ibm.ralsalor.install.common.database.DatabaseUtil;
import com.ibm.ralsalor.install.panel.AbstractFlexiblePanel;
import com.ibm.ralsalor.install.panel.AbstractSubPanel;

import java.text.MessageFormat;
import java.util.List;

/**
 * Common definitions shared by the database-specific properties sub-panels.
 */
public abstract class AbstractDatabasePropertiesSubPanel extends AbstractSubPanel {

	/**
	 * Pairs an error message with the names of the databases it concerns.
	 */
	protected static class DatabasesProlongedValidatorResult {
		final String errorMessage;
		final String[] missingDatabases;
		
		DatabasesProlongedValidatorResult(String errorMessage, String[] missingDatabases) {
			this.errorMessage = errorMessage;
			this.missingDatabases = missingDatabases;
		}
	}
	
	/**
	 * Holds either a nonexistent-database result or another lookup failure with its message.
	 */
	protected static class DatabaseLookupError {
		final String errorMessage;
		final boolean nonexistent;
		
		DatabaseLookupError(String errorMessage, boolean nonexistent) {
			this.errorMessage = errorMessage;
			this.nonexistent = nonexistent;
		}
		
		@Override
		public boolean equals(Object other) {
			if (other instanceof DatabaseLookupError) {
				DatabaseLookupError o = (DatabaseLookupError)other;
				// Two nonexistent errors are equal whatever their messages; other errors are equal
				// only when their messages match.
				if (nonexistent != o.nonexistent)
					return false;
				else if (nonexistent)
					return true;
				else
					return errorMessage.equals(o.errorMessage);
			}
			else
				return false;
		}
	}

	/**
	 * Immediate warning check whose validate result is whatever
	 * DatabaseUtil.isPasswordSuitableForBIRT returns for the stored password.
	 */
	protected static class PasswordSuitableForBIRTValidationWarningDuty implements ImmediateValidationWarningDuty {
		private final String password;
		
		public PasswordSuitableForBIRTValidationWarningDuty(String password) {
			this.password = password;
		}
		
		@Override
		public Object validate() {
			return DatabaseUtil.isPasswordSuitableForBIRT(password);
		}
	}

	/**
	 * Example: names ["A", "B"] with cause "timeout" give the pattern arguments {2, "A, B",
	 * "timeout"}; an empty list gives 0 and an empty string.
	 */
	protected static String getDatabasesProblemMessage(List<String> missingDatabaseNames, String cause) {
		StringBuffer concatenated = new StringBuffer();
		for (int i = 0; i < missingDatabaseNames.size(); ++i) {
			if (i > 0)
				concatenated.append(", ");
			concatenated.append(missingDatabaseNames.get(i));
		}
		return MessageFormat.format(Messages.DatabasePropertiesSubPanel_VE_cannot_access_databases_FMT, new Object[] { 
			new Integer(missingDatabaseNames.size()),
			concatenated.toString(),
			cause
		});
	}
	
	/**
	 * Same joining as above, but the pattern takes only the count and the names.
	 */
	protected static String getDatabasesNonexistentMessage(List<String> missingDatabaseNames) {
		StringBuffer concatenated = new StringBuffer();
		for (int i = 0; i < missingDatabaseNames.size(); ++i) {
			if (i > 0)
				concatenated.append(", ");
			concatenated.append(missingDatabaseNames.get(i));
		}
		return MessageFormat.format(Messages.DatabasePropertiesSubPanel_VE_databases_dont_exist_FMT, new Object[] { 
			new Integer(missingDatabaseNames.size()),
			concatenated.toString()
		});
	}
	
	/**
	 * Same joining and arguments as getDatabasesProblemMessage, but public and with the
	 * authentication-problem pattern.
	 */
	public static String getDatabasesAuthenticationProblemMessage(List<String> missingDatabaseNames, String cause) {
		StringBuffer concatenated = new StringBuffer();
		for (int i = 0; i < missingDatabaseNames.size(); ++i) {
			if (i > 0)
				concatenated.append(", ");
			concatenated.append(missingDatabaseNames.get(i));
		}
		return MessageFormat.format(Messages.DatabasePropertiesSubPanel_VE_authentication_problem_for_databases_FMT, new Object[] { 
			new Integer(missingDatabaseNames.size()),
			concatenated.toString(),
			cause
		});
	}

	public AbstractDatabasePropertiesSubPanel(AbstractFlexiblePanel panel) {
		super(panel);
	}

}

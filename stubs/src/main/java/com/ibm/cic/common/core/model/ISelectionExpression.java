// Stand-in for the installer host's API (not served by any registry): only the members that the
// installer panels, validator and check call.
package com.ibm.cic.common.core.model;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;

/**
 * A check that the host runs on the selected offerings and jobs.
 */
public interface ISelectionExpression {

	IStatus evaluate(EvaluationContext context);

	/**
	 * What the host hands a check: it adapts to the agent, the job under check and all jobs.
	 */
	class EvaluationContext implements IAdaptable {

		private final Map<Class<?>, Object> adapters = new HashMap<Class<?>, Object>();

		public <T> void put(Class<T> type, T adapter) {
			adapters.put(type, adapter);
		}

		@Override
		public <T> T getAdapter(Class<T> type) {
			return type.cast(adapters.get(type));
		}
	}
}

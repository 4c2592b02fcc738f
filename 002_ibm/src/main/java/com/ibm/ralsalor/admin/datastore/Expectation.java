package com.ibm.ralsalor.admin.datastore;

import java.util.List;

/**
 * Callback for testing whether a result meets certain criteria.
 */
public abstract class Expectation<T> {
	
	/**
	 * @param result
	 * @return if the result meets the expectation
	 */
	public abstract boolean acceptable(T result);
	
	///////////////////////////////////////
	// Ready-made expectations
	///////////////////////////////////////
	
	private static final Expectation<Object> NONE = new Expectation<Object>() {
		
		@Override
		public boolean acceptable(Object result) {
			return true;
		}
	};
	
	/**
	 * @return the null object (i.e. accept any value)
	 */
	public static <T> Expectation<T> none() {
		// One stateless instance serves every T, because acceptable ignores its argument; the
		// unchecked cast therefore cannot fail at run time.
		@SuppressWarnings("unchecked")
		Expectation<T> x = (Expectation<T>) NONE;
		return x;
	}
	
	private static final Expectation<Object> NULL = new Expectation<Object>() {
		
		@Override
		public boolean acceptable(Object result) {
			return result == null;
		}
	};
	
	/**
	 * @return expectation that result is null
	 */
	public static <T> Expectation<T> isNull() {
		@SuppressWarnings("unchecked")
		Expectation<T> x = (Expectation<T>) NULL;
		return x;
	}
	
	private static final Expectation<Object> NOT_NULL = new Expectation<Object>() {
		
		@Override
		public boolean acceptable(Object result) {
			return result != null;
		}
	};
	
	/**
	 * @return expectation that result is non-null
	 */
	public static <T> Expectation<T> isNotNull() {
		@SuppressWarnings("unchecked")
		Expectation<T> x = (Expectation<T>) NOT_NULL;
		return x;
	}
	
	/**
	 * A null list throws NullPointerException here, as it does in NOT_EMPTY.
	 */
	private static final Expectation<List<?>> EMPTY = new Expectation<List<?>>() {
		
		@Override
		public boolean acceptable(List<?> result) {
			return result.isEmpty();
		}
	};
	
	/**
	 * @return expectation that result list is empty
	 */
	public static Expectation<List<?>> isEmpty() {
		return EMPTY;
	}
	
	private static final Expectation<List<?>> NOT_EMPTY = new Expectation<List<?>>() {
		
		@Override
		public boolean acceptable(List<?> result) {
			return !result.isEmpty();
		}
	};
	
	/**
	 * @return expectation that result list is non-empty
	 */
	public static Expectation<List<?>> isNotEmpty() {
		return NOT_EMPTY;
	}
	
	
}

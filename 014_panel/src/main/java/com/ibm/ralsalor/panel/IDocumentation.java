/*
 * Holds two documentation address constants; MainDBPanel opens DOCUMENTATION_LINK with the
 * system's handler and also shows it as text.
 */
package com.ibm.ralsalor.panel;

public interface IDocumentation {
	
	public static final String DOCUMENTATION_LINK = "http://www.ibm.com/mobile-docs";
	public static final String ADMINISTRATION_GUIDE_LINK ="http://public.dhe.ibm.com/ibmdl/export/pub/software/mobile-solutions/ralsalor/docs/wl_5_0_admin.pdf"; 
	
}

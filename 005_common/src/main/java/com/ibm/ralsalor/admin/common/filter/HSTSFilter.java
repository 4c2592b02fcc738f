/*
 * Servlet filter that adds a Strict-Transport-Security header with a one-year max-age to HTTPS
 * responses in web contexts whose ibm.ralsalor.admin.hsts property is "true", with case ignored.
 * doFilter gets the per-context setting from getConfigurationValues. That method reads the
 * property once through ContextPropertyUtil and caches the result by context path for the life of
 * the filter instance, so later property changes are not seen. Every request is passed on down the
 * chain, whether or not the header is added.
 */
package com.ibm.ralsalor.admin.common.filter;

import com.ibm.ralsalor.admin.common.util.ContextPropertyUtil;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HSTSFilter implements Filter {
    /**
     * 31536000 = 365 × 24 × 3600 seconds.
     */
    private static final int MAX_AGE_SECS = 31536000; // 1 year
    private static final String HSTS_PROPERTY = "ibm.ralsalor.admin.hsts";

    static class JNDIConfigurationValues {
        boolean enabled;
    }

    private ConcurrentHashMap<String, JNDIConfigurationValues> configurationValuesMap = new ConcurrentHashMap<String, JNDIConfigurationValues>();

    private JNDIConfigurationValues getConfigurationValues(String contextPath) {
        JNDIConfigurationValues values = this.configurationValuesMap.get(contextPath);
        if (values == null) {
            values = new JNDIConfigurationValues();
            
            String hstsValue = ContextPropertyUtil.getContextProperty(HSTS_PROPERTY, contextPath);
            // A missing (null) property, or any value other than true such as "yes", leaves the
            // header off for this context.
            values.enabled = "true".equalsIgnoreCase(hstsValue);
            this.configurationValuesMap.put(contextPath, values);
        }
        return values;
    }

    @Override
    public void destroy() {
    }

    public void init(FilterConfig filterConfig) throws ServletException {
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest req = (HttpServletRequest)request;
        String contextPath = req.getContextPath();
        JNDIConfigurationValues configuration = getConfigurationValues(contextPath);
        if (configuration.enabled && "https".equals(request.getScheme())) {
        	HttpServletResponse resp = (HttpServletResponse)response;
            // The header is set before chain.doFilter so it is in place before downstream code can
            // commit the response.
            resp.setHeader("Strict-Transport-Security", "max-age=" + MAX_AGE_SECS);
        }
        chain.doFilter(request, response);
    }

}

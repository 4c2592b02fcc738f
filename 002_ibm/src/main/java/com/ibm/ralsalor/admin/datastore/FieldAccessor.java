package com.ibm.ralsalor.admin.datastore;

import com.ibm.ralsalor.admin.cloudant.datastore.CloudantFieldNamingStrategy;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Maps a getter to the field's Cloudant name, its JPA query path and its datatype. The Cloudant
 * name may be null until calculateCloudantAccess fills it in.
 */
public class FieldAccessor {
  private static final Logger sLogger = Logger.getLogger(FieldAccessor.class.getName());
  
  private static final String sourceClass = FieldAccessor.class.getName();
  
  /**
   * Name of accessor method
   */
  private final String methodName;
  
  /**
   * Cached method object for method known by {@link #methodName}
   */
  private Method methodCache;
  
  /**
   * Name of the field in the Cloudant document.
   * If not given at construction, it is computed by
   * {@link #calculateCloudantAccess(Class, Map)} from the accessor method name.
   */
  public String cloudantAccess;
  
  /**
   * JPA query access path to field. Not computable from the accessor method name.
   */
  public final String jpaQueryAccess;
  public final FieldDatatype datatype;
  
  /**
   * Creates an accessor of datatype {@link FieldDatatype#STRING} whose Cloudant name
   * is computed later.
   * 
   * @param methodName
   * @param jpaQueryAccess
   */
  public FieldAccessor(String methodName, String jpaQueryAccess){
    this(methodName, jpaQueryAccess, FieldDatatype.STRING);
  }
  
  public FieldAccessor(String methodName, String jpaQueryAccess, FieldDatatype datatype){
    // A null cloudantAccess marks the name as one that calculateCloudantAccess computes from the
    // method name.
    this(methodName, null, jpaQueryAccess, datatype);
  }
  public FieldAccessor(String methodName, String cloudantAccess, String jpaQueryAccess, FieldDatatype datatype){
    this.methodName = methodName;
    this.jpaQueryAccess = jpaQueryAccess;
    this.cloudantAccess = cloudantAccess;
    this.datatype = datatype;
  }
  
  /**
   * Returns the name under which the given declared field of the class is stored in Cloudant.
   * 
   * @param clazz class that declares the field
   * @param field name of the Java field
   * @return the Cloudant name of the field
   */
  public static String getCloudantAccess(Class<?> clazz, String field) {
    Field reflectField;
    try {
      // Only fields declared by clazz itself are found, not inherited ones. A missing field
      // becomes an unchecked exception.
      reflectField = clazz.getDeclaredField(field);
    } catch (Exception ex) {
      throw new RuntimeException("Programming error. '" + field + "' is not name of a field.", ex);
    }
    
    return CloudantFieldNamingStrategy.nameForCloudant(reflectField);
  }
  
  /**
   * For each FieldAccessor in accessorMap that has no cloudantAccess yet, derives the field name
   * from the accessor method name and sets cloudantAccess to the Cloudant name of that field.
   * 
   * @param clazz class that declares the fields
   * @param accessorMap map of name to FieldAccessor
   */
  public static void calculateCloudantAccess(Class<?> clazz, Map<String, FieldAccessor> accessorMap){
    for (FieldAccessor f : accessorMap.values()){
      // Entries given an explicit Cloudant name are left untouched, so a second run changes
      // nothing.
      if (f.cloudantAccess == null){
        String fieldName = getFieldName(f.methodName);
        f.cloudantAccess = getCloudantAccess(clazz, fieldName);
      }
    }
    
  }
  /**
   * @param methodName
   * @return The field name corresponding to the accessor method.
   * 
   * The routine strips off a leading 'get' or 'is'. If the second character of the rest
   * is not uppercase, the leading character is converted to lowercase.
   * 
   * For example, getXyz becomes xyz and getXYz stays XYz
   * 
   */
  private static String getFieldName (String methodName){
    // Null or empty input is returned as it is.
    if (methodName == null || methodName.length() == 0) return methodName;
    
    String jsname = "";
    if (methodName.startsWith("get")){
      jsname = methodName.substring(3);
    } else if (methodName.startsWith("is")){
      jsname = methodName.substring(2);
    } else {
      jsname = methodName;
    }
    
    // Examples: isActive gives active, getURL gives URL, getX gives x. A method named just "get"
    // gives "", which getDeclaredField then rejects.
    if (jsname.length() > 0 && (jsname.length() < 2 || !Character.isUpperCase(jsname.charAt(1)))) {
      jsname = jsname.substring(0, 1).toLowerCase(Locale.US) + jsname.substring(1);
    }
    return jsname;
  }
  
  /**
   * @param clazz
   * @return cached method from getter
   */
  public Method getMethod(Class<?> clazz) {
    // The Method is looked up once, from the first class passed in. Later calls return it whatever
    // class they pass.
    if (methodCache == null) {
      try {
        methodCache = clazz.getMethod(methodName);
      } catch (NoSuchMethodException e) {
        String message = "Accessor method '" + methodName + "' not found in " + clazz;
        
        // Logged here and also rethrown unchecked, so callers need not declare it.
        sLogger.log(Level.SEVERE, message, e);
        throw new RuntimeException(message, e);
      }
    }
    return methodCache;
  }
}

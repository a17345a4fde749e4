package com.quarino.utils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.proxy.HibernateProxy;

/**
 * <p>
 * Generic Reflection Utilities class
 * </p>
 *
 */
public final class ReflectionUtils {
  /**
   * Return a {@link Class} object for the _className.
   *
   * @param _className Name of a class
   * @return The {@link Class} object for the _className
   * @throws Exception If not is possible to find the class
   */
  public static final Class instanceClass(String _className) throws Exception {
    Class reply = null;
    String javaComplianceClassName = null;

    try {
      // Cleaning runs first, so the exception carries only the cleaned name, for example "a.Bc"
      // for "a.B-c", and not the ClassNotFoundException.
      javaComplianceClassName = ensureJavaComplianceName(_className);

      // Class.forName initializes the class and uses this class's loader.
      reply = Class.forName(javaComplianceClassName);
    } catch (ClassNotFoundException e) {
      throw new Exception(javaComplianceClassName);
    }

    return reply;
  }

  /**
   * Strips every character that is not valid in a qualified Java class name
   */
  public static final String ensureJavaComplianceName(String _name) {
    String reply = null;

    // Only ASCII letters, digits, '.', '_' and '$' are kept. For example, " com.x.My-Class\n"
    // gives "com.x.MyClass".
    reply = _name.replaceAll("[^\\.a-zA-Z_0-9\\$]", "");

    return reply;
  }

  /**
   * Return the first annotated method
   *
   * @param _object Object to be processed
   * @param _onlyGetter Only getters
   * @param _annotations Annotation searched
   * @return Matching method
   */
  public static final Method getAnnotatedMethod(Object _object, boolean _onlyGetter, Class<? extends Annotation>... _annotations) {
    Method reply = null;
    List<Method> annotatedMethods = getAnnotatedMethods(_object, _onlyGetter, _annotations);

    // Which method comes first depends on getMethods order, which is not specified.
    if (annotatedMethods.size() > 0)
      reply = annotatedMethods.get(0);

    return reply;
  }

  /**
   * Return all the annotated method
   *
   * @param _object Object to be processed
   * @param _onlyGetter Only getters
   * @param _annotations Annotation searched
   * @return List of methods
   */
  @SuppressWarnings("unchecked")
  public static final List<Method> getAnnotatedMethods(Object _object, boolean _onlyGetter, Class<? extends Annotation>... _annotations) {
    List<Method> reply = new ArrayList<Method>();
    Method objectMethods[] = _object.getClass().getMethods();

    for (Method method: objectMethods) {
      // getMethods covers public methods, including inherited ones such as getClass, which passes
      // this getter filter.
      if (!_onlyGetter || (_onlyGetter && (method.getName().startsWith("get") || method.getName().startsWith("is")))) {
        for (Class<? extends Annotation> annotation: _annotations) {
          // A method carrying several of the requested annotations is added once per match.
          if (method.isAnnotationPresent(annotation)) {
            reply.add(method);
          }
        }
      }
    }

    return reply;
  }

  public static final <T> T deproxy(Object maybeProxy, Class<T> baseClass) throws ClassCastException {
    if (maybeProxy instanceof HibernateProxy) {
      // getImplementation initializes the proxy if needed, which loads the entity. A null argument
      // passes through as null.
      return baseClass.cast(((HibernateProxy)maybeProxy).getHibernateLazyInitializer().getImplementation());
    } else {
      return baseClass.cast(maybeProxy);
    }

  }
}

/*
 * Class loader that searches its own URLs before delegating to the parent, reversing the usual
 * parent-first order, and serializes loading of each class name under the per-name lock.
 */
package CalroVia;

import java.net.URL;

/**
 * Implements a child first classloader following a URLClassLoader model.
 */
final class ChildFirstClassLoader extends java.net.URLClassLoader {

  ChildFirstClassLoader(URL[] urls, ClassLoader parent) {
    super(urls, parent);
  }

  @Override
  public final Class<?> loadClass(String name, boolean resolve)
                throws ClassNotFoundException {

      // When a security manager is present, the package part of the name is checked before any
      // lookup.
      SecurityManager security = System.getSecurityManager();
      if (security != null) {
          int i = name.lastIndexOf('.');
          if (i != -1) {
              security.checkPackageAccess(name.substring(0, i));
          }
      }

      // grab the lock for this classloader
      synchronized(getClassLoadingLock(name)) {
          Class<?> c = findLoadedClass(name);
          if (c == null) {
              // check local
              try {
                  // A miss in its own URLs is swallowed so the parent chain gets a turn. A miss
                  // there still throws ClassNotFoundException.
                  c = findClass(name);
              } catch (ClassNotFoundException e) {
                  // no op
              }

              if (c == null) {
                  c = super.loadClass(name, resolve);
              }
          }

          return c;
      }
  }
}

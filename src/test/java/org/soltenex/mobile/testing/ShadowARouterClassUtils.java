/*
 * Replaces ARouter's ClassUtils lookup under Robolectric: for a package name it returns the fully
 * qualified names of the classes directly in that package, from every class-path jar or directory
 * that holds it.
 */
package org.soltenex.mobile.testing;

import android.content.Context;

import com.alibaba.android.arouter.utils.ClassUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * ARouter finds its route classes by scanning the app's dex files, which Robolectric has not got: this lists the
 * classes of the package from the class path instead.
 */
@Implements(ClassUtils.class)
public class ShadowARouterClassUtils {

    @Implementation
    public static Set<String> getFileNameByPackageName(Context context, String packageName) throws IOException {
        Set<String> names = new HashSet<>();
        // Turns the package into a resource path, e.g. a.b.c becomes a/b/c; getResources then
        // yields one URL per class-path root containing it.
        String dir = packageName.replace('.', '/');
        Enumeration<URL> urls = ShadowARouterClassUtils.class.getClassLoader().getResources(dir);
        while (urls.hasMoreElements()) {
            URL url = urls.nextElement();
            if ("jar".equals(url.getProtocol())) {
                try (JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile()) {
                    for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                        String n = e.nextElement().getName();
                        // Keeps only entries directly in the directory: for dir a/b, a/b/X.class
                        // passes but a/b/c/Y.class has a slash after a/b/ and is skipped.
                        if (n.startsWith(dir + "/") && n.endsWith(".class") && n.indexOf('/', dir.length() + 1) < 0) {
                            names.add(n.substring(0, n.length() - 6).replace('/', '.'));
                        }
                    }
                }
            } else {
                // list gives null when the path is not a readable directory, which is taken as no
                // files.
                String[] files = new File(url.getPath()).list();
                for (String n : files == null ? new String[0] : files) {
                    // Directory entries are bare file names, so the package is prefixed;
                    // subdirectories lack .class and are skipped.
                    if (n.endsWith(".class")) names.add(packageName + "." + n.substring(0, n.length() - 6));
                }
            }
        }
        return names;
    }
}

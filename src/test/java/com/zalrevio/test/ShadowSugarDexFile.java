// Stand-in for the device's dex file (dalvik.system.DexFile) under Robolectric, where the app has
// no dex: entries() lists the app's classes of Sugar ORM's domain package (manifest meta-data
// DOMAIN_PACKAGE_NAME; all classes when it is absent) from the class path, so Sugar finds its
// entity classes and creates their tables.
package com.zalrevio.test;

import com.orm.SugarConfig;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDexFile;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;

import dalvik.system.DexFile;

@Implements(DexFile.class)
public class ShadowSugarDexFile extends ShadowDexFile {

    @Implementation
    protected Enumeration<String> entries() throws IOException {
        String domainPackage = SugarConfig.getDomainPackageName(RuntimeEnvironment.getApplication());
        String path = domainPackage.replace('.', '/');
        // a directory may stand twice on the class path
        Set<String> classes = new LinkedHashSet<String>();
        Enumeration<URL> roots = getClass().getClassLoader().getResources(path);
        while (roots.hasMoreElements()) {
            URL url = roots.nextElement();
            if ("file".equals(url.getProtocol())) {
                collect(new File(URLDecoder.decode(url.getPath(), "UTF-8")), domainPackage, classes);
            }
        }
        return Collections.enumeration(classes);
    }

    private static void collect(File dir, String packageName, Collection<String> classes) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String prefix = packageName.isEmpty() ? "" : packageName + ".";
            if (file.isDirectory()) {
                collect(file, prefix + file.getName(), classes);
            } else if (file.getName().endsWith(".class")) {
                classes.add(prefix + file.getName().substring(0, file.getName().length() - ".class".length()));
            }
        }
    }
}

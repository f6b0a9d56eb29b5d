/*
 * Builds the app's resources with aapt2 for each of two R classes and compiles and links them with
 * the manifest package renamed to the R class's package. It then checks that the dumped resource
 * table lists every R field with the same id, type and name, and that badging reports that
 * package.
 */
package com.cytalor.ifetal;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import org.junit.Test;

public class ResourcesTest {
    @Test
    public void resourcesHoldEveryIdOfR() throws Exception {
        check(R.class);
    }

    @Test
    public void premiumResourcesHoldEveryIdOfR() throws Exception {
        check(com.cytalor.ifetal_premium.R.class);
    }

    private static void check(Class<?> r) throws Exception {
        // Compiled output goes to target/<package>.ap_.zip and the linked package to
        // target/<package>.ap_.
        String pkg = r.getPackageName(), apk = "target/" + pkg + ".ap_";
        run("aapt2", "compile", "--dir", "src/main/res", "-o", apk + ".zip");
        run("aapt2", "link", "-I", "/usr/share/android-framework-res/framework-res.apk",
                "--manifest", "src/main/AndroidManifest.xml", "--rename-manifest-package", pkg, "-o", apk, apk + ".zip");
        String dump = run("aapt2", "dump", "resources", apk);
        for (Class<?> type : r.getClasses())
            for (Field id : type.getFields())
                assertTrue(id.toString(), dump.contains(String.format("resource 0x%08x %s/%s%n",
                        id.getInt(null), type.getSimpleName(), id.getName())));
        assertTrue(run("aapt2", "dump", "badging", apk).contains("package: name='" + pkg + "'"));
    }

    private static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Reading all output before waitFor stops a full pipe from blocking the child, and the
        // merged stderr becomes the failure message.
        String out = new String(process.getInputStream().readAllBytes());
        assertTrue(out, process.waitFor() == 0);
        return out;
    }
}

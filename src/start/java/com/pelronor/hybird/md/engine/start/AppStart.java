package com.pelronor.hybird.md.engine.start;

import com.pelronor.hybird.md.engine.net.GeocoderStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * The start runner: `mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false [-Dscript=FILE]`.
 * It launches the app and prints the launch; with a script it plays the page and the user line by line.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        GeocoderStandIn geocoder = new GeocoderStandIn();
        int port = geocoder.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        try {
            AppDriver driver = new AppDriver();
            System.out.print(driver.launch());
            String script = System.getProperty("script");
            if (script != null && !script.isEmpty()) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(script), "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    // Blank lines and lines starting with # after trimming are skipped.
                    if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
                        try {
                            System.out.print(driver.run(line));
                        } catch (IllegalArgumentException | IllegalStateException e) {
                            // A rejected line prints the driver's report and the reason, and the
                            // script goes on; other exceptions end the run.
                            System.out.print(driver.report() + "  cannot: " + e.getMessage() + "\n");
                        }
                    }
                }
                reader.close();
            }
        } finally {
            // Clearing keeps the proxy from leaking into later tests in this JVM.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            geocoder.stop();
        }
    }
}

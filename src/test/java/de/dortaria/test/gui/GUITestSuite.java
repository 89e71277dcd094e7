/*
 * Builds a JUnit 3 suite for the GUI tests by starting the application's StartWindow on a separate
 * thread and waiting for its SWT display. It hands that display and a new DBManager to SWTTestCase
 * through static fields. Each test class becomes a sub-suite whose test methods are sorted by
 * RunOrder, because the tests share open windows and saved data and rely on running in that order.
 */
package de.dortaria.test.gui;

import de.dortaria.gui.GenericWindow;
import de.dortaria.gui.windows.StartWindow;
import de.dortaria.netcasting.DBManager;
import de.dortaria.test.RunOrder;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swtbot.swt.finder.utils.SWTBotPreferences;

/**
 * This test suite creates a display and initializes
 * the shared DBManager before adding the GUI tests,
 * whose test methods are run in their RunOrder.
 */
public class GUITestSuite extends TestSuite {
    /**
     * Application entry point whose static main is invoked by reflection on the new UI thread.
     */
    private final Class<StartWindow> mainClass = StartWindow.class;

    public static void main(String[] args) throws Exception {
        // Starts the application the way the suite does, passing the command-line arguments,
        // without running any tests.
        new GUITestSuite().createDisplay(args);
    }

    public static Test suite() throws Exception {
        GUITestSuite suite = new GUITestSuite();
        SWTTestCase.display = suite.createDisplay(null);
        SWTTestCase.dbManager = new DBManager();
        GenericWindow.SWT_TEST_RESULT = SWT.OK;
        // Near-zero playback delay and a 3000 ms timeout for SWTBot waits.
        SWTBotPreferences.PLAYBACK_DELAY = 1;
        SWTBotPreferences.TIMEOUT = 3000;
        // Test classes run in the order added, each seeing what earlier classes saved through the
        // shared DBManager.
        suite.addTestSuite(NewGameTest.class);
        suite.addTestSuite(OpenGameTest.class);
        suite.addTestSuite(EditActionsTest.class);
        suite.addTestSuite(EditGameTest.class);
        suite.addTestSuite(HistoryTest.class);
        suite.addTestSuite(StartWindowTest.class);
        return suite;
    }

    private Display createDisplay(final String[] args) throws Exception {
        Display display = null;
        // main runs on its own thread, which becomes the SWT UI thread and leaves the test thread
        // free to drive the UI. Exceptions are only printed, so a failed start shows up as a null
        // display after the timeout.
        Thread newThread = new Thread() {
            @Override
            public void run() {
                try {
                    Method method = mainClass.getMethod("main", new Class[] {String[].class});
                    method.invoke(null, new Object[] {args});
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        newThread.start();
        display = waitForDisplayToAppear(5000);
        // wait till everything is relaxed
        Thread.sleep(1000);
        return display;
    }

    private Display waitForDisplayToAppear(long timeout) {
        long limit = System.currentTimeMillis() + timeout;
        Display display = null;
        // The thread list is taken once, after the application thread has started. The loop then
        // busy-polls each thread until one owns a display, returning null once the timeout passes.
        Thread[] threads = new Thread[Thread.activeCount()];
        Thread.enumerate(threads);
        while (System.currentTimeMillis() < limit) {
            for (int i = 0; i < threads.length; i++) {
                display = Display.findDisplay(threads[i]);
                if (display != null)
                    return display;
            }
        }
        return null;
    }

    public void addTestSuite(Class<? extends TestCase> testClass) {
        addTest(createTestSuite(testClass));
    }

    private TestSuite createTestSuite(Class<? extends TestCase> testClass) {
        TestSuite suite = new TestSuite();
        Class<?> theClass = testClass;
        List<String> names = new ArrayList<>();
        List<Method> methods = new ArrayList<>();
        // Walks up the class hierarchy while classes still implement Test; a name already
        // collected is skipped, so a subclass method hides an inherited one of the same name.
        while (Test.class.isAssignableFrom(theClass)) {
            for (Method each : theClass.getDeclaredMethods()) {
                String name = each.getName();
                // Test methods are public void with no arguments
                if (each.getParameterTypes().length != 0 || !each.getName().startsWith("test")
                        || !Modifier.isPublic(each.getModifiers()) || names.contains(name)
                        || !each.getReturnType().equals(void.class))
                    continue;
                // Method has no argument and start with test
                names.add(name);
                methods.add(each);
            }
            theClass = theClass.getSuperclass();
        }
        // Two annotated methods compare by order value: for orders 3 and 1 the result is 2, which
        // puts order 1 first.
        Collections.sort(methods, new Comparator<Method>() {
            @Override
            public int compare(Method o1, Method o2) {
                RunOrder annot1 = o1.getAnnotation(RunOrder.class);
                RunOrder annot2 = o2.getAnnotation(RunOrder.class);
                if (annot1 != null && annot2 != null) {
                    return annot1.order() - annot2.order();
                } else {
                    return -1;
                }
            }
        });
        for (Method each : methods) {
            // createTest builds one test instance for each collected method name.
            suite.addTest(createTest(testClass, each.getName()));
        }
        // A class with no test methods yields a suite holding a single warning test instead.
        if (suite.countTestCases() == 0)
            suite.addTest(warning("No tests found in " + testClass.getName()));
        return suite;
    }

}
